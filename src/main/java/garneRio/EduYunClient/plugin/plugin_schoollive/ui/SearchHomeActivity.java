/*
 * Searches school live entries by keyword and lists them in a pull-to-refresh list. Pulling stays
 * off until the keyboard search action submits a non-empty keyword, which is stored and starts a
 * refresh that loads the first page; load-more then asks for the entries after the adapter's last
 * id. Each reply either replaces the list, showing a no-data view when empty, or appends to it.
 * Tapping the field or its clear icon resets the list and turns pulling off again.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.LiveAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchHomeActivity extends BaseActivity {

    private ImageView iv_search_empty;
    private EditText search;
    /**
     * Keyword of the last submission, null until the first one; refreshing is disabled until then,
     * so no request goes out without it.
     */
    private String searchKey;
    private XRefreshView refreshView;
    private LiveAdpater liveAdpater;
    private View nodataview;
    private final List<SchoolLive> schoolLiveList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_search);

        // Below KitKat nothing is adjusted; from M the status bar colour is set, and in between
        // setViewFitStatusBar is applied to the search layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                View layout = findViewById(R.id.search_Layout);
                setViewFitStatusBar(getWindow(), layout);
            }
        }

        initView();
        initEvent();
    }

    private void initEvent() {
        search.setOnClickListener(new View.OnClickListener() {//重新选择关键词
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = v.getText().toString().trim();//保存搜索关键字
                    if (!TextUtils.isEmpty(input)) {
                        // The keyboard is closed before the keyword is stored and the refresh
                        // begins.
                        RetractKeyBoard();//软键盘回退
                        searchKey = input;
                        refreshView.setPullRefreshEnable(true);
                        // Going through onRefresh, this issues the first page request with the
                        // keyword just stored.
                        refreshView.startRefresh();
                    }
                    return true;
                }
                return false;
            }
        });
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    iv_search_empty.setVisibility(View.GONE);
                } else {
                    iv_search_empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void cancelSearch() {//当搜索重新发起后，同时恢复刷新。将之前界面恢复干净
        nodataview.setVisibility(View.GONE);
        RecyclerUtil.updateRecycler(liveAdpater, schoolLiveList, null);
        // Refresh stays off until the next keyword submission.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(false);//取消上拉加载
    }

    private void RetractKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initView() {
        iv_search_empty = findViewById(R.id.iv_search_empty);
        TextView tv_search_exit = findViewById(R.id.tv_search_exit);
        search = findViewById(R.id.search);
        refreshView = findViewById(R.id.search_XRefreshView);
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(false);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Id 0 requests the first page.
                getSchoolLive(0);
            }

            @Override
            public void onLoadMore() {
                // Continues after the id of the last entry shown.
                getSchoolLive(liveAdpater.getLastId());
            }
        });

        RecyclerView mRecyclerView = findViewById(R.id.search_recyclerView);
        refreshView.setNestedScrollView(mRecyclerView);
        //设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(0);
        // A change duration of 0 skips the fade on changed rows, so updated items redraw in place.
        mRecyclerView.setItemAnimator(itemAnimator);
        //设置Adapter
        liveAdpater = new LiveAdpater(this, schoolLiveList);
        mRecyclerView.setAdapter(liveAdpater);

        // Both views share one listener, so the handler has to tell them apart by view id.
        iv_search_empty.setOnClickListener(mUnDoubleClickListener);
        tv_search_exit.setOnClickListener(mUnDoubleClickListener);
        // Looked up last, but only the network callback and cancelSearch use it, both after
        // onCreate.
        nodataview = findViewById(R.id.not_searchList);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_search_empty:
                        // Clearing the text also hides the clear icon through the watcher.
                        search.setText(String.valueOf(""));
                        cancelSearch();
                        break;
                    case R.id.tv_search_exit:
                        finish();
                        break;
                }
            }
        };
    }

    private void getSchoolLive(int lastid) {
        // The second argument is always 0 here; only the last id and the keyword change between
        // calls.
        SchoolLive.getSchoolLive(this, 0, lastid, searchKey, new SchoolLive.onSchoolLiveListener() {
            @Override
            public void onSchoolLive(List<SchoolLive> results, int errorcode, String errorMsg) {
                // An errorcode of 0 stops the pull-down indicator and, with results, replaces the
                // whole list; a non-zero code that still carries results appends them as a further
                // page.
                if (errorcode == 0) {
                    refreshView.stopRefresh();
                }
                if (results != null) {
                    refreshView.setPullLoadEnable(true);
                    int size = results.size();
                    // Fewer rows than SchoolLive.PAGE_SIZE tells the footer there are no more
                    // pages.
                    refreshView.loadCompleted(size < SchoolLive.PAGE_SIZE);
                    if (errorcode == 0) {
                        RecyclerUtil.updateRecycler(liveAdpater, schoolLiveList, results, nodataview);
                    } else if (size > 0) {
                        int oldSize = schoolLiveList.size();
                        schoolLiveList.addAll(results);
                        // Only the new range is announced, so rows already shown are not rebound.
                        liveAdpater.notifyItemRangeInserted(oldSize, size);
                    }
                } else {
                    // A null list stops the load-more footer and shows the error; existing rows
                    // stay.
                    refreshView.stopLoadMore();
                    showMessage(errorMsg);
                }
            }
        });
    }

}
