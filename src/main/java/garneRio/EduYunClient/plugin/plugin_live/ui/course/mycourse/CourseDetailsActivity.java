/*
 * Shows the details of one enrolled course and manages offline download of its recorded board and
 * camera videos. On create it reads the course ids from the intent, binds the views and asks the
 * server for the course detail over TCP (command 25/59). Each successful reply replaces
 * mDetialBean and updateUI, which switches the visible actions on live_status (booked, live or
 * recorded). The first reply also asks BreakpointDownloadUtils for any saved download state of the
 * two recording URLs. From then on, download callbacks update boardBean/cameraBean and the local
 * paths, all folded into the single mDownloadState that the status label and the download dialog
 * read. One shared click listener routes the rows to the teacher, rating, change or drop, help,
 * playback, dialer and homework screens.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.OutLinePlayActivity;
import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.CourseDownloadDialog;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseDetailBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.BreakpointDownloadUtils;
import garneRio.EduYunClient.util.BreakpointDownloadUtils.DownloadProgressBean;
import garneRio.EduYunClient.util.BreakpointDownloadUtils.DownloadState;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Registered as a download listener in onCreate and removed in onDestroy. It is also handed to
 * CourseDownloadDialog, so the dialog's play, pause and delete actions come back here.
 */
public class CourseDetailsActivity extends BaseTitleActivity implements BreakpointDownloadUtils.onBreakpointDownloadListener, CourseDownloadDialog.onCourseDownloadClickListener {
    /**
     * Values of the "media_type" extra sent to PlayVideoActivity: the live stream for status 1 and
     * on-demand playback for status 2.
     */
    private static final String mediaType_living = "live_stream";
    private static final String mediaType_record = "videoondemand";
    private Button GoLiveBtn;
    private View ContactTeacher, ChangeCourse, Question, OfflineViewing, Comment, HomeWorkrReport, CustomerService;
    private TextView CourseName, QuestionText, CourseInfo, TeacherName, ChangeCourseLayout_Tv, ChangeCourse_Reminder;
    private View MyCourseDetailAct_Comment;
    private TextView MyCourseDetailAct_CommentTv;
    private ImageView TeacherImg;
    private View MyCourseDetailAct_TeacherLayout;
    private TextView Undo_Flag;
    /**
     * Both ids come from the intent and default to 0. course_summary_id is sent as "to1_time_id"
     * in the detail request and as "course_sammry_id" in the drop request.
     */
    private int course_id, course_summary_id;
    private CourseDownloadDialog mDowloadDialog;
    private ImageView MyCourseDetailAct_DownLoading_Flag;
    private TextView MyCourseDetailAct_DownLoading_ProgreesFlag;
    private BreakpointDownloadUtils mDownloadUtils;
    /**
     * Latest progress reports for the board and camera URLs. They stay null until a progress or
     * cancel callback arrives or saved state is restored, and they are cleared again when the
     * files are deleted.
     */
    private BreakpointDownloadUtils.DownloadProgressBean boardBean, cameraBean;
    /**
     * Directory used both to start downloads and to look up their saved state, so both calls must
     * get the same path.
     */
    private String liveDownloadPath;
    /**
     * Null until the first successful detail reply, and replaced on every later one. Almost every
     * callback and click checks it before acting.
     */
    private MyCourseDetailBean mDetialBean;
    /**
     * Course info text without the year prefix. It goes to ChangeAndExitCouseActivity, while the
     * drop flow sends the label's text, which may carry the year.
     */
    private String courseInfo;
    /**
     * True makes the detail request use course_type 1. It also hides "contact teacher", turns the
     * change row into a drop-course row and disables the teacher row.
     */
    private boolean isClassCourse;
    /**
     * True while a detail request is in flight. onResume then skips sending another one.
     */
    private boolean bGetDetail = false;
    private ImageView MyCourseDetailAct_TeacherLayoutBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);

        // The listener is attached before any download is started or restored, so no callback is
        // missed.
        mDownloadUtils = BreakpointDownloadUtils.getInstance(this);
        mDownloadUtils.addDownloadListener(this);
        liveDownloadPath = FilePathUtil.getLocalPath(this) + File.separator + "classlive";
        // getData must run before initView, because initView reads isClassCourse to decide whether
        // the teacher row gets a click listener.
        getData();
        initView();

        // The loading indicator is dismissed in the detail reply callback, on both success and
        // failure.
        showLoad();
        getClassDetailRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Right after onCreate the flag is already true, so the first resume does not send a
        // duplicate request. Later resumes, such as returning from a sub-screen, refresh the
        // detail.
        if(!bGetDetail) {
            getClassDetailRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the keep-screen-on flag that an active download set, then stops download
        // callbacks from reaching this destroyed activity.
        MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
        mDownloadUtils.removeDownloadListener(this);
        super.onDestroy();
    }

    /**
     * Local files of the finished downloads. checkFinish needs them to mark the download done, and
     * OutLinePlayActivity plays from them.
     */
    private String boardLocalPath = null, cameraLocalPath = null;

    @Override
    public void onBreakpointDownloadResult(String url, String localPath) {
        if (mDetialBean != null) {
            if (url.equals(mDetialBean.record_url_board)) {
                if (TextUtils.isEmpty(localPath)) {
                    showMessage("视频下载异常");
                    mDownloadUtils.downloadCancel(mDetialBean.record_url_camera);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                } else {
                    boardLocalPath = localPath;
                    checkFinish();
                }
            } else if (url.equals(mDetialBean.record_url_camera)) {
                if (TextUtils.isEmpty(localPath)) {
                    showMessage("视频下载异常");
                    mDownloadUtils.downloadCancel(mDetialBean.record_url_board);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                } else {
                    cameraLocalPath = localPath;
                    checkFinish();
                }
            }
        }
    }

    /**
     * Decides whether the whole download is complete. Without a camera URL the board file alone is
     * enough; otherwise both paths must be set. For example, if the board finishes first while
     * cameraLocalPath is still null, the state stays at downloading until the camera result
     * arrives.
     */
    private void checkFinish() {
        if (mDetialBean != null) {
            if (TextUtils.isEmpty(mDetialBean.record_url_camera)) {
                if (!TextUtils.isEmpty(boardLocalPath)) {
                    setDownloadState(DownloadState.DOWNLOAD_FINISH);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                }
            } else {
                if (!TextUtils.isEmpty(boardLocalPath) && !TextUtils.isEmpty(cameraLocalPath)) {
                    setDownloadState(DownloadState.DOWNLOAD_FINISH);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                }
            }
        }
    }

    @Override
    public void onBreakpointDownloadProgress(DownloadProgressBean bean) {
        if (mDetialBean != null) {
            if (bean.mDownloadUrl.equals(mDetialBean.record_url_board)) {
                boardBean = bean;
                updateProgress();
            } else if (bean.mDownloadUrl.equals(mDetialBean.record_url_camera)) {
                cameraBean = bean;
                updateProgress();
            }
        }
    }

    @Override
    public void onBreakpointDownloadCancel(DownloadProgressBean bean) {
        if (mDetialBean != null) {
            if(bean.mDownloadUrl.equals(mDetialBean.record_url_board)) {
                boardBean = bean;
                updateProgress();
                setDownloadState(DownloadState.DOWNLOAD_PAUSE);
            } else if(bean.mDownloadUrl.equals(mDetialBean.record_url_camera)) {
                cameraBean = bean;
                updateProgress();
                setDownloadState(DownloadState.DOWNLOAD_PAUSE);
            }
        }
    }

    /**
     * The only download state the UI reads. It starts as not downloaded until the saved state is
     * restored.
     */
    private DownloadState mDownloadState = DownloadState.DOWNLOAD_NULL;

    /**
     * Redraws only on a real change, so repeated calls with the same state (from checkFinish or
     * the two cancel callbacks) cost nothing.
     */
    private void setDownloadState(DownloadState state) {
        if (mDownloadState != state) {
            mDownloadState = state;
            updateDownloadState();
        }
    }

    /**
     * 更新下载状态显示
     */
    private void updateDownloadState() {
        // Only the downloading and paused states show the icon. Downloading shows the computed
        // percent, or "0%" when updateProgress has nothing to show yet.
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("未下载");
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            case DOWNLOAD_ING:
                if (!updateProgress()) {
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setText("0%");
                }
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                MyCourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downloading_icon);
                break;
            case DOWNLOAD_PAUSE:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("暂停下载");
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                MyCourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downpause_icon);
                break;
            case DOWNLOAD_FINISH:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("已下载");
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            default:
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("");
        }
    }

    /**
     * Returns true only when it wrote a percent: the detail is loaded, the state is downloading,
     * and the needed progress beans exist. With a camera URL both beans are required and combined
     * through DownloadProgressBean.getProgressPercent. For example, with no camera URL and a board
     * bean at 40, the label reads "40%".
     */
    private boolean updateProgress() {
        if (mDetialBean != null && mDownloadState == DownloadState.DOWNLOAD_ING) {
            if (TextUtils.isEmpty(mDetialBean.record_url_camera)) {
                if (boardBean != null) {
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setText(boardBean.getProgressPercent() + "%");
                    return true;
                }
            } else {
                if (boardBean != null && cameraBean != null) {
                    int progress = DownloadProgressBean.getProgressPercent(boardBean, cameraBean);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setText(progress + "%");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.course_details));
        setDefaultBack();
    }

    /**
     * Missing extras give ids of 0 and a one-to-one (not class) course.
     */
    private void getData() {
        Intent intent = getIntent();
        course_id = intent.getIntExtra("courseId", 0);
        course_summary_id = intent.getIntExtra("course_summary_id", 0);
        isClassCourse = intent.getBooleanExtra("is_class_course", false);
    }

    private void initView() {
        CourseName = (TextView) findViewById(R.id.MyCourseDetailAct_CourseName);
        CourseInfo = (TextView) findViewById(R.id.MyCourseDetailAct_CourseInfo);
        TeacherName = (TextView) findViewById(R.id.MyCourseDetailAct_TeacherName);
        TeacherImg = (ImageView) findViewById(R.id.MyCourseDetailAct_TeacherImg);
        GoLiveBtn = (Button) findViewById(R.id.MyCourseDetailAct_GoLiveBtn);
        ContactTeacher = findViewById(R.id.MyCourseDetailAct_ContactTeacher);
        ChangeCourse = findViewById(R.id.MyCourseDetailAct_ChangeCourse);
        Question = findViewById(R.id.MyCourseDetailAct_Question);
        OfflineViewing = findViewById(R.id.MyCourseDetailAct_OfflineViewing);
        Comment = findViewById(R.id.MyCourseDetailAct_Comment);
        HomeWorkrReport = findViewById(R.id.MyCourseDetailAct_HomeWorkrReport);
        CustomerService = findViewById(R.id.MyCourseDetailAct_CustomerService);
        QuestionText = (TextView) findViewById(R.id.MyCourseDetailAct_QuestionLayout_Tv);
        ChangeCourseLayout_Tv = (TextView) findViewById(R.id.MyCourseDetailAct_ChangeCourseLayout_Tv);
        ChangeCourse_Reminder = (TextView) findViewById(R.id.MyCourseDetailAct_ChangeCourse_Reminder);
        MyCourseDetailAct_Comment = findViewById(R.id.MyCourseDetailAct_Comment);
        MyCourseDetailAct_CommentTv = (TextView) findViewById(R.id.MyCourseDetailAct_CommentTv);
        MyCourseDetailAct_TeacherLayout = findViewById(R.id.MyCourseDetailAct_TeacherLayout);
        MyCourseDetailAct_DownLoading_ProgreesFlag = (TextView) findViewById(R.id.MyCourseDetailAct_DownLoading_ProgreesFlag);
        MyCourseDetailAct_TeacherLayoutBtn = (ImageView) findViewById(R.id.MyCourseDetailAct_TeacherLayoutBtn);
        Undo_Flag = (TextView) findViewById(R.id.MyCourseDetailAct_HomeWorkr_Undo_Flag);
        MyCourseDetailAct_DownLoading_Flag = (ImageView) findViewById(R.id.MyCourseDetailAct_DownLoading_Flag);
        GoLiveBtn.setOnClickListener(unDoubleClickListenerEx);
        ContactTeacher.setOnClickListener(unDoubleClickListenerEx);
        ChangeCourse.setOnClickListener(unDoubleClickListenerEx);
        Question.setOnClickListener(unDoubleClickListenerEx);
        OfflineViewing.setOnClickListener(unDoubleClickListenerEx);
        Comment.setOnClickListener(unDoubleClickListenerEx);
        HomeWorkrReport.setOnClickListener(unDoubleClickListenerEx);
        CustomerService.setOnClickListener(unDoubleClickListenerEx);
        MyCourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        // The teacher row only opens the teacher page for one-to-one courses. For class courses
        // its listener is removed, and updateUI hides its arrow.
        ContactTeacher.setOnClickListener(unDoubleClickListenerEx);
        ChangeCourse.setOnClickListener(unDoubleClickListenerEx);
        if (isClassCourse) {
            MyCourseDetailAct_TeacherLayout.setOnClickListener(null);
        } else {
            MyCourseDetailAct_TeacherLayout.setOnClickListener(unDoubleClickListenerEx);
        }
        // Draws the initial not-downloaded label before any saved state is known.
        updateDownloadState();
    }

    private void updateUI() {
        // Does nothing until a detail reply has been parsed.
        if (mDetialBean == null) return;
        CourseName.setText(mDetialBean.course_name);

        courseInfo = MyCourseInfoUtils.getCourseDetailInfoText(mDetialBean.start_time, mDetialBean.end_time);
        // Course type 3 appends only the grade name; other types append both grade and subject
        // names.
        if (mDetialBean.coursetype == 3) {
            courseInfo += (" " + mDetialBean.grade_name);
        } else {
            courseInfo += (" " + mDetialBean.grade_name + " " + mDetialBean.subject_name);
        }
        // Formats the start time with the year first. The text before the first "年" is the year,
        // and it is prefixed only when it differs from Utility.getNowYear().
        String time = new SimpleDateFormat("yyyy年MM月dd日").format(mDetialBean.start_time);
        String year = time.substring(0, time.indexOf("年"));

        if (year.equals(Utility.getNowYear())) {
            CourseInfo.setText(courseInfo);
        } else {
            CourseInfo.setText(year + "年" + courseInfo);
        }

        String teacher_img_thumbnail = mDetialBean.teacher_img_thumbnail;
        if (TextUtils.isEmpty(teacher_img_thumbnail)) {
            TeacherImg.setImageResource(R.drawable.growth_default_head);
        } else {
            // The URL is kept as the view tag, so a refresh with the same thumbnail does not
            // download it again. The default head drawable is handed to the cache listener.
            if (!teacher_img_thumbnail.equals(TeacherImg.getTag())) {
                TeacherImg.setTag(teacher_img_thumbnail);
                FileCacheForImage.DownloadImage(teacher_img_thumbnail, TeacherImg, new FileCacheForImage.SimpleDownCaCheListener(getResources().getDrawable(R.drawable.growth_default_head)));
            }
        }
        TeacherName.setText(mDetialBean.teacher_name);
        if (isClassCourse) {
            ContactTeacher.setVisibility(View.GONE);
            MyCourseDetailAct_TeacherLayoutBtn.setVisibility(View.GONE);
        } else {
            ContactTeacher.setVisibility(View.VISIBLE);
            MyCourseDetailAct_TeacherLayoutBtn.setVisibility(View.VISIBLE);
        }
        GoLiveBtn.setVisibility(View.VISIBLE);
        // Each known status sets the button and the visibility of every action row. A status other
        // than 0, 1 or 2 leaves the rows as they were.
        switch (mDetialBean.live_status) {
            case 0://预约中
                GoLiveBtn.setText("等待开课");
                GoLiveBtn.setEnabled(false);

                QuestionText.setText("如何上课");
                ChangeCourse.setVisibility(View.VISIBLE);
                OfflineViewing.setVisibility(View.GONE);
                Question.setVisibility(View.VISIBLE);
                Comment.setVisibility(View.GONE);
                HomeWorkrReport.setVisibility(View.GONE);
                CustomerService.setVisibility(View.VISIBLE);
                if (isClassCourse) {
                    ChangeCourseLayout_Tv.setText("我要退课");
                } else {
                    ChangeCourseLayout_Tv.setText(getString(R.string.change_info));
                }
                // change_status 2 shows a pending-drop note and 1 a pending-change note beside the
                // change row; any other value clears it.
                switch (mDetialBean.change_status) {
                    case 2:
                        ChangeCourse_Reminder.setText("退课中");
                        break;
                    case 1:
                        ChangeCourse_Reminder.setText("改课中");
                        break;
                    default:
                        ChangeCourse_Reminder.setText("");
                }
                break;
            case 1://直播中
                GoLiveBtn.setText("进入直播");
                GoLiveBtn.setEnabled(true);

                QuestionText.setText("如何上课");
                ChangeCourse.setVisibility(View.GONE);
                OfflineViewing.setVisibility(View.GONE);
                Question.setVisibility(View.VISIBLE);
                Comment.setVisibility(View.GONE);
                HomeWorkrReport.setVisibility(View.GONE);
                CustomerService.setVisibility(View.VISIBLE);
                ChangeCourse_Reminder.setText("");
                break;
            case 2://录播
                GoLiveBtn.setText("查看回放");
                GoLiveBtn.setEnabled(true);

                ChangeCourse.setVisibility(View.GONE);
                OfflineViewing.setVisibility(View.VISIBLE);
                Question.setVisibility(View.GONE);
                Comment.setVisibility(View.VISIBLE);
                HomeWorkrReport.setVisibility(View.VISIBLE);
                CustomerService.setVisibility(View.VISIBLE);
                // A rate of -1 means not yet rated, and the layout's default label is kept. Any
                // other value shows "rated".
                if (mDetialBean.rate != -1) {
                    MyCourseDetailAct_CommentTv.setText("已评价");
                }

                // undo_course 0 (no homework) also makes the homework click show a "not enabled"
                // message instead of opening the page.
                switch (mDetialBean.undo_course) {
                    case 0://无家庭作业
                        Undo_Flag.setText("");
                        break;
                    case 1://1为未完成，其他为已完成
                        Undo_Flag.setText("未完成");
                        break;
                    default:
                        Undo_Flag.setText("已完成");
                        break;
                }
                ChangeCourse_Reminder.setText("");
                break;
        }
    }

    /**
     * Asks the server (command 25/57) for the refund amounts before letting a class course be
     * dropped. If both refunds are zero, only a message is shown. A full refund (both totals equal
     * their refunds) opens ApplyDropOutClassActivity; any other amount opens
     * NeedDropOutClassActivity with the four amounts. For example, total_price 100 with
     * refund_price 100 (scores equal too) goes to the apply screen, while refund_price 60 goes to
     * the other. Both screens use request code 274.
     */
    private void getDropCourseInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("course_sammry_id", course_summary_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 25, 57, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        // optDouble returns NaN for a missing key, and NaN never equals anything.
                        // A reply without these fields therefore counts neither as a zero refund
                        // nor as a full refund.
                        double total_price = object.optDouble("total_price");
                        double total_score = object.optDouble("total_score");
                        double refund_price = object.optDouble("refund_price");
                        double refund_score = object.optDouble("refund_score");
                        if (refund_price == 0 && refund_score == 0) {
                            showMessage("无可退课程");
                        } else {
                            if (isClassCourse) {
                                if (total_price == refund_price && total_score == refund_score) {
                                    Intent intent = new Intent(CourseDetailsActivity.this, ApplyDropOutClassActivity.class);
                                    intent.putExtra("course_name", mDetialBean.course_name);
                                    intent.putExtra("course_info", CourseInfo.getText().toString());
                                    // "price" is put as a float here but as a double in the
                                    // partial-refund branch, so each receiving screen must read
                                    // the matching type.
                                    intent.putExtra("price", (float) mDetialBean.price);
                                    intent.putExtra("course_summary_id", course_summary_id);
                                    intent.putExtra("is_class_course", isClassCourse);
                                    intent.putExtra("change_status", mDetialBean.change_status);
                                    startActivityForResult(intent, 274);
                                } else {
                                    Intent intent = new Intent(CourseDetailsActivity.this, NeedDropOutClassActivity.class);
                                    intent.putExtra("course_name", mDetialBean.course_name);
                                    intent.putExtra("course_info", CourseInfo.getText().toString());
                                    intent.putExtra("price", mDetialBean.price);
                                    intent.putExtra("course_summary_id", course_summary_id);
                                    intent.putExtra("time_span", mDetialBean.time_span);
                                    intent.putExtra("teacher_name", mDetialBean.teacher_name);
                                    intent.putExtra("total_price", object.optDouble("total_price"));
                                    intent.putExtra("total_score", object.optDouble("total_score"));
                                    intent.putExtra("refund_price", object.optDouble("refund_price"));
                                    intent.putExtra("refund_score", object.optDouble("refund_score"));
                                    intent.putExtra("is_class_course", isClassCourse);
                                    intent.putExtra("change_status", mDetialBean.change_status);
                                    startActivityForResult(intent, 274);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        });
    }

    /**
     * Requests the course detail with course_type 1 for class courses and 2 for one-to-one.
     * bGetDetail brackets the request so onResume does not send another while it is in flight.
     */
    private void getClassDetailRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("course_id", course_id);
            object.put("to1_time_id", course_summary_id);
            object.put("course_type", isClassCourse ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bGetDetail = true;
        mHostInterface.startTcp(this, 25, 59, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                bGetDetail = false;
                dismissLoad();
                if (result.isSuccessed()) {
                    // An empty successful reply means the course is no longer available: the
                    // screen shows a message and closes.
                    if (TextUtils.isEmpty(result.getContent())) {
                        showMessage("该课程已下架");
                        finish();
                        return;
                    }
                    try {
                        JSONObject content = new JSONObject(result.getContent());
                        if (content.optInt("uid") == 0) {
                            finish();
                        }
                        // The saved download state is loaded only once, on the first detail. The
                        // runnable is posted to this thread's looper, so it runs after this
                        // callback has assigned mDetialBean below; the bean is still null at this
                        // check.
                        if (mDetialBean == null) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDetialBean != null) {
                                        BreakpointDownloadUtils.getInstance(CourseDetailsActivity.this).getDownloadState(liveDownloadPath, new BreakpointDownloadUtils.onGetDownloadStateListener() {
                                            @Override
                                            public void onGetDownloadState(DownloadState state, Map<String, DownloadProgressBean> map, Map<String, String> localPath) {
                                                // The maps are keyed by URL and only non-empty URLs
                                                // are looked up. A URL with nothing saved leaves its
                                                // bean and path null.
                                                if (!TextUtils.isEmpty(mDetialBean.record_url_board)) {
                                                    boardBean = map.get(mDetialBean.record_url_board);
                                                    boardLocalPath = localPath.get(mDetialBean.record_url_board);
                                                }
                                                if (!TextUtils.isEmpty(mDetialBean.record_url_camera)) {
                                                    cameraBean = map.get(mDetialBean.record_url_camera);
                                                    cameraLocalPath = localPath.get(mDetialBean.record_url_camera);
                                                }
                                                setDownloadState(state);
                                            }
                                        }, mDetialBean.record_url_board, mDetialBean.record_url_camera);
                                    }
                                }
                            });
                        }
                        mDetialBean = new MyCourseDetailBean(content);
                        updateUI();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed refresh stays silent when details are already shown. Only a failure
                    // before any detail has loaded shows the server's message.
                    if (mDetialBean == null) {
                        showMessage(result.getContent());
                    }
                }
            }
        });
    }

    /**
     * One listener for every clickable row, switched on view id.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.MyCourseDetailAct_TeacherLayout:
                    if (mDetialBean != null) {
                        Intent intent1 = new Intent(CourseDetailsActivity.this, TeacherDetailAcitivty.class);
                        // type 2 marks a one-to-one course, the only kind that reaches this row.
                        intent1.putExtra("oto_course_id", course_summary_id);
                        intent1.putExtra("course_name", mDetialBean.course_name);
                        intent1.putExtra("type", 2);//一对一
                        intent1.putExtra("teacher_id", mDetialBean.teacher_id);
                        intent1.putExtra("teacher_uid", mDetialBean.teacher_uid);
                        startActivity(intent1);
                    }
                    break;
                case R.id.MyCourseDetailAct_Comment:
                    if (mDetialBean != null) {
                        Intent intent5 = new Intent(CourseDetailsActivity.this, CommentActivity.class);
                        CourseCommentIntentData data = new CourseCommentIntentData();
                        data.course_id = course_id;
                        // Class courses are rated with course_type 1 and to1_course_id 0;
                        // one-to-one courses use type 2 with course_id as to1_course_id.
                        if (isClassCourse) {
                            data.course_type = 1;
                            data.course_summary_id = course_summary_id;
                            data.to1_course_id = 0;
                        } else {
                            data.course_type = 2;
                            data.course_summary_id = course_summary_id;
                            data.to1_course_id = course_id;
                        }
                        data.teacher_id = mDetialBean.teacher_id;
                        data.comment_rate = (float) mDetialBean.rate;
                        intent5.putExtra("IntentData", data);
                        startActivity(intent5);
                    }
                    break;

                case R.id.MyCourseDetailAct_ContactTeacher://联系老师
                    if (mDetialBean != null) {
                        mHostInterface.goUserCenterActivity(CourseDetailsActivity.this, mDetialBean.teacher_uid);
                    }
                    break;

                case R.id.MyCourseDetailAct_ChangeCourse://申请改课
                    if (mDetialBean != null) {
                        // Class courses first check the refund amounts through getDropCourseInfo.
                        // Only one-to-one courses open the change screen here, with request code
                        // 273.
                        if (isClassCourse) {
                            getDropCourseInfo();
                            return;//如果是退换课，这边就新跳转一个页面
                        }
                        Intent intent2 = new Intent(CourseDetailsActivity.this, ChangeAndExitCouseActivity.class);
                        intent2.putExtra("change_status", mDetialBean.change_status);
                        intent2.putExtra("course_summary_id", course_summary_id);
                        intent2.putExtra("course_name", mDetialBean.course_name);
                        intent2.putExtra("course_info", courseInfo);
                        intent2.putExtra("course_price", (float) mDetialBean.price);
                        intent2.putExtra("is_class_course", isClassCourse);
                        intent2.putExtra("beginTime", StringFormatUtil.getDateTimeString(mDetialBean.start_time));
                        intent2.putExtra("teacher_id", mDetialBean.teacher_id);
                        intent2.putExtra("course_id", course_id);
                        startActivityForResult(intent2, 273);
                    }
                    break;

                case R.id.MyCourseDetailAct_Question://如何上课
                    if (mDetialBean != null) {
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = mDetialBean.how_to_learn_url;
                        WebViewActivity.webActivity(CourseDetailsActivity.this, data);
                    }
                    break;

                case R.id.MyCourseDetailAct_OfflineViewing://离线观看
                    if (mDetialBean != null) {
                        // A non-empty record_msg blocks offline viewing and is shown instead. The
                        // dialog is created once and reused, and each show gets the current state.
                        if (TextUtils.isEmpty(mDetialBean.record_msg)) {
                            if (mDowloadDialog == null) {
                                mDowloadDialog = new CourseDownloadDialog(CourseDetailsActivity.this, CourseDetailsActivity.this);
                            }
                            mDowloadDialog.show(mDownloadState, mDetialBean);
                        } else {
                            showMessage(mDetialBean.record_msg);
                        }
                    }
                    break;

                case R.id.MyCourseDetailAct_GoLiveBtn:
                    if (mDetialBean != null) {
                        // Status 0 does nothing (the button is disabled then). Statuses 1 and 2
                        // differ only in media_type, and both are blocked by a non-empty
                        // record_msg.
                        switch (mDetialBean.live_status) {
                            case 0://预约中
                                break;
                            case 1://直播中
                                if (TextUtils.isEmpty(mDetialBean.record_msg)) {
                                    Intent intent = new Intent(CourseDetailsActivity.this, PlayVideoActivity.class);
                                    intent.putExtra("course_name", mDetialBean.course_name);
                                    intent.putExtra("teacher_name", mDetialBean.teacher_name);
                                    intent.putExtra("media_type", mediaType_living);
                                    intent.putExtra("live_id", mDetialBean.live_id);
                                    intent.putExtra("one_to_one", !isClassCourse);
                                    intent.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                                    startActivity(intent);
                                } else {
                                    showMessage(mDetialBean.record_msg);
                                }
                                break;
                            case 2://录播
                                if (TextUtils.isEmpty(mDetialBean.record_msg)) {
                                    Intent intent = new Intent(CourseDetailsActivity.this, PlayVideoActivity.class);
                                    intent.putExtra("course_name", mDetialBean.course_name);
                                    intent.putExtra("teacher_name", mDetialBean.teacher_name);
                                    intent.putExtra("media_type", mediaType_record);
                                    intent.putExtra("live_id", mDetialBean.live_id);
                                    intent.putExtra("one_to_one", !isClassCourse);
                                    intent.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                                    startActivity(intent);
                                } else {
                                    showMessage(mDetialBean.record_msg);
                                }
                                break;
                        }
                    }
                    break;

                case R.id.MyCourseDetailAct_CustomerService://客服
                    // Works without the course detail, so it is not guarded by the null check.
                    TelUtils.startDial(CourseDetailsActivity.this, "4000000000");
                    break;

                case R.id.MyCourseDetailAct_HomeWorkrReport://课后作业
                    if (mDetialBean != null) {
                        // undo_course 0 means the teacher has not enabled homework. Any other
                        // value opens the bundled asset page named by homeclasstest.
                        if (mDetialBean.undo_course == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage("授课老师未启用此功能");
                                }
                            });
                        } else {
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.url = "file:///android_asset/" + mDetialBean.homeclasstest;
                            data.title = mDetialBean.title;
                            WebViewActivity.webActivity(CourseDetailsActivity.this, data);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so a 274 result from either the change screen (273) or a
        // drop screen (274) closes this screen with 274.
        if (resultCode == 274) {//如果申请退课或改课成功了，就返回列表刷新下数据
            setResult(274);
            finish();
        }
    }

    @Override
    public void onCourseDownloadClick() {
        if (mDetialBean == null) return;
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                // The "not recorded yet" message appears only when both URLs are empty; a single
                // missing URL still starts the download.
                if (TextUtils.isEmpty(mDetialBean.record_url_board) && TextUtils.isEmpty(mDetialBean.record_url_camera)) {
                    showMessage("课程未录制成功，请稍后片刻，或联系客服反馈");
                } else {
                    mDownloadUtils.downloadFile(liveDownloadPath, mDetialBean.record_url_board);
                    mDownloadUtils.downloadFile(liveDownloadPath, mDetialBean.record_url_camera);
                    setDownloadState(DownloadState.DOWNLOAD_ING);
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                }
                break;
            case DOWNLOAD_ING:
                mDownloadUtils.downloadCancel(mDetialBean.record_url_board);
                mDownloadUtils.downloadCancel(mDetialBean.record_url_camera);
                setDownloadState(DownloadState.DOWNLOAD_PAUSE);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                break;
            case DOWNLOAD_PAUSE:
                mDownloadUtils.downloadFile(liveDownloadPath, mDetialBean.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath, mDetialBean.record_url_camera);
                setDownloadState(DownloadState.DOWNLOAD_ING);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_FINISH://播放离线视频
                Intent intent = new Intent(CourseDetailsActivity.this, OutLinePlayActivity.class);
                // cameraLocalPath may be null here when the course has no camera recording,
                // because checkFinish then finishes on the board file alone.
                intent.putExtra("outline_broad", boardLocalPath);
                intent.putExtra("outline_head", cameraLocalPath);
                intent.putExtra("live_id", mDetialBean.live_id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCourseDownloadDelete() {
        // After confirmation, deletes whichever local files exist and clears the paths and
        // progress beans. The state returns to not downloaded, so the next click starts both
        // downloads from scratch.
        CommonDialog.Build(this).setMessage("确认删除该视频?").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(boardLocalPath)) {
                    File file = new File(boardLocalPath);
                    file.delete();
                    boardLocalPath = null;
                }
                if (!TextUtils.isEmpty(cameraLocalPath)) {
                    File file = new File(cameraLocalPath);
                    file.delete();
                    cameraLocalPath = null;
                }
                boardBean = null;
                cameraBean = null;
                showMessage("视频已删除");
                setDownloadState(DownloadState.DOWNLOAD_NULL);
            }
        }).showconfirm();
    }
}
