/*
 * Builds a school office home screen with two parts: a fixed four-column grid of module types and
 * a pull-to-refresh, paged list of forms, both loaded over TCP through mHostInterface.startTcp.
 * onCreate reads the user identity, builds the views, shows a loading indicator, then asks for the
 * modules (4, 52) and the first form page (4, 50); onStart asks for the modules again. A refresh
 * reloads both from order id 0, while load-more sends the order_id of the last loaded form as a
 * cursor. Each adapter reads its list field directly, so every network callback first changes that
 * list and then notifies the adapter. Tapping a module opens SchoolOAApplyListActivity and tapping
 * a form opens SchoolOARequestActivity.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAFormList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolOAHomeActivity extends BaseTitleActivity {

    private ModuleAdapter mModuleAdapter;
    private RecyclerView mModuleRecycler;
    /**
     * Backing list for ModuleAdapter; RecyclerUtil.updateRecycler replaces its contents whenever a
     * module response succeeds.
     */
    private final List<OATypeList> oaTypeLists = new ArrayList<>();
    private IdentityBean mIdentity;
    /**
     * True while a module request is waiting for its callback, so calls from onCreate, onStart and
     * refresh during that time return without sending a second request.
     */
    private boolean mModuleUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_oa_home);

        // The identity must be read before any request, because every request body copies uid,
        // school_id, user_type and class_id from it.
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();

        // The first callback that reaches dismissLoad hides this indicator: a successful module
        // response or any form response.
        showLoad();

        updateModules();
        getFormList(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs right after onCreate, but the mModuleUpdate guard makes this call a no-op
        // while the onCreate request is still pending; on later returns to the screen it refreshes
        // the grid.
        updateModules();
    }

    /**
     * Built once in initView and reused for the known type names and as the fallback for remote
     * icons.
     */
    private Drawable dMine, dWait, dEnd, dNews;

    private void initView() {
        Resources resources = getResources();
        dMine = resources.getDrawable(R.drawable.gaoxinshixiao_wofaqide);
        dWait = resources.getDrawable(R.drawable.gaoxinshixiao_daiwoshenhe);
        dEnd = resources.getDrawable(R.drawable.gaoxinshixiao_woyishenpi);
        dNews = resources.getDrawable(R.drawable.gaoxinshixiao_tongzhiwode);
        mModuleRecycler = (RecyclerView) findViewById(R.id.school_oa_module_reycler);
        mModuleRecycler.setItemAnimator(new MDefaultItemAnimator());
        // Grid of 4 columns with vertical scrolling off, so the module area never scrolls by
        // itself; for example, 6 modules fill one row of 4 and a second row of 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mModuleRecycler.setLayoutManager(layoutManager);
        mModuleRecycler.setHasFixedSize(true);
        mModuleAdapter = new ModuleAdapter();
        mModuleRecycler.setAdapter(mModuleAdapter);

        mRefresh = (XRefreshView) findViewById(R.id.school_oa_form_refresh);
        mRefresh.setPullRefreshEnable(true);
        mRefresh.setPullLoadEnable(true);
        mRefresh.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        mRefresh.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        mRefresh.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                updateModules();
                getFormList(0);
            }

            @Override
            public void onLoadMore() {
                // The cursor is the order_id of the last loaded form. If nothing is loaded it
                // stays 0, which getFormList treats as a first-page load that replaces the list
                // rather than appending to it. For example, with 20 forms whose last order_id is
                // 117, the request sends 117.
                int last_order_id = 0;
                int size = oaFormLists.size();
                if (size > 0) {//有数据，获取最后一条数据的ID
                    last_order_id = oaFormLists.get(size - 1).order_id;
                }
                getFormList(last_order_id);
            }
        });
        RecyclerView school_oa_form_reycler = (RecyclerView) findViewById(R.id.school_oa_form_reycler);
        // Ties the pull and load-more gestures to the form list so they fire when that list
        // reaches its top or bottom.
        mRefresh.setNestedScrollView(school_oa_form_reycler);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        school_oa_form_reycler.setLayoutManager(layoutManager1);
        school_oa_form_reycler.setHasFixedSize(true);
        school_oa_form_reycler.setItemAnimator(new MDefaultItemAnimator());
        mFormAdapter = new FormAdapter();
        school_oa_form_reycler.setAdapter(mFormAdapter);
        // Passed to RecyclerUtil.updateRecycler together with the form list whenever the first
        // page is replaced.
        mFormLion = findViewById(R.id.school_oa_form_lion);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("校园办公");
    }

    private void updateModules() {
        if (mModuleUpdate) {
            return;
        }
        mModuleUpdate = true;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", mIdentity.uid);
            object.put("school_id", mIdentity.school_id);
            object.put("user_type", mIdentity.user_type);
            object.put("class_id", mIdentity.class_id);
            mHostInterface.startTcp(this, 4, 52, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Cleared before the result is checked, so a failed or rejected response still
                    // lets the next updateModules call send a new request.
                    mModuleUpdate = false;
                    if (result.isSuccessed()) {
                        dismissLoad();
                        String content = result.getContent();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int res = jsonObject.optInt("res");
                            // Only res greater than 0 changes the grid; any other value leaves the
                            // current modules as they are.
                            if (res > 0) {
                                JSONArray lists = jsonObject.optJSONArray("list");
                                List<OATypeList> datas = new ArrayList<>();
                                // A missing "list" leaves datas empty, so the grid is cleared and
                                // then hidden below.
                                if (lists != null) {
                                    for (int i = 0, length = lists.length(); i < length; i++) {
                                        datas.add(new OATypeList(lists.getJSONObject(i)));
                                    }
                                }
                                RecyclerUtil.updateRecycler(mModuleAdapter, oaTypeLists, datas);
                                // Hides the grid when it has no modules and touches visibility
                                // only when it differs from the current state.
                                int visibity = mModuleAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE;
                                if (mModuleRecycler.getVisibility() != visibity) {
                                    mModuleRecycler.setVisibility(visibity);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private XRefreshView mRefresh;

    private void getFormList(final int last_order_id) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", mIdentity.uid);
            object.put("school_id", mIdentity.school_id);
            object.put("user_type", mIdentity.user_type);
            object.put("class_id", mIdentity.class_id);
            // Zero asks for the first page; any other value asks for the page after that order id,
            // with at most FORM_PAGE_SIZE items.
            object.put("last_order_id", last_order_id);
            object.put("page_size", OAFormList.FORM_PAGE_SIZE);
            mHostInterface.startTcp(this, 4, 50, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Only first-page requests come from onCreate or a pull refresh, so only they
                    // end the refresh header.
                    if (last_order_id == 0) {
                        mRefresh.stopRefresh();
                    }
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(content);
                            int res = object.optInt("res");
                            if (res > 0) {
                                JSONArray lists = object.optJSONArray("list");
                                List<OAFormList> datas = new ArrayList<>();
                                if (lists != null) {
                                    for (int i = 0, length = lists.length(); i < length; i++) {
                                        datas.add(new OAFormList(lists.getJSONObject(i)));
                                    }
                                }
                                int count = datas.size();
                                // A page shorter than FORM_PAGE_SIZE tells the view that no more
                                // pages exist; a full page keeps load-more enabled.
                                mRefresh.loadCompleted(count < OAFormList.FORM_PAGE_SIZE);
                                if (last_order_id == 0) {
                                    // A first page replaces the whole list through updateRecycler
                                    // instead of appending.
                                    RecyclerUtil.updateRecycler(mFormAdapter, oaFormLists, datas, mFormLion);
                                } else if (count > 0) {
                                    // The item count is read before the append so it marks where
                                    // the new rows start. For example, with 20 rows shown and 5
                                    // new ones, rows are inserted at index 20 with a count of 5.
                                    int item = mFormAdapter.getItemCount();
                                    oaFormLists.addAll(datas);
                                    mFormAdapter.notifyItemRangeInserted(item, count);
                                }
                            } else {
                                // A response with res of 0 or less ends the load-more footer and
                                // shows the server's "reason" text; the list is left unchanged.
                                mRefresh.stopLoadMore();
                                showMessage(object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mRefresh.stopLoadMore();
                        // On a transport failure the result content itself is shown as the
                        // message.
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ModuleAdapter extends RecyclerView.Adapter<ModuleHolder> {

        @NonNull
        @Override
        public ModuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ModuleHolder(LayoutInflater.from(SchoolOAHomeActivity.this).inflate(R.layout.
                    view_school_oa_home_module_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ModuleHolder holder, int position) {
            OATypeList oa = oaTypeLists.get(position);
            holder.mOA = oa;
            String icon = oa.icon;
            holder.name.setText(oa.type_name);
            // Known type names get a local drawable and a cleared tag. The tag records the remote
            // icon URL last requested for this ImageView, so clearing it makes a recycled holder
            // download again if it later shows a remote icon.
            switch (oa.type_name) {
                case "我发起的":
                    holder.icon.setTag(null);
                    holder.icon.setImageDrawable(dMine);
                    break;
                case "待我审核":
                case "待我办理":
                case "待我处理":
                case "待审核":
                case "待办理":
                case "待处理":
                    holder.icon.setTag(null);
                    holder.icon.setImageDrawable(dWait);
                    break;
                case "我已审核":
                case "我已审批":
                case "我已办理":
                case "我已处理":
                case "已审核":
                case "已审批":
                case "已办理":
                case "已处理":
                    holder.icon.setTag(null);
                    holder.icon.setImageDrawable(dEnd);
                    break;
                case "通知我的":
                    holder.icon.setTag(null);
                    holder.icon.setImageDrawable(dNews);
                    break;
                default:
                    // An unknown type with no icon URL falls back to the same drawable as "我发起的".
                    if (TextUtils.isEmpty(icon)) {
                        holder.icon.setTag(null);
                        holder.icon.setImageDrawable(dMine);
                    } else if (!icon.equals(holder.icon.getTag())) {
                        holder.icon.setTag(icon);
                        FileCacheForImage.DownloadImage(icon, holder.icon,
                                new FileCacheForImage.SimpleDownCaCheListener(dMine));
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return oaTypeLists.size();
        }
    }

    private class ModuleHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind and read by the click listener, so a click always opens the module
         * currently shown in this holder.
         */
        private OATypeList mOA;
        private ImageView icon;
        private TextView name;

        private ModuleHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.module_item_icon);
            name = (TextView) itemView.findViewById(R.id.module_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a click before the first bind has set mOA.
                    if (mOA != null) {
                        Intent intent = new Intent(SchoolOAHomeActivity.this, SchoolOAApplyListActivity.class);
                        // The whole OATypeList is passed under the key "type" for
                        // SchoolOAApplyListActivity.
                        intent.putExtra("type", mOA);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private View mFormLion;
    private FormAdapter mFormAdapter;
    private final List<OAFormList> oaFormLists = new ArrayList<>();

    /**
     * Reads oaFormLists directly; getFormList changes that list and then notifies this adapter.
     */
    private class FormAdapter extends RecyclerView.Adapter<FormHolder> {
        @NonNull
        @Override
        public FormHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FormHolder(LayoutInflater.from(SchoolOAHomeActivity.this)
                    .inflate(R.layout.view_school_oa_home_form_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FormHolder holder, int position) {
            OAFormList from = oaFormLists.get(position);
            holder.mFrom = from;
            holder.name.setText(from.form_name);
        }

        @Override
        public int getItemCount() {
            return oaFormLists.size();
        }
    }

    private class FormHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind so the click listener sends the form currently shown in this holder.
         */
        private OAFormList mFrom;
        private TextView name;

        private FormHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.form_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFrom != null) {
                        Intent intent = new Intent(SchoolOAHomeActivity.this, SchoolOARequestActivity.class);
                        // The whole OAFormList is passed under the key "IntentData" for
                        // SchoolOARequestActivity.
                        intent.putExtra("IntentData", mFrom);
                        startActivity(intent);
                    }
                }
            });
        }
    }

}
