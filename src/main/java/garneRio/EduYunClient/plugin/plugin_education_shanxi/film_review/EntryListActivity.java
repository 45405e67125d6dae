/*
 * Lists submitted competition entries for one competition, chosen by the megagame_id and type in
 * the serialized "IntentData" extra, in a paged RecyclerView inside an XRefreshView. A request
 * with order id 0 is a fresh load and runs on create, on every resume and on pull-to-refresh.
 * Load-more passes the order_id of the last shown entry as a cursor. A fresh load replaces
 * myCompetedList through RecyclerUtil, while later pages are appended with a range insert. The
 * join button and each row both open FielReviewCompetedActivity with the same intentData object,
 * after first setting its isIssue and id fields.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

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
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewCompetedEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewGetCompetedResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewMyCompetedListResult;
import garneRio.EduYunClient.plugin.plugin_notice.ui.WrapContentLinearLayoutManager;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class EntryListActivity extends BaseTitleActivity {

    /**
     * Replaced in onCreate by the extra, and later changed in place (isIssue, id) before each
     * launch, so its fields persist between taps.
     */
    FielReviewListEntity intentData = new FielReviewListEntity();
    TextView ll_no_info;
    XRefreshView xRefreshView;
    MyEntryListAdpater listAdpater;
    /**
     * Sole data source read by MyEntryListAdpater; final so the adapter and RecyclerUtil always
     * work on the same list instance.
     */
    private final List<FielReviewMyCompetedListResult.FielReviewMyCompeted> myCompetedList = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle("我要参赛");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView and the first request, because both the click listeners and the
        // request use megagame_id and type.
        intentData = (FielReviewListEntity) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_entry_list);
        initView();
        initRefView();
        // onResume runs right after onCreate, so a first start issues two fresh-load requests.
        getFielReviewMyCompetedListResult(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen, for example after FielReviewCompetedActivity, reloads from
        // order id 0, which the callback treats as a fresh load.
        getFielReviewMyCompetedListResult(0);
    }

    private void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.xrv_entry_list);
        ll_no_info = (TextView) findViewById(R.id.ll_no_info);
        findViewById(R.id.iv_join).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                //投稿
                FielReviewCompetedEntity item = new FielReviewCompetedEntity();
                item.type = intentData.type;
                item.megagame_id = intentData.megagame_id;
                item.id = -1;
                FielReviewGetCompetedResult.getFielReviewGetCompeted(EntryListActivity.this, item, new OnResultListener<FielReviewGetCompetedResult>() {
                    @Override
                    public void onResult(FielReviewGetCompetedResult result, String mess) {
                        dismissLoad();
                        if (result == null) {
                            showMessage(mess);
                            return;
                        }
                        // Marks the shared intentData as a new submission; the row click sets it
                        // back to false, so each launch path sets the flag itself.
                        intentData.isIssue = true;
                        Intent intent = new Intent(EntryListActivity.this, FielReviewCompetedActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(this));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new com.andview.refreshview.XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getFielReviewMyCompetedListResult(0);
            }

            @Override
            public void onLoadMore() {
                // Cursor example: with 20 rows whose last order_id is 57, the request uses 57;
                // with no rows it falls back to 0, which becomes a fresh load.
                int count = myCompetedList.size();
                int orderId = 0;
                if (count > 0) {
                    orderId = myCompetedList.get(count - 1).order_id;
                }
                getFielReviewMyCompetedListResult(orderId);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_entry_list);
        xRefreshView.setNestedScrollView(recyclerView);
        WrapContentLinearLayoutManager layoutManager =
                new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration stops DefaultItemAnimator from cross-fading rows when they are
        // rebound after a change notification.
        animator.setChangeDuration(0);
        recyclerView.setItemAnimator(animator);
        listAdpater = new MyEntryListAdpater();
        recyclerView.setAdapter(listAdpater);
    }

    /**
     * orderId 0 requests the first page and any other value is a paging cursor; when offline it
     * returns before showLoad and only stops both indicators.
     */
    private void getFielReviewMyCompetedListResult(int orderId) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xRefreshView.stopLoadMore();
            xRefreshView.stopRefresh();
            return;
        }
        showLoad();
        FielReviewMyCompetedListResult.getFielReviewMyCompetedListResult(this, intentData.megagame_id,
                intentData.type, orderId, new FielReviewMyCompetedListResult.OnListListener() {
                    @Override
                    public void onResult(FielReviewMyCompetedListResult result, int orderId, String mess) {
                        dismissLoad();
                        // On a failed request both the refresh and the load-more indicator are
                        // stopped here.
                        if (result == null) {
                            showMessage(mess);
                            xRefreshView.stopLoadMore();
                            xRefreshView.stopRefresh();
                            return;
                        }
                        // Only a fresh load ends the refresh indicator; the load-more indicator is
                        // ended below by stopLoadMore or loadCompleted.
                        if (orderId == 0) {
                            xRefreshView.stopRefresh();
                        }
                        // On an empty page the list is left as it was, even on a fresh load, so
                        // existing rows stay and ll_no_info is not touched here.
                        if (ListUtil.isEmpty(result.MyCompetedList)) {
                            showMessage(mess);
                            xRefreshView.stopLoadMore();
                            return;
                        }
                        int count = result.MyCompetedList.size();
                        // A page shorter than FIELREVIEW_PAGE_SIZE is taken as the last one and
                        // ends load-more, while a full page keeps it enabled.
                        xRefreshView.loadCompleted(count < FielReviewMyCompetedListResult.FIELREVIEW_PAGE_SIZE);
                        if (orderId == 0) {
                            RecyclerUtil.updateRecycler(listAdpater, myCompetedList, result.MyCompetedList, ll_no_info);
                        } else if (count > 0) {
                            int positionStart = myCompetedList.size();
                            myCompetedList.addAll(result.MyCompetedList);
                            listAdpater.notifyItemRangeInserted(positionStart, count);
                        }
                    }
                });
    }

    /**
     * An inner class so it reads the activity's myCompetedList directly; getItemCount follows that
     * list's current size.
     */
    class MyEntryListAdpater extends RecyclerView.Adapter<MyEntryListViewHolder> {

        @Override
        public int getItemCount() {
            return myCompetedList.size();
        }

        /**
         * Payloads are ignored and every partial update becomes a full rebind through the
         * two-argument overload.
         */
        @Override
        public void onBindViewHolder(MyEntryListViewHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(MyEntryListViewHolder holder, int position) {
            holder.setContent(myCompetedList.get(position));
        }

        @Override
        public MyEntryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_entry_list_listitem, parent, false);
            return new MyEntryListViewHolder(view);
        }
    }

    class MyEntryListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private TextView tv_type;
        private TextView tv_title;
        private TextView tv_name;
        private TextView tv_datatime;
        /**
         * The item bound most recently; the click listener reads it when tapped, so a recycled row
         * opens its current entry.
         */
        FielReviewMyCompetedListResult.FielReviewMyCompeted myCompeted;

        MyEntryListViewHolder(View v) {
            super(v);
            iv_img = v.findViewById(R.id.iv_img);
            tv_type = v.findViewById(R.id.tv_type);
            tv_title = v.findViewById(R.id.tv_title);
            tv_name = v.findViewById(R.id.tv_name);
            tv_datatime = v.findViewById(R.id.tv_datatime);

            v.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    //打开已投稿作品
                    intentData.isIssue = false;
                    // Opens an existing entry: isIssue is cleared and the entry id is copied onto
                    // the shared intentData before it is serialized into the Intent.
                    intentData.id = myCompeted.id;
                    Intent intent = new Intent(EntryListActivity.this, FielReviewCompetedActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                }
            });
        }

        private void setContent(FielReviewMyCompetedListResult.FielReviewMyCompeted item) {
            myCompeted = item;
            final Drawable death = getResources().getDrawable(R.drawable.album_6_8_picture);
            String url = item.article_img;
            // The view tag holds the URL last requested for this ImageView. An empty URL clears
            // the tag and shows the placeholder, so a later real URL is always downloaded.
            if (TextUtils.isEmpty(url)) {
                iv_img.setTag(null);
                iv_img.setImageDrawable(death);
            } else if (!url.equals(iv_img.getTag())) {
                iv_img.setTag(url);
                FileCacheForImage.DownloadImage(url, iv_img, new FileCacheForImage.SimpleDownCaCheListener(death));
            }
            // statues 0, 1 and 2 colour the label orange, green and red, and any other value uses
            // gray; the label text comes from statues_mes.
            if (item.statues == 0) {
                tv_type.setTextColor(getResources().getColor(R.color.orange));
            } else if (item.statues == 1) {
                tv_type.setTextColor(getResources().getColor(R.color.green));
            } else if (item.statues == 2) {
                tv_type.setTextColor(getResources().getColor(R.color.red));
            } else {
                tv_type.setTextColor(getResources().getColor(R.color.gray));
            }
            tv_type.setText(item.statues_mes);
            tv_title.setText("文章名称：" + item.article_title);
            tv_name.setText("作者：" + item.author_name);
            tv_datatime.setText(item.upload_time);
        }
    }
}
