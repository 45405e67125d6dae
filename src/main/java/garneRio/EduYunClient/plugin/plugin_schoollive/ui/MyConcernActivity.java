/*
 * Shows a paged list of the anchors the user follows, loaded through Concern.getConcern and drawn
 * by a ConcernAdpater that reads concernsList directly. A pull refresh asks with fromId 0 and
 * replaces the list, while load-more asks from the adapter's last order id and appends; every
 * received item is also indexed by uid in concernArray. The activity registers for follow changes
 * with SchoolLiveNetUtils in onCreate and unregisters in onDestroy. An unfollow removes the
 * matching row at once, while a follow only sets needupdate so that the next onStart triggers a
 * full refresh.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.ConcernAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.Concern;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 我关注的直播列表.
 */
public class MyConcernActivity extends BaseTitleActivity implements SchoolLiveNetUtils.onSetConcernListener {
    /**
     * Shared with the adapter and changed in place with matching notifications, so it must never
     * be replaced by a new list.
     */
    private final List<Concern> concernsList = new ArrayList<>();
    /**
     * Lets onSetConcern find a row by uid; cleared on every first-page load and refilled from each
     * page received.
     */
    private final LongSparseArray<Concern> concernArray = new LongSparseArray<>();
    private XRefreshView xRefreshView;
    private ConcernAdpater myConcernAdpater;
    /**
     * Set by follow events that arrive while another screen is in front, and consumed in onStart.
     */
    private boolean needupdate = false;
    private View mNodata;

    @Override
    public void initTitle() {
        setTitleMiddle("我关注的");
        setDefaultBack();
        // Tapping this image calls onClickRight, which opens the search screen.
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_concern_list);
        initView();
        // Registered before the first request, so follow changes made while the list loads are
        // still received.
        SchoolLiveNetUtils.addOnSetConcernListener(this);
        showLoad();
        getConcernList(0);
    }

    /**
     * 处理跨界面修改关注标志，返回界面时再刷新一下界面
     */
    @Override
    public void onStart() {
        super.onStart();
        if (needupdate) {
            // Cleared before the refresh starts, so several follow events collapse into a single
            // reload.
            needupdate = false;
            // The refresh is posted to the view's queue instead of being started directly inside
            // onStart.
            xRefreshView.post(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.startRefresh();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, so SchoolLiveNetUtils stops calling back into
        // this activity once it is destroyed.
        SchoolLiveNetUtils.removeOnSetConcernListener(this);
        super.onDestroy();
    }

    /**
     * 进入搜索界面(关注主播).
     */
    @Override
    public void onClickRight() {
        startActivity(new Intent(this, SearchConcernActivity.class));
    }

    /**
     * 初始化界面.
     */
    private void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.myconcern_xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getConcernList(0);
            }

            @Override
            public void onLoadMore() {
                // The next page is requested from the order id of the last row the adapter holds.
                getConcernList(myConcernAdpater.getLastOrderid());
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.myconcern_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRefreshView.setNestedScrollView(recyclerView);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());

        myConcernAdpater = new ConcernAdpater(this, concernsList);
        recyclerView.setAdapter(myConcernAdpater);

        mNodata = findViewById(R.id.ll_no_info);
    }

    /**
     * 获得我关注的主播列表.
     *
     * @param fromId
     */
    private void getConcernList(int fromId) {
        // The callback's own fromId parameter shadows the argument, and the branches below test
        // the value that is passed back.
        Concern.getConcern(this, fromId, "", new Concern.onConcernListener() {
            @Override
            public void onConcern(List<Concern> list, int fromId, String failStr) {
                dismissLoad();
                // Only a first-page request belongs to a pull refresh, so only that request stops
                // the header.
                if (fromId == 0) {
                    xRefreshView.stopRefresh();
                }
                if (list != null) {
                    int size = list.size();
                    // A short page marks the end of the data. For example, 7 items against a page
                    // size of 10 tells the view that nothing is left to load.
                    xRefreshView.loadCompleted(size < Concern.PAGE_SIZE);
                    if (fromId == 0) {
                        concernArray.clear();
                        RecyclerUtil.updateRecycler(myConcernAdpater, concernsList, list, mNodata);
                    } else if (size > 0) {
                        // New rows start at the old size. With 20 rows and 10 received, positions
                        // 20 to 29 are reported as inserted.
                        int positionStart = concernsList.size();
                        concernsList.addAll(list);
                        myConcernAdpater.notifyItemRangeInserted(positionStart, size);
                    }
                    // Runs for first and later pages alike, so the uid index covers every row that
                    // is shown.
                    for (Concern concern : list) {
                        concernArray.put(concern.uid, concern);
                    }
                } else {
                    // A null list means the request failed: failStr is shown, the footer is
                    // stopped and the rows already loaded are kept.
                    showMessage(failStr);
                    xRefreshView.stopLoadMore();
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
        // Only an unfollow edits this list directly; any other state marks the list as stale.
        if (state == 0) {
            Concern concern = concernArray.get(uid);
            if (concern != null) {
                // The position is looked up at call time because earlier removals shift the
                // indexes.
                int pos = concernsList.indexOf(concern);
                if (pos >= 0) {
                    concernsList.remove(pos);
                    myConcernAdpater.notifyItemRemoved(pos);
                    // The empty view appears when the last followed anchor is removed.
                    if (myConcernAdpater.getItemCount() == 0) {
                        mNodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            needupdate = true;
        }
    }
}
