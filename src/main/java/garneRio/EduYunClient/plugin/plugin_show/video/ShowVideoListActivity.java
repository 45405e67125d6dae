/*
 * Shows a full-screen list of show videos for one function id, taken from the shared
 * ShowDBImpl.funcShowDatas map, and auto-plays the most visible one. showVideoList puts its extras
 * only when they are non-zero, and onCreate reads them with default 0, so an absent extra and a 0
 * mean the same. Every scroll callback and every data-change callback from ShowDBImpl or ShowUtil
 * runs playMedia: it plays the visible VideoItemView with the highest visibility percent, reports
 * one watch per show, and stops the others. A weak reference to the playing item lets onPause and
 * onResume pause and resume it. Load-more asks for the next page after the last show id in the
 * list.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.view.ViewFooter;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/**
 * 视频集合类
 */
public class ShowVideoListActivity extends BaseActivity implements AbsListView.OnScrollListener, onRequestListener, ShowDBImpl.onShowChangeListener, ShowUtil.OnGetShowListener {

    /**
     * Intent extra keys; a missing extra is read back as 0.
     */
    private static final String INTENT_FUNC_ID = "intent_func_id";
    private static final String INTENT_INDEX = "intent_index";
    private int func_id;
    private ListView listView;
    private ShowVideoAdapter mAdapter;
    private List<ShowDataReference> showDataReferences;
    private XRefreshView refreshView;
    public RecyclerView.RecycledViewPool mPool;
    public ShareUtil mShare;
    /**
     * Show ids already reported in this screen, so each show sends at most one watch request per
     * activity instance.
     */
    private final Set<Long> watchSet = new HashSet<>();//视频播放量集合
    /**
     * Held weakly so it does not keep a recycled row alive; onPause and onResume act on it only
     * while get() still returns a view.
     */
    private WeakReference<VideoItemView> itemReference;//播放缓存
    /**
     * Scratch list, filled and cleared within each playMedia call.
     */
    private final List<VideoItemView> itemViews = new ArrayList<>();//当前item集合

    /**
     * Full screen height on KitKat and later; below KitKat it is reduced by the status bar, e.g.
     * 1920 and 50 gives 1870, and mPosOffset becomes 25.
     */
    private int mShowHeight = 0;
    private int mPosOffset = 0;

