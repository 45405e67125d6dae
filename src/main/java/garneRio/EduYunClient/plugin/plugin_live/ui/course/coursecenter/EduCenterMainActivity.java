/*
 * Shows a teacher's courses as two lists, one for courses not yet finished and one for finished
 * ones, with three pop-up filters for course status, subject and course type. Every fetch goes
 * through GetEduCenterListDataRequest. It sends the current filter fields and pageIndex over TCP
 * (command 25/43) and splits the returned items by their live_status. It then hands them to
 * initCourseList, which picks which views to show. Pull-to-refresh, load-more, onResume and each
 * filter choice all reset or advance the shared pageIndex before fetching. Other buttons open the
 * calendar, finished-course, publish-record and search screens, passing teacher_id along.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import garneRio.EduYunClient.plugin.plugin_live.intent.TeachingCalendarIntent;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * The three filter buttons use this class as their OnClickListener; the calendar, finished-course
 * and publish-record buttons use unDoubleClickListenerEx instead.
 */
public class EduCenterMainActivity extends BaseTitleActivity implements View.OnClickListener {


    /**
     * Filter buttons: mCourse_rb opens the course-status pop-up, mSubject_tv the subject pop-up
     * and mType_tv the type pop-up; each shows the label last chosen.
     */
    private RadioButton mCourse_rb;
    private RadioButton mSubject_tv;
    private RadioButton mType_tv;
    private XRefreshView xRefreshView;
    private LinearLayout Live_EduCenter_MainAct_NoData_Layout, Live_EduCenter_MainAct_TopLayout;
    private RadioGroup Live_EduCenter_MainAct_pop_ll;
    private RelativeLayout Nodata_Reminder2;
    /**
     * Each value is passed as the third argument when its SelectPopWindow is built and is replaced
     * by the label the user picks, so the next pop-up gets the current choice.
     */
    private String defaultCourse = "全部课程", defaultSubject = "全部科目", defaultType = "全部类型";

    private RadioGroup mPop_ll;

    /**
     * Read from the launching intent in initData, 0 if the extra is absent; sent with every list
     * request and handed to every screen this activity opens.
     */
    private int teacher_id;// 教师id
    /**
     * Set from each successful response; initCourseList shows the course views only when it equals
     * 1, otherwise the no-data layout.
     */
    private int has_published;  //是否有过直播

    /**
     * Pop-up fields: subjectPopWindow belongs to the course-status button, subjectPopWindow1 to
     * the subject button and sortPopWindow to the type button. Null means closed. Opening one
     * closes the other two in onClick.
     */
    SelectPopWindow subjectPopWindow;
    SelectPopWindow subjectPopWindow1;
    SelectPopWindow sortPopWindow;
    /**
     * Option labels for whichever pop-up is being built; cleared and refilled in onClick just
     * before each SelectPopWindow is created.
     */
    List<String> strings = new ArrayList<>();

    /**
     * Sent as "live_status" in each request; set by the course-status pop-up, and 3 here means no
     * status filter.
     */
    private int live_status = 3;//课程状态     0.即将直播 1.正在直播 2.已完成3.全部课程
    private int subject_id = 0;//课程分类id
    /**
     * Set by the type pop-up callback; the "1对1" label maps to 3, as in this mapping.
     */
    private int coursetype = 0;//课程类型(0所有，1班课，2专题课，3 1对1)

    /**
     * Courses whose own live_status is not 2; pages are appended here and the list is cleared only
     * when a page-1 response arrives.
     */
    private ArrayList<EduCenterDataBean> mCourseList;// 列表数据
    /**
     * Courses whose live_status is 2, filled by the same response loop as mCourseList and cleared
     * at the same time.
     */
    private ArrayList<EduCenterDataBean> mCompleteCourseList;// 列表数据
    EduCenterCourseListAdapter mCourseListAdapter;
    EduCenterCourseListAdapter mCompleteCourseListAdapter;

    /**
     * Page to request next: set back to 1 by onResume, pull-to-refresh and every filter choice,
     * and raised by load-more.
     */
    private int pageIndex = 1;//分页

