/*
 * Searches education content by keyword and keeps a short history of recent search words for one
 * feature and content type taken from the launching intent. A search starts from the keyboard
 * search action, from the text button in the Shanxi build, or from a tap on a history entry. Each
 * of these sets key_code and the paging cursor last_order_id, then calls getMoviesList. The
 * response callback saves the keyword through RecordDao, switches between the history panel, the
 * "no data" text and the result list, and either replaces or extends entityList. SearchEduAdapter
 * and RecordEduAdapter render entityList and recordBeans, which the activity owns and mutates
 * directly.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.githang.statusbar.StatusBarCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.db.RecordBean;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.db.RecordDao;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.SearchEduIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.EduUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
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

public class SearchEduActivity extends BaseTitleActivity {
    /**
     * Upper bound on how many history words initData copies into recordBeans; older stored words
     * stay in the database but are not shown.
     */
    public static int RECORD_SIZE = 10;
    private EditText search;
    private TextView no_info;
    private TextView clear;
    private ImageView iv_search_empty;
    private XRefreshView search_refreshView;
    private SearchEduAdapter searchEduAdapter;
    /**
     * Paging cursor sent with each request: 0 asks for the first page, and onLoadMore sets it to
     * the order_id of the last loaded item.
     */
    private int last_order_id = 0;
    /**
     * Backing list for SearchEduAdapter; the response callback replaces or appends to it, and
     * clearData empties it.
     */
    private List<MoviesEntity.Movies> entityList = new ArrayList();
    private RecordEduAdapter recordEduAdapter;
    /**
     * Backing list for RecordEduAdapter, newest word first; initData rebuilds it from the database
     * on every call.
     */
    private List<RecordBean> recordBeans = new ArrayList();

    /**
     * Compared against each item's content_type, which getItemViewType returns unchanged, to pick
     * a row layout and holder.
     */
    private static final int VIEW_TYPE_MOVIE = 1;       //视频
    private static final int VIEW_TYPE_GRAPHIC = 2;       //图文

    private RecordDao recordDao;
    private int func_id;  //最外层的功能id
    private int movies_type;//获取的具体数据类型
    /**
     * Only ever set from non-empty trimmed input or from a history entry; the video rows also use
     * it to highlight matching text.
     */
    private String key_code;  //关键字

    /**
     * Hides the base class title bar and paints the status bar white with dark icons, because the
     * search layout draws its own top bar.
     */
    @Override
    public void initTitle() {
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which chooses the search hint from movies_type; if the extra
        // is missing, func_id and movies_type stay 0.
        getIntentData();
        setContentView(R.layout.activity_search_education);
        // initView must run before initData because initData toggles the clear button that
        // initView looks up.
        initView();
        initData();
        initRefreshView();
    }

    public void getIntentData() {
        // Reads the Serializable extra stored under the key "IntentData", which is the same key
        // this activity uses when it opens detail pages.
        SearchEduIntentData intentData = (SearchEduIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null) {
            showMessage("data null");
            return;
        }
        func_id = intentData.func_id;
        movies_type = intentData.movies_type;
    }

    private void initView() {
        search = (EditText) findViewById(R.id.search);
        MTextUtil.wipe_Emoji(search);
        MTextUtil.wipe_Space(search);
        no_info = (TextView) findViewById(R.id.no_info);
        clear = (TextView) findViewById(R.id.clear);
        clear.setOnClickListener(mUnDoubleClickListener);
        // The hint depends on the content type: types 1 and 4 mention title, number and submitting
        // unit, types 2 and 3 mention title and producer, and any other value (including 0 when
        // the extra was missing) falls back to article title and producer.
        switch (movies_type) {
            case 1:
                search.setHint("搜索作品名称，编号，报送单位");
                break;
            case 2:
                search.setHint("搜索作品名称，出品方名称");
                break;
            case 3:
                search.setHint("搜索作品名称，出品方名称");
                break;
            case 4:
                search.setHint("搜索作品名称，编号，报送单位");
                break;
            default:
                search.setHint("搜索文章标题，出品方名称");
                break;
        }

        iv_search_empty = (ImageView) findViewById(R.id.iv_search_empty);
        iv_search_empty.setOnClickListener(mUnDoubleClickListener);
        TextView tv_exit = (TextView) findViewById(R.id.exit);
        // In the Shanxi build the text button starts a search and a separate back icon closes the
        // page; other builds show a search icon, and the text button only cancels.
        if (EduYunClientApp.isShanxi()) {
            findViewById(R.id.iv_exit).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_icon_search).setVisibility(View.GONE);
            tv_exit.setText("搜索");
        } else {
            findViewById(R.id.iv_exit).setVisibility(View.GONE);
            findViewById(R.id.iv_icon_search).setVisibility(View.VISIBLE);
            tv_exit.setText("取消");
        }

        findViewById(R.id.iv_exit).setOnClickListener(mUnDoubleClickListener);
        tv_exit.setOnClickListener(mUnDoubleClickListener);

        // A keyboard search with blank input is still consumed (returns true) but sends no
        // request; a non-blank keyword always restarts paging from cursor 0.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String getText_Search = textView.getText().toString().trim();
                    if (!TextUtils.isEmpty(getText_Search)) {
                        key_code = getText_Search;
                        last_order_id = 0;
                        RetractKeyBoard();
                        getMoviesList();
                    }
                    return true;
                }
                return false;
            }
        });
        // Whenever the field becomes empty, either from typing or from setText(""), the page
        // returns to the history view and the results are dropped; otherwise the caret moves to
        // the end and the clear icon appears.
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {//清空操作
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

    /**
     * Moves the current keyword to the newest history position: an existing entry is deleted
     * before the word is added again, so it appears only once. Only the words shown in recordBeans
     * are checked for a match.
     */
    private void addRecord() {
        boolean delete = false;
        for (int i = 0; i < recordBeans.size(); i++) {
            String searchStr = recordBeans.get(i).name;
            if (searchStr.equals(key_code)) {
                delete = true;
                break;
            }
        }
        if (delete) {
            recordDao.delateSearchRecord(key_code);
        }
        recordDao.addSearchRecord(key_code);
        recordEduAdapter.notifyDataSetChanged();
        // Rebuilds recordBeans and the adapter so that the reordered history appears at once.
        initData();
    }

    /**
     * Loads the saved words, reverses them so the last stored word comes first, and keeps at most
     * RECORD_SIZE of them. For example, 15 stored words give the 10 most recently added, newest
     * first. The grid gets a new two-column layout manager and a new adapter on every call.
     */
    private void initData() {
        if (!ListUtil.isEmpty(recordBeans)) {
            // Emptied first because initData runs again after every search and after the history
            // is cleared; without this, entries would pile up.
            recordBeans.clear();
        }
        recordDao = RecordDao.getInstance(this);
        List<RecordBean> beans = recordDao.getSearchRecord();
        Collections.reverse(beans);
        if (beans.size() >= RECORD_SIZE) {//只显示最多RECORD_SIZE个数据
            for (int i = 0; i < RECORD_SIZE; i++) {
                // When the cap applies, fresh beans are built that carry only the name; when it
                // does not, the database beans are added as they are.
                RecordBean bean = new RecordBean();
                bean.name = beans.get(i).name;
                recordBeans.add(bean);
            }
        } else {
            recordBeans.addAll(beans);
        }

        // The clear-history button is shown only when there is at least one word to clear.
        if (recordBeans.size() != 0) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
        }

        RecyclerView search_recyclerView = (RecyclerView) findViewById(R.id.record_recyclerView);
        search_recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        search_recyclerView.setHasFixedSize(true);
        recordEduAdapter = new RecordEduAdapter();
        search_recyclerView.setAdapter(recordEduAdapter);
    }

    /**
     * 隐藏输入法
     */
    private void RetractKeyBoard() {
        // Called after a search is submitted so that the keyboard does not cover the results.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 初始化搜索刷新
     */
    private void initRefreshView() {
        search_refreshView = (XRefreshView) findViewById(R.id.search_refreshView);
        // Pull gestures start disabled; the response callback reports the end of the data through
        // loadCompleted.
        search_refreshView.setPullRefreshEnable(false);
        search_refreshView.setPullLoadEnable(false);
        // Header and footer views come from the host app so that this list looks like the host's
        // own lists.
        search_refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        search_refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        search_refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks again for the first page of the current keyword.
                last_order_id = 0;
                getMoviesList();
            }

            @Override
            public void onLoadMore() {
                // Continues after the last loaded item. For example, if the last row has order_id
                // 57, the next request sends 57. With an empty list the cursor keeps its previous
                // value.
                int entityList_size = entityList.size();
                if (entityList_size > 0) {//加载下一个分组
                    last_order_id = entityList.get(entityList_size - 1).order_id;
                }
                getMoviesList();
            }
        });

        RecyclerView search_recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        search_recyclerView.setHasFixedSize(true);
        // Lets XRefreshView track the list's scroll position for its pull gestures.
        search_refreshView.setNestedScrollView(search_recyclerView);
        search_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MDefaultItemAnimator itemAnimator = new MDefaultItemAnimator();
        search_recyclerView.setItemAnimator(itemAnimator);
        searchEduAdapter = new SearchEduAdapter();
        search_recyclerView.setAdapter(searchEduAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches the clicks for the clear-history button, the clear-text icon, the text button
        // and the back icon.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.clear:
                        // Deletes every stored word, then initData reloads the now empty list and
                        // hides the clear button.
                        recordDao.delateAll();
                        recordEduAdapter.notifyDataSetChanged();
                        initData();
                        break;
                    case R.id.iv_search_empty:
                        // Emptying the text also fires the text watcher, which calls clearData as
                        // well; the direct call here makes the reset explicit.
                        search.setText("");
                        clearData();
                        break;
                    case R.id.exit:
                        // Only the Shanxi build breaks out here after searching; in other builds
                        // the case falls through into iv_exit and closes the page.
                        if (EduYunClientApp.isShanxi()) {
                            String getText_Search = search.getText().toString().trim();
                            if (!TextUtils.isEmpty(getText_Search)) {
                                key_code = getText_Search;
                                last_order_id = 0;
                                RetractKeyBoard();
                                getMoviesList();
                            }
                            break;
                        }
                    // Reached directly from the back icon and, by fall-through, from the text
                    // button outside the Shanxi build.
                    case R.id.iv_exit:
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Returns the page to its idle state: the results and the "no data" text are hidden, the
     * history is shown, and the result rows are removed.
     */
    private void clearData() {
        search_refreshView.setVisibility(View.GONE);
        no_info.setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (entityList.size() != 0) {
            entityList.clear();
        }
        searchEduAdapter.notifyDataSetChanged();
    }

    /**
     * 获取搜索数据列表
     */
    private void getMoviesList() {
        // Both the refresh and load-more indicators are stopped, because this can be reached from
        // either gesture and would otherwise keep spinning.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            search_refreshView.stopRefresh();
            search_refreshView.stopLoadMore();
            return;
        }
        int count = 1;
        int order_0 = 0;
        // The activity is passed as the request context; the listener below receives every
        // outcome, including failures, with a page index and error text.
        MoviesEntity.getMoviesList(SearchEduActivity.this, func_id, movies_type, key_code, last_order_id, count, order_0, new MoviesEntity.OnMoviesListListener() {

            @Override
            public void onMoviesList(MoviesEntity moviesEntity, int pageIndex, String errorInfo) {
                // The keyword is saved on every response, whether it has results, no results or an
                // error.
                addRecord();
                // A null entity or an empty page shows "no data" and hides the history; the result
                // list keeps its current visibility.
                if (moviesEntity == null || moviesEntity.movies_list.size() == 0) {//数据没有
                    no_info.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                } else {
                    no_info.setVisibility(View.GONE);
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                    search_refreshView.setVisibility(View.VISIBLE);
                }
                // A page index of 0 marks a first-page response, so only then is the
                // pull-to-refresh header stopped.
                if (pageIndex == 0) {
                    search_refreshView.stopRefresh();
                }
                if (moviesEntity != null) {
                    int moviesEntity_size = moviesEntity.movies_list.size();
                    // A page shorter than SchoolLive.PAGE_SIZE tells the view that no more data is
                    // left. For example, a page size of 20 with 12 items returned ends paging.
                    search_refreshView.loadCompleted(moviesEntity_size < SchoolLive.PAGE_SIZE);
                    if (pageIndex == 0) {
                        // A first page replaces the whole list through RecyclerUtil, which
                        // receives the adapter, the current list and the new items.
                        RecyclerUtil.updateRecycler(searchEduAdapter, entityList, moviesEntity.movies_list, null);
                    } else {
                        if (moviesEntity_size > 0) {
                            // The insert position is read before addAll, so the range notification
                            // covers only the new rows. For example, with 20 rows present and 10
                            // new ones, positions 20 to 29 are inserted.
                            int insertIndex = entityList.size();
                            entityList.addAll(moviesEntity.movies_list);
                            searchEduAdapter.notifyItemRangeInserted(insertIndex, moviesEntity_size);
                        }
                    }
                } else {
                    // A null entity means the request failed: the footer is stopped and the
                    // returned error text is shown.
                    search_refreshView.stopLoadMore();
                    showMessage(errorInfo);
                }
            }
        });
    }

    /**
     * Displays entityList, choosing a video row or an image-and-text row from each item's
     * content_type.
     */
    class SearchEduAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Exposes the activity's movies_type to the image-and-text holder, which passes it on to
         * the detail page.
         */
        public int getMovies_type() {
            return movies_type;
        }

        @Override
        public int getItemCount() {
            return entityList == null ? 0 : entityList.size();
        }

        @Override
        public final int getItemViewType(int position) {
            return entityList.get(position).content_type;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast depends on the type the holder was created for, so this switch must match
            // the one in onCreateViewHolder.
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case VIEW_TYPE_MOVIE:
                    ((SearchEduHolder) holder).setMovieContent(entityList.get(position));
                    break;
                case VIEW_TYPE_GRAPHIC:
                    ((SearchEduGraphicHolder) holder).setGraphicContent(entityList.get(position));
                    break;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View itemView;
            switch (viewType) {
                case VIEW_TYPE_MOVIE:
                    itemView = LayoutInflater.from(SearchEduActivity.this).inflate(R.layout.item_search_education, parent, false);
                    viewHolder = new SearchEduHolder(itemView);
                    break;
                case VIEW_TYPE_GRAPHIC:
                    itemView = LayoutInflater.from(SearchEduActivity.this).inflate(R.layout.edu_home_listitem_newtype, parent, false);
                    viewHolder = new SearchEduGraphicHolder(itemView);
                    break;
            }
            return viewHolder;
        }

        /**
         * Video row. While alive it is registered with EduUtils for view-count updates, and it
         * unregisters when it is finalized.
         */
        class SearchEduHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {

            private ImageView cover;           //封面图片
            private TextView edu_play_count;   //播放次数
            private TextView tv_video_id;      //作品编号
            private TextView tv_video_title;   //电影标题
            private TextView tv_video_content; //报送单位
            private TextView tv_video_director; //电影导演

            /**
             * The item bound last; read by the click handler and the view-count callback.
             */
            private MoviesEntity.Movies entity;

            SearchEduHolder(View itemView) {
                super(itemView);
                cover = (ImageView) itemView.findViewById(R.id.cover);
                edu_play_count = (TextView) itemView.findViewById(R.id.edu_play_count);
                tv_video_id = (TextView) itemView.findViewById(R.id.tv_video_id);
                tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
                tv_video_content = (TextView) itemView.findViewById(R.id.tv_video_content);
                tv_video_director = (TextView) itemView.findViewById(R.id.tv_video_director);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Opens the video detail page for the bound item, passing the activity's
                        // func_id and movies_type.
                        VideoDateiledIntentData intentData = new VideoDateiledIntentData();
                        intentData.show_id = entity.show_id;
                        intentData.func_id = func_id;
                        intentData.movies_type = movies_type;
                        Intent intent = new Intent(SearchEduActivity.this, VideoDateiledActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                });
                EduUtils.addOnRecordLiveViewCountListener(this);
            }

            @Override
            protected void finalize() throws Throwable {
                EduUtils.removeOnRecordLiveViewCountListener(this);
                super.finalize();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onRecordLiveViewCount(int showId, int count) {
                // Applies the update only when it belongs to the item this row shows; the new
                // count is also written into the shared item, so a later rebind shows the same
                // value.
                if (entity != null && entity.show_id == showId) {
                    entity.watch_times = count;
                    edu_play_count.setText(entity.watch_times + "次播放");
                }
            }

            @SuppressLint("SetTextI18n")
            public void setMovieContent(MoviesEntity.Movies entity) {
                this.entity = entity;
                // The ImageView tag holds the URL of the image in progress or shown, so rebinding
                // the same URL skips the download. An empty URL clears the tag so that a later
                // real URL is fetched again.
                Drawable drawable = getResources().getDrawable(R.drawable.img_default);
                if (TextUtils.isEmpty(entity.img)) {//没有图片
                    cover.setTag(null);
                    cover.setImageDrawable(drawable);
                } else if (!entity.img.equals(cover.getTag())) {//新图片
                    cover.setTag(entity.img);
                    FileCacheForImage.DownloadImage(entity.img, cover, new FileCacheForImage.SimpleDownCaCheListener(drawable));
                }

                edu_play_count.setText(entity.watch_times + "次播放");
                // The number, title and submitting unit highlight the keyword; the play count and
                // director are shown as they are.
                tv_video_id.setText(getSpannableStringBuilder("编号：" + entity.show_no, key_code));
                tv_video_title.setText(getSpannableStringBuilder(entity.show_title, key_code));
                tv_video_content.setText(getSpannableStringBuilder(entity.publish_dept, key_code));
                tv_video_director.setText("导演：" + entity.director);

                // For the safety-education feature, the number and director are hidden on every
                // video row.
                if (func_id == FuncType.SAFETY_EDU) {//安全教育，编号不显示
                    tv_video_id.setVisibility(View.GONE);
                    tv_video_director.setVisibility(View.GONE);
                }
            }

            /**
             * Colors only the first case-sensitive occurrence of the keyword. For example, "Math
             * Class" with the keyword "Class" gives start 5 and end 10; with no match the text is
             * returned uncolored.
             */
            SpannableStringBuilder getSpannableStringBuilder(String show_name, String key_word) {
                SpannableStringBuilder builder = new SpannableStringBuilder(show_name);
                int start = show_name.indexOf(key_word);
                if (start != -1) {
                    int end = start + key_word.length();
                    ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_common_color));
                    builder.setSpan(greenSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return builder;
            }
        }

        /**
         * Image-and-text row. It registers for view-count updates like the video row, but it only
         * stores the count on the item and has no view that shows it.
         */
        class SearchEduGraphicHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {
            private ImageView eduhome_img;
            private TextView eduhomt_title;
            private TextView eduhome_time;
            private MoviesEntity.Movies entity;

            SearchEduGraphicHolder(View itemView) {
                super(itemView);
                eduhome_img = (ImageView) itemView.findViewById(R.id.eduhome_img);
                eduhomt_title = (TextView) itemView.findViewById(R.id.eduhomt_title);
                eduhome_time = (TextView) itemView.findViewById(R.id.eduhome_time);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        VideoDateiledIntentData intentData = new VideoDateiledIntentData();
                        // Opens the image-and-text detail page with the bound item's show_id and
                        // the activity's feature and type.
                        intentData.show_id = entity.show_id;
                        intentData.func_id = func_id;
                        intentData.movies_type = getMovies_type();
                        Intent intent = new Intent(SearchEduActivity.this, GraphicDateiledActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                });
                EduUtils.addOnRecordLiveViewCountListener(this);
            }

            @Override
            protected void finalize() throws Throwable {
                EduUtils.removeOnRecordLiveViewCountListener(this);
                super.finalize();
            }

            @SuppressLint("SetTextI18n")
            public void setGraphicContent(MoviesEntity.Movies entity) {
                this.entity = entity;
                Drawable drawable = getResources().getDrawable(R.drawable.img_default);
                if (TextUtils.isEmpty(entity.img)) {//没有图片
                    eduhome_img.setTag(null);
                    eduhome_img.setImageDrawable(drawable);
                } else if (!entity.img.equals(eduhome_img.getTag())) {//新图片
                    eduhome_img.setTag(entity.img);
                    FileCacheForImage.DownloadImage(entity.img, eduhome_img, new FileCacheForImage.SimpleDownCaCheListener(drawable));
                }

                // Shows the item's date as year.month.day, separated by dots.
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                String date = format.format(entity.date);
                eduhomt_title.setText(entity.show_title);
                eduhome_time.setText(date);
            }

            @Override
            public void onRecordLiveViewCount(int showId, int count) {
                if (entity != null && entity.show_id == showId) {
                    entity.watch_times = count;
                }
            }
        }
    }

    /**
     * Displays recordBeans as a grid of tappable history words.
     */
    class RecordEduAdapter extends RecyclerView.Adapter<RecordEduAdapter.RecordEduHolder> {

        @Override
        public int getItemCount() {
            return recordBeans == null ? 0 : recordBeans.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecordEduHolder holder, int position) {
            holder.setContent(recordBeans.get(position));
        }

        @NonNull
        @Override
        public RecordEduHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SearchEduActivity.this).inflate(R.layout.item_search_record_education, parent, false);
            return new RecordEduHolder(itemView);
        }

        class RecordEduHolder extends RecyclerView.ViewHolder {

            private TextView tv_text;//内容
            private RecordBean recordBean;

            RecordEduHolder(View itemView) {
                super(itemView);
                tv_text = (TextView) itemView.findViewById(R.id.tv_text);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Tapping a history word searches for it again from the first page;
                        // setText also triggers the text watcher, which shows the clear icon.
                        key_code = recordBean.name;
                        last_order_id = 0;
                        search.setText(key_code);
                        // Moves the word to the newest position before the request; addRecord
                        // repeats this when the response arrives.
                        recordDao.delateSearchRecord(key_code);
                        recordDao.addSearchRecord(key_code);
                        getMoviesList();
                    }
                });
            }

            /**
             * Accepts an Object but expects a RecordBean, which the adapter always passes from
             * recordBeans.
             */
            public void setContent(Object item) {
                recordBean = (RecordBean) item;
                tv_text.setText(recordBean.name);
            }
        }
    }
}
