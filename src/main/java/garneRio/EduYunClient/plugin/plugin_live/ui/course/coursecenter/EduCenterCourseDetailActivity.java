/*
 * Shows one course's details: it requests the course record over the host TCP channel, fills the
 * views from it, and sends taps on to the teacher, purchase, replay, comment, homework and web
 * pages. It also runs an offline download of the course recording through the shared breakpoint
 * download utility. The recording is either one board video alone, or a board video plus a camera
 * video. The listener callbacks store progress and local paths per URL and fold them into one
 * download state, which the course download dialog reads and changes. The views must be bound
 * before the first request returns, and the listener registered in onCreate is removed in
 * onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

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
import java.text.DecimalFormat;
import java.util.Locale;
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
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCourseCenterDetailResultBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.LookCourseCommentActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.PurchaseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.BreakpointDownloadUtils;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 教育云--课程中心--课程详情 界面
 */
public class EduCenterCourseDetailActivity extends BaseTitleActivity implements BreakpointDownloadUtils.onBreakpointDownloadListener ,CourseDownloadDialog.onCourseDownloadClickListener{
    /**
     * Parsed course record; it stays null until the first successful response, so every handler
     * checks it before use, and each later refresh replaces it with a new bean.
     */
    private EduCourseCenterDetailResultBean mDetailResult;
    /**
     * Course id taken from the intent; it defaults to 0 when the extra is missing, and is sent
     * with the request and passed to the pages opened from here.
     */
    private int course_id;
    /**
     * True for a class course and false for a one-to-one course; requests and the purchase page
     * map this to course_type 1 and 2 respectively.
     */
    private boolean isClassCourse;
    /**
     * Created on the first tap of offline viewing and reused afterwards; each show call passes it
     * the current download state.
     */
    private CourseDownloadDialog mDowloadDialog;
    /**
     * Folder that holds both downloaded videos; the same folder is used to start downloads and to
     * look up earlier download state.
     */
    private String liveDownloadPath;
    /**
     * Drops trailing zeros and keeps at most two decimals, so a price of 30.0 shows as "30" and
     * 12.5 shows as "12.5".
     */
    private DecimalFormat priceDf = new DecimalFormat("#.##");
    /**
     * Set just before a request starts and cleared in its callback, so onResume does not send a
     * second request while one is pending.
     */
    private boolean bGetData=false;//是否正在请求数据
    /**
     * Shared singleton download utility; this activity registers itself as a listener on it in
     * onCreate.
     */
    private BreakpointDownloadUtils mDownloadUtils;

    /**
     * Sent with the detail request and with the comment page data; it defaults to 0 when the
     * intent lacks it.
     */
    private int course_summary_id;
    // ===================View==========================

    private TextView EduCenter_CourseDetailAct_CourseName;
    private TextView EduCenter_CourseDetailAct_CourseInfo;//课程详情
    private Button EduCenter_CourseDetailAct_GoLiveBtn;//上课按钮
    private View EduCenter_CourseDetailAct_ContactStudent;//联系学生
    private View EduCenter_CourseDetailAct_Question;
    private View EduCenter_CourseDetailAct_OfflineViewing;//离线观看
    private View EduCenter_CourseDetailAct_Comment;//好评率及评价详情
    private View EduCenter_CourseDetailAct_HomeWorkrReport;//课后作业及练习报错
    private TextView EduCenter_CourseDetailAct_Price;//课程价格
    private TextView EduCenter_CourseDetailAct_CourseGradeInfo;//课程年级
    private TextView EduCenter_CourseDetailAct_CommentTv;//好评率
    /**
     * Besides the download text, this view carries the keep-screen-on flag, which is turned on
     * while a download runs and off on pause, finish, failure or destroy.
     */
    private TextView EduCenterDetailAct_DownLoading_ProgreesFlag;//下载进度
    private TextView UndoFlag;//是否布置课后作业
    /**
     * Hidden (but still taking its space) for class courses, where the contact-student row is
     * gone.
     */
    private ImageView ArrowRight;
    private ImageView EduCenter_CourseDetailAct_DownLoading_Flag;//状态标记
    // =======================初始化View=============
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: the intent extras must be read before the request is built, and
        // the views must be bound before its callback calls updateUI.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_course_detail);
        mDownloadUtils = BreakpointDownloadUtils.getInstance(this);
        // Every download callback reaches this activity from here on; onDestroy removes it again.
        mDownloadUtils.addDownloadListener(this);//不在监听,需remove
        liveDownloadPath = FilePathUtil.getLocalPath(this)+ File.separator+"classlive";
        getData();
        initView();
        showLoad();
        // This first request sets bGetData, so the onResume that directly follows onCreate does
        // not send a second request.
        getEduCenterClassDetailRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the course record each time the screen returns to the front, unless a request
        // is still pending.
        if (!bGetData) {
            getEduCenterClassDetailRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the keep-screen-on flag in case the activity is destroyed while a download is
        // still running.
        EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
        mDownloadUtils.removeDownloadListener(this);
        super.onDestroy();
    }