    private NoScrollListView CourseList;
    private NoScrollListView CompleteCourseList;
    private TextView CompleteCourseReminder;
    /**
     * True when the last successful response had an empty list; initCourseList uses it to choose
     * which loadCompleted call to make.
     */
    private boolean loadingMoreOverFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_main_layout);
        // initView must run before initEvent because the listeners are attached to the views it
        // looks up; initData creates both lists before any response can fill them. The first fetch
        // happens in onResume, which follows onCreate.
        initView();
        initData();
        initEvent();

        //**本地保存老师对应的年级和科目
        LocalDBUtils.querySubjects(EduCenterMainActivity.this);
        LocalDBUtils.queryGrades(EduCenterMainActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to this screen reloads from page 1 with the current filters, so a list
        // changed on a detail screen is refetched; the page-1 response clears both lists before
        // refilling them.
        pageIndex = 1;
        GetEduCenterListDataRequest(pageIndex, "");
    }

    @Override
    public void initTitle() {
        setTitleMiddle("授课中心");
        setDefaultBack();
        setRightView();
    }

    ImageView rightView;

    /**
     * Builds the search icon once and reuses it; a tap on it reaches onClickRight. initCourseList
     * can remove it with setTitleRight(null).
     */
    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight(rightView);
    }

    private void initView() {
        mPop_ll = findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
        mType_tv = findViewById(R.id.Live_EduCenter_MainAct_Type_Rb);
        mSubject_tv = findViewById(R.id.Live_EduCenter_MainAct_Subject_Rb);
        mCourse_rb = findViewById(R.id.Live_EduCenter_MainAct_Course_Rb);
        CourseList = findViewById(R.id.Live_EduCenter_MainAct_List);
        CompleteCourseList = findViewById(R.id.Live_EduCenter_MainAct_CompleteCourse_List);
        CompleteCourseReminder = findViewById(R.id.Live_EduCenter_MainAct_CompleteCourseReminder);
        xRefreshView = findViewById(R.id.Live_EduCenter_MainAct_XRefreshView);
        Live_EduCenter_MainAct_NoData_Layout = findViewById(R.id.Live_EduCenter_MainAct_NoData_Layout);
        Live_EduCenter_MainAct_TopLayout = findViewById(R.id.Live_EduCenter_MainAct_TopLayout);
        Live_EduCenter_MainAct_pop_ll = findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
        Nodata_Reminder2 = findViewById(R.id.Live_EduCenter_MainAct_Nodata_Reminder2);

        // Runs last because it configures xRefreshView, which is looked up just above.
        initRefView();
    }

    private void initEvent() {
        mCourse_rb.setOnClickListener(this);
        mSubject_tv.setOnClickListener(this);
        mType_tv.setOnClickListener(this);
        findViewById(R.id.Live_EduCenter_MainAct_GoCalendar).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.Live_EduCenter_MainAct_DownClass).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.Live_EduCenter_MainAct_PublishRecord).setOnClickListener(unDoubleClickListenerEx);
    }

    private void initData() {
        Intent intent = getIntent();
        // The lists are created only if still null, so the same list objects are kept for the life
        // of the activity.
        if (mCourseList == null) {
            mCourseList = new ArrayList<>();
        }
        if (mCompleteCourseList == null) {
            mCompleteCourseList = new ArrayList<>();
        }
        teacher_id = intent.getIntExtra("teacher_id", 0);
    }


    private void initRefView() {

        //是否可以下拉刷新 true 可以，false不可以
        xRefreshView.setPullRefreshEnable(true);
        //是否上拉加载 true 可以，false不可以
        xRefreshView.setPullLoadEnable(true);
        //两次刷新的停顿时间 ms
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        //头部刷新View
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        //底部加载View
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        //刷新数据的操作
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down always asks for page 1 again; the page-1 response then clears the
                // accumulated pages.
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex, "");
            }

            @Override
            public void onLoadMore() {
                // pageIndex goes up before the request and is stepped back if the request fails,
                // so the next load-more asks for the same page again.
                pageIndex++;
                GetEduCenterListDataRequest(pageIndex, "");
            }
        });
    }

    /**
     * Handles the three navigation buttons. The calendar screen gets teacher_id wrapped in a
     * TeachingCalendarIntent under "IntentData", while the finished-course and publish-record
     * screens get it as a plain int extra named "teacher_id".
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.Live_EduCenter_MainAct_GoCalendar:
                    Intent intent = new Intent(EduCenterMainActivity.this, TeachingCalendarActivity.class);
                    TeachingCalendarIntent calendarIntent = new TeachingCalendarIntent();
                    calendarIntent.teacher_id = teacher_id;
                    intent.putExtra("IntentData", calendarIntent);
                    startActivity(intent);
                    break;
                case R.id.Live_EduCenter_MainAct_DownClass:
                    Intent intent1 = new Intent(EduCenterMainActivity.this, CompleteCourseActivity.class);
                    intent1.putExtra("teacher_id", teacher_id);
                    startActivity(intent1);
                    break;
                case R.id.Live_EduCenter_MainAct_PublishRecord:
                    Intent intent2 = new Intent(EduCenterMainActivity.this, PublishRecordActivity.class);
                    intent2.putExtra("teacher_id", teacher_id);
                    startActivity(intent2);
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Live_EduCenter_MainAct_Subject_Rb:

                if (subjectPopWindow != null) {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                strings.clear();
                // The first option is the literal "all subjects" label; the rest are subject names
                // from LocalDBUtils.getSubjectEntities(), in that order.
                strings.add("全部科目");
                for (SubjectEntity entity : LocalDBUtils.getSubjectEntities()) {
                    strings.add(entity.name);
                }

                mSubject_tv.setChecked(true);
                Drawable drawableRight = getResources().getDrawable(R.drawable.arrow_up);
                mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                if (subjectPopWindow1 == null) {
                    mSubject_tv.requestLayout();
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                    subjectPopWindow1 = new SelectPopWindow(EduCenterMainActivity.this, strings, defaultSubject);
                    subjectPopWindow1.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mSubject_tv.setText(str);
                            mSubject_tv.setChecked(false);
                            defaultSubject = str;
                            // subject_id takes the id of the entity whose name equals the pick;
                            // with several equal names the last one in the loop is kept, and with
                            // none subject_id keeps its earlier value.
                            for (SubjectEntity entity : LocalDBUtils.getSubjectEntities()) {
                                if (str.equals(entity.name)) {
                                    subject_id = entity.subject_id;
                                }
                            }
                            // The pick is compared with the R.string.all_subject resource, not the
                            // literal added above; only when they match does subject_id become 0,
                            // meaning no subject filter.
                            if (str.equals(getResources().getString(R.string.all_subject))) {
                                subject_id = 0;
                            }
                            // Dismissing runs the OnDismissListener below, which restores the top
                            // layout and down arrow; nulling the field makes the next tap build a
                            // new pop-up.
                            subjectPopWindow1.dismiss();
                            subjectPopWindow1 = null;
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, "");
                        }
                    });
                    subjectPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    // The pop-up is shown 500 ms later, after the top layout has been set to GONE
                    // and the button asked to lay out again, so it is anchored to the filter bar
                    // at its new position. The runnable shows it only if the field still holds this
                    // pop-up, so a dismiss within those 500 ms cancels the show.
                    final SelectPopWindow pendingPopWindow = subjectPopWindow1;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (subjectPopWindow1 == pendingPopWindow) {
                                pendingPopWindow.showDownPopupWindow(mPop_ll);
                            }
                        }
                    }, 500);
                } else {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }

                break;
            case R.id.Live_EduCenter_MainAct_Type_Rb:
                if (subjectPopWindow != null) {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                if (subjectPopWindow1 != null) {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                strings.clear();
                // Labels are added in display order, which differs from the coursetype codes the
                // callback below assigns to them.
                strings.add("全部类型");
                strings.add("1对1");
                strings.add("班课");
                strings.add("专题课");
                mType_tv.setChecked(true);
                Drawable drawableRight2 = getResources().getDrawable(R.drawable.arrow_up);
                mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight2, null);
                mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                if (sortPopWindow == null) {
                    mType_tv.requestLayout();
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                    sortPopWindow = new SelectPopWindow(EduCenterMainActivity.this, strings, defaultType);
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mType_tv.setText(str);
                            mType_tv.setChecked(false);
                            defaultType = str;
                            // Maps the picked label to the request code: all types 0, "班课" 1,
                            // "专题课" 2, "1对1" 3. A label outside these four leaves coursetype
                            // unchanged.
                            switch (str) {
                                case "全部类型":
                                    coursetype = 0;
                                    break;
                                case "1对1":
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
                            sortPopWindow = null;
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, "");
                        }
                    });
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    // Same delayed, field-checked show as in the subject branch, here for
                    // sortPopWindow.
                    final SelectPopWindow pendingPopWindow = sortPopWindow;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sortPopWindow == pendingPopWindow) {
                                pendingPopWindow.showDownPopupWindow(mPop_ll);
                            }
                        }
                    }, 500);
                } else {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                break;
            case R.id.Live_EduCenter_MainAct_Course_Rb:
                if (subjectPopWindow1 != null) {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                strings.clear();
                // Option order in the pop-up; the callback below maps each label to the
                // live_status code the server expects.
                strings.add("全部课程");
                strings.add("正在直播");
                strings.add("即将开课");
                strings.add("已完成");
                mCourse_rb.setChecked(true);
                Drawable drawableRight3 = getResources().getDrawable(R.drawable.arrow_up);
                mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight3, null);
                mCourse_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                if (subjectPopWindow == null) {
                    mCourse_rb.requestLayout();
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                    subjectPopWindow = new SelectPopWindow(EduCenterMainActivity.this, strings, defaultCourse);
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mCourse_rb.setText(str);
                            mCourse_rb.setChecked(false);
                            defaultCourse = str;
                            // "即将开课" becomes 0, "正在直播" 1, "已完成" 2 and "全部课程" 3 (no status filter);
                            // any other label leaves live_status as it was.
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
                            subjectPopWindow = null;
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, "");
                        }
                    });
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    // Same delayed, field-checked show as in the subject branch, here for
                    // subjectPopWindow.
                    final SelectPopWindow pendingPopWindow = subjectPopWindow;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (subjectPopWindow == pendingPopWindow) {
                                pendingPopWindow.showDownPopupWindow(mPop_ll);
                            }
                        }
                    }, 500);
                } else {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                break;
            case R.id.Live_EduCenter_MainAct_GoCalendar:
                // Builds the same calendar intent as the GoCalendar case in
                // unDoubleClickListenerEx.
                Intent intent = new Intent(EduCenterMainActivity.this, TeachingCalendarActivity.class);
                TeachingCalendarIntent calendarIntent = new TeachingCalendarIntent();
                calendarIntent.teacher_id = teacher_id;
                intent.putExtra("IntentData", calendarIntent);
                startActivity(intent);
                break;
        }
    }

    /**
     * @param pageIndex    页码
     * @param searchString 查询字符串
     */
    private void GetEduCenterListDataRequest(int pageIndex, String searchString) {
        // The request carries all three filter fields, teacher_id and the page number. page_size
        // is sent as the string "10". Callers in this class always pass an empty search string.
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("teacher_id", teacher_id);
            sendJson.put("live_status", live_status);
            sendJson.put("subject_id", subject_id);
            sendJson.put("coursetype", coursetype);
            sendJson.put("seek_key", searchString);
            sendJson.put("page_index", pageIndex);
            sendJson.put("page_size", "10");
            // Sends the JSON through the host interface as main command 25, sub command 43; the
            // answer arrives in the listener below.
            HostImpl.getHostInterface(this).startTcp(this, 25, 43, sendJson.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Results for any other command pair are ignored.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 43) {
                        if (result.isSuccessed()) {
                            try {
                                // has_published is read with getInt, so a response without it
                                // throws; the catch below only prints the trace, and
                                // initCourseList is not called for that response.
                                JSONObject json = new JSONObject(result.getContent());
                                has_published = json.getInt("has_published");
                                JSONArray courses = json.getJSONArray("list");
                                // Tests the activity's pageIndex field, not the parameter; both
                                // branches clear, so any page-1 response empties both lists. For
                                // example, after two loaded pages of 10, a refresh drops those 20
                                // items and keeps only the new page.
                                if (EduCenterMainActivity.this.pageIndex == 1 && courses.length() != 0) {
                                    mCourseList.clear();
                                    mCompleteCourseList.clear();
                                } else if (EduCenterMainActivity.this.pageIndex == 1 && courses.length() == 0) {
                                    mCourseList.clear();
                                    mCompleteCourseList.clear();
                                }

                                //返回数据至底部则菊花为不可见状态
                                if (courses.length() == 0) {
                                    loadingMoreOverFlag = true;
                                } else {
                                    loadingMoreOverFlag = false;
                                }

                                // Fields are read with opt* getters, so a missing key gives 0, an
                                // empty string or, for price, NaN cast to float, instead of
                                // throwing.
                                for (int i = 0; i < courses.length(); i++) {
                                    EduCenterDataBean dataBean = new EduCenterDataBean();
                                    JSONObject json1 = courses.getJSONObject(i);
                                    dataBean.setCourse_id(json1.optInt("course_id"));
                                    dataBean.setSubject_name(json1.optString("subject_name"));
                                    dataBean.setGrade_name(json1.optString("grade_name"));
                                    dataBean.setName(json1.optString("name"));
                                    dataBean.setBegintime(json1.optString("begintime"));
                                    dataBean.setEndtime(json1.optString("endtime"));
                                    dataBean.setLessontime(json1.optInt("lessontime"));
                                    dataBean.setPrice((float) json1.optDouble("price"));
                                    dataBean.setSalevolume(json1.optInt("salevolume"));
                                    dataBean.setApplause_rate(json1.optInt("applause_rate"));
                                    dataBean.setRecommended(json1.optInt("recommended"));
                                    dataBean.setOver_status(json1.optInt("over_status"));
                                    dataBean.setCreatetime(json1.optString("createtime"));
                                    dataBean.setLive_status(json1.optInt("live_status"));
                                    dataBean.setCourse_type(json1.optInt("coursetype"));
                                    dataBean.setStudent_uid(json1.optLong("student_uid"));
                                    dataBean.setStudent_name(json1.optString("student_name"));
                                    dataBean.setImg(json1.optString("img"));
                                    dataBean.setImg_thumbnail(json1.optString("img_thumbnail"));
                                    dataBean.setSubject_name(json1.optString("subject_name"));
                                    dataBean.setUndo_course(json1.optInt("undo_course"));
                                    dataBean.setCourse_summary_id(json1.optInt("course_summary_id"));
                                    // The item's own live_status decides the list: 2 goes to the
                                    // finished list and every other value to mCourseList.
                                    if (json1.optInt("live_status") != 2) {
                                        mCourseList.add(dataBean);
                                    } else {
                                        mCompleteCourseList.add(dataBean);
                                    }
                                }
                                // View updates are posted with runOnUiThread so initCourseList
                                // touches the views on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initCourseList();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            xRefreshView.stopRefresh();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Page 1 is never stepped below 1, so a failed refresh still
                                    // requests page 1 next time; only load-more pages are rolled
                                    // back.
                                    if (EduCenterMainActivity.this.pageIndex > 1) {
                                        EduCenterMainActivity.this.pageIndex--;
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
            e.printStackTrace();
        }
    }

    /**
     * Picks one of four layouts. If has_published is not 1, only the no-data layout shows. If both
     * lists are empty with every filter at its default, the lists and filter bar are hidden and
     * the search icon is removed. If both are empty with a filter set, the filter bar stays and
     * Nodata_Reminder2 appears. Otherwise both lists are shown.
     */
    private void initCourseList() {
        if (has_published == 1) {
            if (mCourseList.size() == 0 && mCompleteCourseList.size() == 0) {
                // These three values are the "no filter" defaults: status 3, subject 0 and type 0.
                if (live_status == 3 && subject_id == 0 && coursetype == 0) {
                    Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.INVISIBLE);
                    CourseList.setVisibility(View.GONE);
                    CompleteCourseReminder.setVisibility(View.GONE);
                    CompleteCourseList.setVisibility(View.GONE);
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    Live_EduCenter_MainAct_pop_ll.setVisibility(View.INVISIBLE);
                    // Removes the search icon; in this class only setRightView, called from
                    // initTitle, puts it back.
                    setTitleRight((View) null);
                } else {
                    Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                    CourseList.setVisibility(View.GONE);
                    CompleteCourseReminder.setVisibility(View.GONE);
                    CompleteCourseList.setVisibility(View.GONE);
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    Live_EduCenter_MainAct_pop_ll.setVisibility(View.VISIBLE);
                    Nodata_Reminder2.setVisibility(View.VISIBLE);
                }
            } else {
                // The heading above the finished list shows only when that list has items.
                if (mCompleteCourseList.size() == 0) {
                    CompleteCourseReminder.setVisibility(View.GONE);
                } else {
                    CompleteCourseReminder.setVisibility(View.VISIBLE);
                }
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                CourseList.setVisibility(View.VISIBLE);
                CompleteCourseList.setVisibility(View.VISIBLE);
                Nodata_Reminder2.setVisibility(View.GONE);
                // A new adapter is built over the same accumulated list on every successful
                // response, so the view shows all pages loaded so far.
                mCourseListAdapter = new EduCenterCourseListAdapter(this, mCourseList, false);
                CourseList.setAdapter(mCourseListAdapter);


                CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Type 3 courses open EduCenterCourseDetailActivity with course_summary_id
                        // and courseId; every other type opens EduCenterClassCourseDetailActivity
                        // with courseId and the type.
                        if (mCourseList.get(position).getCourse_type() == 3) {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterCourseDetailActivity.class);
                            intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                            intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                            intent.putExtra("is_class_course", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterClassCourseDetailActivity.class);
                            intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                            intent.putExtra("class_course_type", mCourseList.get(position).getCourse_type());
                            startActivity(intent);
                        }
                    }
                });

                mCompleteCourseListAdapter = new EduCenterCourseListAdapter(this, mCompleteCourseList, false);
                CompleteCourseList.setAdapter(mCompleteCourseListAdapter);

                CompleteCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same routing as the upper list, reading from the finished-course list at
                        // the tapped position.
                        if (mCompleteCourseList.get(position).getCourse_type() == 3) {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterCourseDetailActivity.class);
                            intent.putExtra("course_summary_id", mCompleteCourseList.get(position).getCourse_summary_id());
                            intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                            intent.putExtra("is_class_course", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterClassCourseDetailActivity.class);
                            intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                            intent.putExtra("class_course_type", mCompleteCourseList.get(position).getCourse_type());
                            startActivity(intent);
                        }
                    }
                });
            }
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            // loadCompleted(true) is called when the last page came back empty; otherwise
            // loadCompleted(false, false) is called.
            if (loadingMoreOverFlag) {
                xRefreshView.loadCompleted(loadingMoreOverFlag);
            } else {
                xRefreshView.loadCompleted(false, false);
            }
        } else {
            // has_published is not 1: the filter bar and course list are hidden and the no-data
            // layout is shown, whatever the filters are.
            Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
            Live_EduCenter_MainAct_pop_ll.setVisibility(View.INVISIBLE);
            Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
        }
    }


    @Override
    public void onClickRight() {
        // Opens the search screen with teacher_id and record_type 0 packed in an
        // EduCenterGoRecordSearchIntent under "IntentData".
        Intent intent = new Intent(EduCenterMainActivity.this, EduCenterSearchActivity.class);
        EduCenterGoRecordSearchIntent intent1 = new EduCenterGoRecordSearchIntent();
        intent1.teacher_id = teacher_id;
        intent1.record_type = 0;
        intent.putExtra("IntentData", intent1);
        startActivity(intent);
    }
}
