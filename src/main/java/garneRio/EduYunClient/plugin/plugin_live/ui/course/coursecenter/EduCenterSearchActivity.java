/*
 * Shows one teacher's courses as a searchable, filterable, paged list, loaded over the host's TCP
 * channel. initData reads the launch intent, and its record_type picks the request sub-command,
 * the starting filter labels and which of two filter listeners initEvent attaches to the three
 * filter buttons. Keyword search, filter picks, pull-to-refresh, load-more and one child-activity
 * result code all go through GetEduCenterListDataRequest. That method builds a JSON request from
 * the shared filter fields and pageIndex, then parses the reply into mCourseList. initCourseList
 * then runs on the UI thread to switch the empty-state views, bind or refresh the adapter and send
 * item taps to one of two detail screens by course type.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class EduCenterSearchActivity extends BaseActivity {


    private TextView Edu_NoticeSearchAct_BackBtn;
    private ImageView Edu_NoticeSearchAct_cleanBtn;
    /**
     * Taken from the launch intent and sent as "teacher_id" with every request.
     */
    private int teacher_id;
    /**
     * Read from the launch intent; 0, 1 or 2. It sets the sub-command, decides whether live_status
     * or sort_type is sent, decides the reply shape (object or bare array) and selects which
     * filter listener the buttons get.
     */
    private int record_type;
    private RadioGroup mPop_ll;
    private RadioButton mType_tv;
    private RadioButton mSubject_tv;
    private RadioButton mCourse_rb;
    private ListView CourseList;
    private EditText serchEdText;
    private XRefreshView xRefreshView;
    private LinearLayout Live_MyCourse_SearchAct_NoData_Layout;
    /**
     * Each of these three labels is shown on its filter button and passed to SelectPopWindow as
     * the preselected entry. A pick in a popup overwrites it; initData remaps all three when
     * record_type is 2.
     */
    private String defaultCourse = "全部课程";
    private String defaultSubject = "全部科目";
    private String defaultType = "全部类型";
    private TextView Live_EduCenter_SearchAct_NoData_Reminder;
    private TextView Live_EduCenter_SearchAct_NoData_Reminder2;
    private ImageView Live_EduCenter_SearchAct_NoData_Reminder_Img;


    /**
     * Sent with main command 25. A reply is handled only when both its main and sub commands match
     * these values.
     */
    private int net_sub_command;
    private int has_published;
    /**
     * One scratch list shared by every popup. Each button tap clears and refills it before opening
     * its SelectPopWindow.
     */
    List<String> strings = new ArrayList<>();
    /**
     * Course-status filter: 3 means all, otherwise 1, 0 or 2 from the course menu. It is sent only
     * when record_type is not 2.
     */
    private int live_status = 3;
    /**
     * 0 means all subjects. Otherwise it holds the subject_id of the SubjectEntity whose name was
     * picked.
     */
    private int subject_id = 0;
    /**
     * Course-type filter: 0 all, 3, 1 or 2, set from the type menu of either listener.
     */
    private int coursetype = 0;
    /**
     * Sort order 0 to 3, set only by the record_type 2 sort menu and sent only for that record
     * type.
     */
    private int sort_type = 0;
    private ArrayList<EduCenterDataBean> mCourseList;   // 适配器数据源
    EduCenterCourseListAdapter mCourseListAdapter;
    /**
     * Keyword from the last IME search action. It stays null until the first search, and every
     * later refresh, page or filter request reuses it.
     */
    private String seek_Key;
    /**
     * Set by the record_type 0/1 filter picks and cleared by RefreshFilter. initCourseList uses it
     * to choose which empty-result message to show.
     */
    private boolean filterSearch = false;
    /**
     * 1-based page number. Refresh, filter picks and RefreshFilter reset it to 1; load-more
     * increments it.
     */
    private int pageIndex = 1;
    /**
     * True when the latest reply held an empty list. initCourseList then tells XRefreshView that
     * loading has completed.
     */
    private boolean loadingMoreOverFlag = false;
    /**
     * From the launch intent; a value of 1 swaps the search box hint text.
     */
    private int hintType;

    /**
     * initData must run before initView, because initView reads hintType and the default labels
     * that initData may remap. initEvent must come after initView, because it attaches listeners
     * to the views that initView finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_search);
        initData();
        initView();
        initEvent();
        LocalDBUtils.querySubjects(this);
        LocalDBUtils.queryGrades(this);
    }

    /**
     * Looks up all views, then sets the three filter buttons to the current default labels. For
     * record_type 2 these are the remapped labels from initData.
     */
    private void initView() {

        mPop_ll = (RadioGroup) findViewById(R.id.Live_MyCourse_SearchAct_pop_ll);
        mType_tv = (RadioButton) findViewById(R.id.Live_MyCourse_SearchAct_Type_Rb);
        mSubject_tv = (RadioButton) findViewById(R.id.Live_MyCourse_SearchAct_Subject_Rb);
        mCourse_rb = (RadioButton) findViewById(R.id.Live_MyCourse_SearchAct_Course_Rb);
        CourseList = (ListView) findViewById(R.id.Live_MyCourse_SearchAct_List);
        serchEdText = (EditText) findViewById(R.id.Edu_NoticeSearchAct_Ed);
        xRefreshView = (XRefreshView) findViewById(R.id.Live_MyCourse_SearchAct_XRefreshView);
        Edu_NoticeSearchAct_BackBtn = (TextView) findViewById(R.id.Edu_NoticeSearchAct_BackBtn);
        Edu_NoticeSearchAct_cleanBtn = (ImageView) findViewById(R.id.Edu_NoticeSearchAct_cleanBtn);
        Live_MyCourse_SearchAct_NoData_Layout = (LinearLayout) findViewById(R.id.Live_SearchAct_NoData_Layout);
        Live_EduCenter_SearchAct_NoData_Reminder = (TextView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder);
        Live_EduCenter_SearchAct_NoData_Reminder2 = (TextView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder2);
        Live_EduCenter_SearchAct_NoData_Reminder_Img = (ImageView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder_Img);
        initRefView();
        mCourse_rb.setText(defaultCourse);
        mType_tv.setText(defaultType);
        mSubject_tv.setText(defaultSubject);
        // Only hintType 1 changes the hint; any other value keeps the layout's hint.
        if (hintType == 1){
            serchEdText.setHint("请输入课程名称");
        }

    }

    /**
     * Pinned time and the custom header and footer come from the host interface. Pull-to-refresh
     * and pull-to-load are both enabled.
     */
    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the reply handler clear mCourseList, so the refreshed
                // results replace the old ones.
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex, seek_Key);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request and stepped back if the request fails.
                pageIndex++;
                GetEduCenterListDataRequest(pageIndex, seek_Key);
            }
        });
        // The refresh container stays hidden until initCourseList gets a non-empty result and
        // shows it.
        xRefreshView.setVisibility(View.INVISIBLE);
    }

    //点击事件处理。
    private void initEvent() {
        // A press on the search box resets all filters and hides the results, so each new keyword
        // search starts from page 1 with no filters.
        serchEdText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RefreshFilter();
                }
                // Returning false lets the EditText still handle the touch, so focus and the
                // cursor work as usual.
                return false;
            }
        });
        serchEdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a query; other editor actions return false
                // and are left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The submitted text becomes the keyword for every later request, including
                    // refresh, paging and filter changes.
                    seek_Key = v.getText().toString();
                    GetEduCenterListDataRequest(pageIndex, seek_Key);
                    RetractKeyBoard();
                    return true;
                }
                return false;
            }
        });
        Edu_NoticeSearchAct_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EduCenterSearchActivity.this.finish();
            }
        });
        Edu_NoticeSearchAct_cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text box is emptied. seek_Key keeps the last submitted keyword until
                // the next search action.
                serchEdText.setText("");
            }
        });
        // record_type 2 uses the second listener. There the three buttons act as subject, course
        // type and sort order instead of course status, subject and course type.
        if (record_type != 2) {
            mCourse_rb.setOnClickListener(unDoubleClickListenerEx);
            mSubject_tv.setOnClickListener(unDoubleClickListenerEx);
            mType_tv.setOnClickListener(unDoubleClickListenerEx);
        } else {
            mCourse_rb.setOnClickListener(unDoubleClickListenerEx2);
            mSubject_tv.setOnClickListener(unDoubleClickListenerEx2);
            mType_tv.setOnClickListener(unDoubleClickListenerEx2);
        }

    }

    // 收起键盘
    private void RetractKeyBoard() {
        // toggleSoftInput with HIDE_NOT_ALWAYS hides the soft keyboard after a search is
        // submitted.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 重置过滤的状态
     */
    private void RefreshFilter() {
        // Resets the filter fields and labels to their "all" values, hides the filter bar, list
        // and refresh container, and empties mCourseList. The list view is hidden at the same time
        // its backing list is cleared.
        defaultCourse = "全部课程";
        defaultSubject = "全部科目";
        defaultType = "全部类型";
        live_status = 3;
        coursetype = 0;
        subject_id = 0;
        mPop_ll.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);
        CourseList.setVisibility(View.GONE);
        pageIndex = 1;
        // The adapter holds this same list instance, so clearing it empties what the adapter would
        // show.
        mCourseList.clear();
        filterSearch = false;
    }

    /**
     * The list is created only if it is still null. This keeps the single instance that the
     * adapter is later given.
     */
    private void initData() {
        if (mCourseList == null) {
            mCourseList = new ArrayList<>();
        }
        // Reads the serialized launch data under the key "IntentData". If it is missing, a message
        // is shown and the activity finishes.
        EduCenterGoRecordSearchIntent intent = (EduCenterGoRecordSearchIntent) getIntent().getSerializableExtra("IntentData");
        if (intent == null) {
            showMessage("data null");
            finish();
            return;
        }
        teacher_id = intent.teacher_id;
        record_type = intent.record_type;
        hintType = intent.hintType;
        // record_type 0 maps to sub-command 43, 1 to 61 and 2 to 45. Type 2 also relabels the
        // buttons to subject, type and sort defaults. Any other value leaves net_sub_command at 0.
        if (record_type == 0) {
            net_sub_command = 43;
        } else if (record_type == 1) {
            net_sub_command = 61;
        } else if (record_type == 2) {
            net_sub_command = 45;
            defaultCourse = "全部科目";
            defaultSubject = "全部类型";
            defaultType = "综合排序";
        }

    }

    /**
     * 搜索结果列表
     */
    private void initCourseList() {
        // Runs on the UI thread after each successful response. It creates the adapter once and
        // then refreshes it, so the list shows the current contents of mCourseList.
        if (mCourseList.size() == 0) {
            // With no results the list and refresh container are hidden and the no-data layout is
            // shown.
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.INVISIBLE);
            // After a filter pick the filter bar stays visible so the user can widen the filters,
            // and only the second reminder is shown. A plain keyword search instead shows the
            // text-and-image reminder and hides the filter bar.
            if (filterSearch) {
                mPop_ll.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.GONE);
                Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.GONE);
            } else {
                Live_EduCenter_SearchAct_NoData_Reminder.setText("没有找到相关的课程哦");
                Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.GONE);
                Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.VISIBLE);
                mPop_ll.setVisibility(View.GONE);
            }

        } else {
            // With results, the filter bar, refresh container and list are shown and the no-data
            // layout is hidden.
            mPop_ll.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.VISIBLE);
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            // The adapter is created once around mCourseList. Later replies mutate that same list,
            // so notifyDataSetChanged is enough to redraw it.
            if (mCourseListAdapter == null) {
                mCourseListAdapter = new EduCenterCourseListAdapter(this, mCourseList);
                CourseList.setAdapter(mCourseListAdapter);
            } else {
                mCourseListAdapter.notifyDataSetChanged();
            }
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Course type 3 opens EduCenterCourseDetailActivity with the summary id and
                    // course id. Every other type opens EduCenterClassCourseDetailActivity with
                    // the course id and its type.
                    if (mCourseList.get(position).getCourse_type() == 3) {
                        Intent intent = new Intent(EduCenterSearchActivity.this, EduCenterCourseDetailActivity.class);
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("is_class_course", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(EduCenterSearchActivity.this, EduCenterClassCourseDetailActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("class_course_type", mCourseList.get(position).getCourse_type());
                        startActivity(intent);
                    }
                }
            });
        }
        // Both indicators are stopped, because this method runs after a refresh or a load-more and
        // does not track which one started the request.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // An empty reply marks loading as complete. A non-empty reply calls loadCompleted(false,
        // false), so further pulls can still load pages.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }

    /**
     * Result code 0x112 from a started activity reloads page 1 with the current keyword and
     * filters; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0x112) {
            pageIndex = 1;
            GetEduCenterListDataRequest(pageIndex, seek_Key);
        }
    }

    /**
     * 点击事件。筛选
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        // Filters for record_type 0 and 1. Each tap fills strings, highlights the tapped button
        // and dims the others, then opens a popup below the filter bar. A pick updates the label
        // and numeric filter, restarts at page 1, sets filterSearch and sends a request.
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                // Course-type menu. Example: picking the third entry sets coursetype to 1 and
                // sends page_index 1 with that filter.
                case R.id.Live_MyCourse_SearchAct_Type_Rb: {
                    strings.clear();
                    strings.add("全部类型");
                    strings.add("一对一");
                    strings.add("班课");
                    strings.add("专题课");
                    mType_tv.setChecked(true);
                    mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    SelectPopWindow sortPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultType);
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mType_tv.setText(str);
                            mType_tv.setChecked(false);
                            defaultType = str;
                            // Labels outside these four cases leave coursetype unchanged.
                            switch (str) {
                                case "全部类型":
                                    coursetype = 0;
                                    break;
                                case "一对一":
                                    coursetype = 3;
                                    break;
                                case "班课":
                                    coursetype = 1;
                                    break;
                                case "专题课":
                                    coursetype = 2;
                                    break;
                            }
                            sortPopWindow.dismiss();
                            pageIndex = 1;
                            filterSearch = true;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    sortPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                }
                // Course-status menu. The entries map to live_status 3, 1, 0 and 2 in list order;
                // 3 is the "all" value.
                case R.id.Live_MyCourse_SearchAct_Course_Rb: {
                    strings.clear();
                    strings.add("全部课程");
                    strings.add("正在直播");
                    strings.add("即将开课");
                    strings.add("已完成");
                    mCourse_rb.setChecked(true);
                    mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mCourse_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    SelectPopWindow subjectPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultCourse);
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mCourse_rb.setText(str);
                            mCourse_rb.setChecked(false);
                            defaultCourse = str;
                            switch (str) {
                                case "全部课程":
                                    live_status = 3;
                                    break;
                                case "正在直播":
                                    live_status = 1;
                                    break;
                                case "即将开课":
                                    live_status = 0;
                                    break;
                                case "已完成":
                                    live_status = 2;
                                    break;
                            }
                            subjectPopWindow.dismiss();
                            pageIndex = 1;
                            filterSearch = true;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    subjectPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                }
                // Subject menu. It lists "all" followed by every subject name that
                // LocalDBUtils.getSubjectEntities returns.
                case R.id.Live_MyCourse_SearchAct_Subject_Rb: {
                    strings.clear();
                    strings.add("全部科目");
                    List<SubjectEntity> subjectEntities = LocalDBUtils.getSubjectEntities();
                    for (SubjectEntity subjectEntity : subjectEntities) {
                        strings.add(subjectEntity.name);
                    }
                    mSubject_tv.setChecked(true);
                    mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    SelectPopWindow subjectPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultSubject);
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mSubject_tv.setText(str);
                            mSubject_tv.setChecked(false);
                            defaultSubject = str;
                            // The pick is matched by name. If two subjects share a name, the last
                            // match sets subject_id.
                            for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
                                if (str.equals(subjectEntity.name))
                                    subject_id = subjectEntity.subject_id;
                            }
                            // The all_subject string resource resets the filter to 0. A name that
                            // matches no entity and is not that label keeps the previous
                            // subject_id.
                            if (str.equals(getResources().getString(R.string.all_subject))) subject_id = 0;
                            subjectPopWindow.dismiss();
                            pageIndex = 1;
                            filterSearch = true;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    subjectPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                }
            }
        }
    };

    /**
     * 班课的筛选
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx2 = new UnDoubleClickListenerEx() {
        // Filters for record_type 2, with the buttons repurposed. The Type button opens the sort
        // menu, the Course button opens the subject menu and the Subject button opens the
        // course-type menu. The preselected entries come from the labels remapped in initData.
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.Live_MyCourse_SearchAct_Type_Rb: {
                    strings.clear();
                    strings.add("综合排序");
                    strings.add("价格从低到高");
                    strings.add("价格从高到低");
                    strings.add("好评率");
                    mType_tv.setChecked(true);
                    mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    SelectPopWindow sortPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultType);
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mType_tv.setText(str);
                            mType_tv.setChecked(false);
                            defaultType = str;
                            // Sort entries map to sort_type 0 to 3 in list order. Example: the
                            // second entry gives sort_type 1.
                            switch (str) {
                                case "综合排序":
                                    sort_type = 0;
                                    break;
                                case "价格从低到高":
                                    sort_type = 1;
                                    break;
                                case "价格从高到低":
                                    sort_type = 2;
                                    break;
                                case "好评率":
                                    sort_type = 3;
                                    break;
                            }
                            sortPopWindow.dismiss();
                            pageIndex = 1;

                            // For record_type 2, filter changes search with the stored keyword and
                            // do not set filterSearch.
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    sortPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                }
                // The same subject lookup as the first listener, but the label is kept in
                // defaultCourse because this button shows the subject here.
                case R.id.Live_MyCourse_SearchAct_Course_Rb: {

                    strings.clear();
                    strings.add("全部科目");
                    List<SubjectEntity> subjectEntities = LocalDBUtils.getSubjectEntities();
                    for (SubjectEntity subjectEntity : subjectEntities) {
                        strings.add(subjectEntity.name);
                    }
                    mCourse_rb.setChecked(true);
                    mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mCourse_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    SelectPopWindow subjectPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultCourse);
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mCourse_rb.setText(str);
                            mCourse_rb.setChecked(false);
                            defaultCourse = str;
                            // Matching is by name; with duplicate names the last matching entity
                            // wins.
                            for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
                                if (str.equals(subjectEntity.name))
                                    subject_id = subjectEntity.subject_id;
                            }
                            if (str.equals(getResources().getString(R.string.all_subject))) subject_id = 0;
                            subjectPopWindow.dismiss();
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    subjectPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                }
                // The same course-type mapping as the first listener, with the label stored in
                // defaultSubject for this button.
                case R.id.Live_MyCourse_SearchAct_Subject_Rb: {
                    strings.clear();
                    strings.add("全部类型");
                    strings.add("一对一");
                    strings.add("班课");
                    strings.add("专题课");
                    mSubject_tv.setChecked(true);
                    mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    SelectPopWindow typePopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultSubject);
                    typePopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mSubject_tv.setText(str);
                            mSubject_tv.setChecked(false);
                            defaultSubject = str;
                            switch (str) {
                                case "全部类型":
                                    coursetype = 0;
                                    break;
                                case "一对一":
                                    coursetype = 3;
                                    break;
                                case "班课":
                                    coursetype = 1;
                                    break;
                                case "专题课":
                                    coursetype = 2;
                                    break;
                            }
                            typePopWindow.dismiss();
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });
                    typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    typePopWindow.showDownPopupWindow(mPop_ll);
                    break;
                }
            }
        }
    };

    /**
     * 搜索课程结果
     *
     * @param index
     * @param seek_key
     */
    private void GetEduCenterListDataRequest(int index, String seek_key) {
        // The request always carries teacher_id, subject_id, coursetype, seek_key, page_index and
        // page_size. The reply handler reads the pageIndex field rather than index; every caller
        // passes that field as index.
        JSONObject obj = new JSONObject();
        try {
            obj.put("teacher_id", teacher_id);
            // record_type decides the extra field: live_status for types 0 and 1, sort_type for
            // type 2.
            if (record_type != 2) {
                obj.put("live_status", live_status);
            } else {
                obj.put("sort_type", sort_type);
            }
            obj.put("subject_id", subject_id);
            obj.put("coursetype", coursetype);
            obj.put("seek_key", seek_key);
            obj.put("page_index", index);
            // page_size is sent as the string "10", not as a number.
            obj.put("page_size", "10");
            // Main command 25 with the sub-command chosen in initData; the reply comes back
            // through onTcpListener.onResult.
            HostImpl.getHostInterface(this).startTcp(this, 25, net_sub_command, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Replies for any other command pair are ignored.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == net_sub_command) {
                        if (result.isSuccessed()) {
                            try {
                                JSONArray list;
                                // Types 0 and 1 return an object holding has_published and a list
                                // array; type 2 returns a bare JSON array.
                                if (record_type != 2) {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    has_published = jsonObject.getInt("has_published");
                                    list = jsonObject.getJSONArray("list");
                                } else {
                                    list = new JSONArray(result.getContent());
                                }
                                // An empty page means there is nothing more to load, which
                                // initCourseList passes on to XRefreshView.
                                if (list.length() == 0) {
                                    loadingMoreOverFlag = true;
                                } else {
                                    loadingMoreOverFlag = false;
                                }
                                // On page 1 the list is cleared whether or not results arrived, so
                                // an empty first page empties the screen. Later pages are appended
                                // after the existing items.
                                if (pageIndex == 1 && list.length() != 0) {
                                    mCourseList.clear();
                                } else if (pageIndex == 1 && list.length() == 0) {
                                    mCourseList.clear();
                                }
                                // The opt getters give 0 or an empty string for missing keys, and
                                // price defaults to 0. The reply key "coursetype" fills
                                // course_type, which decides the detail screen.
                                for (int i = 0; i < list.length(); i++) {
                                    EduCenterDataBean bean = new EduCenterDataBean();
                                    JSONObject dataBean = list.getJSONObject(i);
                                    bean.setCourse_id(dataBean.optInt("course_id"));
                                    bean.setSubject_name(dataBean.optString("subject_name"));
                                    bean.setGrade_name(dataBean.optString("grade_name"));
                                    bean.setName(dataBean.optString("name"));
                                    bean.setBegintime(dataBean.optString("begintime"));
                                    bean.setEndtime(dataBean.optString("endtime"));
                                    bean.setLessontime(dataBean.optInt("lessontime"));
                                    bean.setPrice(dataBean.optDouble("price", 0));
                                    bean.setSalevolume(dataBean.optInt("salevolume"));
                                    bean.setApplause_rate(dataBean.optInt("applause_rate"));
                                    bean.setRecommended(dataBean.optInt("recommended"));
                                    bean.setOver_status(dataBean.optInt("over_status"));
                                    bean.setCreatetime(dataBean.optString("createtime"));
                                    bean.setLive_status(dataBean.optInt("live_status"));
                                    bean.setCourse_type(dataBean.optInt("coursetype"));
                                    bean.setStudent_uid(dataBean.optLong("student_uid"));
                                    bean.setStudent_name(dataBean.optString("student_name"));
                                    bean.setImg(dataBean.optString("img"));
                                    bean.setImg_thumbnail(dataBean.optString("img_thumbnail"));
                                    mCourseList.add(bean);
                                }
                                // The list is filled here, and the view updates are posted to the
                                // UI thread with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initCourseList();
                                    }
                                });
                            } catch (JSONException e) {
                                // A reply that fails to parse is only logged, and initCourseList
                                // is not called for it.
                                e.printStackTrace();
                            }
                        } else {
                            // On failure the refresh animation is stopped at once; the page
                            // step-back, message and load-more stop are posted to the UI thread.
                            xRefreshView.stopRefresh();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Page 1 is never decremented. After a failed load-more, the
                                    // next pull asks for the same page again, e.g. a failed page 3
                                    // sets pageIndex back to 2 and the next pull requests 3.
                                    if (pageIndex > 1) {
                                        pageIndex--;
                                    }
                                    showMessage("网络异常");
                                    xRefreshView.stopLoadMore();
                                }
                            });

                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Only a failure while building the JSON lands here, and then no request is sent.
            e.printStackTrace();
        }

    }
}
