/*
 * Searches the people the user follows by keyword and lists the matches in a pull-to-refresh list.
 * Pulling is off until the keyboard search action submits a non-empty keyword; that stores it,
 * enables refresh and starts one, which loads the first page, and load-more then asks for the page
 * after the adapter's last order id. Each loaded person is also kept in a uid map so that a
 * successful result reported through onSetConcern can find and remove that row. Tapping the field
 * or its clear icon resets the list and switches pulling off again.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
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
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.ConcernAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.Concern;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchConcernActivity extends BaseActivity implements SchoolLiveNetUtils.onSetConcernListener {

    /**
     * Clear icon; the text watcher shows it only while the field holds text.
     */
    private ImageView iv_search_empty;
    private TextView tv_search_content;
    private EditText search;
    private XRefreshView refreshView;
    private final List<Concern> concernList = new ArrayList<>();
    private ConcernAdpater mAdapter;
    /**
     * Indexes the loaded rows by uid for onSetConcern; cleared on each first page and filled from
     * every page that arrives.
     */
    private final LongSparseArray<Concern> concernArray = new LongSparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_search);

        // Below KitKat nothing is adjusted; from M the status bar colour is set, and in between
        // setViewFitStatusBar is applied to the search layout instead.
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

    private void initView() {
        iv_search_empty = findViewById(R.id.iv_search_empty);
        iv_search_empty.setOnClickListener(mUnDoubleClickListener);
        TextView tv_search_exit = findViewById(R.id.tv_search_exit);
        tv_search_exit.setOnClickListener(mUnDoubleClickListener);
        search = findViewById(R.id.search);
        search.setHint("查找已关注的人");
        tv_search_content = findViewById(R.id.not_searchList);
        tv_search_content.setText("没有找到相关主播哟~");
        refreshView = findViewById(R.id.search_XRefreshView);
        // Both pull directions start off so nothing loads before a keyword is submitted.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(false);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Order id 0 asks for the first page, and the callback treats 0 as a replacement
                // of the whole list.
                getConcernList(0);
            }

            @Override
            public void onLoadMore() {
                // Continues from the order id of the last row shown.
                getConcernList(mAdapter.getLastOrderid());
            }
        });

        RecyclerView mRecyclerView = findViewById(R.id.search_recyclerView);
        refreshView.setNestedScrollView(mRecyclerView);
        //设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());//关闭刷新动画
        //设置Adapter
        mAdapter = new ConcernAdpater(this, concernList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvent() {
        // Tapping the field to edit it drops the previous results and turns pulling off until the
        // next submission.
        search.setOnClickListener(new View.OnClickListener() {//重新选择关键词
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = v.getText().toString().trim();//保存搜索关键字
                    // A blank or whitespace-only entry is ignored, yet the action is still
                    // reported as handled.
                    if (!TextUtils.isEmpty(input)) {
                        text = input;
                        refreshView.setPullRefreshEnable(true);
                        // The refresh started here goes through the listener's onRefresh, which
                        // requests the first page with the keyword just stored.
                        refreshView.startRefresh();
                        RetractKeyBoard();//软键盘回退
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
        tv_search_content.setVisibility(View.GONE);
        RecyclerUtil.updateRecycler(mAdapter, concernList, null);
        // Pulling stays off until a new keyword is submitted.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(false);//取消上拉加载
    }

    private void RetractKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Toggles the soft keyboard rather than hiding it outright, so the outcome depends on
            // whether it is open at that moment.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_search_empty:
                        // Emptying the field also hides the clear icon through the text watcher.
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

    /**
     * Last submitted keyword; every page request, load-more included, uses it even if the field
     * has been edited since.
     */
    private String text = "";

    private void getConcernList(int lastOrderid) {
        Concern.getConcern(this, lastOrderid, text, new Concern.onConcernListener() {
            @Override
            public void onConcern(List<Concern> results, int lastorderid, String errorMsg) {
                // A reply with order id 0 is taken as the first page, so only then is the
                // pull-down indicator stopped.
                if (lastorderid == 0) {
                    refreshView.stopRefresh();
                }
                if (results != null) {
                    refreshView.setPullLoadEnable(true);
                    int size = results.size();
                    // A page shorter than Concern.PAGE_SIZE marks the end, so load-more stops
                    // offering further pages; a full page keeps it going.
                    refreshView.loadCompleted(size < Concern.PAGE_SIZE);
                    if (lastorderid == 0) {
                        // A fresh first page rebuilds the uid map below, dropping people from the
                        // earlier search.
                        concernArray.clear();
                        // Replaces the list with this page and uses the text view as the empty
                        // state when no one matched.
                        RecyclerUtil.updateRecycler(mAdapter, concernList, results, tv_search_content);
                    } else if (size > 0) {
                        int oldSize = concernList.size();
                        concernList.addAll(results);
                        // Only the appended range is announced so existing rows are not redrawn.
                        mAdapter.notifyItemRangeInserted(oldSize, size);
                    }
                    for (Concern concern : results) {
                        concernArray.put(concern.uid, concern);
                    }
                } else {
                    // A null list means failure: the load-more footer is stopped, the error text
                    // shown, and the current rows kept.
                    refreshView.stopLoadMore();
                    showMessage(errorMsg);
                }
            }
        });
    }

    @Override
    public void onSetConcern(long uid, int ret) {
        // A ret of 0 counts as success; any other value leaves the list unchanged.
        if (ret == 0) {
            Concern concern = concernArray.get(uid);
            if (concern != null) {
                // A uid not loaded in this search, or a row already removed, changes nothing.
                int index = concernList.indexOf(concern);
                if (index >= 0) {
                    concernList.remove(index);
                    mAdapter.notifyItemRemoved(index);
                    // Removing the last row brings back the "nothing found" text.
                    if (mAdapter.getItemCount() == 0) {
                        tv_search_content.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


}
