/*
 * Drives a filterable, paged timetable list from two server requests. onCreate calls
 * requestFilter, whose response fills the four filter buttons through updateFilter and then loads
 * the first page with getData. Choosing an option in a filter's pop window stores its id and runs
 * requestFilter again, so the options and the list are fetched again together. Both requests send
 * the same identity fields and the current selections in enums through putBaseParams.
 * Pull-to-refresh restarts paging at last_order_id 0, loading more passes the last shown item's
 * order_id, and the adapter reads entityList directly.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_timetable.SearchCourseActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.StudentTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableFilterResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 课表查询：四个筛选条件（29/31）+ 分页列表（29/32），点击进入对应的课表
 */
public class QueryStudentTimeTableActivity extends BaseTitleActivity {
    /** 每页数据量，搜索页共用 */
    public static final int PAGE_SIZE = 20;

    private int type = 0;
    /** 四个筛选条件当前选中的id */
    private final int[] enums = new int[4];
    /**
     * Option lists, one per filter; the index matches enums, enumButtons and enumTitles.
     */
    private final List<List<SDEnum>> enumLists = new ArrayList<>();
    private final TextView[] enumButtons = new TextView[4];
    /**
     * Filter names from the server, used for pop window titles and as button text when no option
     * matches.
     */
    private final String[] enumTitles = new String[4];
    /**
     * Paging cursor sent to the server: 0 asks for the first page, otherwise it is the order_id of
     * the last item already shown.
     */
    private int last_order_id = 0;
    /** 第一次获取筛选条件后，用户选中的条件优先于后台返回的默认值 */
    private boolean filterLoaded = false;

