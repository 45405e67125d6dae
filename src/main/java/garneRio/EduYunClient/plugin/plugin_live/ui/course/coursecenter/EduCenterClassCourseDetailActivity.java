/*
 * Shows the detail page of one class course. It reads the course id and course type from the
 * launching intent, sends a TCP request with command 25/62, and parses the reply's "havent_live",
 * "living" and "lived" arrays into three bean lists. It then fills the header, a current-live card
 * and two lists on the UI thread. onCreate must call getData before the request, because the
 * request sends courseId and the parser appends to the lists that getData creates. Scrolling fades
 * an opaque title bar in over the banner. Tapping a session opens EduCenterCourseDetailActivity,
 * and tapping the top course block opens a screen chosen by class_course_type.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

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
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.NotifyingScrollView;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.NoScrollListView;

public class EduCenterClassCourseDetailActivity extends BaseActivity {
    /**
     * Header strings filled by the TCP callback and read later by InitMyCourseDetail; they stay
     * empty until a successful response is parsed.
     */
    private String teacherImgUrl = "";
    private String titleName = "";
    private String teacherName = "";
    private String courseTime = "";
    /**
     * Taken from the "courseId" intent extra, or 0 when the extra is absent; it is sent as
     * course_id and copied onto every parsed bean.
     */
    private int courseId;
    /**
     * Chooses the target of a top-block tap: 1 opens CourseDetailActivity, 2 opens
     * SpecialCoursesActivity, and any other value, including the default 0, does nothing.
     */
    private int class_course_type;

    LinearLayout ivBanner;
    RelativeLayout title_left;
    RelativeLayout layout_title;
    TextView textView;
    NotifyingScrollView scrollView;
    ImageView mIv_back_grey;
    ImageView mIv_back_white;
    TextView view_item;
    int height;

    /**
     * Session lists created in getData and filled from the "living", "havent_live" and "lived"
     * arrays; liveList feeds only the single live card, using its first element.
     */
    ArrayList<EduCenterDataBean> liveList;
    ArrayList<EduCenterDataBean> willLiveList;
    ArrayList<EduCenterDataBean> recordLiveList;
    private CircleImageView CourseHomeAct_teacherHead;
    private TextView CourseHomeAct_CourseName;
    private TextView CourseHomeAct_DurationTime;
    private NoScrollListView CourseHomeAct_willLiveList, CourseHomeAct__recordList;
    private LinearLayout MyCourseHome_recordLive_Layout;
    private LinearLayout MyCourseHome_willLive_Layout;
    private LinearLayout CourseHomeAct_LiveLayout;
    private TextView CourseHomeAct_LiveLayout_CourseName;
    private TextView CourseHomeAct_LiveLayout_DurationTime;
    LinearLayout CourseHomeAct_LiveLayout_GoLiveBtn;
    private LinearLayout CourseHomeAct_TopCourseLayout;
    private TextView CourseHomeAct_LiveLayout_GoLiveTv;
    private ImageView CourseHomeAct_Top_Arrow;
    RelativeLayout CourseHomeAct_teacher_Layout;
    /**
     * Course-level subject read from the response and copied onto each session bean, since the
     * session entries are not read for it.
     */
    private String subject_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_home);
        // Runs before the request is sent, so courseId is set and the three lists exist when the
        // callback appends to them.
        getData();
        initUI();
        // The request is asynchronous; until InitMyCourseDetail runs, the header and sections show
        // only what initUI and the layout set.
        GetMyCourseDetailRequest(courseId);
    }

    private void initUI() {
        scrollView = findViewById(R.id.scrollview);
        ivBanner = findViewById(R.id.ivBanner);
        layout_title = findViewById(R.id.layout_title);
        textView = findViewById(R.id.text_title_middle);
        title_left = findViewById(R.id.title_left);
        CourseHomeAct_teacher_Layout = findViewById(R.id.CourseHomeAct_teacher_Layout);
        // title_left, CourseHomeAct_TopCourseLayout and layout_title all share one listener that
        // dispatches on the view id.
        title_left.setOnClickListener(unDoubleClickListenerEx);

        CourseHomeAct_Top_Arrow = findViewById(R.id.CourseHomeAct_Top_Arrow);
        CourseHomeAct_CourseName = findViewById(R.id.CourseHomeAct_CourseName);
        CourseHomeAct_DurationTime = findViewById(R.id.CourseHomeAct_DurationTime);
        CourseHomeAct_LiveLayout_CourseName = findViewById(R.id.CourseHomeAct_LiveLayout_CourseName);
        CourseHomeAct_LiveLayout_DurationTime = findViewById(R.id.CourseHomeAct_LiveLayout_DurationTime);
        CourseHomeAct_willLiveList = findViewById(R.id.CourseHomeAct_willLiveList);
        CourseHomeAct__recordList = findViewById(R.id.CourseHomeAct__recordList);
        CourseHomeAct_teacherHead = findViewById(R.id.CourseHomeAct_teacherHead);
        CourseHomeAct_LiveLayout = findViewById(R.id.CourseHomeAct_LiveLayout);
        MyCourseHome_willLive_Layout = findViewById(R.id.MyCourseHome_willLive_Layout);
        MyCourseHome_recordLive_Layout = findViewById(R.id.MyCourseHome_recordLive_Layout);
        CourseHomeAct_LiveLayout_GoLiveBtn = findViewById(R.id.CourseHomeAct_LiveLayout_GoLiveBtn);
        CourseHomeAct_TopCourseLayout = findViewById(R.id.CourseHomeAct_TopCourseLayout);
        CourseHomeAct_LiveLayout_GoLiveTv = findViewById(R.id.CourseHomeAct_LiveLayout_GoLiveTv);
        CourseHomeAct_TopCourseLayout.setOnClickListener(unDoubleClickListenerEx);

        // These visibility settings are fixed here and are not changed by the response data.
        CourseHomeAct_teacher_Layout.setVisibility(View.GONE);
        CourseHomeAct_LiveLayout_GoLiveTv.setVisibility(View.GONE);
        CourseHomeAct_Top_Arrow.setVisibility(View.VISIBLE);

        mIv_back_white = findViewById(R.id.lv_back_white);
        mIv_back_grey = findViewById(R.id.iv_back_grey);
        view_item = findViewById(R.id.view_item);
        mIv_back_white.setVisibility(View.VISIBLE);
        mIv_back_grey.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        view_item.setVisibility(View.GONE);
        // Gives the bar a ColorDrawable background, so viewSetAlpha and the scroll listener can
        // change its opacity through getBackground().setAlpha.
        layout_title.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        // Puts the bar into its scroll-zero state: fully transparent background, white back icon
        // shown, grey icon hidden.
        viewSetAlpha();
        scrollView = findViewById(R.id.scrollview);
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Negative offsets return early and leave the bar in whatever state the last
                // callback set.
                if (layout_title == null) return;
                if (t < 0) return;
                // The fade distance in pixels is the banner height minus the bar height minus 100;
                // for example, a 600 banner and a 100 bar give 400, so the bar is fully faded in
                // after 400 pixels of scroll.
                int scrollheight = ivBanner.getHeight() - layout_title.getHeight() - 100;
                // Maps the scroll offset onto 0..255. For example, with scrollheight 400 and t
                // 100, alpha is 63; at t equal to scrollheight, alpha is 255.
                int alpha = (int) (Float.valueOf(t) / Float.valueOf(scrollheight) * 255);
                //标题渐进
                if (t <= scrollheight) {
                    // Inside the fade range, only the background alpha tracks the scroll; the
                    // white icon stays visible and the title text and view_item stay hidden.
                    layout_title.getBackground().setAlpha(alpha);
                    // View.setAlpha takes a float, so 255f - alpha is passed as is rather than
                    // scaled to 0..1.
                    mIv_back_white.setAlpha(255f - alpha);
                    mIv_back_grey.setAlpha((float) alpha);
                    textView.setVisibility(View.INVISIBLE);
                    mIv_back_white.setVisibility(View.VISIBLE);
                    mIv_back_grey.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    view_item.setVisibility(View.GONE);
                } else {
                    // Past the fade range, the bar is made solid white, the title text and
                    // view_item are shown, and the grey back icon replaces the white one.
                    layout_title.setBackgroundColor(getResources().getColor(R.color.white));
                    textView.setVisibility(View.VISIBLE);
                    mIv_back_white.setVisibility(View.GONE);
                    mIv_back_grey.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    view_item.setVisibility(View.VISIBLE);
                }
            }
        });
        // Registering the listener makes the bar clickable, so taps on it are taken by the bar;
        // the listener's case for it does nothing.
        layout_title.setOnClickListener(unDoubleClickListenerEx);
    }

    private void viewSetAlpha() {
        // Matches the state at scroll offset zero; 255 is passed as a float alpha, the same scale
        // the scroll listener uses.
        layout_title.getBackground().setAlpha(0);
        mIv_back_white.setAlpha(255);
        mIv_back_grey.setAlpha(0.0f);
    }

    private void getData() {
        Intent intent = getIntent();
        // Both extras fall back to 0 when missing, so a missing course id still sends a request
        // with course_id 0.
        courseId = intent.getIntExtra("courseId", 0);
        class_course_type = intent.getIntExtra("class_course_type", 0);

        // Each list is created only when it is still null, so an existing list keeps its contents.
        if (liveList == null)
            liveList = new ArrayList<>();
        if (willLiveList == null)
            willLiveList = new ArrayList<>();
        if (recordLiveList == null)
            recordLiveList = new ArrayList<>();
    }

    private void GetMyCourseDetailRequest(int id) {
        // The request body is a JSON object with the current user's uid and the course id, sent as
        // a string under command 25, sub-command 62.
        JSONObject content = new JSONObject();
        try {
            content.put("uid", BaseData.getInstance(EduCenterClassCourseDetailActivity.this).uid);
            content.put("course_id", id);
            HostImpl.getHostInterface(this).startTcp(this, 25, 62, content.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Appending "" turns a null content into the string "null", so both a null
                    // body and a literal "null" body show the error message and close the page.
                    if ((result.getContent() + "").equals("null")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("数据异常");
                            }
                        });
                        finish();
                        return;
                    }
                    // Replies with another command pair, or with the success flag unset, are
                    // ignored, and the page stays unfilled and open.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 62) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.getContent());
                                teacherImgUrl = jsonObject.optString("thumbnial_img");
                                titleName = jsonObject.optString("name");
                                teacherName = jsonObject.optString("teacher_name");
                                String beginTime = jsonObject.optString("begintime");
                                String endTime = jsonObject.optString("endtime");
                                // The header time text is built from the course's "begintime" and
                                // "endtime" by MyCourseInfoUtils.
                                courseTime = MyCourseInfoUtils.getClassCourseDurationTime(beginTime, endTime);
                                subject_name = jsonObject.optString("subject_name");

                                // getJSONArray throws JSONException when the key is absent or not
                                // an array; control then goes to the catch below, so a missing
                                // array also prevents the UI update.
                                JSONArray willLivesJson = jsonObject.getJSONArray("havent_live");
                                if (willLivesJson != null && willLivesJson.length() != 0) {  //待直播
                                    // Entries are mapped in array order; optInt gives 0 and
                                    // optString gives "" for any missing field, so an entry
                                    // without course_summary_id opens its detail with id 0.
                                    for (int i = 0; i < willLivesJson.length(); i++) {
                                        JSONObject jsonLive = willLivesJson.getJSONObject(i);
                                        EduCenterDataBean bean = new EduCenterDataBean();
                                        bean.setLive_id(jsonLive.optInt("live_id"));
                                        bean.setName(jsonLive.optString("name"));
                                        bean.setBegintime(jsonLive.optString("begintime"));
                                        bean.setEndtime(jsonLive.optString("endtime"));
                                        bean.setGrade_name(jsonLive.optString("grade_name"));
                                        bean.setTime_span(jsonLive.optInt("time_span"));
                                        bean.setLive_status(jsonLive.optInt("live_status"));
                                        bean.setSubject_name(subject_name);
                                        bean.setCourse_id(courseId);
                                        bean.setCourse_summary_id(jsonLive.optInt("course_summary_id"));
                                        willLiveList.add(bean);
                                    }
                                }
                                // Mapped the same way as the waiting sessions; only the first
                                // entry is ever shown, in the live card.
                                JSONArray liveJson = jsonObject.getJSONArray("living");
                                if (liveJson != null && liveJson.length() != 0) {//直播中的数据
                                    for (int i = 0; i < liveJson.length(); i++) {
                                        JSONObject jsonLive = liveJson.getJSONObject(i);
                                        EduCenterDataBean bean = new EduCenterDataBean();
                                        bean.setLive_id(jsonLive.optInt("live_id"));
                                        bean.setName(jsonLive.optString("name"));
                                        bean.setBegintime(jsonLive.optString("begintime"));
                                        bean.setEndtime(jsonLive.optString("endtime"));
                                        bean.setGrade_name(jsonLive.optString("grade_name"));
                                        bean.setTime_span(jsonLive.optInt("time_span"));
                                        bean.setLive_status(jsonLive.optInt("live_status"));
                                        bean.setSubject_name(subject_name);
                                        bean.setCourse_id(courseId);
                                        bean.setCourse_summary_id(jsonLive.optInt("course_summary_id"));
                                        liveList.add(bean);
                                    }
                                }
                                // Finished sessions use the same field mapping and feed the
                                // recorded list.
                                JSONArray recordLivesJson = jsonObject.getJSONArray("lived");
                                if (recordLivesJson != null && recordLivesJson.length() != 0) {  //已完成
                                    for (int i = 0; i < recordLivesJson.length(); i++) {
                                        JSONObject jsonLive = recordLivesJson.getJSONObject(i);
                                        EduCenterDataBean bean = new EduCenterDataBean();
                                        bean.setLive_id(jsonLive.optInt("live_id"));
                                        bean.setName(jsonLive.optString("name"));
                                        bean.setBegintime(jsonLive.optString("begintime"));
                                        bean.setEndtime(jsonLive.optString("endtime"));
                                        bean.setGrade_name(jsonLive.optString("grade_name"));
                                        bean.setTime_span(jsonLive.optInt("time_span"));
                                        bean.setLive_status(jsonLive.optInt("live_status"));
                                        bean.setSubject_name(subject_name);
                                        bean.setCourse_id(courseId);
                                        bean.setCourse_summary_id(jsonLive.optInt("course_summary_id"));
                                        recordLiveList.add(bean);
                                    }
                                }
                                // View updates are posted to the UI thread, and only after all
                                // three arrays have been parsed.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InitMyCourseDetail();
                                    }
                                });
                            } catch (JSONException e) {
                                // A parse failure only prints the trace; the page stays unfilled
                                // and, unlike a null body, is not closed.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // When the request body cannot be built, no request is sent and the page stays
            // unfilled.
            e.printStackTrace();
        }
    }

    private void InitMyCourseDetail() {
        // Fills the header and shows each of the three sections only when its list is non-empty,
        // hiding the section otherwise.
        CourseHomeAct_CourseName.setText(titleName);
        CourseHomeAct_DurationTime.setText(courseTime);
        // The teacher image loads asynchronously; only a completed load sets the bitmap, and a
        // start or failure leaves the view unchanged.
        FileCacheForImage.DownloadImage(teacherImgUrl, CourseHomeAct_teacherHead, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onStarted(View view, String imageUri) {

            }

            @Override
            public void onCompleted(View view, Bitmap bitmap, String imageUri, String filePath) {
                CourseHomeAct_teacherHead.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(View view, String imageUri) {

            }
        });
        if (liveList.size() != 0) {  //正在直播的数据
            CourseHomeAct_LiveLayout.setVisibility(View.VISIBLE);
            // Only liveList's first session is shown; its time text gets a fixed suffix appended
            // after the computed duration.
            CourseHomeAct_LiveLayout_CourseName.setText(liveList.get(0).getName());
            String durationTime = MyCourseInfoUtils.getClassCourseDurationTime(liveList.get(0).getBegintime(), liveList.get(0).getEndtime()) + " (请在电脑上授课)";
            CourseHomeAct_LiveLayout_DurationTime.setText(durationTime);
            // Opens the session detail for the first live session, passing its course id, its
            // summary id and is_class_course set to true.
            CourseHomeAct_LiveLayout_GoLiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EduCenterClassCourseDetailActivity.this, EduCenterCourseDetailActivity.class);
                    intent.putExtra("courseId", liveList.get(0).getCourse_id());
                    intent.putExtra("course_summary_id", liveList.get(0).getCourse_summary_id());
                    intent.putExtra("is_class_course", true);
                    startActivity(intent);
                }
            });
        } else CourseHomeAct_LiveLayout.setVisibility(View.GONE);

        if (willLiveList.size() != 0) {  //等待直播的数据
            MyCourseHome_willLive_Layout.setVisibility(View.VISIBLE);
            // The adapter receives the same list object that the click handler indexes, so row
            // position equals list index; the true flag is passed to both list adapters.
            EduCenterCourseListAdapter adapter = new EduCenterCourseListAdapter(EduCenterClassCourseDetailActivity.this, willLiveList, true);
            CourseHomeAct_willLiveList.setAdapter(adapter);
            CourseHomeAct_willLiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(EduCenterClassCourseDetailActivity.this, EduCenterCourseDetailActivity.class);
                    // The clicked position selects the bean in willLiveList, and its summary id
                    // and course id are forwarded with is_class_course true.
                    intent.putExtra("course_summary_id", willLiveList.get(position).getCourse_summary_id());
                    intent.putExtra("courseId", willLiveList.get(position).getCourse_id());
                    intent.putExtra("is_class_course", true);
                    startActivity(intent);
                }
            });
        } else MyCourseHome_willLive_Layout.setVisibility(View.GONE);
        if (recordLiveList.size() != 0) {  //已直播的数据
            MyCourseHome_recordLive_Layout.setVisibility(View.VISIBLE);
            // Recorded sessions use the same adapter type and flag as the waiting list.
            EduCenterCourseListAdapter adapter = new EduCenterCourseListAdapter(EduCenterClassCourseDetailActivity.this, recordLiveList,true);
            CourseHomeAct__recordList.setAdapter(adapter);
            CourseHomeAct__recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(EduCenterClassCourseDetailActivity.this, EduCenterCourseDetailActivity.class);
                    // Same launch as the waiting list, indexed into recordLiveList.
                    intent.putExtra("course_summary_id", recordLiveList.get(position).getCourse_summary_id());
                    intent.putExtra("courseId", recordLiveList.get(position).getCourse_id());
                    intent.putExtra("is_class_course", true);
                    startActivity(intent);
                }
            });
        } else MyCourseHome_recordLive_Layout.setVisibility(View.GONE);
    }

    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {

        @Override
        public void onUnDoubleClick(View v) {
            // Dispatches on the clicked view's id, so each of the three registered views needs its
            // own case.
            switch (v.getId()) {
                case R.id.CourseHomeAct_TopCourseLayout:
                    if (class_course_type==1){
                        // Type 1 opens CourseDetailActivity with only the course id.
                        Intent intent1=new Intent(EduCenterClassCourseDetailActivity.this, CourseDetailActivity.class);
                        intent1.putExtra("course_id",courseId);
                        startActivity(intent1);
                    }else if (class_course_type==2){
                        // Type 2 opens SpecialCoursesActivity with the id and titleName; a tap
                        // before the response is parsed passes an empty name.
                        Intent intent1=new Intent(EduCenterClassCourseDetailActivity.this, SpecialCoursesActivity.class);
                        intent1.putExtra("course_id",courseId);
                        intent1.putExtra("course_name",titleName);
                        startActivity(intent1);
                    }
                    break;
                case R.id.title_left:
                    // The left title area closes this activity.
                    finish();
                    break;
                case R.id.layout_title:
                    // Bar taps are handled here and do nothing.
                    break;
            }
        }
    };
}
