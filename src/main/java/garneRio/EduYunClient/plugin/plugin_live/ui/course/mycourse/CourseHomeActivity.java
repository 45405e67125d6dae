/*
 * Shows one course's home page: a header with the course name, date span and teacher, then its
 * lessons in three groups (live now, upcoming, replays). onCreate reads the extras and sets up the
 * collapsing title bar. Every onResume empties the three lists, hides their sections and sends a
 * TCP request (main 25, sub 44). Its callback fills the lists and calls InitMyCourseDetail, which
 * binds the header and shows only the sections that have items. A result of 274 from an upcoming
 * lesson's detail screen is passed back to this screen's caller, and then this screen closes.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter.CourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.NotifyingScrollView;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * Screen state is shared between the request callback, which writes the string fields and lists,
 * and InitMyCourseDetail, which reads them. The callback must finish parsing before the view
 * binding runs.
 */
public class CourseHomeActivity extends BaseActivity {

    private TextView CourseHomeAct_CourseName, CourseHomeAct_DurationTime, CourseHomeAct_LiveLayout_CourseName, CourseHomeAct_LiveLayout_DurationTime, CourseHomeAct_teacherName;
    private NoScrollListView CourseHomeAct_willLiveList, CourseHomeAct__recordList;
    private CircleImageView CourseHomeAct_teacherHead;
    private LinearLayout CourseHomeAct_LiveLayout, MyCourseHome_willLive_Layout, MyCourseHome_recordLive_Layout, CourseHomeAct_TopCourseLayout;

    LinearLayout CourseHomeAct_LiveLayout_GoLiveBtn;
    /**
     * class_course_type picks where the header click leads: 1 opens CourseDetailActivity, 2 opens
     * SpecialCoursesActivity, and any other value does nothing.
     */
    private int class_course_type, course_summary_id;

    /**
     * teacherName and teacher_name are both filled from the response's "teacher_name" key, but
     * only teacher_name is shown in the header.
     */
    private String teacherImgUrl = "", titleName = "", teacherName = "", courseTime = ""
            , subject_name, teacher_name
            ;

    String beginTime = "";
    String endTime = "";

    /**
     * Read from the "courseId" extra and defaulting to 0. It is sent in the request and passed on
     * by every click that opens a detail screen.
     */
    private int courseId;
    /**
     * The three lists are created once in getData and reused. onResume clears them before each
     * reload so lessons are not added twice.
     */
    ArrayList<MyCourseBean> liveList;//正在直播
    ArrayList<MyCourseBean> willLiveList;//将要直播
    ArrayList<MyCourseBean> recordLiveList;//直播回放

    LinearLayout ivBanner;//顶部横幅
    NotifyingScrollView scrollView;
    TextView textView, view_item;
    ImageView mIv_back_grey, mIv_back_white;
    RelativeLayout title_left, layout_title;

