/*
 * Lists the user's fans page by page, and each row carries an icon that toggles following through
 * SchoolLiveNetUtils. Pages come from MyFans.getFan: fromId 0 replaces fanList, while any other id
 * appends to it, and every item is also indexed by uid in fansArray. When SchoolLiveNetUtils
 * reports a follow change, onSetConcern updates that fan's is_concerned and notifies the adapter
 * with a payload. The payload makes the row redraw only its icon instead of rebinding. The inner
 * adapter and view holder read fanList and mDrawable straight from the activity.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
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

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyFans;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 我的粉丝列表.
 */
public class MyFansActivity extends BaseTitleActivity implements SchoolLiveNetUtils.onSetConcernListener {
    /**
     * Read directly by MyFansAdpater; it is changed in place, and every change is followed by a
     * matching notification.
     */
    private final List<MyFans> fanList = new ArrayList<>();
    /**
     * Lets onSetConcern find a fan by uid; cleared on every first-page load.
     */
    private final LongSparseArray<MyFans> fansArray = new LongSparseArray<>();
    private XRefreshView myfans_xRefreshView;
    private MyFansAdpater myFansAdpater;
    /**
     * Placeholder head image shown for fans without a thumbnail, and also handed to the image
     * download listener.
     */
    private Drawable mDrawable;
    private View nodata;

