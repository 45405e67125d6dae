/*
 * Lets the user search class timetables by keyword, keeps a per-user history of recent keywords,
 * and lists the matching timetables in pages. A search starts from the IME search key or from a
 * tapped history entry. Both paths set key_code, reset last_order_id to 0, store the keyword
 * through updateRecord and call getData. getData posts the keyword and paging cursor to the
 * server; the callback either replaces entityList (first page) or appends to it (later pages).
 * History reads and writes run on DBUtils.DB_THREAD, and searchCourseBeans is changed only back on
 * the UI thread. Tapping a result opens StudentTimeTableActivity for that timetable.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.plugin.plugin_timetable.db.SearchCourseBean;
import garneRio.EduYunClient.plugin.plugin_timetable.db.SearchCourseDao;
import garneRio.EduYunClient.plugin.plugin_timetable.student.QueryStudentTimeTableActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchCourseActivity extends BaseTitleActivity {

    /*** 查询条件，查询类型 */
    private int type = 0;

    /**
     * None of the four enum fields is reassigned in this class, so every request sends 0 for each
     * of them.
     */
    private int enum_one = 0;
    private int enum_two = 0;
    private int enum_three = 0;

    private int enum_four = 0;
    /**
     * Paging cursor sent as last_order_id: 0 requests the first page, and getData uses 0 to choose
     * replace rather than append.
     */
    private int last_order_id = 0;

    /**
     * Backing list for mAdapter; getData and clearData keep it in step with the adapter
     * notifications.
     */
    private List<QueryTimetableResult.QueryItem> entityList = new ArrayList<>();
    private BaseData baseData;
    private IdentityBean identity;
    private XRefreshView xrv_search;
    private EditText et_search;
    private TextView tv_clear_record;
    /**
     * Last submitted keyword, sent as "txt". It is null until the first search, and org.json's put
     * with a null value removes the key, so "txt" is then omitted.
     */
    private String key_code;
    /** 展示搜索记录的视图 */
    private View recordLayout;
    private SearchTimetableAdapter mAdapter;

    @Override
    public void initTitle() {
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, 0xFFFFFFFF, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_course_list);
        initView();
        initRefreshView();
        // Passing null only loads and trims the stored history without adding a keyword. This must
        // run after initView, because its UI callback uses mRecordAdapter.
        updateRecord(null);
    }

    /** 保留的搜索记录最大条数 */
    public static final int RECORD_SIZE = 10;

    private void initView() {
        baseData = BaseData.getInstance(this);
        identity = baseData.getIdentity();
        et_search = (EditText) findViewById(R.id.et_search);
        MTextUtil.wipe_Emoji(et_search);
        MTextUtil.wipe_Space(et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Blank input is swallowed without searching,
                // since trim makes a spaces-only entry empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String code = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        key_code = code;
                        // Resetting the cursor makes the response replace the current results
                        // instead of being appended.
                        last_order_id = 0;
                        Utility.RetractKeyBoard(SearchCourseActivity.this);
                        updateRecord(key_code);
                        getData();
                    }
                    return true;
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box hides the clear icon and drops the results; clearData shows the
                // history block again.
                if (TextUtils.isEmpty(editable)) {
                    et_search.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    // Keeps the cursor at the end of the text after each edit.
                    et_search.setSelection(editable.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });
        tv_clear_record = (TextView) findViewById(R.id.tv_clear_record);
        recordLayout = findViewById(R.id.record_recyclerView_layout);
        RecyclerView rlv_record = (RecyclerView) findViewById(R.id.rlv_record);
        rlv_record.setLayoutManager(new LinearLayoutManager(this));
        rlv_record.setHasFixedSize(true);
        rlv_record.setItemAnimator(new MDefaultItemAnimator());
        // Created here, before onCreate calls updateRecord, whose UI callback notifies this
        // adapter.
        mRecordAdapter = new SearchRecordAdapter();
        rlv_record.setAdapter(mRecordAdapter);
        // These three view ids are the ones dispatched in getUnDoubleClickListener.
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
        tv_clear_record.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);
    }


    private void initRefreshView() {
        xrv_search = (XRefreshView) findViewById(R.id.xrv_search);
        xrv_search.setPullRefreshEnable(true);
        xrv_search.setPullLoadEnable(true);
        xrv_search.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xrv_search.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xrv_search.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh re-runs the current keyword from the first page.
                last_order_id = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The cursor becomes the order_id of the last loaded item. If items end with
                // order_id 57, the request sends last_order_id 57. With an empty list the cursor
                // is left as it was.
                if(entityList.size()>0)
                    last_order_id = entityList.get(entityList.size()-1).order_id;
                getData();
            }
        });
        RecyclerView rlv_search = (RecyclerView) findViewById(R.id.rlv_search);
        rlv_search.setHasFixedSize(true);
        xrv_search.setNestedScrollView(rlv_search);
        rlv_search.setLayoutManager(new LinearLayoutManager(this));
        rlv_search.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new SearchTimetableAdapter();
        rlv_search.setAdapter(mAdapter);
    }

    /** 存储搜索的关键字 */
    private void updateRecord(final String name) {
        // Database work runs off the UI thread; only the final list copy is posted back with
        // runOnUiThread.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                SearchCourseDao dao = new SearchCourseDao(SearchCourseActivity.this, BaseData.getInstance(SearchCourseActivity.this).uid);
                if (!TextUtils.isEmpty(name)) {
                    dao.replace(new SearchCourseBean(name));
                }
                List<SearchCourseBean> list = dao.find();
                // Sorts newest first by mtime, so the head of the list holds the most recent
                // keywords.
                Collections.sort(list, new Comparator<SearchCourseBean>() {
                    @Override
                    public int compare(SearchCourseBean o1, SearchCourseBean o2) {
                        if (o1.mtime > o2.mtime) {
                            return -1;
                        } else if (o1.mtime < o2.mtime) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                final List<SearchCourseBean> flist = new ArrayList<>();
                // Takes at most RECORD_SIZE entries from the head. With 13 records, flist gets the
                // 10 newest and the 3 oldest stay in list for deletion. With 4 records the loop
                // stops when list is empty, and delete receives an empty list.
                for (int i = 0; i < RECORD_SIZE && list.size() > 0; i++) {
                    SearchCourseBean bean = list.get(0);
                    list.remove(0);
                    flist.add(bean);
                }
                dao.delete(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the shown history with flist, then shows the history block only
                        // when it has entries.
                        if (searchCourseBeans.size() != 0) {
                            searchCourseBeans.clear();
                        }
                        searchCourseBeans.addAll(flist);
                        mRecordAdapter.notifyDataSetChanged();
                        if (searchCourseBeans.size() != 0) {
                            findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_record).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /** {@link #updateRecord} */
    private final List<SearchCourseBean> searchCourseBeans = new ArrayList<>();

    /** 点击清空历史记录 */
    private void clearRecord() {
        // The UI is cleared immediately, while the table truncate runs later on the database
        // thread.
        searchCourseBeans.clear();
        mRecordAdapter.notifyDataSetChanged();
        recordLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_history).setVisibility(View.GONE);
        findViewById(R.id.tv_clear_record).setVisibility(View.GONE);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new SearchCourseDao(SearchCourseActivity.this, BaseData.getInstance(SearchCourseActivity.this).uid).truncate();
            }
        });
    }

    /** 清空列表数据 */
    private void clearData() {
        // Returns the screen to its idle state: the empty-result hint is hidden and the history
        // block is shown.
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (entityList.size() != 0)
            entityList.clear();
        // A full refresh is needed because every item may have been removed.
        mAdapter.notifyDataSetChanged();
    }


    private SearchRecordAdapter mRecordAdapter;

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Routes clicks by view id to exit, clear history, or clear the search box.
                int id = view.getId();
                if (id == R.id.exit) {
                    finish();
                } else if (id == R.id.tv_clear_record) {
                    clearRecord();
                } else if (id == R.id.iv_search_empty) {
                    et_search.setText("");
                    clearData();
                }
            }
        };
    }

    /**
     * 获取搜索课表的数据
     */
    private void getData() {
        // Without a network it only shows a message and sends no request.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        try {
            // Request body: user and identity fields, the four enum values, the keyword, and
            // paging by cursor plus page size.
            JSONObject object = new JSONObject();
            object.put("uid", baseData.uid);
            object.put("school_id", identity.school_id);
            object.put("user_type", identity.user_type);
            object.put("class_id", identity.class_id);

            object.put("type", this.type);
            object.put("enum_one", this.enum_one);
            object.put("enum_two", this.enum_two);
            object.put("enum_three", this.enum_three);
            object.put("enum_four", this.enum_four);
            object.put("txt", key_code);

            object.put("last_order_id", this.last_order_id);
            object.put("page_size", QueryStudentTimeTableActivity.PAGE_SIZE);
            showLoad();
            QueryTimetableResult.getTimeTableData(this, object, new QueryTimetableResult.onTimeTableDataListener() {
                @Override
                public void onTimeTableData(QueryTimetableResult classexcursion_entity, long data_time, String msg) {
                    dismissLoad();
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                    // A null result, a null list or a data_time of 0 is treated as failure. The
                    // no-result hint is shown, both refresh indicators are stopped, and the server
                    // message is displayed.
                    if (null == classexcursion_entity || null == classexcursion_entity.list || 0 == data_time) {
                        findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                        xrv_search.stopRefresh();
                        xrv_search.stopLoadMore();
                        showMessage(msg);
                        return;
                    }
                    // A first-page response ends the pull-to-refresh indicator.
                    if (SearchCourseActivity.this.last_order_id == 0)
                        xrv_search.stopRefresh();
                    if (null != classexcursion_entity) {
                        int list_size = classexcursion_entity.list.size();
                        // A page shorter than PAGE_SIZE marks loading as finished. With a page
                        // size of 20, a 7-item page disables further load-more.
                        xrv_search.loadCompleted(list_size < QueryStudentTimeTableActivity.PAGE_SIZE);
                        if (last_order_id == 0) {
                            // The first page goes to RecyclerUtil.updateRecycler together with the
                            // no_info view, rather than being appended.
                            RecyclerUtil.updateRecycler(mAdapter, entityList, classexcursion_entity.list, findViewById(R.id.no_info));
                        } else {
                            if (list_size > 0) {
                                // Appending notifies only the new range. With 20 items already
                                // shown and 15 received, items 20 to 34 are inserted.
                                int insertPoi = entityList.size();
                                entityList.addAll(classexcursion_entity.list);
                                mAdapter.notifyItemRangeInserted(insertPoi, list_size);
                            }
                            xrv_search.stopRefresh();
                            xrv_search.stopLoadMore();
                        }
                    } else {
                        showMessage(msg);
                        xrv_search.stopRefresh();
                        xrv_search.stopLoadMore();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class SearchTimetableAdapter extends RecyclerView.Adapter<SearchTimetableHolder> {
        @Override
        public int getItemCount() {
            return entityList.size();
        }

        @Override
        public void onBindViewHolder(SearchTimetableHolder holder, int position, List<Object> payloads) {
            // The payload overload ignores payloads and rebinds the whole item.
            this.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(SearchTimetableHolder holder, int position) {
            // The holder stores the bound item, so a later click uses whatever entity this row
            // currently shows.
            holder.setContent(entityList.get(position));
        }

        @Override
        public SearchTimetableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(SearchCourseActivity.this).inflate(R.layout.activity_student_timetable_list_item, parent, false);
            return new SearchTimetableHolder(convertView);
        }
    }


    class SearchTimetableHolder extends RecyclerView.ViewHolder {
        TextView textView;
        QueryTimetableResult.QueryItem entity;

        SearchTimetableHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv__timetable_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the tapped item's identity and term fields into the intent data
                    // passed under the "IntentData" extra.
                    StudentTimeTableIntentData intentData = new StudentTimeTableIntentData();
                    intentData.uid = entity.uid;
                    intentData.class_id = entity.class_id;
                    intentData.school_id = entity.school_id;
                    intentData.user_type = entity.user_type;
                    intentData.name = entity.name;
                    intentData.time_id = entity.time_id;
                    intentData.term_id = entity.term_id;
                    startActivity(new Intent(SearchCourseActivity.this, StudentTimeTableActivity.class).putExtra("IntentData", intentData));
                }
            });
        }


        private void setContent(QueryTimetableResult.QueryItem entity) {
            // The entity is kept for the click listener set up in the constructor.
            this.entity = entity;
            textView.setText(entity.show);
        }
    }


    /** 最近搜索结果的适配器提供者 */
    class SearchRecordAdapter extends RecyclerView.Adapter<SearchRecordAdapter.SearchRecordHolder> {

        @Override
        public int getItemCount() {
            // searchCourseBeans is final and initialised at declaration, so the size is what gets
            // returned.
            return searchCourseBeans == null ? 0 : searchCourseBeans.size();
        }

        @Override
        public void onBindViewHolder(SearchRecordHolder holder, int position) {
            holder.setContent(searchCourseBeans.get(position));
        }

        @Override
        public SearchRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SearchCourseActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new SearchRecordHolder(itemView);
        }

        class SearchRecordHolder extends RecyclerView.ViewHolder {
            private SearchCourseBean recordBean;
            private TextView item_chose_class;

            public SearchRecordHolder(View itemView) {
                super(itemView);
                item_chose_class = (TextView) itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Runs the tapped keyword as a new first-page search. It fills the box,
                        // which also fires the text watcher, and bumps the keyword to the top of
                        // the history.
                        key_code = recordBean.name;
                        last_order_id = 0;
                        et_search.setText(key_code);
                        updateRecord(key_code);
                        getData();
                    }
                });
            }

            /**
             * The argument is cast to SearchCourseBean, so passing any other type throws
             * ClassCastException.
             */
            public void setContent(Object object) {
                recordBean = (SearchCourseBean) object;
                item_chose_class.setText(recordBean.name);
            }
        }
    }
}
