/*
 * Lists the buddies linked to one device, with pull-to-refresh, renaming through a detail screen,
 * and deletion by long press. The DeviceData extra "device" supplies the imei sent with both TCP
 * requests. getbuddies replaces the shared buddyDatas list from the server reply, and deletebuddy
 * removes one entry by friendid. BuddyAdapter reads buddyDatas directly, and BuddyHolder maps a
 * tapped row back to that list by layout position. After a list change, updateNodata switches
 * between the count header and the empty view, and onActivityResult applies a new name returned
 * from BuddyDetailActivity.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.buddy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//小伙伴
public class BuddyActivity extends BaseTitleActivity {
    RecyclerView buddyView;
    XRefreshView swipeRefreshLayout;
    LinearLayout nodataLayout;
    RelativeLayout textLayout;
    TextView buddyNum;
    DeviceData deviceData;
    /**
     * Backing list shared by the adapter, the holders and both result callbacks; it is changed in
     * place, and each change is followed by an adapter notification.
     */
    final List<BuddyData> buddyDatas = new ArrayList<>();
    BuddyAdapter buddyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            // Returning here keeps init from running, since getbuddies and deletebuddy read
            // deviceData.imei.
            finish();
            return;
        }
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one a row uses to open BuddyDetailActivity. The returned "index"
        // is that row's position and is checked against the current item count, because the list
        // may have been refreshed or shortened in the meantime; an empty relation is ignored.
        if (resultCode == RESULT_OK && requestCode == 11) {//修改小伙伴别名
            if (data != null) {
                String relation = data.getStringExtra("relation");
                int index = data.getIntExtra("index", -1);
                int itemCount = buddyAdapter.getItemCount();
                if (!TextUtils.isEmpty(relation) && index >= 0 && index < itemCount) {
                    buddyDatas.get(index).relation = relation;
                    buddyAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("摇一摇小伙伴");
        setDefaultBack();
    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.buddy_swipe_layout);
        // Auto refresh is on, so the first load comes through the same onRefresh callback as a
        // manual pull.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.buddy_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {//下拉
                getbuddies();
            }
        });
        buddyView = findViewById(R.id.buddy_recyclerview);
        buddyView.setHasFixedSize(true);//设置固定大小
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        buddyView.setLayoutManager(linearLayoutManager);
        buddyAdapter = new BuddyAdapter();
        buddyView.setAdapter(buddyAdapter);
        //关闭change动画,避免notifyItemChanged()导致的item闪屏
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        buddyView.setItemAnimator(itemAnimator);
        // The pool size is set for view type 0, the only type, because the adapter does not
        // override getItemViewType.
        buddyView.getRecycledViewPool().setMaxRecycledViews(0, 10);//如果数据频繁删除,会增加缓存数量

        nodataLayout = findViewById(R.id.buddy_nodata);
        textLayout = findViewById(R.id.buddy_text_layout);
        buddyNum = findViewById(R.id.buddy_num);
        // Placeholder until the first reply; updateNodata rewrites this text only when there is at
        // least one buddy.
        buddyNum.setText("添加的[0位]小伙伴");
    }

    private void updateNodata() {
        // With 3 buddies the header shows a count of 3 and the empty view is hidden; with 0 the
        // whole header is hidden and the empty view is shown.
        int count = buddyAdapter.getItemCount();
        if (count == 0) {
            textLayout.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
        } else {
            textLayout.setVisibility(View.VISIBLE);
            buddyNum.setText("添加的[" + count + "位]小伙伴");
            nodataLayout.setVisibility(View.GONE);
        }
    }


    //摇一摇小伙伴
    private void getbuddies() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("imei", deviceData.imei);
            // Request 7/55 carries only the imei; the callback stops the refresh indicator first,
            // whatever the outcome.
            mHostInterface.startTcp(this, 7, 55, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.getInt("res");
                            if (res == 0) {//0:成功
                                // The list is cleared only when a friends array is present; a
                                // reply without one keeps the old entries but still refreshes the
                                // views.
                                JSONArray array = object.optJSONArray("friends");
                                if (array != null) {
                                    int length = array.length();
                                    buddyDatas.clear();
                                    BuddyData buddy;
                                    JSONObject jsonObject;
                                    // One formatter is made per reply and reused for every entry's
                                    // birth value.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                    for (int i = 0; i < length; i++) {
                                        jsonObject = array.getJSONObject(i);
                                        buddy = new BuddyData();
                                        // Fields that are absent or JSON null are skipped, leaving
                                        // the BuddyData defaults rather than the text optString
                                        // would give.
                                        if (!jsonObject.isNull("friendid"))
                                            buddy.friendid = jsonObject.optString("friendid");
                                        if (!jsonObject.isNull("phone"))
                                            buddy.phone = jsonObject.optString("phone");
                                        if (!jsonObject.isNull("relation"))
                                            buddy.relation = jsonObject.optString("relation");
                                        buddy.uid = jsonObject.optLong("uid");
                                        if (!jsonObject.isNull("img"))
                                            buddy.img = jsonObject.optString("img");
                                        if (!jsonObject.isNull("nick_name"))
                                            buddy.nick_name = jsonObject.optString("nick_name");
                                        if (!jsonObject.isNull("real_name"))
                                            buddy.real_name = jsonObject.optString("real_name");
                                        // birth is an int such as 20100315, turned into the string
                                        // "20100315" and parsed as yyyyMMdd. A missing value or 0
                                        // leaves birth unset, and a parse failure sets it to null.
                                        int birth = jsonObject.optInt("birth");//格式yyyyMMdd,19900101
                                        if (birth != 0) {
                                            try {
                                                buddy.birth = simpleDateFormat.parse(birth + "");
                                            } catch (Exception e) {
                                                buddy.birth = null;
                                            }
                                        }

                                        buddy.gender = jsonObject.optInt("gender");
                                        buddyDatas.add(buddy);
                                    }
                                }
                                buddyAdapter.notifyDataSetChanged();
                                updateNodata();
                            } else
                                showMessage("获取数据失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        showMessage(result.getContent());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除小伙伴
    private void deletebuddy(BuddyData buddy) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("friendid", buddy.friendid);
            obj.put("imei", deviceData.imei);
            showLoad();
            // The friendid is also passed to startTcp as an extra argument; the callback takes the
            // id to remove from getExtend(), so removal goes by id rather than by position.
            mHostInterface.startTcp(this, 7, 56, obj.toString(), buddy.friendid, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The reply content is a status number, and 0 means the entry was deleted.
                        if (Integer.parseInt(result.getContent()) == 0) {
                            String friendid = result.getExtend().toString();
                            buddyAdapter.delete(friendid);
                            showMessage("删除成功");
                        } else
                            showMessage("删除失败");
                    } else
                        showMessage(result.getContent());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The adapter reads buddyDatas directly, so item count and rows always reflect that list at
     * bind time.
     */
    final class BuddyAdapter extends RecyclerView.Adapter<BuddyHolder> {
        /**
         * Default head image, used both for rows without img and as the fallback given to
         * downloads.
         */
        Drawable headD = ResourcesUtil.getInstance(BuddyActivity.this).getDefaultHeadDrawable();

        @Override
        public int getItemCount() {
            return buddyDatas.size();
        }

        @Override
        public void onBindViewHolder(BuddyHolder holder, int position) {
            // The last row shows the bottom line instead of the divider; every other row shows the
            // divider.
            if (position == getItemCount() - 1) {//尾巴没有分割线
                holder.bottom.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.bottom.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            }

            final BuddyData buddy = buddyDatas.get(position);
            // The display name falls back in the order relation, nick_name, real_name, then the
            // fixed text, so a name set through the detail screen wins.
            if (!TextUtils.isEmpty(buddy.relation))
                holder.name.setText(buddy.relation);
            else if (!TextUtils.isEmpty(buddy.nick_name))
                holder.name.setText(buddy.nick_name);
            else if (!TextUtils.isEmpty(buddy.real_name))
                holder.name.setText(buddy.real_name);
            else
                holder.name.setText("小伙伴");

            holder.tel.setText(StringFormatUtil.getSeparateMobileNumber(buddy.phone));
            if (TextUtils.isEmpty(buddy.img)) {
                // Clearing the tag ensures that a later buddy with an image, bound to this
                // recycled view, triggers a download.
                holder.head.setTag(null);
                holder.head.setImageDrawable(headD);
            } else {
                // The head's tag holds the URL last requested for this view. A download starts
                // only when it differs, so rebinding the same row, as after notifyItemChanged,
                // does not reload the image, while a recycled view showing another buddy does.
                final String tag = (String) holder.head.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(buddy.img)) {
                    holder.head.setTag(buddy.img);
                    FileCacheForImage.DownloadImage(buddy.img, holder.head, new FileCacheForImage.SimpleDownCaCheListener(headD));
                }
            }
        }

        @Override
        public BuddyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BuddyActivity.this).inflate(R.layout.item_buddy, parent, false);
            return new BuddyHolder(view);
        }

        //删除某个小伙伴
        void delete(String friendid) {
            if (TextUtils.isEmpty(friendid) || buddyDatas.isEmpty())
                return;
            for (int i = 0; i < buddyDatas.size(); i++) {
                if (friendid.equals(buddyDatas.get(i).friendid)) {
                    // The removal is announced before the entry leaves the list. The rows after it
                    // are then rebound so the positions used for clicks and result indexes stay
                    // current; of 5 rows, deleting index 1 rebinds rows 1 to 3.
                    notifyItemRemoved(i);
                    buddyDatas.remove(i);
                    notifyItemRangeChanged(i, getItemCount() - i); //刷新后面的item位置,保留删除的动画效果
                    updateNodata();
                    return;
                }
            }
        }
    }


    final class BuddyHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        RelativeLayout mainLayout;
        ImageView head;
        TextView tel;
        TextView name;
        View bottom;
        View divider;

        BuddyHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.main_layout);
            head = itemView.findViewById(R.id.buddy_head);
            tel = itemView.findViewById(R.id.buddy_phone);
            name = itemView.findViewById(R.id.buddy_name);
            bottom = itemView.findViewById(R.id.line_bottom);
            divider = itemView.findViewById(R.id.line_divider);
            mainLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(BuddyActivity.this, BuddyDetailActivity.class);
                    // The layout position is both the list index and the "index" extra that
                    // onActivityResult later uses to find this row.
                    final int position = getLayoutPosition();
                    BuddyData buddy = buddyDatas.get(position);
                    intent.putExtra("buddy",buddy);
                    intent.putExtra("device", deviceData);
                    intent.putExtra("index",position);
                    startActivityForResult(intent, 11); //进入小伙伴信息页面
                }
            });
            mainLayout.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // Asks for confirmation first; the buddy is looked up by position when the user
            // confirms, not when the row is pressed.
            CommonDialog.Build(BuddyActivity.this).setMessage("确定要删除小伙伴吗？").setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuddyData buddy = buddyDatas.get(getLayoutPosition());
                    deletebuddy(buddy);
                }
            }).showconfirm();
            // Returning true consumes the long press so the row's click listener does not fire as
            // well.
            return true;
        }
    }
}