    /**
     * Combined state of the two videos; it starts as not downloaded and changes only through
     * setDownloadState, so the labels always match it.
     */
    private BreakpointDownloadUtils.DownloadState mDownloadState = BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL;
    /**
     * Latest progress report for the board video URL; it is null until a report arrives or stored
     * state is restored.
     */
    private BreakpointDownloadUtils.DownloadProgressBean boardBean;
    private BreakpointDownloadUtils.DownloadProgressBean cameraBean;
    /**
     * Local file of the finished board video; it is null until that download succeeds or a
     * finished file is found on restore.
     */
    private String boardLocalPath=null;
    private String cameraLocalPath=null;
    @Override
    public void onBreakpointDownloadResult(String DownloadUrl, String filePath) {
        if (mDetailResult != null) {
            if (DownloadUrl.equals(mDetailResult.record_url_board)) {
                // An empty path means this download failed. The other video is cancelled too, so
                // the pair is not left half downloaded, and the screen may sleep again.
                if (TextUtils.isEmpty(filePath)) {
                    this.showMessage("视频下载异常");
                    mDownloadUtils.downloadCancel(mDetailResult.record_url_camera);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                } else {
                    boardLocalPath=filePath;
                    checkFinish();
                }
            } else if (DownloadUrl.equals(mDetailResult.record_url_camera)) {
                if (TextUtils.isEmpty(filePath)) {
                    this.showMessage("视频下载异常");
                    mDownloadUtils.downloadCancel(mDetailResult.record_url_board);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                } else {
                    cameraLocalPath=filePath;
                    checkFinish();
                }
            }
        }
    }

