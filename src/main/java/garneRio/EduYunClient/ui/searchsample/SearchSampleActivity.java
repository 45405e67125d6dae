/*
 * Provides a base search screen with a search box, a right-hand button, a grid of recent search
 * terms and a content area. Subclasses fill the content area and react through onInitView,
 * onEditClear and onSearchKey. The list searchKeyBeans backs the adapter and keeps the terms
 * newest first. Every database read and write goes through one shared single-thread executor, so
 * the writes run in the order they were submitted. On start the saved terms are loaded newest
 * first. Submitting a term puts it at the front and saves it; tapping a saved term moves it to the
 * front and refreshes its stored timestamp.
 */
package garneRio.EduYunClient.ui.searchsample;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.EditTextWithIcon;

public abstract class SearchSampleActivity extends BaseActivity {
    /**
     * Caps the number of history entries per user and activity; doSearchKey drops the last entry
     * when the list is full.
     */
    private static final int SEARCH_RECORD_SIZE = 10;
    /**
     * This executor is static, so all instances and subclasses share one queue and their database
     * tasks never run at the same time.
     */
    private static final ExecutorService SEARCH_DB_THREAD = Executors.newSingleThreadExecutor();

    private EditTextWithIcon mSearchEdit;
    private RelativeLayout mContentLayout;
    private View recordLayout;
    private SearchRecordAdapter mRecordAdapter;
    private final List<SearchKeyBean> searchKeyBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sample);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBar(true);
            }
        }
        initView();
        // initRecord runs after initView because its UI callback uses mRecordAdapter and
        // recordLayout, which initView assigns.
        initRecord();
    }

    private void initView() {
        View backView = findViewById(R.id.search_sample_back);
        backView.setVisibility(showLeftView() ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                finish();
            }
        });
        mSearchEdit = (EditTextWithIcon) findViewById(R.id.search_sample_edit);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. It returns true even for blank
                // text, which simply does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        doSearchKey(key, true);
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // When the box is emptied, the history is shown again and the subclass is told to
                // reset its content.
                if (TextUtils.isEmpty(s)) {
                    recordLayout.setVisibility(View.VISIBLE);
                    onEditClear();
                }
            }
        });
        mContentLayout = (RelativeLayout) findViewById(R.id.search_sample_content_layout);
        recordLayout = findViewById(R.id.search_sample_record_layout);
        TextView rightTextView = (TextView) findViewById(R.id.search_sample_right);
        rightTextView.setText(getRightText());
        rightTextView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                onClickRight();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_sample_record_recycler);
        recyclerView.setLayoutManager(getSearchRecordLayoutManager());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecordAdapter = new SearchRecordAdapter();
        recyclerView.setAdapter(mRecordAdapter);
        findViewById(R.id.search_sample_clear_record).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                clearRecord();
            }
        });
        // The subclass receives the content area only after all base views are wired.
        onInitView(mContentLayout);
    }

    private void initRecord() {
        SEARCH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. The DAO captures uid and activity name when built,
                // so only this screen's history is read.
                SearchKeyDao searchKeyDao = new SearchKeyDao(SearchSampleActivity.this);
                final List<SearchKeyBean> searchKeyBeanList = searchKeyDao.getSearchKeys();
                if (searchKeyBeanList.size() > 1) {
                    // Sorts newest first. Comparing instead of subtracting avoids narrowing a long
                    // difference to int. Equal timestamps return 0, and the stable sort keeps
                    // their database order.
                    Collections.sort(searchKeyBeanList, new Comparator<SearchKeyBean>() {
                        @Override
                        public int compare(SearchKeyBean o1, SearchKeyBean o2) {
                            if (o1.timemillis > o2.timemillis) {
                                return -1;
                            }
                            if (o1.timemillis < o2.timemillis) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                }
                // With no saved terms, the history layout's visibility is left unchanged.
                if (searchKeyBeanList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loaded list reaches searchKeyBeans and the adapter only on the
                            // UI thread.
                            RecyclerUtil.updateRecycler(mRecordAdapter, searchKeyBeans, searchKeyBeanList);
                            recordLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Moves the tapped bean to index 0; for example, position 3 in [a,b,c,d,e] gives [d,a,b,c,e].
     * All rows are redrawn because every row up to the old position shifts by one.
     */
    public void clickSearchRecord(SearchKeyBean bean, int position) {
        searchKeyBeans.remove(position);
        searchKeyBeans.add(0, bean);
        mRecordAdapter.notifyItemRangeChanged(0, searchKeyBeans.size());
        // Only the copy gets the new timestamp. The listed bean keeps its old timemillis in
        // memory, while the stored row is updated so the next load sorts it first.
        final SearchKeyBean finalBean = new SearchKeyBean(bean);
        final SearchKeyDao searchKeyDao = new SearchKeyDao(this);
        SEARCH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Only the timemillis column is named for the update.
                searchKeyDao.update(finalBean, new String[]{"timemillis"});
            }
        });
        // record is false, so the term is searched without being inserted again.
        doSearchKey(bean.key, false);
    }

    /**
     * When record is true the key is added to the history. At 10 entries the oldest (last) one is
     * dropped first, so the list stays at 10. A key that is already listed is moved to the front
     * instead of being added again.
     */
    private void doSearchKey(String key, boolean record) {
        if (TextUtils.isEmpty(key)) return;
        recordLayout.setVisibility(View.VISIBLE);
        if (record) {
            // Matching uses exact, case-sensitive text on the trimmed term.
            for (int i = 0; i < searchKeyBeans.size(); i++) {
                if (key.equals(searchKeyBeans.get(i).key)) {
                    clickSearchRecord(searchKeyBeans.get(i), i);
                    return;
                }
            }
            SearchKeyBean deleteBean = null;
            final int size = searchKeyBeans.size();
            if (size >= SEARCH_RECORD_SIZE) {
                deleteBean = searchKeyBeans.remove(size - 1);
            }
            final SearchKeyBean insertBean = new SearchKeyBean(this, key);
            final SearchKeyDao searchKeyDao = new SearchKeyDao(this);
            final SearchKeyBean finalDeleteBean = deleteBean;
            // Insert runs before delete on the shared thread. A listed key never reaches here, so
            // the dropped bean never shares key, uid and activity with the row just inserted.
            SEARCH_DB_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    searchKeyDao.insert(insertBean);
                    if (null != finalDeleteBean) {
                        searchKeyDao.delete(finalDeleteBean);
                    }
                }
            });
            searchKeyBeans.add(0, insertBean);
            // Gets the count before and after the change: 10 and 10 when an entry was dropped,
            // otherwise for example 3 and 4.
            RecyclerUtil.notifyItemChanged(mRecordAdapter, size, searchKeyBeans.size());
        }
        // Every non-empty term reaches onSearchKey exactly once, including one already listed, via
        // the clickSearchRecord path.
        onSearchKey(key);
    }

    public void onClickRight() {
        // Blank text is ignored inside doSearchKey.
        doSearchKey(mSearchEdit.getText().toString().trim(), true);
    }

    @NonNull
    public RecyclerView.LayoutManager getSearchRecordLayoutManager() {
        // Two-column grid by default; subclasses may return another layout manager.
        return new GridLayoutManager(this, 2);
    }

    @NonNull
    public SearchRecordHolder getSearchRecordHolder(ViewGroup parent) {
        // Default item is a single text view showing the term; subclasses may return their own
        // SearchRecordHolder.
        return new SearchRecordSampleHolder(LayoutInflater.from(this).inflate(R.layout.view_search_sample_record_item, parent, false));
    }

    protected EditText getSearchEdit() {
        return mSearchEdit;
    }

    protected String getSearchKey() {
        return mSearchEdit.getText().toString().trim();
    }

    private void clearRecord() {
        // The list and view are emptied and hidden at once; the stored rows are deleted later on
        // the executor.
        RecyclerUtil.updateRecycler(mRecordAdapter, searchKeyBeans, null);
        recordLayout.setVisibility(View.GONE);
        final SearchKeyDao searchKeyDao = new SearchKeyDao(this);
        SEARCH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                searchKeyDao.clearSearchKeys();
            }
        });
    }

    //是否显示左边返回的view，默认显示
    public boolean showLeftView() {
        return true;
    }

    //右边文本，默认为搜索
    public String getRightText() {
        return "搜索";
    }

    public abstract void onInitView(RelativeLayout contentLayout);

    public abstract void onEditClear();

    public abstract void onSearchKey(String key);

    private class SearchRecordAdapter extends RecyclerView.Adapter<SearchRecordHolder> {

        @NonNull
        @Override
        public SearchRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return getSearchRecordHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchRecordHolder holder, int position) {
            // Binds by position from searchKeyBeans, which getItemCount also reads, so both always
            // agree.
            holder.setSearchKeyBean(searchKeyBeans.get(position));
        }

        @Override
        public int getItemCount() {
            return searchKeyBeans.size();
        }
    }

    class SearchRecordSampleHolder extends SearchRecordHolder {
        private TextView text;

        SearchRecordSampleHolder(View itemView) {
            super(SearchSampleActivity.this, itemView);
            text = (TextView) itemView.findViewById(R.id.search_sample_record_item_text);
        }

        @Override
        public void setSearchKeyBean(SearchKeyBean bean) {
            super.setSearchKeyBean(bean);
            // Shows the term text; the click target is this same text view via getMainView.
            text.setText(bean.key);
        }

        @Override
        public View getMainView() {
            // Looks the view up again instead of using text, because the base constructor calls
            // this before text is assigned.
            return itemView.findViewById(R.id.search_sample_record_item_text);
        }
    }
}
