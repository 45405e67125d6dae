/*
 * Searches the film-review entries of one contest by keyword and keeps a local history of past
 * search terms. onCreate runs initView, initData and initRefreshView in that order: initData shows
 * or hides the clear button found by initView, and clearData uses the list view and adapter made
 * by initRefreshView. A search starts from the keyboard action, the search button or a tapped
 * history item. Each of these sets key_code and last_order_id and then calls getListResult, whose
 * callback saves the term to history and fills articleList page by page. The two nested adapters
 * read articleList and recordBeans straight from the activity.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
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
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db.SearchRecordBean;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db.SearchRecordDao;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class SearchFielReviewListActivity extends BaseTitleActivity {
    private TextView exit, clear;
    private EditText search;
    private ImageView iv_search_empty;
    /**
     * Paging cursor sent with each request. Zero asks for the first page, and otherwise it holds
     * the order_id of the last loaded article.
     */
    private int last_order_id = 0;
    /**
     * Term that was last submitted. The request, the history entry and the title highlight all use
     * this value rather than the live text of the box.
     */
    private String key_code;
    private TextView no_info;
    private SearchFiemReviewListAdapter searchAdapter;
    private RecordFiemReviewAdapter recordFiemReviewAdapter;
    /**
     * One request object reused for every call; getListResult overwrites its cursor, term and
     * contest id before each request.
     */
    private FielReviewListEntity data = new FielReviewListEntity();
    private List<FielReviewListResult.FielReviewArticle> articleList = new ArrayList<>();
    private XRefreshView search_refreshView;
    private SearchRecordDao recordDao;
    public static int RECORD_SIZE = 10;
    /**
     * History entries shown in the grid, newest first, capped at RECORD_SIZE. initData rebuilds it
     * from the database each time it runs.
     */
    private List<SearchRecordBean> recordBeans = new ArrayList();

    @Override
    public void initTitle() {
        // Hides the base title bar and tints the status bar white with dark icons, because this
        // screen uses its own search header.
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_education);
        initView();
        initData();
        initRefreshView();
    }

    private void initView() {
        search = (EditText) findViewById(R.id.search);
        MTextUtil.wipe_Emoji(search);
        MTextUtil.wipe_Space(search);
        no_info = (TextView) findViewById(R.id.no_info);
        clear = (TextView) findViewById(R.id.clear);
        exit = (TextView) findViewById(R.id.exit);
        clear.setOnClickListener(mUnDoubleClickListener);
        iv_search_empty = (ImageView) findViewById(R.id.iv_search_empty);
        iv_search_empty.setOnClickListener(mUnDoubleClickListener);
        exit.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_exit).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_icon_search).setVisibility(View.GONE);
        exit.setText("搜索");
        search.setHint("搜索作品名称、作品编号");
        // The keyboard search action submits a non-empty trimmed term as a fresh first-page
        // search. It returns true even for blank input, so the action is consumed and nothing else
        // handles it.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        key_code = key;
                        last_order_id = 0;
                        Utility.RetractKeyBoard(SearchFielReviewListActivity.this);
                        getListResult();
                    }
                    return true;
                }
                return false;
            }
        });
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box swaps the result list back for the history panel. Typing shows
                // the clear icon and keeps the cursor at the end of the text.
                if (TextUtils.isEmpty(editable)) {
                    search.setSelection(0);
                    iv_search_empty.setVisibility(View.GONE);
                    clearData();

                } else {
                    search.setSelection(editable.length());
                    iv_search_empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {
        // Runs on every history change (add, clear), so the list is emptied first to avoid
        // stacking duplicates.
        if (!ListUtil.isEmpty(recordBeans)) {
            recordBeans.clear();
        }
        recordDao = SearchRecordDao.getInstance(this);
        // newest records first, at most RECORD_SIZE of them
        List<SearchRecordBean> list = recordDao.getSearchRecord();
        // The DAO list is reversed so its last-added rows come first. With 12 stored terms, the
        // 12th, 11th and so on down to the 3rd are kept, and the two oldest are dropped.
        Collections.reverse(list);
        if (list.size() >= RECORD_SIZE) {
            // Above the cap, only the name is copied into fresh beans; below it, the DAO's own
            // objects are added as they are.
            for (int i = 0; i < RECORD_SIZE; i++) {
                SearchRecordBean recordBean1 = new SearchRecordBean();
                recordBean1.name = list.get(i).name;
                recordBeans.add(recordBean1);
            }
        } else {
            recordBeans.addAll(list);
        }
        // The clear-history button only appears when there is at least one record to delete.
        if (recordBeans.size() != 0) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.record_recyclerView);
        // Builds a new two-column grid and a new adapter on every call, so the grid always shows
        // the freshly rebuilt recordBeans.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recordFiemReviewAdapter = new RecordFiemReviewAdapter();
        recyclerView.setAdapter(recordFiemReviewAdapter);

    }

    private void initRefreshView() {
        search_refreshView = (XRefreshView) findViewById(R.id.search_refreshView);
        search_refreshView.setPullRefreshEnable(true);
        search_refreshView.setPullLoadEnable(true);
        search_refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        search_refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        search_refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page with the same key_code.
                last_order_id = 0;
                getListResult();
            }

            @Override
            public void onLoadMore() {
                // Load-more uses the last loaded article's order_id as the cursor. When the list
                // is empty, the cursor keeps its previous value.
                int size = articleList.size();
                if (size > 0) {
                    last_order_id = articleList.get(size - 1).order_id;
                }
                getListResult();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        recyclerView.setHasFixedSize(true);
        // Lets XRefreshView track the list's scroll position so that pull gestures only trigger at
        // the list's ends.
        search_refreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        searchAdapter = new SearchFiemReviewListAdapter();
        recyclerView.setAdapter(searchAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Handles clicks by view id: the back icon, the clear-text icon, the search button
                // and the clear-history button.
                switch (v.getId()) {
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        search.setText("");
                        clearData();
                        break;
                    // The search button follows the same rule as the keyboard action: a non-empty
                    // trimmed term, a reset cursor, the keyboard hidden, then a request.
                    case R.id.exit:
                        String key = search.getText().toString().trim();
                        if (!TextUtils.isEmpty(key)) {
                            key_code = key;
                            last_order_id = 0;
                            Utility.RetractKeyBoard(SearchFielReviewListActivity.this);
                            getListResult();
                        }
                        break;
                    case R.id.clear:
                        // All history rows are deleted, then initData rebuilds recordBeans, which
                        // are now empty, and hides the clear button.
                        recordDao.delateAll();
                        recordFiemReviewAdapter.notifyDataSetChanged();
                        initData();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void clearData() {
        // Returns the screen to its history state. It hides the results and the no-result notice
        // and drops the loaded articles, so the next search starts from an empty list.
        search_refreshView.setVisibility(View.GONE);
        no_info.setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (articleList.size() != 0) {
            articleList.clear();
        }
        searchAdapter.notifyDataSetChanged();

    }

    private void addRecord() {
        // The duplicate check only looks at the terms currently shown. A term found there is
        // deleted and added again, so it moves to the newest position instead of appearing twice.
        boolean isExist = false;
        for (int i = 0; i < recordBeans.size(); i++) {
            if (recordBeans.get(i).name.equals(key_code)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            recordDao.delateSearchRecord(key_code);
        }
        recordDao.addSearchRecord(key_code);
        recordFiemReviewAdapter.notifyDataSetChanged();
        initData();
    }

    private void getListResult() {
        // Preconditions: the network must be up and the box must hold text. Otherwise no request
        // is made and the refresh view is not stopped.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        if (TextUtils.isEmpty(search.getText().toString()))
            return;
        // The contest id comes from the Serializable extra "IntentData" that opened this activity.
        // It is read again on every request.
        FielReviewListEntity tempEntity = (FielReviewListEntity) getIntent().getSerializableExtra("IntentData");
        data.last_order_id = last_order_id;
        data.search_condition = key_code;
        data.megagame_id = tempEntity.megagame_id;
        showLoad();
        FielReviewListResult.getFielReviewListResult(this, data, new FielReviewListResult.OnListListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onResult(FielReviewListResult fielReviewListResult, int last_order_id, String errorString) {
                dismissLoad();
                // The term is saved to history on every response, including an empty or failed
                // one.
                addRecord();
                // The result list is shown only when the page has articles. An empty or failed
                // reply shows the no-result notice only on a first page or when nothing is loaded
                // yet, so existing results stay visible after a failed load-more.
                if (fielReviewListResult != null && fielReviewListResult.ArticleList.size() != 0) {
                    no_info.setVisibility(View.GONE);
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                    search_refreshView.setVisibility(View.VISIBLE);
                } else if (last_order_id == 0 || articleList.isEmpty()) {
                    no_info.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                }
                // This last_order_id is the callback parameter, which shadows the field. Zero
                // marks the reply to a first-page request, the only case that ends the pull-down
                // refresh.
                if (last_order_id == 0)
                    search_refreshView.stopRefresh();
                if (fielReviewListResult != null) {
                    int itemCount = fielReviewListResult.ArticleList.size();
                    // A page shorter than SchoolLive.PAGE_SIZE tells the refresh view that no
                    // further pages remain.
                    search_refreshView.loadCompleted(itemCount < SchoolLive.PAGE_SIZE);

                    if (last_order_id == 0) {
                        // A first page goes through RecyclerUtil.updateRecycler with the current
                        // list and adapter in place of an append.
                        RecyclerUtil.updateRecycler(searchAdapter, articleList, fielReviewListResult.ArticleList, null);
                    } else if (itemCount > 0) {
                        // A later page is appended. With 20 loaded and 7 new, items are inserted
                        // at positions 20 to 26, so only those rows animate in.
                        int start = articleList.size();
                        articleList.addAll(fielReviewListResult.ArticleList);
                        searchAdapter.notifyItemRangeInserted(start, itemCount);
                    }
                } else {
                    // A null result is treated as a failure: the footer stops loading and the
                    // error text from the callback is shown.
                    search_refreshView.stopLoadMore();
                    showMessage(errorString);
                }
            }
        });
    }


    class SearchFiemReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The count is read live from the activity's articleList, so any change to that list
            // must be followed by a notify call.
            return articleList == null ? 0 : articleList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerHolder, int position) {
            SearchHolder holder = (SearchHolder) recyclerHolder;
            FielReviewListResult.FielReviewArticle article = articleList.get(position);
            holder.setMovieContent(article);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchFielReviewListActivity.this).inflate(R.layout.item_file_review, parent, false);
            return new SearchHolder(view);
        }

        class SearchHolder extends RecyclerView.ViewHolder {
            TextView tv_num, tv_name, tv_number, tv_teacher, tv_ticket, tv_title, tv_content;
            ImageView tv_pic, iv_recommend;
            CircleImageView iv_head;
            private FielReviewListResult.FielReviewArticle article;

            SearchHolder(View itemView) {
                super(itemView);
                tv_num = itemView.findViewById(R.id.tv_num);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_number = itemView.findViewById(R.id.tv_number);
                tv_teacher = itemView.findViewById(R.id.tv_teacher);
                tv_ticket = itemView.findViewById(R.id.tv_ticket);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_content = itemView.findViewById(R.id.tv_content);
                iv_recommend = itemView.findViewById(R.id.iv_recommend);
                tv_pic = itemView.findViewById(R.id.tv_pic);
                iv_head = itemView.findViewById(R.id.iv_head);
                iv_head.setBorderColor(Color.WHITE);
                iv_head.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.common_dp_1));
                // The click listener is set once per holder. It reads the article field that
                // setMovieContent last assigned, so a recycled view opens the article it currently
                // shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen with the article under the same "IntentData" key
                        // that this screen reads its own input from.
                        startActivity(new Intent(SearchFielReviewListActivity.this, FilmReviewDetailActivity.class)
                                .putExtra("IntentData", article));
                    }
                });

            }

            void setMovieContent(FielReviewListResult.FielReviewArticle article) {
                this.article = article;
                // The rank number is concatenated with an empty string so that the String overload
                // of setText is called and not the resource-id overload.
                tv_num.setText(article.rank_no + "");
                tv_name.setText(article.author_name);
                tv_number.setText("编号：" + article.id);
                tv_teacher.setText("指导老师：" + article.tutor);
                tv_ticket.setText("作品得票：" + article.vote_num + "票");
                // The title is shown with the current search term highlighted.
                tv_title.setText(getSpannableStringBuilder(article.article_title, key_code));
                tv_content.setText(article.article_details);
                // Recommend type 1 and type 2 each get their own badge. Any other value clears the
                // background, so a recycled row does not keep an earlier badge.
                if (article.recommend_type == 1) {
                    iv_recommend.setBackgroundResource(R.drawable.xiantuixuan);
                } else if (article.recommend_type == 2) {
                    iv_recommend.setBackgroundResource(R.drawable.shituixuan);
                } else {
                    iv_recommend.setBackgroundResource(0);
                }
                FileCacheForImage.DisplayImage(article == null ? null : article.author_img, iv_head, new FileCacheForImage.Options());
                FileCacheForImage.DisplayImage(article == null ? null : article.article_img, tv_pic, new FileCacheForImage.Options());
            }

            /**
             * Colours only the first match of searchStr in text, using the app accent colour. For
             * the title "my film review" and the term "film", indexOf returns 3, so characters 3
             * to 6 are coloured. No match leaves the text plain.
             */
            SpannableStringBuilder getSpannableStringBuilder(String text, String searchStr) {
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                int start = text.indexOf(searchStr);
                if (start != -1) {
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_common_color)), start, start + searchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return style;
            }

        }

    }

    class RecordFiemReviewAdapter extends RecyclerView.Adapter<RecordFiemReviewAdapter.RecordEduHolder> {
        @Override
        public int getItemCount() {
            // The count comes from the activity's recordBeans, which initData refills before each
            // rebind.
            return recordBeans == null ? 0 : recordBeans.size();
        }

        @NonNull
        @Override
        public RecordEduHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchFielReviewListActivity.this).inflate(R.layout.item_search_record_education, parent, false);
            return new RecordEduHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecordEduHolder recyclerHolder, int position) {
            recyclerHolder.setContent(recordBeans.get(position));
        }

        class RecordEduHolder extends RecyclerView.ViewHolder {
            private SearchRecordBean recordBean;
            private TextView tv_text;

            RecordEduHolder(View itemView) {
                super(itemView);
                tv_text = itemView.findViewById(R.id.tv_text);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Tapping a history entry runs a new first-page search for that term.
                        // Setting the text fires the watcher, which shows the clear icon.
                        key_code = recordBean.name;
                        last_order_id = 0;
                        search.setText(key_code);
                        // Deleting and re-adding the term moves it to the newest position in
                        // storage before the search runs.
                        recordDao.delateSearchRecord(key_code);
                        recordDao.addSearchRecord(key_code);
                        getListResult();
                    }
                });
            }

            /**
             * Keeps the bean so that the click listener set in the constructor can read the term
             * of the row currently bound.
             */
            public void setContent(Object entity) {
                recordBean = (SearchRecordBean) entity;
                tv_text.setText(recordBean.name);

            }
        }
    }


}