    @Override
    public void initTitle() {
        setTitleMiddle("我的粉丝");
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans_list);
        initView();
        // Registered before the first load and removed in onDestroy.
        SchoolLiveNetUtils.addOnSetConcernListener(this);
        showLoad();
        getMyFans(0);
    }

    @Override
    public void onDestroy() {
        SchoolLiveNetUtils.removeOnSetConcernListener(this);
        super.onDestroy();
    }

    private void initView() {
        mDrawable = getResources().getDrawable(R.drawable.care_default_head);
        myfans_xRefreshView = (XRefreshView) findViewById(R.id.myfans_xRefreshView);
        myfans_xRefreshView.setPullRefreshEnable(true);
        myfans_xRefreshView.setPullLoadEnable(true);
        myfans_xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        myfans_xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        myfans_xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getMyFans(0);
            }

            @Override
            public void onLoadMore() {
                // With no rows yet, load-more asks from 0, the same request as a refresh.
                int lastOrderId = 0;
                int size = fanList.size();
                if (size > 0) {
                    // The last row's order_id is the paging cursor. For example, if the list ends
                    // at order_id 57, the next request uses fromId 57.
                    lastOrderId = fanList.get(size - 1).order_id;
                }
                getMyFans(lastOrderId);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.myfans_recyclerView);
        myfans_xRefreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());

        myFansAdpater = new MyFansAdpater();
        recyclerView.setAdapter(myFansAdpater);

        nodata = findViewById(R.id.ll_no_info);
    }


    /**
     * 获取我的粉丝(关注)列表
     *
     * @param fromId
     */
    private void getMyFans(int fromId) {
        MyFans.getFan(this, fromId, "", new MyFans.onFanListener() {
            @Override
            public void onFan(List<MyFans> list, int fromId, String failStr) {
                dismissLoad();
                // Only a first-page request belongs to a pull refresh, so only that request stops
                // the header.
                if (fromId == 0) {
                    myfans_xRefreshView.stopRefresh();
                }
                if (list != null) {
                    int size = list.size();
                    // A page shorter than MyFans.PAGE_SIZE tells the view that no more pages
                    // exist.
                    myfans_xRefreshView.loadCompleted(size < MyFans.PAGE_SIZE);
                    if (fromId == 0) {
                        fansArray.clear();
                        RecyclerUtil.updateRecycler(myFansAdpater, fanList, list, nodata);
                    } else if (size > 0) {
                        // New rows are reported from the old size onward. With 20 rows and 10
                        // received, positions 20 to 29 are inserted.
                        int positionStart = fanList.size();
                        fanList.addAll(list);
                        myFansAdpater.notifyItemRangeInserted(positionStart, size);
                    }
                    // Runs for first and later pages alike, so the uid index covers every row that
                    // is shown.
                    for (MyFans myFans : list) {
                        fansArray.put(myFans.uid, myFans);
                    }
                } else {
                    // A null list means the request failed; the rows already loaded are kept and
                    // the footer is stopped.
                    showMessage(failStr);
                    myfans_xRefreshView.stopLoadMore();
                }
            }
        });
    }

    /**
     * 关注改变监听.
     *
     * @param uid   被关注 uid
     * @param state 0 取消，1 关注
     */
    @Override
    public void onSetConcern(long uid, int state) {
        // Fans that have not been loaded are ignored, because get returns the given default of
        // null for them.
        MyFans myFans = fansArray.get(uid, null);
        if (myFans != null) {
            // The flag is set on the indexed object, and its row is then found in fanList with
            // indexOf before being notified.
            myFans.is_concerned = state;
            int pos = fanList.indexOf(myFans);
            if (pos >= 0) {
                // The payload 0 makes the payload list non-empty, so only updateConcern runs and
                // the name and image are not bound again.
                myFansAdpater.notifyItemChanged(pos, 0);
            }
        }
    }

    class MyFansAdpater extends RecyclerView.Adapter<MyFansViewHolder> {

        @Override
        public MyFansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_fans_listitem, parent, false);
            return new MyFansViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MyFansViewHolder holder, int position) {
            holder.setContent(fanList.get(position));

        }

        @Override
        public void onBindViewHolder(MyFansViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; any payload only refreshes the follow icon.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.updateConcern();
            }
        }

        @Override
        public int getItemCount() {
            return fanList.size();
        }
    }

    class MyFansViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_nick_name;
        private ImageView iv_sex;
        private TextView tv_remark;
        private ImageView iv_concerned_type;
        private CircleImageView fans_img;
        private MyFans mFan;

        MyFansViewHolder(View itemView) {
            super(itemView);
            tv_nick_name = (TextView) itemView.findViewById(R.id.tv_nick_name);
            iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
            tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);
            iv_concerned_type = (ImageView) itemView.findViewById(R.id.is_concerned_type);
            fans_img = (CircleImageView) itemView.findViewById(R.id.fans_img);
            iv_concerned_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFan != null) {
                        // Sends the fan's current is_concerned value. The icon here does not
                        // change until the resulting onSetConcern callback updates the fan.
                        SchoolLiveNetUtils.setConcern(MyFansActivity.this, mFan.uid, mFan.is_concerned, 0);
                    }
                }
            });

        }

        private void setContent(MyFans entity) {
            mFan = entity;
            tv_nick_name.setText(entity.nick_name);
            tv_remark.setText(entity.remark);
            // The tag records which URL the image view already shows. A recycled holder bound to
            // the same URL skips the download, and clearing the tag for an empty URL makes the
            // next bind download again.
            if (TextUtils.isEmpty(entity.img_thumbnail)) {
                fans_img.setTag(null);
                fans_img.setImageDrawable(mDrawable);
            } else if (!entity.img_thumbnail.equals(fans_img.getTag())) {
                fans_img.setTag(entity.img_thumbnail);
                FileCacheForImage.DownloadImage(entity.img_thumbnail, fans_img, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
            }
            // Gender 1 shows the male icon and 0 the female icon. Any other value hides the icon
            // but keeps its space, because it uses INVISIBLE.
            switch (entity.gender) {
                case 1:
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.drawable.men_big);
                    break;
                case 0:
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.drawable.woman_big);
                    break;
                default:
                    iv_sex.setVisibility(View.INVISIBLE);
                    break;
            }
            updateConcern();
        }

        private void updateConcern() {
            if (mFan != null) {
                // A value of 0 shows the follow icon; any other value shows the mutual-follow
                // icon.
                if (mFan.is_concerned == 0) {
                    iv_concerned_type.setImageResource(R.drawable.focus);
                } else {
                    iv_concerned_type.setImageResource(R.drawable.focus_each);
                }
            }

        }
    }
}