    /**
     * funcId 0 selects the user's own show list when loading more (see onLoadMore).
     */
    public static void showVideoList(Activity activity, int funcId, int index) {
        Intent intent = new Intent(activity, ShowVideoListActivity.class);
        if (funcId != 0) {
            intent.putExtra(INTENT_FUNC_ID, funcId);
        }
        if (index != 0) {
            intent.putExtra(INTENT_INDEX, index);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        func_id = intent.getIntExtra(INTENT_FUNC_ID, 0);
        // The list must already be held in memory before launch; otherwise the screen closes. The
        // return matters because finish() does not stop the rest of onCreate from running.
        if (ShowDBImpl.funcShowDatas == null) {
            showMessage("data list null");
            finish();
            return;
        }
        showDataReferences = ShowDBImpl.funcShowDatas.get(func_id, null);
        if (showDataReferences == null || showDataReferences.size() == 0) {
            showMessage("list no data");
            finish();
            return;
        }
        setContentView(R.layout.activity_show_video_list);
        mPool = new RecyclerView.RecycledViewPool();
        // Pool kept in a public field, allowing up to 50 recycled views of view type 0.
        mPool.setMaxRecycledViews(0, 50);
        mShowHeight = ScreenlUtil.getScreenHeight(this);
        int statusBarHeight = ScreenlUtil.getStatusBarHeight(this);
        // From KitKat on, the window draws under translucent system bars and the back layout is
        // padded with fitsSystemWindows instead of shrinking the height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.video_back_layout).setFitsSystemWindows(true);
        } else {
            mShowHeight = mShowHeight - statusBarHeight;
            mPosOffset = statusBarHeight / 2;
        }
        init();
        final int index = intent.getIntExtra(INTENT_INDEX, 0);
        // Waits 100 ms so the list has laid out its children, because playMedia only looks at
        // attached child views. Index 0 is already the top, so only a non-zero index is selected
        // before playback starts.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index != 0) {
                    listView.requestFocusFromTouch();
                    listView.setSelection(index);
                }
                playMedia(false);
            }
        }, 100);
        // Registered after init so callbacks always find listView and mAdapter set.
        ShowDBImpl.addOnShowChangeListener(this);
        ShowUtil.addOnGetShowListener(this);
        mShare = JumpUtil.getShareUtil(this);
    }

    private void playMedia() {
        playMedia(true);
    }

    /**
     * Scans only attached children. A later child replaces the current best only with a strictly
     * higher percent, so with percents 40, 100, 100 the second child plays and the first and third
     * are stopped. If no child is a VideoItemView, nothing is played or stopped.
     */
    private void playMedia(boolean check) {
        int firstVisibleItem = listView.getChildCount();
        VideoItemView maxPercent = null;
        for (int i = 0; i < firstVisibleItem; i++) {
            View view = listView.getChildAt(i);
            if (view instanceof VideoItemView) {
                VideoItemView itemView = (VideoItemView) view;
                if (maxPercent == null || itemView.getVisibilityPercents() > maxPercent.getVisibilityPercents()) {
                    maxPercent = itemView;
                }
                itemViews.add(itemView);
            }
        }
        //遍历视频分辨谁是播放对象
        for (VideoItemView item : itemViews) {
            if (item == maxPercent) {
                item.playMedia(check);
                addWatch(item.getData());//添加播放量
                checkReference(item);
            } else {
                item.stopMedia(check);//其它item全部暂停
            }
        }
        itemViews.clear();
    }

    /**
     * The reference is also replaced when the old view has been collected, since get() then
     * returns null, which differs from item.
     */
    private void checkReference(VideoItemView item) {
        if (itemReference == null) {
            itemReference = new WeakReference<VideoItemView>(item);
        } else {
            VideoItemView videoItemView = itemReference.get();
            if (item != videoItemView) {
                itemReference = new WeakReference<VideoItemView>(item);
            }
        }
    }

    /**
     * Skips null data, show_id 0 and the user's own shows. The id is added before the request is
     * sent, so a failed request is not repeated in this instance.
     */
    private void addWatch(ShowDataReference showData) {
        if (showData == null)
            return;
        ShowData data = showData.getShowData();
        if (data == null || data.show_id == 0)
            return;
        if (data.uid == BaseData.getInstance(this).uid)
            return;
        if (!watchSet.contains(data.show_id)) {
            watchSet.add(data.show_id);
            ShowDBImpl.requestAddWatch(this, showData);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the two listeners added in onCreate.
        ShowUtil.removeOnGetShowListener(this);
        ShowDBImpl.removeOnShowChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes shows on every resume, then resumes the remembered video if its view still
        // exists.
        ShowUtil.updateShows(this);
        if (itemReference != null) {
            VideoItemView videoItemView = itemReference.get();
            if (videoItemView != null)
                videoItemView.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the remembered video before the activity itself pauses.
        if (itemReference != null) {
            VideoItemView videoItemView = itemReference.get();
            if (videoItemView != null)
                videoItemView.pause();
        }
        super.onPause();
    }

    private void init() {
        findViewById(R.id.video_back_btn).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                finish();
            }
        });
        refreshView = (XRefreshView) findViewById(R.id.show_refresh);
        refreshView.setOnAbsListViewScrollListener(this);
        refreshView.setPullLoadEnable(true);
        HostInterfaceImpl hostImpl = HostImpl.getHostInterface(this);
        refreshView.setPinnedTime(hostImpl.getRefreshPinnedTime());
        refreshView.setCustomFooterView(new ViewFooter(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore() {
                // func_id 0 pages the user's own list, any other id pages that function's list;
                // both continue after the last show id currently held.
                if (func_id == 0)
                    ShowUtil.requestMyShowList(ShowVideoListActivity.this, ShowUtil.getLastShowId(showDataReferences));
                else
                    ShowUtil.requestFuncShowList(ShowVideoListActivity.this, func_id, ShowUtil.getLastShowId(showDataReferences));
            }
        });
        listView = (ListView) findViewById(R.id.video_listview);
        mAdapter = new ShowVideoAdapter(this, func_id, showDataReferences);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setMediaPosition(view, position);
            }
        });
    }

    private void setMediaPosition(View view, int position) {
        if (view instanceof VideoItemView) {
            VideoItemView itemView = (VideoItemView) view;
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, so the most visible item is re-chosen continuously while
        // scrolling.
        playMedia();
    }

    @Override
    public void onResult(boolean isSuccess, String msg) {
        // Hides the loading indicator and shows any non-empty message, whether or not the request
        // succeeded.
        dismissLoad();
        if (!TextUtils.isEmpty(msg)) {
            showMessage(msg);
        }
    }

    @Override
    public void showResult(int funcId, long oldestShowId, int size, String message) {
        // Results for other function ids are ignored. oldestShowId 0 marks a first-page reload,
        // which ends pull-to-refresh. An empty message means success: fewer than 10 items, e.g. 7,
        // passes true, while 10 passes false.
        if (func_id == funcId) {
            if (oldestShowId == 0) {
                refreshView.stopRefresh();
            }
            if (TextUtils.isEmpty(message)) {
                refreshView.loadCompleted(size < 10);
            } else {
                refreshView.stopLoadMore();
                showMessage(message);
            }
        }
    }

    @Override
    public void showAll() {
        // Only the attention list, when that id is non-zero, closes once it holds no videos; other
        // lists just refresh and re-choose the playing item.
        if (ShowUtil.ATTENTION_FUNC_ID != 0 && ShowUtil.ATTENTION_FUNC_ID == func_id && mAdapter.getVideoCount() == 0) {
            finish();
            return;
        }
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

    @Override
    public void showFuncChange(int funcid) {
        if (funcid == func_id) {
            if (ShowUtil.ATTENTION_FUNC_ID != 0 && ShowUtil.ATTENTION_FUNC_ID == func_id && mAdapter.getVideoCount() == 0) {
                finish();
                return;
            }
            mAdapter.notifyDataSetChanged();
            playMedia(false);
        }
    }

    @Override
    public void showChange(long showId, String message) {
        // Refreshes for any show id, because rows may shift and the most visible video must be
        // chosen again.
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

    @Override
    public void showDelete(long showId, String message) {
        // Any list closes once its last video is deleted, whatever its function id.
        if (mAdapter.getVideoCount() == 0) {
            finish();
            return;
        }
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }
}