    private final List<QueryTimetableResult.QueryItem> entityList = new ArrayList<>();
    private BaseData baseData;
    private IdentityBean identity;
    private XRefreshView xrv_search;
    private QueryTimetableAdapter mAdapter;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("课表查询");
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, SearchCourseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_student_timetable);
        baseData = BaseData.getInstance(this);
        identity = baseData.getIdentity();
        // The four lists must exist before any response arrives, since updateFilter and
        // showPopWindow fetch them by index.
        for (int i = 0; i < 4; i++) {
            enumLists.add(new ArrayList<SDEnum>());
        }
        initView();
        requestFilter();
    }

    private void initView() {
        enumButtons[0] = (TextView) findViewById(R.id.enum_one_rb);
        enumButtons[1] = (TextView) findViewById(R.id.enum_two_rb);
        enumButtons[2] = (TextView) findViewById(R.id.enum_three_rb);
        enumButtons[3] = (TextView) findViewById(R.id.enum_four_rb);
        for (TextView button : enumButtons) {
            button.setOnClickListener(mUnDoubleClickListener);
            // Buttons stay hidden until updateFilter has options or text for them.
            button.setVisibility(View.GONE);
        }
        xrv_search = (XRefreshView) findViewById(R.id.xrv_search);
        xrv_search.setPullRefreshEnable(true);
        xrv_search.setPullLoadEnable(true);
        xrv_search.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xrv_search.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xrv_search.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                last_order_id = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // With an empty list the cursor keeps its previous value.
                if (entityList.size() > 0)
                    last_order_id = entityList.get(entityList.size() - 1).order_id;
                getData();
            }
        });
        RecyclerView rlv_search = (RecyclerView) findViewById(R.id.rlv_search);
        rlv_search.setHasFixedSize(true);
        xrv_search.setNestedScrollView(rlv_search);
        rlv_search.setLayoutManager(new LinearLayoutManager(this));
        rlv_search.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new QueryTimetableAdapter();
        rlv_search.setAdapter(mAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The clicked view is matched to its filter by identity; clicks from other views
                // do nothing here.
                for (int i = 0; i < 4; i++) {
                    if (v == enumButtons[i]) {
                        showPopWindow(i);
                        return;
                    }
                }
            }
        };
    }

    /**
     * Every request carries uid, school, user type and class together with the four selected ids,
     * so the list matches the filters shown.
     */
    private void putBaseParams(JSONObject object) throws JSONException {
        object.put("uid", baseData.uid);
        object.put("school_id", identity.school_id);
        object.put("user_type", identity.user_type);
        object.put("class_id", identity.class_id);
        object.put("enum_one", enums[0]);
        object.put("enum_two", enums[1]);
        object.put("enum_three", enums[2]);
        object.put("enum_four", enums[3]);
    }

    /**
     * 获取筛选条件（带上当前选中的条件，后台据此返回联动的选项），成功后从第一页加载列表
     */
    private void requestFilter() {
        // Without network neither filters nor list load, and no loading dialog is shown.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            putBaseParams(object);
            showLoad();
            QueryTimetableFilterResult.getQueryTimetableFilter(this, object, new OnNetRequestListener<QueryTimetableFilterResult>() {
                @Override
                public void onRequest(QueryTimetableFilterResult data, String msg) {
                    dismissLoad();
                    // Even when the filter request fails, the first list page is still requested
                    // with the selections already held.
                    if (data == null || data.res == 0) {
                        showMessage(msg);
                    } else {
                        updateFilter(0, data.enum_one, data.enum_one_name, data.list_one);
                        updateFilter(1, data.enum_two, data.enum_two_name, data.list_two);
                        updateFilter(2, data.enum_three, data.enum_three_name, data.list_three);
                        updateFilter(3, data.enum_four, data.enum_four_name, data.list_four);
                        // Set only after a successful response, so the first response applies the
                        // server's defaults and later ones keep the user's choices where they can.
                        filterLoaded = true;
                    }
                    last_order_id = 0;
                    getData();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateFilter(int index, int selectId, String name, List<SDEnum> list) {
        List<SDEnum> current = enumLists.get(index);
        current.clear();
        if (!ListUtil.isEmpty(list)) {
            current.addAll(list);
        }
        // A held selection survives only while it is still offered; e.g. with enums[1] at 5 and
        // new options 3, 5 and 7 it stays 5, but with options 3 and 7 the server's selectId is
        // taken.
        if (filterLoaded) {
            for (SDEnum sdEnum : current) {
                if (sdEnum.id == enums[index]) {
                    selectId = enums[index];
                    break;
                }
            }
        }
        enums[index] = selectId;
        String text = name;
        // The button shows the selected option's name; if no option matches or its name is empty,
        // the filter name is shown instead.
        for (SDEnum sdEnum : current) {
            if (sdEnum.id == selectId && !TextUtils.isEmpty(sdEnum.name)) {
                text = sdEnum.name;
                break;
            }
        }
        enumTitles[index] = name;
        TextView button = enumButtons[index];
        button.setText(text == null ? "" : text);
        // A filter is hidden only when it has no options and no text to show.
        button.setVisibility(current.isEmpty() && TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void showPopWindow(final int index) {
        final List<SDEnum> list = enumLists.get(index);
        List<String> strings = new ArrayList<>();
        for (SDEnum sdEnum : list) {
            strings.add(sdEnum.name);
        }
        final TextView button = enumButtons[index];
        // The title falls back to a plain prompt when the server gave no filter name.
        String title = TextUtils.isEmpty(enumTitles[index]) ? "请选择" : "选择" + enumTitles[index];
        final FloatPopWindow floatPopWindow = new FloatPopWindow(this, strings, button.getText().toString(), title);
        floatPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String value) {
                floatPopWindow.dismiss();
                // The chosen value is matched back to an option by name, so with duplicate names
                // the first option's id wins; a value that matches nothing only closes the window.
                for (SDEnum sdEnum : list) {
                    if (TextUtils.equals(sdEnum.name, value)) {
                        enums[index] = (int) sdEnum.id;
                        button.setText(value);
                        button.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        // Fetching the filters again lets the dependent options follow this
                        // choice; the first list page loads after that response.
                        requestFilter();
                        return;
                    }
                }
            }
        });
        floatPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * 获取课表查询列表，last_order_id为0时是第一页
     */
    private void getData() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            // Both indicators are stopped so neither keeps spinning when no request is sent.
            xrv_search.stopRefresh();
            xrv_search.stopLoadMore();
            return;
        }
        try {
            JSONObject object = new JSONObject();
            putBaseParams(object);
            object.put("type", type);
            object.put("txt", "");
            object.put("last_order_id", last_order_id);
            object.put("page_size", PAGE_SIZE);
            // The cursor is captured so the callback can tell a first-page reply from a later one,
            // even if last_order_id changes while the request is waiting.
            final int requestOrderId = last_order_id;
            showLoad();
            QueryTimetableResult.getTimeTableData(this, object, new QueryTimetableResult.onTimeTableDataListener() {
                @Override
                public void onTimeTableData(QueryTimetableResult result, long res, String msg) {
                    dismissLoad();
                    xrv_search.stopRefresh();
                    xrv_search.stopLoadMore();
                    if (result == null || res == 0) {
                        showMessage(msg);
                        // A failed first page empties the list; a failed later page keeps what is
                        // shown.
                        if (requestOrderId == 0) {
                            RecyclerUtil.updateRecycler(mAdapter, entityList, new ArrayList<QueryTimetableResult.QueryItem>(), findViewById(R.id.no_info));
                        }
                        return;
                    }
                    int size = result.list.size();
                    // A short page marks the end: 13 items of 20 stops loading more, while a full
                    // page of 20 keeps it enabled.
                    xrv_search.loadCompleted(size < PAGE_SIZE);
                    if (requestOrderId == 0) {
                        RecyclerUtil.updateRecycler(mAdapter, entityList, result.list, findViewById(R.id.no_info));
                    } else if (size > 0) {
                        int insertPoi = entityList.size();
                        entityList.addAll(result.list);
                        mAdapter.notifyItemRangeInserted(insertPoi, size);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads entityList directly, so the list may change only together with an adapter
     * notification.
     */
    class QueryTimetableAdapter extends RecyclerView.Adapter<QueryTimetableHolder> {
        @Override
        public int getItemCount() {
            return entityList.size();
        }

        @Override
        public void onBindViewHolder(QueryTimetableHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public QueryTimetableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(QueryStudentTimeTableActivity.this).inflate(R.layout.activity_student_timetable_list_item, parent, false);
            return new QueryTimetableHolder(convertView);
        }
    }

    class QueryTimetableHolder extends RecyclerView.ViewHolder {
        TextView textView;
        /**
         * The last bound item, which the click listener reads when the row is tapped.
         */
        QueryTimetableResult.QueryItem entity;

        QueryTimetableHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv__timetable_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped item's owner and timetable ids to StudentTimeTableActivity
                    // under the key IntentData.
                    StudentTimeTableIntentData intentData = new StudentTimeTableIntentData();
                    intentData.uid = entity.uid;
                    intentData.class_id = entity.class_id;
                    intentData.school_id = entity.school_id;
                    intentData.user_type = entity.user_type;
                    intentData.name = entity.name;
                    intentData.time_id = entity.time_id;
                    intentData.term_id = entity.term_id;
                    startActivity(new Intent(QueryStudentTimeTableActivity.this, StudentTimeTableActivity.class).putExtra("IntentData", intentData));
                }
            });
        }

        private void setContent(QueryTimetableResult.QueryItem entity) {
            this.entity = entity;
            textView.setText(entity.show);
        }
    }
}
