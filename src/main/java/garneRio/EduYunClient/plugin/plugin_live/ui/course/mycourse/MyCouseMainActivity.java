/*
 * Shows the signed-in user's courses, split into a list of unfinished courses and a list of
 * finished ones, with three filter popups for course status, subject and course type. Each filter
 * choice, pull-to-refresh and each resume reset the page to 1 and call GetMyCourseDataRequest;
 * load-more asks for the next page instead. That request sends the current filter fields over TCP.
 * Its callback fills or appends mCourseList and mCompleteCourseList, then initCourseList runs on
 * the UI thread to rebuild both adapters and switch the empty-state views. The popup fields double
 * as open/closed state, and onResume skips the reload while any popup is showing.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter.CourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class MyCouseMainActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Passed to startActivityForResult when a one-to-one course (coursetype 3) opens
     * CourseDetailsActivity.
     */
    private static final int REQUEST_CODE_VIEW_COURSE_DETAIL = 273; //查看课程详情的requestCode
    /**
     * Passed to startActivityForResult when any other course type opens CourseHomeActivity.
     */
    private static final int REQUEST_CODE_VIEW_COURSE_HOME = 274; //查看课程主页的requestCode

    /**
     * Holds the three filter buttons and is the anchor below which every filter popup is shown;
     * initCourseList hides it when there are no courses at all and no filter is set.
     */
    private RadioGroup mPop_ll;
    private RadioButton mType_tv;
    private RadioButton mSubject_tv;
    private RadioButton mCourse_rb;
    private XRefreshView xRefreshView;
    private NoScrollListView CourseList;
    private NoScrollListView CompleteCourseList;
    private TextView Live_MyCourse_MainAct_GoBtn;
    /**
     * Type popup; it is non-null from the tap that opens it until a selection or a second tap on
     * the type button clears it, and onClick uses null to decide whether a tap opens or closes it.
     */
    SelectPopWindow sortPopWindow;
    /**
     * Course-status popup, despite its name; it follows the same null-means-closed rule, driven by
     * the course button.
     */
    SelectPopWindow subjectPopWindow;
    /**
     * Subject popup; it follows the same null-means-closed rule, driven by the subject button.
     */
    SelectPopWindow subjectPopWindow1;
    CourseListAdapter mCourseListAdapter;
    CourseListAdapter mCompleteCourseListAdapter;
    /**
     * Full-page empty state with the go button, shown only when the user has no courses and no
     * filter is set.
     */
    private LinearLayout Live_MyCourse_MainAct_NoData_Layout;
    /**
     * Hidden while a filter popup is open; shown again when a popup is closed by a second tap, or
     * by initCourseList when no filter is set.
     */
    private LinearLayout Live_MyCourse_MainAct_TopLayout;
    private TextView Live_MyCourse_MainAct_CompleteCourseReminder; //已结束课程提醒文字
    private RelativeLayout Live_MyCourse_MainAct_Nodata_Reminder2; //无数据时的顶部提醒

    /**
     * Last picked label for each filter, handed to SelectPopWindow when it is built and replaced
     * on each selection; each starts at its "all" option.
     */
    private String defaultCourse = "全部课程";
    private String defaultSubject = "全部科目";
    private String defaultType = "全部类型";

    /**
     * One list is shared by all three popups and is cleared and refilled with that popup's labels
     * just before the popup is built.
     */
    List<String> strings = new ArrayList<>();
    ImageView rightView;
    /**
     * 3 :全部课程      1 :正在直播      0 :即将开课      2 :已完成
     */
    private int live_status = 3;
    /**
     * subject_id : 1              //科目id(非必填)全部：0
     */
    private int subject_id = 0;
    /**
     * coursetype : 1              //课程类型(非必填)全部：0
     */
    private int coursetype = 0;
    /**
     * Courses whose live_status is not 2, kept across pages; a page-1 response replaces the
     * contents and later pages append.
     */
    private final ArrayList<MyCourseBean> mCourseList = new ArrayList<>();
    /**
     * Courses whose live_status is 2, filled by the same response loop as mCourseList.
     */
    private final ArrayList<MyCourseBean> mCompleteCourseList = new ArrayList<>(); //已完成的课程
    /**
     * Page asked for next: set to 1 by refresh, filter changes and onResume, raised by load-more,
     * and stepped back by one when a load-more request fails.
     */
    private int pageIndex = 1;
    /**
     * Set when the last response held an empty array; initCourseList then tells XRefreshView that
     * loading is complete.
     */
    private boolean loadingMoreOverFlag = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_main_layout);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
        // Loads subjects from the local database; the subject popup and its callback later read
        // them through getSubjectEntities. No course data is fetched here; the first load comes
        // from onResume.
        LocalDBUtils.querySubjects(this);
        LocalDBUtils.queryGrades(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的课程");
        setDefaultBack();
        // Puts the search icon in the title bar; initCourseList removes it when the user has no
        // courses at all.
        setRightView();
    }

    @Override
    public void onClickRight() {
        // Opens the course search screen and marks that it was started from this page.
        Intent intent = new Intent(this, MyCourseSearchActivity.class);
        intent.putExtra("from_my_course",true);
        startActivity(intent);
    }

    /**
     * Builds the icon view only once, so later calls hand the same ImageView back to the title
     * bar.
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
        mPop_ll = findViewById(R.id.Live_MyCourse_MainAct_pop_ll);
        mType_tv = findViewById(R.id.Live_MyCourse_MainAct_Type_Rb);
        mSubject_tv = findViewById(R.id.Live_MyCourse_MainAct_Subject_Rb);
        mCourse_rb = findViewById(R.id.Live_MyCourse_MainAct_Course_Rb);
        CourseList = findViewById(R.id.Live_MyCourse_MainAct_List);
        CompleteCourseList = findViewById(R.id.Live_MyCourse_MainAct_CompleteCourseList);
        xRefreshView = findViewById(R.id.Live_MyCourse_MainAct_XRefreshView);
        Live_MyCourse_MainAct_NoData_Layout = findViewById(R.id.Live_MyCourse_MainAct_NoData_Layout);
        Live_MyCourse_MainAct_GoBtn = findViewById(R.id.Live_MyCourse_MainAct_GoBtn);
        Live_MyCourse_MainAct_TopLayout = findViewById(R.id.Live_MyCourse_MainAct_TopLayout);
        Live_MyCourse_MainAct_Nodata_Reminder2 = findViewById(R.id.Live_MyCourse_MainAct_Nodata_Reminder2);
        Live_MyCourse_MainAct_CompleteCourseReminder = findViewById(R.id.Live_MyCourse_MainAct_CompleteCourseReminder);
        initRefView();
    }


    private void initEvent() {
        mCourse_rb.setOnClickListener(this);
        mSubject_tv.setOnClickListener(this);
        mType_tv.setOnClickListener(this);
        findViewById(R.id.Live_MyCourse_MainAct_GoCalendar).setOnClickListener(this);
        findViewById(R.id.Live_MyCourse_MainAct_GoRecordingCourse).setOnClickListener(this);
        // Only the go button uses this listener; the filter buttons and the two shortcut buttons
        // use onClick.
        Live_MyCourse_MainAct_GoBtn.setOnClickListener(unDoubleClickListenerEx);
    }


    /**
     * Opens CourseListActivity from the empty-state go button; any other view id reaching it does
     * nothing.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.Live_MyCourse_MainAct_GoBtn) {
                Intent intent = new Intent(MyCouseMainActivity.this, CourseListActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * XRefreshView刷新和加载更多的配置
     */
    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        // The pinned time and the custom header and footer views all come from the host interface,
        // so this list looks like other refreshable lists in the app.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the response handler replace both lists instead of appending to
                // them.
                pageIndex = 1;
                GetMyCourseDataRequest(pageIndex, "");
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; if the request fails, the failure branch
                // of GetMyCourseDataRequest lowers it again.
                pageIndex += 1;
                GetMyCourseDataRequest(pageIndex, "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each filter case first closes the other two popups, then fills strings and highlights
        // its own button, then toggles its own popup. For example, tapping type while the status
        // popup is open dismisses subjectPopWindow and sets it to null; sortPopWindow is null, so
        // a new type popup opens.
        switch (v.getId()) {
            case R.id.Live_MyCourse_MainAct_Type_Rb:
                if (subjectPopWindow != null) {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                if (subjectPopWindow1 != null) {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                strings.clear();
                strings.add("全部类型");
                strings.add("1对1");
                strings.add("班课");
                strings.add("专题课");
                mType_tv.setChecked(true);
                mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                // A null field means no type popup is open, so this tap opens one; otherwise this
                // tap closes it and brings back the top layout.
                if (sortPopWindow == null) {
                    //类型
                    mType_tv.requestLayout();
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    // The popup gets the shared strings list and the current type label.
                    sortPopWindow = new SelectPopWindow(this, strings, defaultType);
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String result) {
                            mType_tv.setText(result);
                            mType_tv.setChecked(false);
                            defaultType = result;
                            // Maps the picked label to the coursetype sent to the server: the all
                            // label gives 0, one-to-one gives 3, class course gives 1 and topic
                            // course gives 2. A label not listed leaves coursetype unchanged.
                            // Value 3 is also the one that initCourseList sends to
                            // CourseDetailsActivity.
                            switch (result) {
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
                            // Clearing the field after dismiss lets the next tap on the type
                            // button build a new popup; the list then reloads from page 1 with the
                            // new filter.
                            sortPopWindow.dismiss();
                            sortPopWindow = null;
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex, "");
                        }
                    });
                    // Only the button's colour and arrow are reset on dismiss; the popup field and
                    // the top layout are handled by the click and selection paths.
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    // Showing is posted to the view's queue, so it runs after this click has been
                    // handled and after the layout requested above.
                    mPop_ll.post(new Runnable() {
                        @Override
                        public void run() {
                            sortPopWindow.showDownPopupWindow(mPop_ll);
                        }
                    });
                } else {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.Live_MyCourse_MainAct_Subject_Rb:
                if (subjectPopWindow != null) {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                strings.clear();
                strings.add("全部科目");
                //遍历科目数据库返回的数据
                for (SubjectEntity entity : LocalDBUtils.getSubjectEntities()) {
                    strings.add(entity.name);
                }
                mSubject_tv.setChecked(true);
                mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                // Same open-or-close toggle as the type popup, using subjectPopWindow1.
                if (subjectPopWindow1 == null) {
                    //科目
                    mSubject_tv.requestLayout();
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    subjectPopWindow1 = new SelectPopWindow(this, strings, defaultSubject);
                    subjectPopWindow1.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String result) {
                            mSubject_tv.setText(result);
                            mSubject_tv.setChecked(false);
                            defaultSubject = result;
                            // Looks up the picked name among the stored subjects without stopping
                            // at the first hit, so if two subjects share a name, the last one's id
                            // is used. A name with no match keeps the previous subject_id.
                            for (SubjectEntity entity : LocalDBUtils.getSubjectEntities()) {
                                if (result.equals(entity.name)) {
                                    //uic科目id   进行数据的请求
                                    subject_id = entity.subject_id;
                                }
                            }
                            // The "all" choice is recognised by comparing with the all_subject
                            // string resource; a match resets subject_id to 0 whatever the loop
                            // above set.
                            if (result.equals(getResources().getString(R.string.all_subject))) {
                                //uic科目id   进行数据的请求
                                subject_id = 0;
                            }
                            // Same clean-up as the type popup: clear the field, go back to page 1
                            // and reload.
                            subjectPopWindow1.dismiss();
                            subjectPopWindow1 = null;
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex, "");

                        }
                    });
                    subjectPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    // Posted on the subject button but anchored on mPop_ll, so it opens in the
                    // same place as the other popups.
                    mSubject_tv.post(new Runnable() {
                        @Override
                        public void run() {
                            subjectPopWindow1.showDownPopupWindow(mPop_ll);
                        }
                    });
                } else {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.Live_MyCourse_MainAct_Course_Rb:
                //课程
                if (subjectPopWindow1 != null) {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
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
                // Same open-or-close toggle, using subjectPopWindow for the course-status popup.
                if (subjectPopWindow == null) {
                    mCourse_rb.requestLayout();
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    subjectPopWindow = new SelectPopWindow(this, strings, defaultCourse);
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String result) {
                            mCourse_rb.setText(result);
                            mCourse_rb.setChecked(false);
                            defaultCourse = result;
                            int i;

                            // Turns the label into its position 0 to 3 in the popup list; any
                            // other text gives -1, which the second switch ignores, leaving
                            // live_status unchanged.
                            switch (result) {
                                case "全部课程":
                                    i = 0;
                                    break;
                                case "正在直播":
                                    i = 1;
                                    break;
                                case "即将开课":
                                    i = 2;
                                    break;
                                case "已完成":
                                    i = 3;
                                    break;
                                default:
                                    i = -1;
                                    break;
                            }
                            // Maps the position to the server's live_status codes described on the
                            // field: 0→3 (all), 1→1 (live now), 2→0 (starting soon), 3→2
                            // (finished). For example, picking the third item gives i = 2 and
                            // live_status = 0.
                            switch (i) {
                                case 0:
                                    live_status = 3;
                                    break;
                                case 1:
                                    live_status = 1;
                                    break;
                                case 2:
                                    live_status = 0;
                                    break;
                                case 3:
                                    live_status = 2;
                                    break;
                            }
                            subjectPopWindow.dismiss();
                            subjectPopWindow = null;
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex, "");
                        }
                    });
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    mCourse_rb.post(new Runnable() {
                        @Override
                        public void run() {
                            // This popup is placed with showAsDropDown under mPop_ll, while the
                            // other two use showDownPopupWindow.
                            subjectPopWindow.showAsDropDown(mPop_ll);
                        }
                    });
                } else {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.Live_MyCourse_MainAct_GoCalendar: //前往课程日历
                // Opens the course calendar; this does not change the filters or the list.
                startActivity(new Intent(MyCouseMainActivity.this, CourseCalendarActivity.class));
                break;
            case R.id.Live_MyCourse_MainAct_GoRecordingCourse: //前往录播课最近学习
                // Opens the list of recently studied recorded courses.
                startActivity(new Intent(MyCouseMainActivity.this, RecordCourseActivity.class));
                break;
        }
    }

    /**
     * 我的课程列表接口
     */
    private void GetMyCourseDataRequest(final int page_index, String seek_key) {
        JSONObject object = new JSONObject();
        try {
            // The user id comes from the shared BaseData instance for this context.
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("live_status", live_status);     //直播状态(非必填)全部：3
            object.put("subject_id", subject_id);       //科目id(非必填)全部：0
            object.put("coursetype", coursetype);           //课程类型(非必填)全部：0
            object.put("seek_key", seek_key);           //搜索关键字(非必填)
            object.put("page_index", page_index);       //请求页
            // The page size is sent as the string "10", not as a number.
            object.put("page_size", "10");          //每页10条
            HostImpl.getHostInterface(this).startTcp(this, 25, 3, object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONArray array = new JSONArray(result.getContent());
                                    //刷新与上拉加载
                                    if (array.length() == 0) {
                                        loadingMoreOverFlag = true;
                                    } else {
                                        loadingMoreOverFlag = false;
                                    }
                                    // These branches read the pageIndex field as it is when the
                                    // response arrives, not the page_index argument. On page 1,
                                    // both lists are rebuilt: for example, 7 items of which 2 have
                                    // live_status 2 give 5 unfinished and 2 finished courses. An
                                    // empty page 1 empties both lists, so the empty state appears.
                                    // Pages after 1 are appended.
                                    if (pageIndex == 1 && array.length() != 0) {
                                        mCourseList.clear();
                                        mCompleteCourseList.clear();
                                        for (int i = 0; i < array.length(); i++) {
                                            MyCourseBean bean = new MyCourseBean(array.getJSONObject(i));

                                            if (bean.live_status != 2) {
                                                mCourseList.add(bean);
                                            } else {
                                                mCompleteCourseList.add(bean);
                                            }
                                        }
                                    } else if (pageIndex == 1 && array.length() == 0) {
                                        mCourseList.clear();
                                        mCompleteCourseList.clear();
                                    } else {
                                        for (int i = 0; i < array.length(); i++) {
                                            MyCourseBean bean = new MyCourseBean(array.getJSONObject(i));
                                            if (bean.live_status != 2) {
                                                mCourseList.add(bean);
                                            } else {
                                                mCompleteCourseList.add(bean);
                                            }
                                        }
                                    }
                                    // The lists are changed before this point, but the views are
                                    // rebuilt only inside the runnable given to runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initCourseList();
                                        }
                                    });
                                } catch (JSONException e1) {
                                    // If the content is not a JSON array of objects, the error is
                                    // printed and initCourseList is not called for this response.
                                    e1.printStackTrace();
                                }
                            } else {
                                // On failure the lists are kept as they were, a failed load-more
                                // page is stepped back, and the loading indicators are stopped.
                                xRefreshView.stopRefresh();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The page is stepped back only for a failed load-more
                                        // whose page is still the current one. For example, a
                                        // failure on page 3 while pageIndex is 3 sets it to 2, so
                                        // the next load-more asks for page 3 again. If a refresh
                                        // has already reset pageIndex to 1, nothing changes.
                                        if (page_index > 1 && pageIndex == page_index) {
                                            pageIndex = page_index - 1;
                                        }
                                        showMessage("网络异常");
                                        xRefreshView.stopLoadMore();
                                    }
                                });
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 课程列表加载
     */
    private void initCourseList() {
        if (mCourseList.size() == 0 && mCompleteCourseList.size() == 0) {
            //如果没有任何课程
            CourseList.setVisibility(View.GONE);
            CompleteCourseList.setVisibility(View.GONE);
            Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.GONE);
            //如果当前是通过"即将开课""已完成"等筛选分类，则会显示相应的默认提醒
            if (live_status == 3 && subject_id == 0 && coursetype == 0) {
                mPop_ll.setVisibility(View.GONE);
                Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                Live_MyCourse_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
                setTitleRight((View) null);   //没有任何课程时，无搜索图标
            } else {
                Live_MyCourse_MainAct_Nodata_Reminder2.setVisibility(View.VISIBLE); //顶部提醒
            }
        } else {
            /*如果已完成列表有课程，则会显示已完成提醒；反之则隐藏*/
            if (mCompleteCourseList.size() == 0) {
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.GONE);
            } else {
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.VISIBLE);
            }

            Live_MyCourse_MainAct_Nodata_Reminder2.setVisibility(View.GONE); //本来提醒无课，如果筛选有课就隐藏
            Live_MyCourse_MainAct_NoData_Layout.setVisibility(View.GONE);   //本来显示无课，如果筛选有课就隐藏
            CourseList.setVisibility(View.VISIBLE);
            CompleteCourseList.setVisibility(View.VISIBLE);

            //如果已完成列表有数据，就显示提醒
            if (mCompleteCourseList.size()!=0){
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.VISIBLE);
            }

            //当前没有任何筛选条件时，显示筛选条
            if (live_status == 3 && subject_id == 0 && coursetype == 0) {
                mPop_ll.setVisibility(View.VISIBLE);
                Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
            }

            // New adapters are built on each call over the same list objects that the response
            // handler fills.
            mCourseListAdapter = new CourseListAdapter(MyCouseMainActivity.this, mCourseList);
            CourseList.setAdapter(mCourseListAdapter);
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes the list that this adapter wraps. One-to-one
                    // courses (coursetype 3) open the detail screen marked as not a class course;
                    // every other type opens the course home screen with its live id and course
                    // type.
                    if (mCourseList.get(position).getCoursetype() == 3) {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseDetailsActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("course_summary_id",mCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("is_class_course",false);   //不是班课（1v1跳转到课程详情界面）
                        startActivityForResult(intent,REQUEST_CODE_VIEW_COURSE_DETAIL);
                    } else {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("liveId", mCourseList.get(position).getLive_id());
                        intent.putExtra("class_course_type",mCourseList.get(position).getCoursetype());
                        intent.putExtra("course_summary_id",mCourseList.get(position).getCourse_summary_id());
                        startActivityForResult(intent,REQUEST_CODE_VIEW_COURSE_HOME);
                    }
                }
            });

            mCompleteCourseListAdapter = new CourseListAdapter(MyCouseMainActivity.this, mCompleteCourseList);
            CompleteCourseList.setAdapter(mCompleteCourseListAdapter);
            CompleteCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same routing as the unfinished list, but using mCompleteCourseList.
                    if (mCompleteCourseList.get(position).getCoursetype() == 3) {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseDetailsActivity.class);
                        intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                        intent.putExtra("course_summary_id",mCompleteCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("is_class_course",false);
                        startActivityForResult(intent,REQUEST_CODE_VIEW_COURSE_DETAIL);
                    } else {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                        intent.putExtra("liveId", mCompleteCourseList.get(position).getLive_id());
                        intent.putExtra("class_course_type",mCompleteCourseList.get(position).getCoursetype());
                        intent.putExtra("course_summary_id",mCompleteCourseList.get(position).getCourse_summary_id());
                        startActivityForResult(intent,REQUEST_CODE_VIEW_COURSE_HOME);
                    }
                }
            });
        }
        // Both indicators are stopped whichever branch ran above, so a refresh or load-more does
        // not stay spinning after a successful response.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // After an empty page, the loading is marked complete; otherwise the two-argument overload
        // is called with both flags false, so paging is not marked complete.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!showPop()) {
            pageIndex = 1;
            GetMyCourseDataRequest(pageIndex, "");
        }
    }

    /**
     * Returns true when any of the three popup fields is non-null and its popup is currently
     * showing.
     */
    private boolean showPop() {
        if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
            return true;
        }
        if (subjectPopWindow1 != null && subjectPopWindow1.isShowing()) {
            return true;
        }
        if (sortPopWindow != null && sortPopWindow.isShowing()) {
            return true;
        }
        return false;
    }
}
