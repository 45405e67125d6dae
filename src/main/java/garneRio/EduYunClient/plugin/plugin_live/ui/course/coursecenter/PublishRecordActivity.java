/*
 * Shows the courses one teacher has published as a paged, pull-to-refresh list that can be
 * narrowed by subject, course type and sort order. The teacher id comes from the launching intent.
 * Every fetch packs it with the three current filter codes and a page number into a JSON request
 * sent through the host's TCP channel, and the returned JSON array is turned into
 * EduCenterDataBean rows in mCourseList. Pull-down, load-more and each filter choice all go
 * through the same request method: page 1 replaces the list and later pages append to it. After
 * each parsed reply the list, empty-state panels and refresh footer are rebuilt on the UI thread,
 * and tapping a row opens either a one-to-one detail screen or a general course detail screen.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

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
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

//老师发布记录界面
public class PublishRecordActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Filter bar that initView hides and that initCourseList keeps invisible or gone in every
     * case; the bar the user actually sees is mPop_ll2.
     */
    private RadioGroup mPop_ll;
    /**
     * Filter bar holding the three buttons below. Every filter popup is anchored under it, and
     * initCourseList removes it only when the list is empty with no filter set.
     */
    private RadioGroup mPop_ll2;
    /**
     * Subject, type and sort buttons, in that order. Each opens a SelectPopWindow, shows the
     * chosen label as its text, and turns orange with an up arrow while its popup is open.
     */
    private RadioButton filter_rb1;
    private RadioButton filter_rb2;
    private RadioButton filter_rb3;
    private NoScrollListView CourseList;
    private XRefreshView xRefreshView;
    private LinearLayout Live_EduCenter_MainAct_TopLayout;
    /**
     * Full-page empty state, shown only when the unfiltered list is empty; Nodata_Reminder2 is the
     * smaller notice shown under the filter bar when a filter is set and nothing matched.
     */
    private LinearLayout Live_EduCenter_MainAct_NoData_Layout;
    private RelativeLayout Nodata_Reminder2;

    //课程数据集合
    private ArrayList<EduCenterDataBean> mCourseList;
    //课程列表适配器
    EduCenterCourseListAdapter mCourseListAdapter;
    //科目列表
    private List<SubjectEntity> subjectEntities;
    /**
     * Id of the teacher whose records are listed. It is read from the "teacher_id" extra (0 when
     * absent), sent with every request, and passed on to the one-to-one detail and search screens.
     */
    private int teacher_id;

    /**
     * Label currently shown on each filter button. It is passed to SelectPopWindow as the current
     * choice and overwritten with whatever entry the user picks.
     */
    private String defaultType1 = "全部科目";
    private String defaultType2 = "全部类型";
    private String defaultType3 = "综合排序";
    /**
     * Scratch list of popup entries shared by all three filters. Each button click clears and
     * refills it before building its popup, so it only ever holds the entries of the popup opened
     * last.
     */
    List<String> strings = new ArrayList<>();
    private int subject_id = 0;// 0=全部科目
    private int coursetype = 0;// 0=全部类型
    private int sort_type = 0;// 0=综合排序
    /**
     * Page last requested. onRefresh and every filter change reset it to 1, onLoadMore increments
     * it before requesting, and a failed request steps it back. The response handler reads this
     * field, not the request's argument, to decide whether to clear the list.
     */
    private int pageIndex = 1;// 默认加载第一页
    /**
     * True when the latest response held no rows. initCourseList passes it to
     * XRefreshView.loadCompleted so the footer stops offering more pages.
     */
    private boolean loadingMoreOverFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_main_layout);
        initView();
        // initData must run before the first request, because the request reads the teacher_id
        // that initData takes from the intent.
        initData();
        initEvent();
        GetEduCenterListDataRequest(pageIndex,"");
        // Loads subject and grade lookups from the local database; the subject popup later reads
        // its entries through LocalDBUtils.getSubjectEntities.
        LocalDBUtils.querySubjects(PublishRecordActivity.this);
        LocalDBUtils.queryGrades(PublishRecordActivity.this);
    }

    @Override
    public void initTitle() {
        // Sets a title bar with a back button and a search icon on the right; tapping the icon
        // reaches onClickRight.
        setTitleMiddle("发布记录");
        setDefaultBack();
        setRightView();
    }

    private void initView() {
        mPop_ll = (RadioGroup) findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
        mPop_ll2 = (RadioGroup) findViewById(R.id.Live_EduCenter_MainAct_pop_ll2);
        filter_rb1 = (RadioButton) findViewById(R.id.Live_EduCenter_MainAct_Course_Rb2);// 科目
        filter_rb2 = (RadioButton) findViewById(R.id.Live_EduCenter_MainAct_Subject_Rb2);// 类型
        filter_rb3 = (RadioButton) findViewById(R.id.Live_EduCenter_MainAct_Type_Rb2);// 排序
        CourseList = (NoScrollListView) findViewById(R.id.Live_EduCenter_MainAct_List);
        xRefreshView = (XRefreshView) findViewById(R.id.Live_EduCenter_MainAct_XRefreshView);
        Live_EduCenter_MainAct_TopLayout = (LinearLayout) findViewById(R.id.Live_EduCenter_MainAct_TopLayout);
        Live_EduCenter_MainAct_NoData_Layout = (LinearLayout) findViewById(R.id.Live_EduCenter_MainAct_NoData_Layout);
        Nodata_Reminder2 = (RelativeLayout) findViewById(R.id.Live_EduCenter_MainAct_Nodata_Reminder2);

        // Only the second filter bar is shown at start. initCourseList sets the final layout once
        // the first response arrives.
        Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
        mPop_ll.setVisibility(View.INVISIBLE);
        mPop_ll2.setVisibility(View.VISIBLE);
        //默认文字顺便设置
        filter_rb1.setText(defaultType1);
        filter_rb2.setText(defaultType2);
        filter_rb3.setText(defaultType3);

        initRefView();
    }

    private void initEvent() {
        filter_rb1.setOnClickListener(this);
        filter_rb2.setOnClickListener(this);
        filter_rb3.setOnClickListener(this);
        findViewById(R.id.Live_EduCenter_MainAct_GoCalendar).setOnClickListener(this);
    }

    private void initData() {
        Intent teacher = getIntent();
        // The lists are created only while still null, so calling this again keeps the rows
        // already loaded.
        if (mCourseList == null) {
            mCourseList = new ArrayList<>();
        }
        if (subjectEntities == null) {
            subjectEntities = new ArrayList<>();
        }
        teacher_id = teacher.getIntExtra("teacher_id",0);
    }

    /**
     * 刷新加载相关
     */
    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        // The pinned time and the custom header and footer views all come from the host interface.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-down always restarts from page 1 with the current filters; the response
                // handler then clears the old rows.
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex,"");
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request. With pages 1 and 2 loaded this asks
                // for page 3, and if that fails the failure branch brings the field back to 2.
                pageIndex++;
                GetEduCenterListDataRequest(pageIndex,"");
            }
        });
    }

    /**
     * Sends one page request built from the current filter fields plus a search key (always empty
     * from this screen) and handles the reply in a callback. The pageIndex argument only fills
     * page_index; the callback consults the field of the same name.
     */
    private void GetEduCenterListDataRequest(int pageIndex,String seekKey) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("teacher_id", teacher_id);
            requestParams.put("subject_id", subject_id);
            requestParams.put("coursetype", coursetype);
            requestParams.put("sort_type", sort_type);
            requestParams.put("seek_key", seekKey);
            requestParams.put("page_index", pageIndex);
            // page_size is sent as the string "10", not as a number.
            requestParams.put("page_size", "10");
            // The request goes through the host's startTcp with the fixed codes 25 and 45, and
            // onResult receives the reply with this activity as context.
            HostImpl.getHostInterface(this).startTcp(this, 25, 45,
                    requestParams.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    // The reply content must be a JSON array of course objects.
                                    // Anything else raises JSONException and lands in the catch
                                    // below.
                                    JSONArray content = new JSONArray(result.getContent());
                                    // 判断是否有更多数据
                                    if (content.length() == 0) {
                                        loadingMoreOverFlag = true;
                                    } else {
                                        loadingMoreOverFlag = false;
                                    }

                                    // 判断是下拉刷新还是加载更多
                                    if (PublishRecordActivity.this.pageIndex == 1 && content.length() != 0) {// 下拉刷新
                                        mCourseList.clear();
                                    } else if (PublishRecordActivity.this.pageIndex == 1 && content.length() == 0) {
                                        mCourseList.clear();
                                    }

                                    for (int i = 0; i < content.length(); i++) {

                                        // Each field is read with opt*, so a missing key does not
                                        // fail the page: ints and longs read as 0, strings as
                                        // empty, and the price as NaN.
                                        JSONObject jsonObject = content.getJSONObject(i);
                                        EduCenterDataBean edc = new EduCenterDataBean();
                                        edc.setCourse_id(jsonObject.optInt("course_id"));
                                        edc.setSubject_name(jsonObject.optString("subject_name"));
                                        edc.setGrade_name(jsonObject.optString("grade_name"));
                                        edc.setName(jsonObject.optString("name"));
                                        edc.setBegintime(jsonObject.optString("begintime"));
                                        edc.setEndtime(jsonObject.optString("endtime"));
                                        edc.setLessontime(jsonObject.optInt("lessontime"));
                                        edc.setPrice(jsonObject.optDouble("price"));
                                        edc.setSalevolume(jsonObject.optInt("salevolume"));
                                        edc.setApplause_rate(jsonObject.optInt("applause_rate"));
                                        edc.setRecommended(jsonObject.optInt("recommended"));
                                        edc.setOver_status(jsonObject.optInt("over_status"));
                                        edc.setCreatetime(jsonObject.optString("createtime"));
                                        edc.setLive_status(jsonObject.optInt("live_status"));
                                        edc.is_score_course = jsonObject.optInt("is_score_course");
                                        //course_type 为 2 时按一对一课程处理
                                        if(jsonObject.optInt("course_type")==2){
                                            // The server's course_type is folded into the two
                                            // local codes that the item click handler tests. 5
                                            // sends the row to the one-to-one detail screen; 4,
                                            // used for any other value including a missing key,
                                            // sends it to the general course detail screen.
                                            edc.setCourse_type(5);
                                        }else {
                                            edc.setCourse_type(4);
                                        }
                                        edc.setStudent_uid(jsonObject.optLong("student_uid"));
                                        edc.setStudent_name(jsonObject.optString("student_name"));
                                        edc.setImg(jsonObject.optString("img"));
                                        edc.setImg_thumbnail(jsonObject.optString("img_thumbnail"));
                                        mCourseList.add(edc);
                                    }
                                    // The list is filled inside the callback, and the views are
                                    // then rebuilt on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initCourseList();
                                        }
                                    });
                                } catch (JSONException e) {
                                    // On a malformed reply, both refresh indicators are stopped so
                                    // the pull gesture is released, and a network error is shown.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showMessage("网络异常");
                                            xRefreshView.stopRefresh();
                                            xRefreshView.stopLoadMore();
                                        }
                                    });
                                }
                            } else {
                                // On a failed request a page that onLoadMore already incremented
                                // is stepped back, so the next load-more asks for the same page
                                // again.
                                xRefreshView.stopRefresh();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The guard keeps the page from going below 1. A failed
                                        // refresh at page 1 stays at 1, while a failed load of
                                        // page 3 goes back to 2.
                                        if (PublishRecordActivity.this.pageIndex > 1) {
                                            PublishRecordActivity.this.pageIndex--;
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
     * Rebuilds the screen from mCourseList and the current filter codes, then ends the refresh
     * gesture. It must run on the UI thread, which is why the response handler posts it there.
     */
    private void initCourseList() {
        if (mCourseList.size() == 0) {
            CourseList.setVisibility(View.GONE);// 隐藏ListView控件
            // All three codes at 0 means no filter is active, so an empty list becomes the
            // full-page empty state with the filter bar removed. With any filter set, the bar
            // stays visible beside a smaller notice so the user can change the filter.
            if (subject_id == 0 && coursetype == 0 && sort_type == 0) {
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
                mPop_ll.setVisibility(View.INVISIBLE);
                mPop_ll2.setVisibility(View.GONE);
                Nodata_Reminder2.setVisibility(View.GONE);
            } else {
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                mPop_ll.setVisibility(View.GONE);
                mPop_ll2.setVisibility(View.VISIBLE);
                Nodata_Reminder2.setVisibility(View.VISIBLE);
            }
        } else {
            Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);// 显示ListView控件
            Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
            mPop_ll.setVisibility(View.GONE);
            mPop_ll2.setVisibility(View.VISIBLE);
            Nodata_Reminder2.setVisibility(View.GONE);
            // A new adapter is built and set on every rebuild, so appended pages appear without
            // notifying the previous adapter. The arguments false and 2 are passed as they are.
            mCourseListAdapter = new EduCenterCourseListAdapter(this, mCourseList, false, 2);
            CourseList.setAdapter(mCourseListAdapter);

            // The click handler reads mCourseList at click time, so it also sees rows added by
            // later pages.
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //一对一列表布局
                    if (mCourseList.get(position).getCourse_type()==5){
                        Intent oneToOne_information = new Intent(PublishRecordActivity.this, TeacherDetailAcitivty.class);
                        oneToOne_information.putExtra("oto_course_id", mCourseList.get(position).getCourse_id());
                        oneToOne_information.putExtra("course_name", mCourseList.get(position).getName());
                        oneToOne_information.putExtra("type", 2);
                        oneToOne_information.putExtra("teacher_id", teacher_id);//老师ID
                        // The signed-in user's uid from BaseData is sent along as teacher_uid.
                        oneToOne_information.putExtra("teacher_uid", BaseData.getInstance(PublishRecordActivity.this).uid);
                        startActivity(oneToOne_information);
                    }else {
                        Intent background = new Intent(PublishRecordActivity.this, CourseDetailActivity.class);
                        background.putExtra("course_id", mCourseList.get(position).getCourse_id());
                        background.putExtra("type", 4);
                        startActivity(background);
                    }
                }
            });
        }
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // When the last page was empty, the footer is told loading is complete; otherwise
        // loadCompleted(false, false) keeps further load-more pulls open.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch refills the shared strings list, highlights its own button and greys the
        // other two, then opens a SelectPopWindow below mPop_ll2 with the last chosen label
        // preselected. Picking an entry updates the label and code, resets to page 1 and requests
        // again; a dismiss only restores the colour and the down arrow.
        int viewId = v.getId();
        if (viewId == R.id.Live_EduCenter_MainAct_Course_Rb2) {// 科目
                strings.clear();
                strings.add("全部科目");
                // Entries follow LocalDBUtils.getSubjectEntities at click time and come after the
                // literal all-subjects entry.
                for (SubjectEntity s : LocalDBUtils.getSubjectEntities()) {
                    strings.add(s.name);
                }
                filter_rb1.setChecked(true);
                filter_rb1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                filter_rb1.setTextColor(getResources().getColor(R.color.orange_button_normal));
                filter_rb3.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                filter_rb2.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                final SelectPopWindow subjectPopWindow = new SelectPopWindow(this, strings, defaultType1);
                subjectPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String obj) {
                        filter_rb1.setText(obj);
                        filter_rb1.setChecked(false);
                        defaultType1 = obj;
                        // Subject names map back to ids by scanning the same entity list. If two
                        // subjects share a name the last one wins, and a name with no match leaves
                        // subject_id at its previous value unless the check below resets it.
                        for (SubjectEntity s : LocalDBUtils.getSubjectEntities()) {
                            if (obj.equals(s.name)) {
                                subject_id = s.subject_id;
                            }
                        }
                        // Choosing the label that equals the all_subject string resource resets
                        // the filter to 0, meaning every subject.
                        if (obj.equals(getResources().getString(R.string.all_subject))) {
                            subject_id = 0;
                        }
                        subjectPopWindow.dismiss();
                        // Every selection restarts paging, so the reply replaces the list rather
                        // than appending to it.
                        pageIndex = 1;
                        GetEduCenterListDataRequest(pageIndex,"");
                    }
                });
                subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filter_rb1.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        filter_rb1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                    }
                });
                subjectPopWindow.showDownPopupWindow(mPop_ll2);

        } else if (viewId == R.id.Live_EduCenter_MainAct_Subject_Rb2) {// 类型
                strings.clear();
                strings.add("全部类型");
                strings.add("一对一");
                strings.add("班课");
                strings.add("专题课");
                filter_rb2.setChecked(true);
                filter_rb2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                filter_rb2.setTextColor(getResources().getColor(R.color.orange_button_normal));
                filter_rb1.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                filter_rb3.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                final SelectPopWindow typePopWindow = new SelectPopWindow(this, strings, defaultType2);
                typePopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String obj) {
                        filter_rb2.setText(obj);
                        filter_rb2.setChecked(false);
                        defaultType2 = obj;
                        // Each label maps to the coursetype code noted beside its case; a label
                        // outside these four leaves coursetype unchanged.
                        switch (obj) {
                            case "全部类型":
                                coursetype = 0;// 0=全部类型
                                break;

                            case "一对一":
                                coursetype = 3;// 3=一对一
                                break;

                            case "班课":
                                coursetype = 1;// 1=班课
                                break;

                            case "专题课":
                                coursetype = 2;// 2=专题课
                                break;
                        }
                        typePopWindow.dismiss();
                        pageIndex = 1;
                        GetEduCenterListDataRequest(pageIndex,"");
                    }
                });
                typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filter_rb2.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        filter_rb2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                    }
                });
                typePopWindow.showDownPopupWindow(mPop_ll2);

        } else if (viewId == R.id.Live_EduCenter_MainAct_Type_Rb2) {// 排序
                strings.clear();
                strings.add("综合排序");
                strings.add("价格从低到高");
                strings.add("价格从高到低");
                strings.add("好评率");
                filter_rb3.setChecked(true);
                filter_rb3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                filter_rb3.setTextColor(getResources().getColor(R.color.orange_button_normal));
                filter_rb1.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                filter_rb2.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                final SelectPopWindow sortPopWindow = new SelectPopWindow(this, strings, defaultType3);
                sortPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String obj) {
                        filter_rb3.setText(obj);
                        filter_rb3.setChecked(false);
                        defaultType3 = obj;
                        // Sort labels map to sort_type 0 to 3 in the order they appear in the
                        // popup; an unknown label leaves sort_type as it was.
                        switch (obj) {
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
                        GetEduCenterListDataRequest(pageIndex,"");
                    }
                });
                sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filter_rb3.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        filter_rb3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                    }
                });
                sortPopWindow.showDownPopupWindow(mPop_ll2);
        }
    }
    ImageView rightView;

    private void setRightView() {
        // The search icon is built once and reused if this runs again.
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight(rightView);
    }

    @Override
    public void onClickRight() {
        //搜索
        Intent search = new Intent(this, EduCenterSearchActivity.class);
        // The search screen receives an EduCenterGoRecordSearchIntent under the extra key
        // "IntentData". It carries this teacher's id and the record_type and hintType values 2 and
        // 1.
        EduCenterGoRecordSearchIntent intentData=new EduCenterGoRecordSearchIntent();
        intentData.teacher_id = teacher_id;
        intentData.record_type=2;
        intentData.hintType=1;
        search.putExtra("IntentData",intentData);
        startActivity(search);
    }
}
