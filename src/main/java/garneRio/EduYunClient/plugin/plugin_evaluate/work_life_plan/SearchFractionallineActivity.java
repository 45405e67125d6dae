/*
 * Lets the user search schools by name, page through the results and open one, while keeping a
 * per-user history of past search terms. A search starts from the keyboard's search action or from
 * a tap on a history row. Both set key_code, reset the paging cursor last_order_id to 0, store the
 * term through updateRecord and then call getData. getData sends the term, the cursor and the
 * user's identity to PointLineSearchSchool.getSearchSchool. A reply for cursor 0 replaces
 * entityList, while a reply for any other cursor is appended to it. The history panel and the
 * result list share the screen: a reply hides the history, and emptying the search box brings it
 * back.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineSearchSchool;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db.FractionallineBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db.FractionallineDao;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchFractionallineActivity extends BaseTitleActivity {
    /**
     * Maximum number of history terms kept; each updateRecord call deletes this user's stored
     * terms beyond this count from the database.
     */
    public static final int RECORD_SIZE = 10;
    /**
     * History rows shown by RecordAdapter; changed only inside runOnUiThread in updateRecord and
     * in clearRecord, both on the UI thread.
     */
    private final List<FractionallineBean> fractionallineBeans = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private EditText search_school_name;
    /**
     * Term sent as "txt" with every request and also highlighted inside result names; it changes
     * only on a keyboard search or a history tap, so a refresh or load-more repeats the last
     * search.
     */
    private String key_code = "";
    /**
     * Paging cursor: 0 asks for the first page and makes the reply replace the list; otherwise it
     * holds the order_id of the last shown result and the reply is appended.
     */
    private long last_order_id = 0;
    private XRefreshView xrv_search;
    private SearchFractionallineAdapter mAdapter;
    private List<PointLineSearchSchool.SearchSchool> entityList = new ArrayList<>();//搜索学校数据
    private View recordLayout;//显示历史记录
    /**
     * Sent as page_size; a reply with fewer rows than this marks loading as complete.
     */
    private static int PAGE_SIZE = 20;//请求数据长度

    @Override
    public void initTitle() {
        // The layout supplies its own search bar and exit button, so the base title bar is hidden
        // and the status bar is colored white.
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fractionalline);
        initView();
        initRefreshView();
        // A null key only loads and trims the stored history without adding a term.
        updateRecord(null);
    }

    private void initView() {
        search_school_name = (EditText) findViewById(R.id.search_school_name);
        search_school_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false and keep their
                // default handling. Blank or whitespace-only input starts no search but still
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        key_code = key;
                        last_order_id = 0;
                        Utility.RetractKeyBoard(SearchFractionallineActivity.this);
                        updateRecord(key);
                        getData();
                    }
                    return true;
                }
                return false;
            }
        });
        search_school_name.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box hides the clear icon and calls clearData, which brings the
                // history back; any text shows the icon and keeps the cursor at the end.
                if (TextUtils.isEmpty(s)) {
                    search_school_name.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    search_school_name.setSelection(s.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }

            }
        });
        recordLayout = findViewById(R.id.record_recyclerView_layout);
        RecyclerView record_recyclerView = (RecyclerView) findViewById(R.id.record_recyclerView);
        record_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        record_recyclerView.setHasFixedSize(true);
        record_recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recordAdapter = new RecordAdapter();
        record_recyclerView.setAdapter(recordAdapter);
        findViewById(R.id.tv_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
    }

    private void updateRecord(final String key) {
        // Database work runs on DBUtils.DB_THREAD so it stays off the UI thread; the trimmed list
        // is handed to the UI thread at the end.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The DAO is created with the current user's uid, so the history it reads and
                // writes belongs to that user.
                FractionallineDao dao = new FractionallineDao(SearchFractionallineActivity.this, BaseData.getInstance(SearchFractionallineActivity.this).uid);
                if (!TextUtils.isEmpty(key)) {
                    // A non-empty key is written with dao.replace before reading, so the list
                    // found next already contains it.
                    dao.replace(new FractionallineBean(key));
                }
                final List<FractionallineBean> list = dao.find();
                // Newest first; later code assumes the list head holds the newest entries.
                Collections.sort(list, new Comparator<FractionallineBean>() {
                    @Override
                    public int compare(FractionallineBean lhs, FractionallineBean rhs) {
                        return lhs.mtime > rhs.mtime ? -1 : lhs.mtime < rhs.mtime ? 1 : 0;
                    }
                });
                final List<FractionallineBean> flist = new ArrayList<>();
                // Moves entries from the head of the sorted list until RECORD_SIZE are taken or
                // the list is empty; what is left are the oldest entries. For example, 13 stored
                // terms give 10 in flist and 3 left behind.
                for (int i = 0; i < RECORD_SIZE && list.size() > 0; i++) {
                    FractionallineBean bean = list.get(0);
                    list.remove(0);
                    flist.add(bean);
                }
                // The leftover older entries are deleted, so after each call the table holds at
                // most RECORD_SIZE rows for this user.
                dao.delete(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fractionallineBeans.size() != 0) {
                            fractionallineBeans.clear();
                        }
                        fractionallineBeans.addAll(flist);
                        recordAdapter.notifyDataSetChanged();
                        // The history section is shown only when at least one term is left.
                        if (fractionallineBeans.size() != 0) {
                            findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_record).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * The screen is cleared at once, while the table is emptied later on the DB thread.
     */
    private void clearRecord() {
        fractionallineBeans.clear();
        recordAdapter.notifyDataSetChanged();
        recordLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_history).setVisibility(View.GONE);
        findViewById(R.id.tv_clear_record).setVisibility(View.GONE);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                FractionallineDao dao = new FractionallineDao(SearchFractionallineActivity.this, BaseData.getInstance(SearchFractionallineActivity.this).uid);
                dao.truncate();
            }
        });
    }

    /**
     * Returns the screen to its history state: hides the no-results view, shows the history
     * section and empties the result list. key_code and last_order_id keep their values.
     */
    private void clearData() {
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (entityList.size() != 0) {
            entityList.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        // Setting empty text also fires the text watcher, which calls clearData as
                        // well.
                        search_school_name.setText("");
                        clearData();
                        break;
                    case R.id.tv_clear_record:
                        clearRecord();
                        break;
                }
            }
        };
    }

    /**
     * Pull-down refresh restarts from the first page with the current key_code; pull-up load-more
     * uses the last shown result's order_id as the cursor.
     */
    private void initRefreshView() {
        xrv_search = (XRefreshView) findViewById(R.id.xrv_search_fraction);
        xrv_search.setPullRefreshEnable(true);
        xrv_search.setPullLoadEnable(true);
        xrv_search.setCustomHeaderView(HostImpl.getHostInterface(SearchFractionallineActivity.this).getRefreshViewHeader());
        xrv_search.setCustomFooterView(HostImpl.getHostInterface(SearchFractionallineActivity.this).getRefreshViewFooter());
        xrv_search.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                last_order_id = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // With an empty list the cursor keeps its current value.
                if (entityList.size() > 0) {
                    last_order_id = entityList.get(entityList.size() - 1).order_id;
                }
                getData();
            }
        });
        RecyclerView record_recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        record_recyclerView.setHasFixedSize(true);
        xrv_search.setNestedScrollView(record_recyclerView);
        record_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        record_recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new SearchFractionallineAdapter();
        record_recyclerView.setAdapter(mAdapter);
    }

    private void getData() {
        // Without a network a message is shown and the refresh view's header and footer are
        // stopped.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xrv_search.stopRefresh();
            xrv_search.stopLoadMore();
            return;
        }
        // The loading indicator shown here is dismissed first thing in the reply callback.
        showLoad();
        BaseData mBaseData = BaseData.getInstance(this);
        IdentityBean bean = mBaseData.getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", mBaseData.uid);
            json.put("school_id", bean.school_id);
            json.put("user_type", bean.user_type);
            json.put("class_id", bean.class_id);
            json.put("txt", key_code);
            json.put("last_order_id", last_order_id);
            json.put("page_size", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PointLineSearchSchool.getSearchSchool(this, json, new PointLineSearchSchool.onSearchSchoolListener() {
            @Override
            public void onSearchSchool(PointLineSearchSchool school, long err_code, String err_msg) {
                dismissLoad();
                // Any reply hides the history section, whether or not it has results.
                findViewById(R.id.layout_record).setVisibility(View.GONE);
                // school.list is read only when school is non-null; a null school is handled by
                // the school == null check below. res is positive on success.
                if (school != null && (school.list == null || err_code == 0)) {
                    findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                    xrv_search.stopRefresh();
                    xrv_search.stopLoadMore();
                    return;
                }
                // A first-page request stops the pull-down header here, before the result is
                // examined.
                if (last_order_id == 0) {
                    xrv_search.stopRefresh();
                }
                if (school == null) {
                    showMessage(err_msg);
                    xrv_search.stopRefresh();
                    xrv_search.stopLoadMore();
                } else {
                    int size = school.list.size();
                    // True when a page is shorter than PAGE_SIZE. For example, 7 rows out of 20
                    // ends paging, while exactly 20 leaves load-more enabled.
                    xrv_search.loadCompleted(size < PAGE_SIZE);
                    if (last_order_id == 0) {
                        // For the first page, RecyclerUtil.updateRecycler gets the adapter, the
                        // current list, the new rows and the no-results view.
                        RecyclerUtil.updateRecycler(mAdapter, entityList, school.list, findViewById(R.id.no_info));
                    } else {
                        if (size > 0) {
                            // The old size is the insert position, so only the new rows are
                            // announced. For example, with 20 shown and 20 received, 20 rows are
                            // inserted starting at position 20.
                            int itemCount = entityList.size();
                            entityList.addAll(school.list);
                            mAdapter.notifyItemRangeInserted(itemCount, size);
                        }
                        xrv_search.stopRefresh();
                        xrv_search.stopLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Row for one search result; a tap opens FractionallineActivity with the bound school's id and
     * name.
     */
    class SearchFractionallineHolder extends RecyclerView.ViewHolder {
        PointLineSearchSchool.SearchSchool entity;
        ImageView iv_school_icon;
        TextView tv_school_name;

        SearchFractionallineHolder(View itemView) {
            super(itemView);
            iv_school_icon = (ImageView) itemView.findViewById(R.id.iv_school_icon);
            tv_school_name = (TextView) itemView.findViewById(R.id.tv_school_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchFractionallineActivity.this, FractionallineActivity.class);
                    intent.putExtra("school_id", entity.id);
                    intent.putExtra("school_name", entity.name);
                    startActivity(intent);
                }
            });
        }

        private void setContent(PointLineSearchSchool.SearchSchool entity) {
            // The entity is kept so the click listener opens the school currently bound to this
            // recycled row.
            this.entity = entity;
            tv_school_name.setText(getSpannableStringBuilder(entity.name, key_code));
            String tag = (String) iv_school_icon.getTag();
            // Both image blocks compare the ImageView tag with entity.img and download only when
            // they differ. The tag therefore holds the URL last requested for this view, and a
            // rebind with the same URL starts no download.
            if (TextUtils.isEmpty(tag) || !tag.equals(this.entity.img)) {
                iv_school_icon.setTag(this.entity.img);
                Drawable drawable = getResources().getDrawable(R.drawable.defaulthead);
                FileCacheForImage.DownloadImage(this.entity.img, iv_school_icon, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
            }
            String img = entity.img;
            if (TextUtils.isEmpty(img)) {
                iv_school_icon.setImageResource(R.drawable.growth_default_head);
            } else if (!img.equals(iv_school_icon.getTag())) {
                iv_school_icon.setTag(img);
                FileCacheForImage.DownloadImage(img, iv_school_icon, new FileCacheForImage.SimpleDownCaCheListener(getResources().getDrawable(R.drawable.growth_default_head)));
            }
        }

        /**
         * Colors only the first occurrence of findstr and leaves str plain when it is not found.
         * For example, "实验中学" with "中学" gives index 2 and colors characters 2 to 3 (span end 4).
         */
        SpannableStringBuilder getSpannableStringBuilder(String str, String findstr) {
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            int index = str.indexOf(findstr);
            if (index != -1) {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_common_color)), index, index + findstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return style;
        }
    }

    class SearchFractionallineAdapter extends RecyclerView.Adapter<SearchFractionallineHolder> {

        @Override
        public void onBindViewHolder(SearchFractionallineHolder holder, int position, List<Object> payloads) {
            // Payloads are ignored and a full bind is done.
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(SearchFractionallineHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public SearchFractionallineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(SearchFractionallineActivity.this).inflate(R.layout.activity_select_fractionalline_list_item, parent, false);
            return new SearchFractionallineHolder(v);
        }

        @Override
        public int getItemCount() {
            return entityList.size();
        }
    }

    /**
     * Adapter for the history list; each row shows one stored term.
     */
    class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordEduHolder> {
        @Override
        public RecordEduHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordEduHolder(LayoutInflater.from(SearchFractionallineActivity.this).inflate(R.layout.item_choseclass, parent, false));
        }

        @Override
        public void onBindViewHolder(RecordEduHolder holder, int position) {
            holder.setContent(fractionallineBeans.get(position));
        }

        @Override
        public int getItemCount() {
            return fractionallineBeans == null ? 0 : fractionallineBeans.size();
        }

        class RecordEduHolder extends RecyclerView.ViewHolder {
            private TextView item_chose_class;
            private FractionallineBean recordBean;

            public RecordEduHolder(View itemView) {
                super(itemView);
                item_chose_class = (TextView) itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        // Repeats a keyboard search with the stored term. The term is put in the
                        // box, which shows the clear icon, and it is saved again through
                        // updateRecord before the request.
                        key_code = recordBean.name;
                        last_order_id = 0;
                        search_school_name.setText(recordBean.name);
                        updateRecord(recordBean.name);
                        getData();
                    }
                });
            }

            public void setContent(Object entity) {
                this.recordBean = (FractionallineBean) entity;
                item_chose_class.setText(recordBean.name);
            }

        }
    }
}