    /**
     * getData must run before initUI and before onResume, because onResume clears the lists that
     * getData creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_home);
        getData();
        initUI();
    }

    /**
     * The whole page reloads each time it becomes visible, including on return from a lesson
     * screen. The sections stay hidden until the new response has been bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        liveList.clear();
        willLiveList.clear();
        recordLiveList.clear();
        CourseHomeAct_LiveLayout.setVisibility(View.GONE);
        MyCourseHome_willLive_Layout.setVisibility(View.GONE);
        MyCourseHome_recordLive_Layout.setVisibility(View.GONE);
        GetMyCourseDetailRequest(courseId);
    }

    /**
     * Binds the views and sets the title bar's starting state: transparent background, white back
     * arrow, title text and divider hidden. It also hooks up the scroll fade and the click
     * handlers.
     */
    private void initUI() {

        CourseHomeAct_CourseName = (TextView) findViewById(R.id.CourseHomeAct_CourseName);
        CourseHomeAct_DurationTime = (TextView) findViewById(R.id.CourseHomeAct_DurationTime);
        CourseHomeAct_LiveLayout_CourseName = (TextView) findViewById(R.id.CourseHomeAct_LiveLayout_CourseName);
        CourseHomeAct_LiveLayout_DurationTime = (TextView) findViewById(R.id.CourseHomeAct_LiveLayout_DurationTime);
        CourseHomeAct_willLiveList = (NoScrollListView) findViewById(R.id.CourseHomeAct_willLiveList);
        CourseHomeAct__recordList = (NoScrollListView) findViewById(R.id.CourseHomeAct__recordList);
        CourseHomeAct_teacherHead = (CircleImageView) findViewById(R.id.CourseHomeAct_teacherHead);
        CourseHomeAct_LiveLayout = (LinearLayout) findViewById(R.id.CourseHomeAct_LiveLayout);
        MyCourseHome_willLive_Layout = (LinearLayout) findViewById(R.id.MyCourseHome_willLive_Layout);
        MyCourseHome_recordLive_Layout = (LinearLayout) findViewById(R.id.MyCourseHome_recordLive_Layout);
        CourseHomeAct_LiveLayout_GoLiveBtn = (LinearLayout) findViewById(R.id.CourseHomeAct_LiveLayout_GoLiveBtn);
        CourseHomeAct_TopCourseLayout = (LinearLayout) findViewById(R.id.CourseHomeAct_TopCourseLayout);

        textView = findViewById(R.id.text_title_middle);
        title_left = findViewById(R.id.title_left);
        mIv_back_white = (ImageView) findViewById(R.id.lv_back_white);
        mIv_back_grey = (ImageView) findViewById(R.id.iv_back_grey);
        CourseHomeAct_teacherName = (TextView) findViewById(R.id.CourseHomeAct_teacherName);

        ivBanner = findViewById(R.id.ivBanner);
        layout_title = findViewById(R.id.layout_title);
        view_item = findViewById(R.id.view_item);

        /**
         * 标题栏渐变设置
         */
        mIv_back_white.setVisibility(View.VISIBLE);
        mIv_back_grey.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        view_item.setVisibility(View.GONE);//底部分割线
        // The title bar gets a white ColorDrawable here so that viewSetAlpha and the scroll
        // listener can change its alpha through getBackground().
        layout_title.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        viewSetAlpha();

        scrollView = (NotifyingScrollView) findViewById(R.id.scrollview);
        // Fades the title bar in as the content scrolls over the banner. At the fade limit it
        // switches to a solid white bar with a grey back arrow, the title and the divider.
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt) {
                if (layout_title == null)
                    return;
                // Negative offsets, such as overscroll at the top, are ignored, which keeps the
                // alpha from going negative.
                if (t < 0)
                    return;
                int ivheight = ivBanner.getHeight();
                int titleheight = layout_title.getHeight();//获取标题栏高度
                // The fade ends 100 px before the banner's lower edge meets the title bar. For
                // example, a 600 px banner and a 150 px title bar give a limit of 350.
                int toheight = ivheight - titleheight - 100;
                // Scroll offset as a share of the limit, scaled to 0–255. With a limit of 350 and
                // t = 175, the value is (int)(0.5 × 255) = 127.
                int alpha = (int) ((Float.valueOf(t) / Float.valueOf(toheight)) * 255);
                // Inside the banner, the bar background gets the computed alpha while the white
                // arrow stays visible and the grey arrow, title and divider stay hidden.
                if (t <= toheight) {//在banner内
                    layout_title.getBackground().setAlpha(alpha);
                    mIv_back_white.setAlpha(255f - alpha);
                    mIv_back_grey.setAlpha((float) alpha);

                    textView.setVisibility(View.INVISIBLE);
                    mIv_back_white.setVisibility(View.VISIBLE);
                    mIv_back_grey.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    view_item.setVisibility(View.GONE);

                } else if (t > toheight) {
                    // Past the limit, the bar gets a plain white colour instead of a partial
                    // alpha.
                    layout_title.setBackgroundColor(getResources().getColor(R.color.white));
                    textView.setVisibility(View.VISIBLE);
                    mIv_back_white.setVisibility(View.GONE);
                    mIv_back_grey.setVisibility(View.VISIBLE);

                    textView.setVisibility(View.VISIBLE);
                    view_item.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only the title_left and top-course clicks have cases in the handler. A click on
        // layout_title is consumed and does nothing.
        title_left.setOnClickListener(unDoubleClickListenerEx);//标题栏返回
        layout_title.setOnClickListener(unDoubleClickListenerEx);

        CourseHomeAct_TopCourseLayout.setOnClickListener(unDoubleClickListenerEx);//大课程课程点击跳转
    }

    /**
     * Starting state for the fade: the bar background is fully transparent and only the white
     * arrow is drawn.
     */
    private void viewSetAlpha() {
        layout_title.getBackground().setAlpha(0);
        mIv_back_white.setAlpha(255);
        mIv_back_grey.setAlpha(0f);
    }

    /**
     * Clicks go through UnDoubleClickListenerEx and land in onUnDoubleClick, keyed by the view id.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.CourseHomeAct_TopCourseLayout:
                    // A type 1 course opens CourseDetailActivity with this course id and a fixed
                    // type extra of 5.
                    if (class_course_type == 1) {//大课
                        Intent homeintent = new Intent(CourseHomeActivity.this, CourseDetailActivity.class);
                        homeintent.putExtra("course_id", courseId);
                        homeintent.putExtra("type", 5);
                        startActivity(homeintent);
                    } else if (class_course_type == 2) {//专题
                        // A type 2 course opens SpecialCoursesActivity and passes the course name
                        // taken from the last response.
                        Intent intent = new Intent(CourseHomeActivity.this, SpecialCoursesActivity.class);
                        intent.putExtra("course_id", courseId);
                        intent.putExtra("course_name", titleName);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Reads the launch extras. Missing ids default to 0, and a missing class_course_type keeps the
     * field's current value.
     */
    private void getData() {
        Intent intent = getIntent();
        courseId = intent.getIntExtra("courseId", 0);
        class_course_type = intent.getIntExtra("class_course_type", class_course_type);
        course_summary_id = intent.getIntExtra("course_summary_id", 0);
        // The null checks mean the lists are made only once, so later code can clear and refill
        // the same instances.
        if (liveList == null)
            liveList = new ArrayList<>();
        if (willLiveList == null)
            willLiveList = new ArrayList<>();
        if (recordLiveList == null)
            recordLiveList = new ArrayList<>();
    }

    /**
     * Sends the user's uid and the course id over TCP. The callback fills the fields and the three
     * lists and then binds the view. The shown code checks only onResume's clears for stale data,
     * so calling this a second time without clearing would add duplicates.
     */
    private void GetMyCourseDetailRequest(int courseId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("course_id", courseId);
            // The numbers 25 and 44 are the request's main and sub command. The callback checks
            // the same pair before it parses the response.
            HostImpl.getHostInterface(this).startTcp(this, 25, 44, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On failure, all four sections are hidden and the network error message is
                    // shown on the UI thread.
                    if (result.isSuccessed()) {
                        if (result.getMaincommond() == 25 && result.getSubcommond() == 44) {
                            if (result.isSuccessed()) {
                                try {
                                    // The response is a JSON object with header fields plus the
                                    // arrays "havent_live", "living" and "lived".
                                    JSONObject joContent = new JSONObject(result.getContent());
                                    teacherImgUrl = joContent.optString("thumbnial_img");
                                    titleName = joContent.optString("name");
                                    teacherName = joContent.optString("teacher_name");
                                    beginTime = joContent.optString("begintime");
                                    endTime = joContent.optString("endtime");

                                    subject_name = joContent.optString("subject_name");
                                    teacher_name = joContent.optString("teacher_name");
                                    // This local courseId comes from the response and hides the
                                    // field. Every lesson bean records the response's course id,
                                    // while the click handlers pass the field.
                                    int courseId = joContent.optInt("course_id");

                                    // getJSONArray throws JSONException if the key is missing.
                                    // That skips the rest of the parsing and InitMyCourseDetail,
                                    // so the sections stay hidden.
                                    JSONArray joHaventLiveArray = joContent.getJSONArray("havent_live");
                                    if (joHaventLiveArray != null && joHaventLiveArray.length() != 0) {
                                        for (int index = 0; index < joHaventLiveArray.length(); index++) {
                                            JSONObject joHaventLive = joHaventLiveArray.getJSONObject(index);
                                            MyCourseBean myCourseBean = new MyCourseBean();
                                            myCourseBean.setLive_id(joHaventLive.optInt("live_id"));//直播id
                                            myCourseBean.setCourse_name(joHaventLive.optString("name"));//课程名称
                                            myCourseBean.setStart_time(joHaventLive.optString("begintime"));//开始时间
                                            myCourseBean.setEnd_time(joHaventLive.optString("endtime"));//结束时间
                                            myCourseBean.setGrade_name(joHaventLive.optString("grade_name"));//年级
                                            myCourseBean.setTime_span(joHaventLive.optInt("time_span"));//时长
                                            myCourseBean.setLive_status(joHaventLive.optInt("live_status"));//状态
                                            // Each bean also gets the subject name from the top
                                            // level of the response. The adapter reads only from
                                            // these beans.
                                            myCourseBean.setCourse_id(courseId);//所属课程

                                            myCourseBean.setCourse_summary_id(joHaventLive.optInt("course_summary_id"));

                                            myCourseBean.setSubjectName(subject_name);

                                            willLiveList.add(myCourseBean);
                                        }
                                    }


                                    // Lessons that are live now. Only the first one is shown
                                    // later, in the live banner.
                                    JSONArray joLiveingArray = joContent.getJSONArray("living");
                                    if (joLiveingArray != null && joLiveingArray.length() != 0) {
                                        for (int index = 0; index < joLiveingArray.length(); index++) {
                                            JSONObject joLiveing = joLiveingArray.getJSONObject(index);
                                            MyCourseBean myCourseBean = new MyCourseBean();
                                            myCourseBean.setLive_id(joLiveing.optInt("live_id"));//直播id
                                            myCourseBean.setCourse_name(joLiveing.optString("name"));//课程名称
                                            myCourseBean.setStart_time(joLiveing.optString("begintime"));//开始时间
                                            myCourseBean.setEnd_time(joLiveing.optString("endtime"));//结束时间
                                            myCourseBean.setGrade_name(joLiveing.optString("grade_name"));//年级
                                            myCourseBean.setTime_span(joLiveing.optInt("time_span"));//时长
                                            myCourseBean.setLive_status(joLiveing.optInt("live_status"));//状态
                                            myCourseBean.setCourse_id(courseId);//所属课程

                                            myCourseBean.setCourse_summary_id(joLiveing.optInt("course_summary_id"));

                                            myCourseBean.setSubjectName(subject_name);

                                            liveList.add(myCourseBean);
                                        }
                                    }

                                    // Finished lessons, listed as replays.
                                    JSONArray joLivedArray = joContent.getJSONArray("lived");
                                    if (joLivedArray != null && joLivedArray.length() != 0) {
                                        for (int index = 0; index < joLivedArray.length(); index++) {
                                            JSONObject joLived = joLivedArray.getJSONObject(index);
                                            MyCourseBean myCourseBean = new MyCourseBean();
                                            myCourseBean.setLive_id(joLived.optInt("live_id"));//直播id
                                            myCourseBean.setCourse_name(joLived.optString("name"));//课程名称
                                            myCourseBean.setStart_time(joLived.optString("begintime"));//开始时间
                                            myCourseBean.setEnd_time(joLived.optString("endtime"));//结束时间
                                            myCourseBean.setGrade_name(joLived.optString("grade_name"));//年级
                                            myCourseBean.setTime_span(joLived.optInt("time_span"));//时长
                                            myCourseBean.setLive_status(joLived.optInt("live_status"));//状态

                                            myCourseBean.setCourse_summary_id(joLived.optInt("course_summary_id"));

                                            myCourseBean.setCourse_id(courseId);//所属课程

                                            myCourseBean.setSubjectName(subject_name);

                                            recordLiveList.add(myCourseBean);
                                        }
                                    }
                                    // View binding runs only after all three arrays have been
                                    // parsed without error.
                                    InitMyCourseDetail();

                                } catch (JSONException e) {
                                    // A parse error is only logged. Because the lists were cleared
                                    // in onResume, the page is left with its sections hidden.
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // The top course header is hidden here too, which the success path never
                        // undoes until a later response is bound.
                        CourseHomeAct_LiveLayout.setVisibility(View.GONE);
                        MyCourseHome_willLive_Layout.setVisibility(View.GONE);
                        MyCourseHome_recordLive_Layout.setVisibility(View.GONE);
                        CourseHomeAct_TopCourseLayout.setVisibility(View.GONE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("网络异常");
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
     * Binds the parsed data. The header shows the name, a date span and the teacher. Each of the
     * three sections is shown only when its list is not empty, and its click handler is set at the
     * same time.
     */
    private void InitMyCourseDetail() {
        CourseHomeAct_CourseName.setText(titleName);
        // Converts beginTime into epoch seconds through the formatting helpers, then back into a
        // milliseconds date string, so that the year can be cut out.
        String str = DateUtil.getTimeDate(Long.parseLong(DateUtil.date2TimeStamp(StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(beginTime)), "yyyy-MM-dd HH:mm:ss")) * 1000);
        // Takes the text before the character 年 as the year. This requires that the formatted
        // string contains that character.
        String substring = str.substring(0, str.indexOf("年"));
        // A course that starts in the current year shows only the duration text. Any other year
        // puts the year and 年 in front, so courses from past or future years are easy to spot.
        if (substring.equals(Utility.getNowYear())) {
            //这边是时间的处理
            courseTime = MyCourseInfoUtils.getClassCourseDurationTime(beginTime, endTime);
        } else {
            //这边是时间的处理
            courseTime = substring + "年" + MyCourseInfoUtils.getClassCourseDurationTime(beginTime, endTime);
        }
        CourseHomeAct_DurationTime.setText(courseTime);
        CourseHomeAct_teacherName.setText(teacher_name);
        //下载图片
        FileCacheForImage.DownloadImage(teacherImgUrl, CourseHomeAct_teacherHead, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onCompleted(View view, Bitmap bitmap, String fileName, String diskPath) {
                // The downloaded bitmap replaces the teacher avatar. Start and failure callbacks
                // leave the view as it was.
                CourseHomeAct_teacherHead.setImageBitmap(bitmap);
            }

            @Override
            public void onStarted(View view, String url) {

            }

            @Override
            public void onFailed(View view, String url) {
            }
        });

        // When lessons are live, only the first item's name and time are shown, and the go-live
        // button opens that lesson.
        if (liveList.size() != 0) {//正在直播
            CourseHomeAct_LiveLayout.setVisibility(View.VISIBLE);
            CourseHomeAct_LiveLayout_CourseName.setText(liveList.get(0).getCourse_name());
            String liveTime = MyCourseInfoUtils.getCourseNoHeadTypeInfoText(liveList.get(0).getStart_time(), liveList.get(0).getEnd_time(), liveList.get(0).getTime_span() + "");
            CourseHomeAct_LiveLayout_DurationTime.setText(liveTime);
            CourseHomeAct_LiveLayout_GoLiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CourseDetailsActivity gets the course id field, the lesson's
                    // course_summary_id, and is_class_course set to true.
                    Intent intent = new Intent(CourseHomeActivity.this, CourseDetailsActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("course_summary_id", liveList.get(0).getCourse_summary_id());//课程id
                    intent.putExtra("is_class_course", true);//是否为大小课 true 大课 false小课
                    startActivity(intent);
                }
            });
        } else {
            CourseHomeAct_LiveLayout.setVisibility(View.GONE);
        }

        if (willLiveList.size() != 0) {//未直播
            MyCourseHome_willLive_Layout.setVisibility(View.VISIBLE);
            // A new adapter is built on each bind over the reused list, so the upcoming section
            // always reflects the latest response.
            CourseListAdapter willLiveAdapter = new CourseListAdapter(this, willLiveList, true);
            CourseHomeAct_willLiveList.setAdapter(willLiveAdapter);
            willLiveAdapter.notifyDataSetChanged();
            CourseHomeAct_willLiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CourseHomeActivity.this, CourseDetailsActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("course_summary_id", willLiveList.get(position).getCourse_summary_id());//课程id
                    intent.putExtra("is_class_course", true);//是否为大小课 true 大课 false小课
                    // Upcoming lessons are opened with request code 274. onActivityResult then
                    // reacts to a result code of 274.
                    startActivityForResult(intent, 274);
                }
            });
        } else {
            MyCourseHome_willLive_Layout.setVisibility(View.GONE);
        }

        if (recordLiveList.size() != 0) {//直播回放
            MyCourseHome_recordLive_Layout.setVisibility(View.VISIBLE);
            // Replay items open the same detail screen, but with startActivity, so no result comes
            // back.
            CourseListAdapter recordLiveAdapter = new CourseListAdapter(this, recordLiveList, true);
            CourseHomeAct__recordList.setAdapter(recordLiveAdapter);
            recordLiveAdapter.notifyDataSetChanged();
            CourseHomeAct__recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CourseHomeActivity.this, CourseDetailsActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("course_summary_id", recordLiveList.get(position).getCourse_summary_id());//课程id
                    intent.putExtra("is_class_course", true);//是否为大小课 true 大课 false小课
                    startActivity(intent);
                }
            });
        } else {
            MyCourseHome_recordLive_Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the result code and ignores the request code. Any child screen that returns 274
     * passes it on to this screen's caller and closes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==274){
            setResult(274);
            finish();
        }

    }
}