    /**
     * The download is marked finished only when every needed file is present: the board file alone
     * if there is no camera URL, or else both files.
     */
    private void checkFinish(){
        if (mDetailResult != null) {
            if (TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                if(!TextUtils.isEmpty(boardLocalPath)) {
                    setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_FINISH);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                }
            } else if(!TextUtils.isEmpty(boardLocalPath)&&!TextUtils.isEmpty(cameraLocalPath)) {
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_FINISH);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
            }
        }

    }

    @Override
    public void onBreakpointDownloadProgress(BreakpointDownloadUtils.DownloadProgressBean downloadProgressBean) {
        if (mDetailResult != null) {
            if (downloadProgressBean.mDownloadUrl.equals(mDetailResult.record_url_board)) {
                boardBean = downloadProgressBean;
                updateProgress();
            } else if (downloadProgressBean.mDownloadUrl.equals(mDetailResult.record_url_camera)) {
                cameraBean = downloadProgressBean;
                updateProgress();
            }
        }
    }

    @Override
    public void onBreakpointDownloadCancel(BreakpointDownloadUtils.DownloadProgressBean downloadProgressBean) {
        if (mDetailResult != null) {
            if (downloadProgressBean.mDownloadUrl.equals(mDetailResult.record_url_board)) {
                boardBean = downloadProgressBean;
                updateProgress();
                // If the other video's cancel already set the paused state, this call changes
                // nothing.
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
            } else if (downloadProgressBean.mDownloadUrl.equals(mDetailResult.record_url_camera)) {
                cameraBean = downloadProgressBean;
                updateProgress();
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
            }
        }
    }

    private void initView() {
        EduCenter_CourseDetailAct_CourseName=(TextView) findViewById(R.id.EduCenter_CourseDetailAct_CourseName);
        EduCenter_CourseDetailAct_CourseInfo=(TextView) findViewById(R.id.EduCenter_CourseDetailAct_CourseInfo);
        EduCenter_CourseDetailAct_GoLiveBtn=(Button) findViewById(R.id.EduCenter_CourseDetailAct_GoLiveBtn);
        EduCenter_CourseDetailAct_ContactStudent=findViewById(R.id.EduCenter_CourseDetailAct_ContactStudent);
        EduCenter_CourseDetailAct_Question=findViewById(R.id.EduCenter_CourseDetailAct_Question);
        EduCenter_CourseDetailAct_OfflineViewing=findViewById(R.id.EduCenter_CourseDetailAct_OfflineViewing);
        EduCenter_CourseDetailAct_Comment=findViewById(R.id.EduCenter_CourseDetailAct_Comment);
        EduCenter_CourseDetailAct_HomeWorkrReport=findViewById(R.id.EduCenter_CourseDetailAct_HomeWorkrReport);
        EduCenter_CourseDetailAct_Price=(TextView) findViewById(R.id.EduCenter_CourseDetailAct_Price2);
        EduCenter_CourseDetailAct_CourseGradeInfo=(TextView) findViewById(R.id.EduCenter_CourseDetailAct_CourseGradeInfo);
        EduCenter_CourseDetailAct_CommentTv=(TextView) findViewById(R.id.EduCenter_CourseDetailAct_CommentTv);
        EduCenterDetailAct_DownLoading_ProgreesFlag=(TextView) findViewById(R.id.EduCenterDetailAct_DownLoading_ProgreesFlag);
        UndoFlag=(TextView) findViewById(R.id.EduCenter_CourseDetailAct_HomeWorkr_UndoFlag);
        ArrowRight=(ImageView) findViewById(R.id.EduCenter_CourseDetailAct_ArrowRight);
        EduCenter_CourseDetailAct_DownLoading_Flag=(ImageView)findViewById(R.id.EduCenter_CourseDetailAct_DownLoading_Flag);

        // Every clickable row shares the one debounced listener, which tells the taps apart by
        // view id.
        findViewById(R.id.EduCenter_CourseDetailAct_TopBtn).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.EduCenter_CourseDetailAct_BuyInfo).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.EduCenter_CourseDetailAct_CustomerService).setOnClickListener(unDoubleClickListenerEx);//联系客服
        EduCenter_CourseDetailAct_GoLiveBtn.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_Question.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_OfflineViewing.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_HomeWorkrReport.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_ContactStudent.setOnClickListener(unDoubleClickListenerEx);

        // Draws the initial not-downloaded label, since mDownloadState starts as DOWNLOAD_NULL and
        // setDownloadState would see no change.
        updateDownloadState();
    }

    private void getData() {
        Intent intent = getIntent();
        course_id = intent.getIntExtra("courseId", 0);
        isClassCourse =intent.getBooleanExtra("is_class_course",false);
        // Missing extras fall back to 0, 0 and false, which makes the course a one-to-one course.
        course_summary_id=intent.getIntExtra("course_summary_id",0);
    }

    @Override
    public void initTitle() {
        this.setTitleMiddle("授课详情");
        this.setDefaultBack();
    }

    private void setDownloadState(BreakpointDownloadUtils.DownloadState downloadState) {
        // Redraws only on a real change, so repeated reports of the same state do not reset the
        // label.
        if (mDownloadState != downloadState) {
            mDownloadState = downloadState;
            updateDownloadState();
        }
    }

    private void updateDownloadState() {
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("未下载");
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            case DOWNLOAD_ING:
                // Shows the real percent if updateProgress could compute one; without progress
                // beans yet, it shows 0%.
                if(!updateProgress()){
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setText("0%");
                }
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downloading_icon);
                break;
            case DOWNLOAD_PAUSE:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("暂停下载");
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downpause_icon);
                break;
            case DOWNLOAD_FINISH:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("已下载");
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            // Covers any other state value the utility may report: the icon is hidden and the
            // label is left empty.
            default:
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("");
                break;
        }
    }

    /**
     * Returns true only when it wrote a percent, which needs a loaded record, the downloading
     * state and every needed progress bean.
     */
    private boolean updateProgress() {
        if (mDetailResult != null &&
                mDownloadState == BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING) {
            // With no camera URL the board bean's own percent is shown; otherwise the utility
            // combines both beans into one percent, and nothing is shown until both have reported.
            if (TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                if (boardBean != null) {
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setText(String.format(Locale.getDefault(), "%d%%", boardBean.getProgressPercent()));
                    return true;
                }
            }else{
                if (boardBean != null && cameraBean != null) {
                    int percent= BreakpointDownloadUtils.DownloadProgressBean.getProgressPercent(boardBean, cameraBean);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setText(String.format(Locale.getDefault(), "%d%%", percent));
                    return true;
                }
            }
        }
        return false;
    }

    private void updateUI() {
        // Called after each response; it does nothing until a record has been parsed.
        if (mDetailResult == null) {
            return;
        }

        EduCenter_CourseDetailAct_CourseName.setText(mDetailResult.name);
        String courseInfo= MyCourseInfoUtils.getCourseDetailInfoText(mDetailResult.begintime, mDetailResult.endtime);
        EduCenter_CourseDetailAct_CourseInfo.setText(courseInfo);

        if(isClassCourse){
            EduCenter_CourseDetailAct_ContactStudent.setVisibility(View.GONE);
            ArrowRight.setVisibility(View.INVISIBLE);
        }else{
            EduCenter_CourseDetailAct_ContactStudent.setVisibility(View.VISIBLE);
            ArrowRight.setVisibility(View.VISIBLE);
        }

        // Status 0 or 1 hides the after-class rows and disables the main button with a reminder
        // text. Status 2 shows those rows and enables the replay button. Any other value leaves
        // the rows as they were.
        switch (mDetailResult.live_status) {
            case 0://未直播
            case 1://直播中
                EduCenter_CourseDetailAct_OfflineViewing.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_Comment.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_HomeWorkrReport.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_Question.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_GoLiveBtn.setEnabled(false);
                EduCenter_CourseDetailAct_GoLiveBtn.setText(getString(R.string.teach_way_reminder));
                break;
            case 2: //回放预览
                EduCenter_CourseDetailAct_OfflineViewing.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_Comment.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_HomeWorkrReport.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_Question.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_GoLiveBtn.setEnabled(true);
                EduCenter_CourseDetailAct_GoLiveBtn.setText("查看回放");
                break;
        }

        // Course type 3 shows a per-lesson price and only the grade; for example, a price of 12.5
        // gives "￥12.5/课时". Other types show the whole price with grade, subject and sales count.
        if( mDetailResult.coursetype==3){
            EduCenter_CourseDetailAct_Price.setText(String.format("￥%s/课时",priceDf.format(mDetailResult.price)));
            EduCenter_CourseDetailAct_CourseGradeInfo.setText(mDetailResult.grade_name);
        }else{
            EduCenter_CourseDetailAct_Price.setText(String.format("￥%s",priceDf.format(mDetailResult.price)));
            EduCenter_CourseDetailAct_CourseGradeInfo.setText(String.format(Locale.getDefault(),"%s%s %d人购买",mDetailResult.grade_name,mDetailResult.subject_name,mDetailResult.salevolume));
        }

        // A negative rate is treated as no rating, so the text keeps its layout value; 92.5 gives
        // "好评率92.5%".
        if(mDetailResult.applause_rate>=0){
            EduCenter_CourseDetailAct_CommentTv.setText(String.format("好评率%s%%",priceDf.format(mDetailResult.applause_rate)));
            EduCenter_CourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        }

        // A value of 0 shows nothing, 1 shows not assigned, and any other value shows assigned;
        // the homework tap also checks for 0.
        switch (mDetailResult.undo_course){
            case 0:
                UndoFlag.setText("");
                break;
            case 1:
                UndoFlag.setText("未布置");
                break;
            default:
                UndoFlag.setText("已布置");
                break;
        }

    }

    /**
     * Debounced tap handler for every clickable row; each branch that needs the course record does
     * nothing until it has loaded.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx=new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()){
                case R.id.EduCenter_CourseDetailAct_TopBtn://老师主页
                    // The teacher page opens only for one-to-one courses; for class courses this
                    // tap does nothing.
                    if(mDetailResult!=null&&!isClassCourse){
                        Intent intent2=new Intent(EduCenterCourseDetailActivity.this,TeacherDetailAcitivty.class);
                        intent2.putExtra("oto_course_id",course_id);
                        intent2.putExtra("course_name",mDetailResult.name);
                        intent2.putExtra("type",2);
                        intent2.putExtra("teacher_id",mDetailResult.teacher_id);
                        intent2.putExtra("teacher_uid",BaseData.getInstance(EduCenterCourseDetailActivity.this).uid);
                        EduCenterCourseDetailActivity.this.startActivity(intent2);
                    }

                    break;
                case R.id.EduCenter_CourseDetailAct_BuyInfo://购买信息
                    if(mDetailResult!=null){
                        Intent intent = new Intent(EduCenterCourseDetailActivity.this, PurchaseDetailsActivity.class);
                        // Uses the same mapping as the request: 1 for a class course and 2 for
                        // one-to-one.
                        intent.putExtra("course_type",!isClassCourse?2:1);
                        intent.putExtra("course_id",course_id);
                        EduCenterCourseDetailActivity.this.startActivity(intent);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_CustomerService://联系客服
                    // Opens the dialer with a fixed service number and needs no course data.
                    TelUtils.startDial(EduCenterCourseDetailActivity.this, "4000000000");
                    break;
                case R.id.EduCenter_CourseDetailAct_GoLiveBtn://上课按钮
                    // Replay needs status 2. A non-empty record_msg means the recording cannot be
                    // played, so that message is shown instead.
                    if(mDetailResult!=null&&mDetailResult.live_status==2){
                        if(TextUtils.isEmpty(mDetailResult.record_msg)) {
                            Intent in = new Intent(EduCenterCourseDetailActivity.this, PlayVideoActivity.class);
                            in.putExtra("course_name", mDetailResult.name);
                            in.putExtra("teacher_name", mDetailResult.teacher_name);
                            in.putExtra("media_type", "videoondemand");
                            in.putExtra("live_id", mDetailResult.live_id);
                            in.putExtra("one_to_one", !isClassCourse);
                            in.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                            EduCenterCourseDetailActivity.this.startActivity(in);
                        }else{
                            showMessage(mDetailResult.record_msg);
                        }
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_ContactStudent://和学生联系
                    if(mDetailResult!=null) {
                        mHostInterface.goUserCenterActivity(EduCenterCourseDetailActivity.this,mDetailResult.student_uid);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_Question:
                    if(mDetailResult!=null) {
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = mDetailResult.how_to_teach;
                        data.title = getString(R.string.how_to_teach);
                        WebViewActivity.webActivity(EduCenterCourseDetailActivity.this, data);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_Comment://去评论
                    if(mDetailResult!=null) {
                        Intent intent1=new Intent(EduCenterCourseDetailActivity.this,LookCourseCommentActivity.class);
                        CourseCommentIntentData intentData=new CourseCommentIntentData();
                        // course_id is always filled in; for one-to-one courses the id is also
                        // copied into to1_course_id, and the teacher id comes from shared
                        // preferences, not from the record.
                        intentData.course_id=course_id;
                        if(isClassCourse){
                            intentData.course_type=1;
                            intentData.course_summary_id=course_summary_id;
                            intentData.course_id=course_id;
                        }else{
                            intentData.course_type=2;
                            intentData.course_summary_id=course_summary_id;
                            intentData.to1_course_id=course_id;
                        }
                        intentData.teacher_id= FrameSharePreferenceUtil.getIntTosp(EduCenterCourseDetailActivity.this,"teacher","teacher_id");
                        intent1.putExtra("IntentData",intentData);
                        EduCenterCourseDetailActivity.this.startActivity(intent1);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_HomeWorkrReport://作业练习报错
                    if(mDetailResult!=null) {
                        // An undo_course of 0 only shows a hint; otherwise the homework page is
                        // loaded from the app's bundled assets.
                        if (mDetailResult.undo_course==0){
                            showMessage("请结合“教学互动管理”系统");
                        }else {
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.url = "file:///android_asset/" + mDetailResult.homeclasstest;
                            data.title = mDetailResult.title;
                            WebViewActivity.webActivity(EduCenterCourseDetailActivity.this, data);
                        }
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_OfflineViewing://离线下载
                    if(mDetailResult!=null) {
                        // A non-empty record_msg blocks the download dialog, just as it blocks
                        // replay.
                        if(TextUtils.isEmpty(mDetailResult.record_msg)){
                            if (mDowloadDialog == null) {
                                mDowloadDialog = new CourseDownloadDialog(EduCenterCourseDetailActivity.this, EduCenterCourseDetailActivity.this);
                            }
                            mDowloadDialog.show(mDownloadState, mDetailResult);
                        }else{
                            showMessage(mDetailResult.record_msg);
                        }

                    }
                    break;
            }
        }
    };

    /**
     * 请求数据
     */
    private void getEduCenterClassDetailRequest() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("course_id",course_id);
            // The body carries the course id, the course type mapped as for the purchase page, and
            // the summary id; a JSON error here would leave the body incomplete but the request is
            // still sent.
            jsonObject.put("course_type",isClassCourse?1:2);
            jsonObject.put("course_summary_id",course_summary_id);
        }catch (JSONException e){
            e.printStackTrace();
        }
        bGetData=true;
        // The success branch finishes the screen on empty content and otherwise parses and draws
        // the record; on failure, the error text is shown only if nothing has been drawn yet.
        HostImpl.getHostInterface(this).startTcp(this,25,60, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                bGetData=false;
                dismissLoad();
                if(result.isSuccessed()){
                    // A successful reply with empty content means the course is no longer offered,
                    // so the screen closes.
                    if(TextUtils.isEmpty(result.getContent())){
                        showMessage("该课程已下架");
                        EduCenterCourseDetailActivity.this.finish();
                        return;
                    }
                    try{
                        JSONObject json=new JSONObject(result.getContent());
                        // Only on the first successful load, earlier download progress for this
                        // course is restored. The task is posted, not run at once, so when it
                        // runs, mDetailResult already holds the bean assigned below.
                        if (mDetailResult == null) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDetailResult != null) {
                                        BreakpointDownloadUtils.getInstance(EduCenterCourseDetailActivity.this).getDownloadState(liveDownloadPath, new BreakpointDownloadUtils.onGetDownloadStateListener() {
                                            @Override
                                            public void onGetDownloadState(BreakpointDownloadUtils.DownloadState downloadState, Map<String, BreakpointDownloadUtils.DownloadProgressBean> progressMap,Map<String, String> localPathMap) {
                                                // Each URL is looked up only if it is present, so a
                                                // board-only recording leaves the camera bean and
                                                // path untouched.
                                                if(!TextUtils.isEmpty(mDetailResult.record_url_board)) {
                                                    boardBean = progressMap.get(mDetailResult.record_url_board);
                                                    boardLocalPath = localPathMap.get(mDetailResult.record_url_board);
                                                }
                                                if(!TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                                                    cameraBean = progressMap.get(mDetailResult.record_url_camera);
                                                    cameraLocalPath = localPathMap.get(mDetailResult.record_url_camera);
                                                }
                                                // Applies the stored state, for example finished
                                                // when both files already exist, and redraws the
                                                // download label.
                                                EduCenterCourseDetailActivity.this.setDownloadState(downloadState);
                                            }
                                        },mDetailResult.record_url_board , mDetailResult.record_url_camera);
                                    }
                                }
                            });

                        }
                            // Each successful refresh replaces the record and redraws; if the bean
                            // constructor throws JSONException, the previous record stays on
                            // screen.
                            mDetailResult = new EduCourseCenterDetailResultBean(json);
                            updateUI();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    // Later refresh failures are silent, so the data already shown stays in place.
                    if (mDetailResult == null) {
                        showMessage(result.getContent());
                    }
                }

            }
        });
    }


    //下载组件接口
    @Override
    public void onCourseDownloadClick() {
        // Called by the download dialog; each tap moves the state one step: start, pause, resume,
        // or play once finished.
        if(mDetailResult==null){
            return;
        }
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                // With neither URL the recording is not ready yet; if only one URL exists, both
                // are still passed and only results matching the record's URLs are used.
                if(TextUtils.isEmpty(mDetailResult.record_url_board)&&TextUtils.isEmpty(mDetailResult.record_url_camera)){
                    showMessage("课程未录制成功，请稍后片刻，或联系客服反馈");
                    return;
                }
                mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_camera);
                this.setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                // Keeps the screen awake while the download runs.
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_ING:
                // Cancelling both videos also triggers the cancel callbacks, which store the last
                // progress and set the paused state as well.
                mDownloadUtils.downloadCancel(mDetailResult.record_url_board);
                mDownloadUtils.downloadCancel(mDetailResult.record_url_camera);
                this.setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                break;
            case DOWNLOAD_PAUSE:
                // Resumes both downloads into the same folder.
                mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath	, mDetailResult.record_url_camera);
                this.setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_FINISH:
                // Plays the local files; with a board-only recording the camera path stays null.
                Intent intent = new Intent(this, OutLinePlayActivity.class);
                intent.putExtra("outline_broad", boardLocalPath);
                intent.putExtra("outline_head", cameraLocalPath);
                intent.putExtra("live_id", mDetailResult.live_id);
                this.startActivity(intent);
                break;
        }

    }

    @Override
    public void onCourseDownloadDelete() {
        // Deletion happens only after the user confirms, and only files whose paths are known are
        // removed.
        CommonDialog.Build(this).setMessage("确认删除该视频?").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(boardLocalPath)) {
                    new File(boardLocalPath).delete();
                    boardLocalPath = null;
                }
                if (!TextUtils.isEmpty(cameraLocalPath)) {
                    new File(cameraLocalPath).delete();
                    cameraLocalPath = null;
                }
                // Clearing the beans and paths and returning to not downloaded means the next
                // dialog tap starts a fresh download.
                boardBean = null;
                cameraBean = null;
                showMessage("视频已删除");
                EduCenterCourseDetailActivity.this.setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL);
            }
        }).showconfirm();
    }
}
