/*
 * Runs the marking screen for one exam subject: it loads the subject's questions, then the
 * students for the current question, shows the current answer image in a small and a large
 * PaintView, and lets the teacher draw notes, flag an answer as good or as an issue, split a
 * question into step scores and commit a score. Control runs onCreate → initView → initData →
 * getMarkList → getMarkStudentDetailList → refreshStudentInfo, and each committed score comes back
 * through onScoreCommitSuccess, which picks the next unmarked student or question. The methods
 * share mCurrentMarkQuestion, mCurrentStudent, mCurrentRecord and mPaperBitmap. The step-score
 * dialog shares mSmallScoreList and mCurrentPosition with the keypad cases of onClick.
 * getMarkStudentDetailList needs mCurrentMarkQuestion set first, and refreshStudentInfo needs
 * mCurrentStudent and mCurrentRecord. Progress counts are also written into the app-wide paper
 * list at mSubjectIndex.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.adapter.IssueAdapter;
import garneRio.EduYunClient.plugin.plugin_mark.adapter.SpinnerAdapter;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityMarkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperDetailResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.QuestionScore;
import garneRio.EduYunClient.plugin.plugin_mark.utils.ImageUtil;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_chat.utils.Upload_block;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.plugin.plugin_mark.view.BetterSpinner;
import garneRio.EduYunClient.plugin.plugin_mark.view.IssueSpinner;
import garneRio.EduYunClient.plugin.plugin_mark.view.MarkRecordPanel;
import garneRio.EduYunClient.plugin.plugin_mark.view.MarkScorePanel;
import garneRio.EduYunClient.plugin.plugin_mark.view.ProblemSelectMenu;
import garneRio.EduYunClient.plugin.plugin_mark.view.RoundCornerProgressBar;
import garneRio.EduYunClient.plugin.plugin_mark.view.patinView.PaintView;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * One onClick handles both the activity's own views and the keypad buttons of the step-score
 * dialog, which showSmallProblemDialog registers with this activity. onPaintUp receives the bitmap
 * that the paint views report after a stroke.
 */
public class MarkPaperDetailActivity extends BaseMarkActivity implements View.OnClickListener, PhotoView.OnPaintUpListener {
    private ImageView mArrowView;//向下箭头
    /**
     * Whether the question-number menu is open. Every path that calls expandQuestionSelect or
     * collapseQuestionSelect also updates this flag, so the arrow rotation and the menu stay in
     * step.
     */
    private boolean mIsProblemNumSelect = false;
    /**
     * These animation fields are replaced on each expand or collapse. Each method first calls
     * clearAnimation on the views, so a half-run animation does not overlap the new one.
     */
    private RotateAnimation rotateAnimator;
    private TranslateAnimation recordPanelAnimation;
    private AlphaAnimation alphaAnimation;
    private RecyclerView mProblemNumRecyclerView;
    private ProblemNumAdapter mQuestionAdapter;
    private TextView mProblemNumText;//大题号
    /**
     * Two overlays shown behind the question menu and the record panel. A tap on either one
     * reaches the view_mark / view_record_mark case, which closes whichever of the two is open.
     */
    private View mMarkView;
    private View mRecordMarkView;
    private View mDialogView;
    /**
     * Exam subject id read from the intent extra. It is sent with the question-list request, the
     * student-list request and the current-record update.
     */
    private int mSubjectId;

    private TextView mMarkProgressText;//阅卷进度
    private ProblemSelectMenu mSelectMenu;//选题号菜单
    /**
     * Index into EduYunClientApp's paper list. onScoreCommitSuccess updates that entry's
     * finished_count and status so the shared list matches this screen.
     */
    private int mSubjectIndex;

    private MarkScorePanel mScorePanel;//评分面板
    private FrameLayout mScorePanelLayout;
    private MarkRecordPanel mRecordPanel;//记录面板
    private FrameLayout mRecordPanelLayout;
    /**
     * Starts true in initView. The text_mark_panel case reads it before flipping it.
     */
    private boolean mIsScorePanelVisible;//评分面板是否可视
    private boolean mIsRecordPanelVisible;//记录面板是否可视
    private PaintView mLargePaperView;//题目大图
    private PaintView mSmallPaperView;//题目小图
    private ImageView mGoodImage;//优秀答案
    private ImageView mIssueImage;//问题试卷
    private ImageView mPaintImage;//笔
    private ImageView mNoteDelImage;//清除笔记
    /**
     * Questions are keyed by exam_pager_pic_id, not by position. Their display order lives in
     * ProblemNumAdapter.exam_pager_pic_ids, and every ordered walk goes through that list and
     * looks each question up here.
     */
    private SparseArray<MarkPaperDetailResponse.PaperQuestion> mQuestionList = new SparseArray<>();
    /**
     * Keyed by row_index. A SparseArray keeps its keys sorted, so valueAt(i) runs in ascending row
     * order, and the next-unmarked search in onScoreCommitSuccess depends on that order.
     */
    private SparseArray<MarkPaperStudentListResponse.Student> mStudentList = new SparseArray<>();//位置  学生列表
    /**
     * Keyed by student_uid. It resolves a question's current_student_uid into the Student object.
     */
    private HashMap<Long, MarkPaperStudentListResponse.Student> mStudentMap = new HashMap<>();//学生id  学生
    /**
     * Stays null until getMarkList gets at least one question. After that it is set from
     * mQuestionList or from a bound menu row.
     */
    private MarkPaperDetailResponse.PaperQuestion mCurrentMarkQuestion;//当前的题
    private MarkPaperStudentListResponse.Student mCurrentStudent;//当前阅卷学生
    private TextView mSmallScoreText;//算分
    /**
     * Filled on the first issue-paper click and never cleared here, so later clicks reuse it
     * without another request.
     */
    private ArrayList<GetIssueResponse.IssueType> mIssueTypeList = new ArrayList<>();//问题卷类型
    private GetIssueResponse.IssueType mIssueType;//选中的问题卷类型
    private AlphaAnimation scorePanelAnimation;
    private AlphaAnimation largePaperAnimation;
    private AlphaAnimation smallPaperAnimation;
    /**
     * Mirrored into both paper views and the selected state of mPaintImage. Changing the question
     * or student, committing a score, toggling the score panel or leaving the screen resets it to
     * false.
     */
    private boolean isPaintMode = false;
    private Dialog mFinishDialog;
    private Dialog mReviewDialog;
    /**
     * Where the teacher is working. It is either the first record from the server or a new record
     * built for the first question. refreshStudentInfo fills in the question id and student uid
     * whenever an unmarked student is shown.
     */
    private MarkPaperDetailResponse.MarkRecord mCurrentRecord;
    /**
     * Busy flag that makes uploadPicImg return at once. It is set while a student list loads and
     * while a note upload runs. It is cleared by the student-list response and by the failure
     * paths of uploadPicImg.
     */
    public boolean bUploadPicImg = false;

    /**
     * initView must run before initData, because the network callbacks started by initData write
     * to the views that initView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_paper_detail);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.fl_title_left).setOnClickListener(this);

        mArrowView = findViewById(R.id.img_center_arrow);
        findViewById(R.id.layout_problem_num).setOnClickListener(this);
        mProblemNumText = findViewById(R.id.text_problem_num);
        mMarkProgressText = findViewById(R.id.text_menu_mark_progress);

        mProblemNumRecyclerView = findViewById(R.id.recycler_problem_num_select);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mProblemNumRecyclerView.setLayoutManager(linearLayoutManager);
        mQuestionAdapter = new ProblemNumAdapter();
        mProblemNumRecyclerView.setAdapter(mQuestionAdapter);

        mMarkView = findViewById(R.id.view_mark);
        mRecordMarkView = findViewById(R.id.view_record_mark);
        mMarkView.setOnClickListener(this);
        mRecordMarkView.setOnClickListener(this);

        mSelectMenu = findViewById(R.id.layout_problem_num_select);

        mScorePanel = new MarkScorePanel(this);
        mScorePanelLayout = findViewById(R.id.layout_set_score_panel);
        // The score panel is a third as wide as ScreenlUtil.getScreenHeight reports. The small
        // paper view below takes the rest: for a value of 1080 the panel gets 360 px and the paper
        // 720 px.
        mScorePanelLayout.getLayoutParams().width = ScreenlUtil.getScreenHeight(this) / 3;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScorePanelLayout.addView(mScorePanel, layoutParams);
        mScorePanelLayout.requestLayout();

        mRecordPanel = new MarkRecordPanel(this);
        mRecordPanelLayout = findViewById(R.id.layout_mark_record_panel);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRecordPanelLayout.addView(mRecordPanel, layoutParams1);

        // The score panel starts open, so the first text_mark_panel tap hides it.
        mIsScorePanelVisible = true;
        findViewById(R.id.text_mark_panel).setOnClickListener(this);

        // Both paint views draw with the same 2dp stroke width, so notes look alike in either
        // view.
        final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.common_dp_2);
        mLargePaperView = findViewById(R.id.img_problem_paper_large);
        mLargePaperView.setStrokeWidth(strokeWidth);
        mSmallPaperView = findViewById(R.id.img_problem_paper_small);
        mSmallPaperView.setStrokeWidth(strokeWidth);
        mGoodImage = findViewById(R.id.img_good_paper);
        mGoodImage.setOnClickListener(this);
        mIssueImage = findViewById(R.id.img_issue_paper);
        mIssueImage.setOnClickListener(this);
        mPaintImage = findViewById(R.id.img_note_paint);
        mPaintImage.setOnClickListener(this);
        mNoteDelImage = findViewById(R.id.img_note_delete);
        mNoteDelImage.setOnClickListener(this);
        findViewById(R.id.layout_open_record_panel).setOnClickListener(this);
        mSmallScoreText = findViewById(R.id.text_small_problem);
        mSmallScoreText.setOnClickListener(this);
        RelativeLayout.LayoutParams paperLayoutParams = (RelativeLayout.LayoutParams) mSmallPaperView.getLayoutParams();
        // Paper width is the screen height value minus the score panel width set above. This works
        // only because the panel's width was assigned earlier in this method.
        paperLayoutParams.width = ScreenlUtil.getScreenHeight(getApplicationContext()) - mScorePanelLayout.getLayoutParams().width;
        mSmallPaperView.setLayoutParams(paperLayoutParams);
        mSmallPaperView.requestLayout();

        // The large view stays hidden until the score panel is hidden, when showLargePaperAnim
        // fades it in.
        mLargePaperView.setVisibility(View.GONE);
    }

    private void initData() {
        // Both values come from the same serializable extra "IntentData". The subject id goes into
        // requests, and the index points into the app-wide paper list.
        mSubjectId = ((ActivityMarkDetailIntentData) getIntent().getSerializableExtra("IntentData")).exam_subject_id;
        mSubjectIndex = ((ActivityMarkDetailIntentData) getIntent().getSerializableExtra("IntentData")).exam_subject_index;
        getMarkList();
    }

    /**
     * 获取阅卷大题列表
     */
    private void getMarkList() {
        // The loader opened here is closed by this method's error paths, or on success by
        // getMarkStudentDetailList's response, so it stays up across both requests.
        showLoad();
        try {
            Call<MarkPaperDetailResponse> getMarkListRequest = EduYunClientApp.getInstance(MarkPaperDetailActivity.this).getInternetService()
                    .getMarkPaperDetail(0, BaseData.getInstance(MarkPaperDetailActivity.this)
                            .uid, mSubjectId, BaseData.getInstance(MarkPaperDetailActivity.this)
                            .login_key_mark);
            getMarkListRequest.enqueue(new Callback<MarkPaperDetailResponse>() {
                @Override
                public void onResponse(Call<MarkPaperDetailResponse> call, Response<MarkPaperDetailResponse> response) {
                    // A response with no body ends the load with a server-error message and leaves
                    // the old question list untouched.
                    if (response.body() == null) {
                        showMessage("服务器异常，请稍后再试");
                        dismissLoad();
                        return;
                    }
                    // Any non-zero error_code stops the load without a message. Only code 10001
                    // also clears login_key_mark and returns to HomeFragmentActivity.
                    if (response.body().error_code != 0) {
                        dismissLoad();
                        if (response.body().error_code == 10001) {
                            BackActivity(HomeFragmentActivity.class);
                            BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                        }
                        return;
                    }
                    // The old row count is taken before the list is replaced, so RecyclerUtil can
                    // be given both the old and the new count.
                    int oldCount = mQuestionAdapter.getItemCount();
                    MarkPaperDetailResponse.PaperQuestion[] paperQuestions = response.body().result.data;
                    MarkPaperDetailResponse.MarkRecord[] markRecord = response.body().result.mark_record;
                    if (paperQuestions != null) {
                        // The map and the ordered id list are cleared and refilled together so
                        // they stay parallel. A repeated exam_pager_pic_id would leave the last
                        // question in the map but two entries in the list.
                        mQuestionList.clear();
                        mQuestionAdapter.exam_pager_pic_ids.clear();
                        for (MarkPaperDetailResponse.PaperQuestion paperQuestion : paperQuestions) {
                            mQuestionList.put(paperQuestion.exam_pager_pic_id, paperQuestion);
                            mQuestionAdapter.exam_pager_pic_ids.add(paperQuestion.exam_pager_pic_id);
                        }
                        // More than three questions makes the menu 3.5 rows of 36dp (126dp), so
                        // the fourth row shows half cut off. Three or fewer gives exactly 3 rows
                        // (108dp).
                        if (mQuestionList.size() > 3) {
                            ViewGroup.LayoutParams layoutParams = mSelectMenu.getLayoutParams();
                            layoutParams.height = (int) (getResources().getDimensionPixelOffset(R.dimen.common_dp_36) * 3.5);
                        } else {
                            mSelectMenu.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.common_dp_36) * 3;
                        }
                    }
                    // The first mark record picks the question to resume. With no record,
                    // marking starts a new record at the first question.
                    if (markRecord != null && markRecord.length > 0) {
                        mCurrentRecord = markRecord[0];
                        mCurrentMarkQuestion = mQuestionList.get(mCurrentRecord.exam_pager_pic_id);
                        refreshTopMenuInfo();
                    } else if (mQuestionAdapter.getItemCount() > 0) {
                        // MarkRecord is an inner class, so it is built through the response body
                        // instance. Only its question id is set here. refreshStudentInfo sets the
                        // student uid once a student is shown.
                        mCurrentRecord = response.body().new MarkRecord();
                        mCurrentRecord.exam_pager_pic_id = mQuestionAdapter.exam_pager_pic_ids.get(0);
                        mCurrentMarkQuestion = mQuestionList.get(mCurrentRecord.exam_pager_pic_id);
                        refreshTopMenuInfo();
                    }
                    RecyclerUtil.notifyItemChanged(mQuestionAdapter, oldCount, mQuestionAdapter.getItemCount());

                    // Runs even when the server sent no questions. If no question is current then,
                    // reading its id throws inside getMarkStudentDetailList's try, which closes
                    // the loader and shows the network message.
                    getMarkStudentDetailList();
                }

                @Override
                public void onFailure(Call<MarkPaperDetailResponse> call, Throwable t) {
                    dismissLoad();
                    showMessage("获取失败");
                }
            });
        } catch (Exception e) {
            dismissLoad();
            showMessage("网络异常");
        }
    }

    /**
     * 获取当前大题的学生列表
     */
    private void getMarkStudentDetailList() {
        // Blocks uploadPicImg until this list arrives, so a note cannot be committed against a
        // student list that is being replaced.
        bUploadPicImg = true;
        try {
            Call<MarkPaperStudentListResponse> getMarkListRequest = EduYunClientApp.getInstance(MarkPaperDetailActivity.this).getInternetService()
                    .getMarkDetailStudentList(0, BaseData.getInstance(MarkPaperDetailActivity.this)
                            .uid, mSubjectId, mCurrentMarkQuestion.exam_pager_pic_id, BaseData.getInstance(MarkPaperDetailActivity.this)
                            .login_key_mark);
            getMarkListRequest.enqueue(new Callback<MarkPaperStudentListResponse>() {
                @Override
                public void onResponse(Call<MarkPaperStudentListResponse> call, Response<MarkPaperStudentListResponse> response) {
                    // Closes the loader opened by getMarkList or by a menu row click, whichever
                    // started this load.
                    dismissLoad();
                    bUploadPicImg = false;
                    if (response.body() == null) {
                        showMessage("服务器异常，请稍后再试");
                        return;
                    }
                    if (response.body().error_code != 0) {
                        showMessage(response.body().reason);
                        if (response.body().error_code == 10001) {
                            BackActivity(HomeFragmentActivity.class);
                            BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                        }
                        return;
                    }
                    MarkPaperStudentListResponse.Student[] students = response.body().result.data;
                    if (students != null) {
                        mStudentList.clear();
                        mStudentMap.clear();
                        // Only the first student with status 0, in the server's order, becomes the
                        // question's current_student_uid. If every student is already marked,
                        // current_student_uid keeps whatever value it already had.
                        boolean isExit = false;
                        for (int index = 0; index < students.length; index++) {
                            if (students[index].status == 0 && !isExit) {//没有阅卷
                                mCurrentMarkQuestion.current_student_uid = students[index].student_uid;
                                // The same uid is also written to the question object held in
                                // mQuestionList, so a later lookup by id sees it.
                                mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).current_student_uid = students[index].student_uid;
                                isExit = true;
                            }
                            mStudentList.put(students[index].row_index, students[index]);
                            mStudentMap.put(students[index].student_uid, students[index]);
                        }
                    }
                    // Resolves the current student through the uid map. refreshStudentInfo(false)
                    // then shows that student's saved marked image if there is one.
                    mCurrentStudent = mStudentMap.get(mCurrentMarkQuestion.current_student_uid);
                    refreshStudentInfo(false);
                }

                @Override
                public void onFailure(Call<MarkPaperStudentListResponse> call, Throwable t) {
                    dismissLoad();
                    showMessage("登录失败");
                }
            });
        } catch (Exception e) {
            dismissLoad();
            showMessage("网络异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_note_paint:
                // Toggling paint mode keeps both paper views in the same mode, so strokes can be
                // drawn in whichever view is showing.
                isPaintMode = !isPaintMode;
                mPaintImage.setSelected(isPaintMode);
                mSmallPaperView.setPaintMode(isPaintMode);
                mLargePaperView.setPaintMode(isPaintMode);
                break;
            case R.id.img_note_delete:
                // Strokes are cleared, then the student is reloaded with needClear true. That path
                // skips the saved marked image and loads the raw answer_pic.
                mSmallPaperView.clear();
                mLargePaperView.clear();
                refreshStudentInfo(true);
                break;
            case R.id.fl_title_left:
                // Paint mode is reset before finish so the icon and the views are left in the same
                // state.
                isPaintMode = false;
                mPaintImage.setSelected(isPaintMode);
                mSmallPaperView.setPaintMode(isPaintMode);
                mLargePaperView.setPaintMode(isPaintMode);
                finish();
                break;
            case R.id.text_mark_panel:
                // Hiding the score panel also hides stroke_mark_paper and cross-fades to the large
                // paper view. Showing the panel reverses both.
                isPaintMode = false;
                mPaintImage.setSelected(isPaintMode);
                mSmallPaperView.setPaintMode(isPaintMode);
                mLargePaperView.setPaintMode(isPaintMode);
                if (mIsScorePanelVisible) {
                    hideScorePanel();
                    findViewById(R.id.stroke_mark_paper).setVisibility(View.GONE);
                    showLargePaperAnim();
                } else {
                    showScorePanel();
                    findViewById(R.id.stroke_mark_paper).setVisibility(View.VISIBLE);
                    showSmallPaperAnim();
                }
                // The flag flips only after the branch, so the branch above acted on the old
                // state.
                mIsScorePanelVisible = !mIsScorePanelVisible;
                break;
            case R.id.layout_open_record_panel:
                if (mIsRecordPanelVisible) {
                    collapseRecordView();
                } else {
                    expandRecordView();
                }
                mIsRecordPanelVisible = !mIsRecordPanelVisible;
                // Opening or closing the record panel also closes the question menu, so the two
                // never stay open together.
                if (mIsProblemNumSelect) {
                    collapseQuestionSelect();
                }
                mIsProblemNumSelect = false;
                break;
            case R.id.layout_problem_num:
                if (mIsProblemNumSelect) {
                    collapseQuestionSelect();
                } else {
                    expandQuestionSelect();
                }
                mIsProblemNumSelect = !mIsProblemNumSelect;
                break;
            case R.id.img_good_paper: {
                // The good mark is refused when the answer has status 2 and is not already good.
                // With isgood 1 the request still goes out, so the mark can be removed.
                if (mCurrentStudent.status == 2 && mCurrentStudent.isgood == 0) {
                    showMessage("已设为问题卷，不能再设为优秀答案");
                    return;
                }
                MarkNetWorkUtils.MarkGoodAnswerListener listener = new MarkNetWorkUtils.MarkGoodAnswerListener() {
                    @Override
                    public void onMarkGoodResult(boolean success, int isgood, int errORCode) {
                        if (errORCode == 10001) {
                            BackActivity(HomeFragmentActivity.class);
                            BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                            return;
                        }
                        if (success) {
                            mCurrentStudent.isgood = isgood;
                            // The icon and the badge are redrawn through mRefreshGoodMarkHandler,
                            // which runs on the main looper, whatever thread delivers this result.
                            mRefreshGoodMarkHandler.sendEmptyMessage(REFRESH_GOOD_MARK);
                        }
                    }
                };
                // Sends the opposite of the current isgood value: 1 becomes 0, and anything else
                // becomes 1.
                MarkNetWorkUtils.setMarkGoodAnswer(this, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, mCurrentStudent.isgood == 1 ? 0 : 1, listener);
            }
            break;
            case R.id.img_issue_paper:
                // A status-2 answer cannot be flagged again. The message says the flag cannot be
                // undone.
                if (mCurrentStudent.status == 2) {
                    showMessage("设置后不能取消，将由管理员处理");
                    return;
                }
                // The first click fetches the issue types, preselects the first one and then opens
                // the dialog. If the server returns an empty array, no dialog opens.
                if (mIssueTypeList.size() == 0) {
                    MarkNetWorkUtils.getIssueTypeList(MarkPaperDetailActivity.this, new MarkNetWorkUtils.GetIssueTypeListListener() {
                        @Override
                        public void onGetClassListResult(GetIssueResponse.IssueTypeData data, int errORCode) {
                            if (errORCode == 10001) {
                                BackActivity(HomeFragmentActivity.class);
                                BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                                return;
                            }
                            if (data != null) {
                                for (int index = 0; index < data.data.length; index++) {
                                    mIssueTypeList.add(data.data[index]);
                                }
                                if (mIssueTypeList.size() > 0) {
                                    mIssueType = mIssueTypeList.get(0);
                                    showIssueDialog();
                                }
                            }
                        }
                    });
                } else {
                    showIssueDialog();
                }
                break;
            case R.id.text_small_problem:
                showSmallProblemDialog();
                break;
            case R.id.score_one:
                updateScore("1");
                break;
            case R.id.score_zero:
                updateScore("0");
                break;
            case R.id.score_next:
                // Next moves the keypad to the following step and wraps: with 3 steps, position 2
                // goes back to 0.
                if (mCurrentPosition < mSmallScoreList.size() - 1) {
                    mCurrentPosition++;
                } else {
                    mCurrentPosition = 0;
                }
                mRefreshDialogHandler.sendEmptyMessage(1);
                break;
            case R.id.score_half:
                // ".5" is not appended as text; updateScore turns it into a half-point step.
                updateScore(".5");
                break;
            case R.id.score_two:
                updateScore("2");
                break;
            case R.id.score_three:
                updateScore("3");
                break;
            case R.id.score_four:
                updateScore("4");
                break;
            case R.id.score_five:
                updateScore("5");
                break;
            case R.id.score_six:
                updateScore("6");
                break;
            case R.id.score_seven:
                updateScore("7");
                break;
            case R.id.score_eight:
                updateScore("8");
                break;
            case R.id.score_nine:
                updateScore("9");
                break;
            // Tapping either dim overlay closes both the record panel and the question menu, and
            // resets both flags.
            case R.id.view_mark:
            case R.id.view_record_mark:
                if (mIsRecordPanelVisible) {
                    collapseRecordView();
                }
                mIsRecordPanelVisible = false;
                if (mIsProblemNumSelect) {
                    collapseQuestionSelect();
                }
                mIsProblemNumSelect = false;
                break;
        }
    }

    /**
     * The panel's bottom margin is set to 0 as the slide starts, so the layout is already at its
     * final place while the translation moves it from one panel height above.
     */
    public void expandRecordView() {
        mRecordPanelLayout.clearAnimation();
        mRecordMarkView.clearAnimation();
        recordPanelAnimation = new TranslateAnimation(0, 0, -getResources().getDimension(R.dimen.height_mark_record_panel), 0);
        recordPanelAnimation.setInterpolator(new DecelerateInterpolator());
        recordPanelAnimation.setDuration(100);
        recordPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecordPanelLayout.getLayoutParams();
                params.bottomMargin = 0;
                mRecordPanelLayout.setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRecordPanelLayout.startAnimation(recordPanelAnimation);

        // The overlay is made visible before it fades in from 0 to 1 over 100 ms.
        mRecordMarkView.setVisibility(View.VISIBLE);
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        mRecordMarkView.startAnimation(alphaAnimation);
    }

    public void collapseRecordView() {
        mRecordPanelLayout.clearAnimation();
        // Slides up by the panel height. Only after the slide ends is the bottom margin set back
        // to that height, so the panel does not jump before it moves.
        recordPanelAnimation = new TranslateAnimation(0, 0, 0, -getResources().getDimension(R.dimen.height_mark_record_panel));
        recordPanelAnimation.setInterpolator(new DecelerateInterpolator());
        recordPanelAnimation.setDuration(100);
        recordPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecordPanelLayout.getLayoutParams();
                params.bottomMargin = (int) getResources().getDimension(R.dimen.height_mark_record_panel);
                mRecordPanelLayout.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRecordPanelLayout.startAnimation(recordPanelAnimation);

        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out end also hides the question menu, along with the record overlay.
                mSelectMenu.setVisibility(View.GONE);
                mRecordMarkView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRecordMarkView.startAnimation(alphaAnimation);
    }

    public void expandQuestionSelect() {
        mSelectMenu.clearAnimation();
        mMarkView.clearAnimation();
        // The pivot is the centre of the arrow's measured size in pixels. Before the arrow has
        // been measured this is 0,0 and the arrow turns about its corner.
        int pivotX = mArrowView.getMeasuredWidth() / 2;
        int pivotY = mArrowView.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(0, 180, pivotX, pivotY);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setDuration(150);
        // fillAfter keeps the arrow turned 180° after the 150 ms run. collapseQuestionSelect turns
        // it from 180° back to 0°.
        rotateAnimator.setFillAfter(true);
        mArrowView.startAnimation(rotateAnimator);

        // Both views are made visible before their shared fade-in starts.
        mSelectMenu.setVisibility(View.VISIBLE);
        mMarkView.setVisibility(View.VISIBLE);
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        mSelectMenu.startAnimation(alphaAnimation);
        mMarkView.startAnimation(alphaAnimation);
    }

    public void collapseQuestionSelect() {
        mSelectMenu.clearAnimation();
        mMarkView.clearAnimation();
        int pivotX = mArrowView.getMeasuredWidth() / 2;
        int pivotY = mArrowView.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(180, 0, pivotX, pivotY);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(150);
        mArrowView.startAnimation(rotateAnimator);

        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectMenu.setVisibility(View.GONE);
                mMarkView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The menu and overlay are set to GONE only in onAnimationEnd, so they fade out before
        // they disappear.
        mSelectMenu.startAnimation(alphaAnimation);
        mMarkView.startAnimation(alphaAnimation);
    }

    /**
     * 渐显评分面板
     */
    private void showScorePanel() {
        mScorePanelLayout.setVisibility(View.VISIBLE);
        scorePanelAnimation = new AlphaAnimation(0, 1f);
        scorePanelAnimation.setDuration(100);
        mScorePanelLayout.startAnimation(scorePanelAnimation);
    }

    /**
     * Visibility becomes GONE only when the 100 ms fade ends, so the panel is seen fading rather
     * than vanishing.
     */
    private void hideScorePanel() {
        scorePanelAnimation = new AlphaAnimation(1f, 0);
        scorePanelAnimation.setDuration(100);
        scorePanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScorePanelLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mScorePanelLayout.startAnimation(scorePanelAnimation);
    }

    /**
     * The paper bitmap that refreshGoodMark draws into both views. Image loads in
     * refreshStudentInfo and onPaintUp replace it.
     */
    private Bitmap mPaperBitmap;

    @Override
    public void onPaintUp(Bitmap bitmap) {
        mPaperBitmap = bitmap;
    }

    /**
     * Cross-fade over 100 ms: the large view fades in at once, and the small view is set to GONE
     * when its fade-out ends.
     */
    private void showLargePaperAnim() {
        //大图显示
        mLargePaperView.setVisibility(View.VISIBLE);
        largePaperAnimation = new AlphaAnimation(0, 1f);
        largePaperAnimation.setDuration(100);
        mLargePaperView.startAnimation(largePaperAnimation);
        //小图消失
        smallPaperAnimation = new AlphaAnimation(1f, 0);
        smallPaperAnimation.setDuration(100);
        smallPaperAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSmallPaperView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSmallPaperView.startAnimation(smallPaperAnimation);
    }

    /**
     * The reverse of showLargePaperAnim: the small view fades in and the large view is set to GONE
     * after fading out.
     */
    private void showSmallPaperAnim() {
        //小图显示
        mSmallPaperView.setVisibility(View.VISIBLE);
        smallPaperAnimation = new AlphaAnimation(0, 1f);
        smallPaperAnimation.setDuration(100);
        mSmallPaperView.startAnimation(smallPaperAnimation);
        //大图消失
        largePaperAnimation = new AlphaAnimation(1f, 0);
        largePaperAnimation.setDuration(100);
        largePaperAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLargePaperView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLargePaperView.startAnimation(largePaperAnimation);
    }

    /**
     * Builds the step-score dialog from the current question's small_num_str. The keypad, the step
     * list and mRefreshDialogHandler then all work on mSmallScoreList, starting at position 0.
     */
    public void showSmallProblemDialog() {
        mSmallScoreList.clear();
        mCurrentPosition = 0;
        // The step list is reset before this early return, so with no question the list is left
        // empty and no dialog opens.
        if (mCurrentMarkQuestion == null) {
            return;
        }
        //先评测现在的题总共有几个小分数
        if (TextUtils.isEmpty(mCurrentMarkQuestion.small_num_str)) {
            for (int index = 0; index < 2; index++) {
                QuestionScore score = new QuestionScore();
                score.score = "";
                mSmallScoreList.add(score);
            }
        } else {
            String[] scoreArray = mCurrentMarkQuestion.small_num_str.split(",");
            for (int index = 0; index < scoreArray.length; index++) {
                QuestionScore score = new QuestionScore();
                score.score = scoreArray[index];
                mSmallScoreList.add(score);
            }
        }

        mSetStepDialog = new AlertDialog.Builder(this).create();
        mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_set_small_problem, null);
        BetterSpinner spinner = mDialogView.findViewById(R.id.spinner_step_select);
        spinner.setOnItemClickListener(new BetterSpinner.onItemClickListener() {
            @Override
            public void onClick(int position) {
                mSmallScoreList.clear();
                // Spinner position p gives p + 2 empty steps, to match mSteps starting at "2步".
                // For example, position 3 gives 5 steps ("5步").
                for (int i = 0; i < position + 2; i++) {
                    QuestionScore score = new QuestionScore();
                    score.score = "";
                    mSmallScoreList.add(score);
                }
                mCurrentPosition = 0;
                mRefreshDialogHandler.sendEmptyMessage(1);
            }
        });
        stepAdapter = new SpinnerAdapter(mSteps, getApplicationContext());
        spinner.setText(mSmallScoreList.size() + "步");
        spinner.setAdapter(stepAdapter);

        TextView smallProblemScorTextView = mDialogView.findViewById(R.id.dialog_text_score_total);
        // The target total is the max_score of the current student's first answer. Both the
        // confirm check and the button colour compare against it.
        smallProblemScorTextView.setText("总分:" + mCurrentStudent.answer_list[0].max_score);

        TextView scoreAll = mDialogView.findViewById(R.id.dialog_text_score_all_small);
        // The first sum is taken from the saved small_num_str. After edits, mRefreshDialogHandler
        // recomputes it from the list. For example, "3,2.5" shows 5.5.
        float allScore = 0;
        if (!TextUtils.isEmpty(mCurrentMarkQuestion.small_num_str)) {
            String[] mStepScoreArray = mCurrentMarkQuestion.small_num_str.split(",");
            for (int i = 0; i < mStepScoreArray.length; i++) {
                allScore += Float.parseFloat(mStepScoreArray[i]);
            }
        }
        scoreAll.setText("小题分之和:" + allScore);

        RecyclerView stepSocreRecyclerView = mDialogView.findViewById(R.id.recycler_set_step_score);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        stepSocreRecyclerView.setLayoutManager(layoutManager);
        stepSocreRecyclerView.setAdapter(new StepScoreAdapter());

        mDialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetStepDialog.dismiss();
            }
        });
        TextView confirmButton = mDialogView.findViewById(R.id.dialog_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float allScore = 0;
                //判断分数是否合理
                for (int i = 0; i < mSmallScoreList.size(); i++) {
                    if (!TextUtils.isEmpty(mSmallScoreList.get(i).score)) {
                        allScore += Float.parseFloat(mSmallScoreList.get(i).score);
                    }
                }
                if (allScore != mCurrentStudent.answer_list[0].max_score) {
                    return;
                }

                // Steps are joined in order with commas, and an empty step stays an empty field:
                // "3", "", "3" becomes "3,,3".
                String stepStr = "";
                for (int index = 0; index < mSmallScoreList.size(); index++) {
                    stepStr += index == 0 ? mSmallScoreList.get(index).score : "," + mSmallScoreList.get(index).score;
                }
                MarkNetWorkUtils.setSmallQuestion(MarkPaperDetailActivity.this, stepStr, mCurrentMarkQuestion.exam_pager_pic_id, new MarkNetWorkUtils.SetSmallQuestionListener() {
                    @Override
                    public void onSmallQuestionSettingResult(boolean success, String small_num_str, int errORCode) {
                        if (errORCode == 10001) {
                            BackActivity(HomeFragmentActivity.class);
                            BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                            return;
                        }
                        if (success) {
                            showMessage("设置成功");
                            // The value stored is the small_num_str returned by the server, not
                            // the string that was sent, and the score panel is refreshed with it.
                            mCurrentMarkQuestion.small_num_str = small_num_str;
                            mScorePanel.refreshQuestion(mCurrentMarkQuestion, mCurrentStudent);
                            mSetStepDialog.dismiss();
                        }
                    }
                });
            }
        });
        // The colour only signals whether the saved sum matches max_score. The confirm handler
        // does its own check on the edited list.
        if (mCurrentStudent.answer_list[0].max_score == allScore) {
            confirmButton.setBackgroundResource(R.color.color_text_green);
        } else {
            confirmButton.setBackgroundResource(R.color.color_btn_grey);
        }
        mDialogView.findViewById(R.id.dialog_cancel_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending an empty string removes the question's step split. On success, the
                // server's returned value replaces the local one.
                MarkNetWorkUtils.setSmallQuestion(MarkPaperDetailActivity.this, "", mCurrentMarkQuestion.exam_pager_pic_id,
                        new MarkNetWorkUtils.SetSmallQuestionListener() {
                            @Override
                            public void onSmallQuestionSettingResult(boolean success, String small_num_str, int errORCode) {
                                if (errORCode == 10001) {
                                    BackActivity(HomeFragmentActivity.class);
                                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                                    return;
                                }
                                if (success) {
                                    showMessage("设置成功");
                                    mCurrentMarkQuestion.small_num_str = small_num_str;
                                    mScorePanel.refreshQuestion(mCurrentMarkQuestion, mCurrentStudent);
                                    mSetStepDialog.dismiss();
                                }
                            }
                        });
            }
        });

        // The keypad buttons are wired to this activity, so their clicks land in the score_* cases
        // of onClick.
        mDialogView.findViewById(R.id.score_one).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_two).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_three).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_four).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_five).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_six).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_seven).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_eight).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_nine).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_zero).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_half).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_next).setOnClickListener(this);

        // The dialog is shown before its window content is set. The window is 80% of the longer
        // and 80% of the shorter screen side: a 1920×1080 screen gives 1536×864.
        mSetStepDialog.show();
        Window dialogWindow = mSetStepDialog.getWindow();
        dialogWindow.setContentView(mDialogView);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        int width = Math.max(ScreenlUtil.getScreenWidth(this), ScreenlUtil.getScreenHeight(this));
        int height = Math.min(ScreenlUtil.getScreenWidth(this), ScreenlUtil.getScreenHeight(this));
        params.height = (int) (height * 0.8f);
        params.width = (int) (width * 0.8f);
        dialogWindow.setAttributes(params);
    }

    private SpinnerAdapter stepAdapter;
    /**
     * Labels for 2 to 10 steps. Spinner position p maps to p + 2 steps.
     */
    private String[] mSteps = {"2步", "3步", "4步", "5步", "6步", "7步", "8步", "9步", "10步",};
    private ArrayList<QuestionScore> mSmallScoreList = new ArrayList<>();
    /**
     * Index of the highlighted step. The keypad, the clear icon and the step cells all read or set
     * it.
     */
    private int mCurrentPosition = 0;
    /**
     * A Handler built with no looper binds to the looper of the thread that creates the activity.
     * Message 1 redraws the step cells, the step sum and the confirm colour, looking them up
     * through mSetStepDialog, so the dialog must have been created first.
     */
    private Handler mRefreshDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //更新小题分
                RecyclerView stepScoreListView = mSetStepDialog.findViewById(R.id.recycler_set_step_score);
                stepScoreListView.getAdapter().notifyDataSetChanged();
                //更新小题分之和
                float allSmallScore = 0;
                for (int i = 0; i < mSmallScoreList.size(); i++) {
                    if (!TextUtils.isEmpty(mSmallScoreList.get(i).score)) {
                        allSmallScore += Float.parseFloat(mSmallScoreList.get(i).score);
                    }
                }
                TextView smallScoreTextView = mSetStepDialog.findViewById(R.id.dialog_text_score_all_small);
                smallScoreTextView.setText("小题分之和:" + allSmallScore);

                //更新提交按钮
                TextView confirmButton = mSetStepDialog.findViewById(R.id.dialog_confirm);
                if (mCurrentStudent.answer_list[0].max_score == allSmallScore) {
                    confirmButton.setBackgroundResource(R.color.color_text_green);
                } else {
                    confirmButton.setBackgroundResource(R.color.color_btn_grey);
                }
            }
        }
    };
    private Dialog mSetStepDialog;

    private void clearScore() {
        // Empties only the selected step, then redraws the dialog.
        mSmallScoreList.get(mCurrentPosition).score = "";
        mRefreshDialogHandler.sendEmptyMessage(1);
    }

    /**
     * Keypad input builds on the integer part of the selected step. "" counts as "0"; "0" then 3
     * gives "3.0"; then 5 gives "35.0"; then ".5" gives "35.5"; another ".5" gives "36.0". A digit
     * pressed after a half point is ignored.
     */
    private void updateScore(String score) {
        if (mCurrentPosition < 0) {
            return;
        }
        String lastCore = mSmallScoreList.get(mCurrentPosition).score;
        if (TextUtils.isEmpty(lastCore)) {
            lastCore = "0";
        }
        //如果是加 0.5
        if (score.equals(".5")) {
            //如果上一次是非整数
            if (lastCore.contains(".5")) {
                // A second half point rounds up to the next whole number: "3.5" becomes 4, stored
                // as "4.0".
                score = String.valueOf(((int) Float.parseFloat(lastCore)) + 1);
            } else {
                score = (((int) Float.parseFloat(lastCore)) + score);
            }
        } else {// 如果是加 整数
            if (lastCore.contains(".5")) {
                return;
            } else {
                score = (((int) Float.parseFloat(lastCore)) + score);
            }
        }

        // Scores are stored as Float.toString output, such as "3.0" or "3.5". The ".5" check above
        // relies on that form.
        mSmallScoreList.get(mCurrentPosition).score = String.valueOf(Float.parseFloat(score));
        mRefreshDialogHandler.sendEmptyMessage(1);
    }

    /**
     * Opens the issue dialog with the first type preselected. Cancel clears the choice. Confirm
     * sends the flag and closes the dialog without waiting for the result.
     */
    public void showIssueDialog() {
        mIssuesDialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_set_issue, null);
        IssueSpinner spinner = dialogView.findViewById(R.id.spinner_reason_select);
        spinner.setOnItemClickListener(new IssueSpinner.onItemClickListener() {
            @Override
            public void onClick(GetIssueResponse.IssueType issueType) {
                mIssueType = issueType;
            }
        });
        IssueAdapter issueAdapter = new IssueAdapter(mIssueTypeList, getApplicationContext());
        spinner.setAdapter(issueAdapter);
        mIssueType = mIssueTypeList.get(0);
        spinner.setText(mIssueType.name);

        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIssueType = null;
                mIssuesDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIssueType == null) {
                    showMessage("请选择问题类型");
                    return;
                }
                MarkNetWorkUtils.setMarkIssueAnswer(MarkPaperDetailActivity.this, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, mIssueType.id, new MarkNetWorkUtils.MarkIssueAnswerListener() {
                    @Override
                    public void onIssueGoodResult(boolean success, int errORCode) {
                        // A successful flag clears the good mark and its badge, selects the issue
                        // icon, and counts as a finished mark with score 0.
                        if (success) {
                            showMessage("问题卷设置成功");
                            mCurrentStudent.isgood = 0;
                            mGoodImage.setImageResource(R.drawable.icon_good_paper);
                            refreshGoodMark();
                            mIssueImage.setImageResource(R.drawable.icon_issue_paper_select);
                            onScoreCommitSuccess(0, true, "");
                        } else {
                            // Error 10006 is handled like success, but status is set to 2 first.
                            // onScoreCommitSuccess therefore takes its re-mark branch and shows
                            // the review dialog instead of moving on.
                            if (errORCode == 10006) {
                                mCurrentStudent.status = 2;
                                mCurrentStudent.isgood = 0;
                                mGoodImage.setImageResource(R.drawable.icon_good_paper);
                                refreshGoodMark();
                                mIssueImage.setImageResource(R.drawable.icon_issue_paper_select);
                                onScoreCommitSuccess(0, true, "");
                            }
                            if (errORCode == 10001) {
                                BackActivity(HomeFragmentActivity.class);
                                BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                                return;
                            }
                        }
                    }
                });
                mIssuesDialog.dismiss();
            }
        });
        mIssuesDialog.show();
        Window dialogWindow = mIssuesDialog.getWindow();
        dialogWindow.setContentView(dialogView);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The dialog width is 80% of the screen height value, matching the height-based sizing
        // used in initView.
        params.width = (int) (ScreenlUtil.getScreenHeight(getApplicationContext()) * 0.8);
        dialogWindow.setAttributes(params);
    }

    private Dialog mIssuesDialog;

    /**
     * 刷新大题显示，选择题号菜单的大题的状态
     */
    private void refreshTopMenuInfo() {
        if (mCurrentMarkQuestion.question_no_start == mCurrentMarkQuestion.question_no_end) {
            mProblemNumText.setText("第" + mCurrentMarkQuestion.question_no_start + "题");
        } else {
            mProblemNumText.setText("第" + mCurrentMarkQuestion.question_no_start + "-" + mCurrentMarkQuestion.question_no_end + "题");
        }
        // Changing the question closes the menu if it is open.
        if (mIsProblemNumSelect) {
            collapseQuestionSelect();
            mIsProblemNumSelect = false;
        }
        mMarkProgressText.setText("已阅" + mCurrentMarkQuestion.finished_count + "/" + mCurrentMarkQuestion.total_count);

        if (mCurrentMarkQuestion.question_no_start != mCurrentMarkQuestion.question_no_end) {
            mSmallScoreText.setVisibility(View.GONE);
        } else {
            mSmallScoreText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新学生卷、阅卷记录、问题卷标记、设定小题分
     */
    private void refreshStudentInfo(boolean needClear) {
        if (mCurrentStudent.isgood == 1) {
            mGoodImage.setImageResource(R.drawable.icon_good_paper_select);
        } else {
            mGoodImage.setImageResource(R.drawable.icon_good_paper);
        }

        // Status 1 or 2 hides the step-score button. Status 0 shows it only for a single-number
        // question.
        if (mCurrentStudent.status == 2) {
            mIssueImage.setImageResource(R.drawable.icon_issue_paper_select);
            mSmallScoreText.setVisibility(View.GONE);
        } else if (mCurrentStudent.status == 1) {
            mSmallScoreText.setVisibility(View.GONE);
            mIssueImage.setImageResource(R.drawable.icon_issue_paper);
        } else {
            mIssueImage.setImageResource(R.drawable.icon_issue_paper);
            if (mCurrentMarkQuestion.question_no_start != mCurrentMarkQuestion.question_no_end) {
                mSmallScoreText.setVisibility(View.GONE);
            } else {
                mSmallScoreText.setVisibility(View.VISIBLE);
            }
        }
        //设置评分小题分
        mScorePanel.refreshQuestion(mCurrentMarkQuestion, mCurrentStudent);

        String str = "";
        // An image is loaded only when the student has at least one answer. Only answer_list[0] is
        // used.
        if (mCurrentStudent != null && mCurrentStudent.answer_list != null && mCurrentStudent.answer_list.length > 0) {
            if (!needClear) {//需要恢复到原来的图片
                if (!StringFormatUtil.isStringEmpty(mCurrentStudent.answer_list[0].mark_pic_addr)) {
                    str = mCurrentStudent.answer_list[0].mark_pic_addr;//试卷路径
                    ImageLoader.getInstance().loadImage(str, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        //加载完成
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            mPaperBitmap = bitmap;
                            refreshGoodMark();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                } else if (!StringFormatUtil.isStringEmpty(mCurrentStudent.answer_list[0].answer_path)) {
                    str = mCurrentStudent.answer_list[0].answer_path;//试卷路径
                    ImageLoader.getInstance().loadImage(str, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        //加载完成
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            mPaperBitmap = bitmap;
                            refreshGoodMark();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                }
            }
            // str is still empty when needClear is true, or when neither the marked image nor the
            // local note path is set, so the raw answer image is used.
            if (StringFormatUtil.isStringEmpty(str)) {//其余情况加载原始答题图片
                str = mCurrentStudent.answer_list[0].answer_pic;
                ImageLoader.getInstance().loadImage(str, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    //加载完成
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        mPaperBitmap = bitmap;
                        refreshGoodMark();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }
        }
        //刷新教师阅卷记录
        mRecordPanel.refreshRecord();

        MarkNetWorkUtils.SetMarkRecordListener recordListener = new MarkNetWorkUtils.SetMarkRecordListener() {
            @Override
            public void onMarkRecordSetting(boolean success, int errORCode) {
                if (errORCode == 10001) {
                    BackActivity(HomeFragmentActivity.class);
                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                }
            }
        };
        // Only an unmarked student moves the current record, and that position is sent to the
        // server. Opening an already marked student leaves mCurrentRecord pointing at the last
        // unmarked one, which the review dialog later returns to.
        if (mCurrentStudent.status == 0) {
            mCurrentRecord.exam_pager_pic_id = mCurrentMarkQuestion.exam_pager_pic_id;
            mCurrentRecord.student_uid = mCurrentStudent.student_uid;
            MarkNetWorkUtils.setCurrentMarkRecord(this, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, mSubjectId, recordListener);
        }
    }

    /**
     * Returns the activity's own SparseArray, not a copy, so any change made through it changes
     * this screen's list.
     */
    public SparseArray<MarkPaperStudentListResponse.Student> getStudentList() {
        return mStudentList;
    }

    /**
     * Message code checked by mRefreshGoodMarkHandler. Messages with any other code are ignored.
     */
    private static final int REFRESH_GOOD_MARK = 17;
    /**
     * Bound to the main looper. It updates the good icon and the badge at once, then repeats the
     * same update 100 ms later through postDelayed.
     */
    private Handler mRefreshGoodMarkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_GOOD_MARK) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentStudent.isgood == 0) {
                            mGoodImage.setImageResource(R.drawable.icon_good_paper);
                        } else {
                            mGoodImage.setImageResource(R.drawable.icon_good_paper_select);
                        }
                        refreshGoodMark();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCurrentStudent.isgood == 0) {
                                            mGoodImage.setImageResource(R.drawable.icon_good_paper);
                                        } else {
                                            mGoodImage.setImageResource(R.drawable.icon_good_paper_select);
                                        }
                                        refreshGoodMark();
                                    }
                                });
                            }
                        };
                        postDelayed(runnable, 100);
                    }
                });
            }
        }
    };

    private void refreshGoodMark() {
        // When the answer is not marked good, both paper views show the plain bitmap. Otherwise
        // both get a copy with the badge drawn at the top right, inset 4dp from the edges. The
        // badge is drawn only once a paper image has loaded.
        if (mCurrentStudent.isgood == 0) {
            mSmallPaperView.setBitmap(mPaperBitmap);
            mLargePaperView.setBitmap(mPaperBitmap);
        } else if (mPaperBitmap != null) {//优秀答案显示图片
            //原始大小
            Bitmap pGourdImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_good)).getBitmap();
            int mStrockLeft = getResources().getDimensionPixelOffset(R.dimen.common_dp_4);
            int mStrockTop = getResources().getDimensionPixelOffset(R.dimen.common_dp_4);
            int height = getResources().getDimensionPixelOffset(R.dimen.common_dp_24);
            if (height > mPaperBitmap.getHeight()) {
                height = mPaperBitmap.getHeight();
            }
            float scale = ((float) (height)) / pGourdImage.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap newBitmap = Bitmap.createBitmap(pGourdImage, 0, 0, pGourdImage.getWidth(), pGourdImage.getHeight(), matrix, true);
            mSmallPaperView.setBitmap(ImageUtil.createWaterMaskRightTop(this, mPaperBitmap, newBitmap, mStrockLeft, mStrockTop));
            mLargePaperView.setBitmap(ImageUtil.createWaterMaskRightTop(this, mPaperBitmap, newBitmap, mStrockLeft, mStrockTop));

            mSmallPaperView.setBitmap(ImageUtil.createWaterMaskRightTop(this, mPaperBitmap, newBitmap, mStrockLeft, mStrockTop));
            mLargePaperView.setBitmap(ImageUtil.createWaterMaskRightTop(this, mPaperBitmap, newBitmap, mStrockLeft, mStrockTop));
        }
    }

    /**
     * Opens a chosen student: leaves paint mode, drops the strokes, closes the record panel and
     * shows that student's saved marked image if there is one.
     */
    public void toStudentStudent(MarkPaperStudentListResponse.Student student) {
        isPaintMode = false;
        mPaintImage.setSelected(isPaintMode);
        mSmallPaperView.setPaintMode(isPaintMode);
        mLargePaperView.setPaintMode(isPaintMode);
        mSmallPaperView.clear();
        mLargePaperView.clear();
        mCurrentStudent = student;
        collapseRecordView();
        mIsRecordPanelVisible = false;
        refreshStudentInfo(false);
    }

    /**
     * The same logout path the network callbacks take on error code 10001.
     */
    public void onOutLine() {
        BackActivity(HomeFragmentActivity.class);
        BaseData.getInstance(getApplicationContext()).login_key_mark = "";
    }

    /**
     * For an unmarked student, it sets status (2 when isFinish, else 1) and the score, and updates
     * the counts. It then moves on: to the next open question if this one is now complete, or to
     * the next unmarked student. For a student marked before, it only updates status and score and
     * shows the review dialog.
     */
    public void onScoreCommitSuccess(float score, boolean isFinish, String stepScore) {
        isPaintMode = false;
        mPaintImage.setSelected(isPaintMode);
        mSmallPaperView.setPaintMode(isPaintMode);
        mLargePaperView.setPaintMode(isPaintMode);
        mSmallPaperView.clear();
        mLargePaperView.clear();
        if (mCurrentStudent.status == 0) {
            mCurrentStudent.status = isFinish ? 2 : 1;
            mCurrentStudent.score = score;
            mCurrentMarkQuestion.finished_count++;
            // The shared paper list entry is incremented along with the question, so the subject
            // list outside this screen shows the same progress.
            EduYunClientApp.getInstance(MarkPaperDetailActivity.this).getPaperList().get(mSubjectIndex).finished_count++;
            if (mCurrentMarkQuestion.finished_count == mCurrentMarkQuestion.total_count) {//当前大题阅卷完
                mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).status = 2;
                mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).finished_count = mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).total_count;
                int oldCount = mQuestionAdapter.getItemCount();
                // Rows are refreshed so the finished question's progress bar turns green.
                mQuestionAdapter.notifyItemRangeChanged(0, oldCount);
                //更新当前索引到下一个
                int key = mCurrentMarkQuestion.exam_pager_pic_id;
                int index = mQuestionAdapter.exam_pager_pic_ids.indexOf(key);
                boolean isExit = false;
                if (index >= 0) {
                    // The search starts at the current question, which is now status 2 and is
                    // skipped. With ids [a, b, c] and b just finished, c is checked first, then
                    // the loop below wraps round to a.
                    for (int i = index; i < oldCount; i++) {
                        MarkPaperDetailResponse.PaperQuestion paperQuestion = mQuestionList.get(mQuestionAdapter.exam_pager_pic_ids.get(i));
                        if (paperQuestion.status == 2) {
                            continue;
                        } else {
                            mCurrentMarkQuestion = paperQuestion;
                            mCurrentRecord.exam_pager_pic_id = mCurrentMarkQuestion.exam_pager_pic_id;
                            mCurrentRecord.student_uid = mCurrentMarkQuestion.current_student_uid;
                            refreshTopMenuInfo();
                            getMarkStudentDetailList();
                            isExit = true;
                            break;
                        }
                    }
                }
                if (!isExit) {
                    for (int i = 0; i < index; i++) {
                        MarkPaperDetailResponse.PaperQuestion paperQuestion = mQuestionList.get(mQuestionAdapter.exam_pager_pic_ids.get(i));
                        if (paperQuestion.status == 2) {
                            continue;
                        } else {
                            mCurrentMarkQuestion = paperQuestion;
                            mCurrentRecord.exam_pager_pic_id = mCurrentMarkQuestion.exam_pager_pic_id;
                            mCurrentRecord.student_uid = mCurrentMarkQuestion.current_student_uid;
                            refreshTopMenuInfo();
                            mQuestionAdapter.notifyDataSetChanged();
                            getMarkStudentDetailList();
                            isExit = true;
                            break;
                        }
                    }
                }
                // If any question is still open, the subject stays status 1. If none is, it
                // becomes 2 and the finish dialog opens.
                if (isExit) {
                    EduYunClientApp.getInstance(MarkPaperDetailActivity.this).getPaperList().get(mSubjectIndex).status = 1;
                } else {
                    EduYunClientApp.getInstance(MarkPaperDetailActivity.this).getPaperList().get(mSubjectIndex).status = 2;
                    showFinishDialog();
                }
            } else {
                EduYunClientApp.getInstance(MarkPaperDetailActivity.this).getPaperList().get(mSubjectIndex).status = 1;
                mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).finished_count = mCurrentMarkQuestion.finished_count;
                mQuestionAdapter.notifyDataSetChanged();
                refreshTopMenuInfo();
                if (!TextUtils.isEmpty(stepScore)) {
                    String[] scoreStr = stepScore.split(",");
                    // Step scores go to answers by index, so stepScore needs at least as many
                    // comma fields as the student has answers: "3,2" sets answer 0 to 3 and answer
                    // 1 to 2.
                    for (int index = 0; index < mStudentList.get(mCurrentStudent.row_index).answer_list.length; index++) {
                        mStudentList.get(mCurrentStudent.row_index).answer_list[index].score = Float.valueOf(scoreStr[index]);
                    }
                }
                //刷新到下一个未阅的卷
                int index1 = mStudentList.indexOfKey(mCurrentStudent.row_index);
                boolean isExit = false;
                for (int index = index1; index < mStudentList.size(); index++) {
                    if (mStudentList.valueAt(index).status == 0) {
                        mCurrentStudent = mStudentList.valueAt(index);
                        mCurrentRecord.student_uid = mCurrentStudent.student_uid;
                        refreshStudentInfo(false);
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    for (int index = 0; index < mStudentList.indexOfKey(mCurrentStudent.row_index); index++) {
                        if (mStudentList.valueAt(index).status == 0) {
                            mCurrentStudent = mStudentList.valueAt(index);
                            mCurrentRecord.student_uid = mCurrentStudent.student_uid;
                            refreshStudentInfo(false);
                            break;
                        }
                    }
                }
            }
        } else {
            // The dialog opens before status and score are updated, but its buttons act only after
            // the user taps them, so they see the new values.
            showReViewDialog();
            mCurrentStudent.status = isFinish ? 2 : 1;
            mCurrentStudent.score = score;
            if (mCurrentStudent.answer_list != null && mCurrentStudent.answer_list.length == 1) {
                mCurrentStudent.answer_list[0].score = score;
            }
        }
    }

    /**
     * Cancel only closes the dialog. Confirm also finishes the activity. The content view is set
     * after show().
     */
    public void showFinishDialog() {
        mFinishDialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_mark_finish, null);
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFinishDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFinishDialog.dismiss();
                finish();
            }
        });
        mFinishDialog.show();
        mFinishDialog.setContentView(dialogView);
    }

    /**
     * A tap outside cannot close this dialog, so one of its two buttons must be used. Continue
     * reloads the current student and opens the record panel. The other button goes back to the
     * question in mCurrentRecord and reloads its students.
     */
    public void showReViewDialog() {
        mReviewDialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_review, null);
        dialogView.findViewById(R.id.dialog_continue_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshStudentInfo(false);
                mReviewDialog.dismiss();
                //展开阅卷记录面板
                expandRecordView();
                mIsRecordPanelVisible = true;
            }
        });
        dialogView.findViewById(R.id.dialog_view_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReviewDialog.dismiss();
                mCurrentMarkQuestion = mQuestionList.get(mCurrentRecord.exam_pager_pic_id);
                refreshTopMenuInfo();
                getMarkStudentDetailList();
            }
        });
        mReviewDialog.setCanceledOnTouchOutside(false);
        mReviewDialog.show();
        mReviewDialog.setContentView(dialogView);
    }

    /**
     * Commits the score, with a note image when the paint view reports drawn shapes. The bitmap is
     * saved locally, uploaded on a worker thread, and the score is committed on the main looper
     * with "answercard/" plus the returned name.
     */
    public void uploadPicImg() {
        if (bUploadPicImg) {
            return;
        }
        bUploadPicImg = true;
        if (mSmallPaperView.drawShaped()) {
            // The file name joins the student uid and the question id with no separator: uid 12
            // and id 345 give "12345.jpg".
            final String path = FilePathUtil.getLocalPath(getApplicationContext()) + File.separator + "mark/" + mCurrentStudent.student_uid + mCurrentMarkQuestion.exam_pager_pic_id + ".jpg";
            // The local path is written into the student's first answer before saving, so
            // refreshStudentInfo(false) can reload this note image.
            mStudentList.get(mCurrentStudent.row_index).answer_list[0].answer_path = path;
            Bitmap bitmap = mSmallPaperView.getBitmap(false);
            boolean bSuc = false;
            if (bitmap != null) {
                bSuc = FilePathUtil.saveImage(bitmap, path);
            }

            if (bSuc) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String filename = Upload_block.upload(getApplicationContext(), "answercard/", OSSUtil.getOSSPictureName(path, false), path);
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty upload name counts as failure. It clears the busy flag
                                // so the teacher can try again.
                                if (!StringFormatUtil.isStringEmpty(filename)) {
                                    mScorePanel.commitScore("answercard/" + filename);
                                } else {
                                    bUploadPicImg = false;
                                    showMessage("笔记上传失败，请重试！");
                                }
                            }
                        });
                    }
                }).start();
            } else {
                bUploadPicImg = false;
                showMessage("笔记上传失败，请重试！");
            }
        } else {
            // With no drawn shapes, the score is committed with an empty image name and no file is
            // written.
            mScorePanel.commitScore("");
        }
    }

    /**
     * Rows follow the server's question order. Each row stores only an id and finds its question
     * in mQuestionList when it is bound.
     */
    private class ProblemNumAdapter extends RecyclerView.Adapter<ProblemNumViewHolder> {
        /**
         * Filled and cleared only by getMarkList, and it always matches the keys of mQuestionList.
         */
        private final List<Integer> exam_pager_pic_ids = new ArrayList<>();

        @NonNull
        @Override
        public ProblemNumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_problem_num_select, parent, false);
            return new ProblemNumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProblemNumViewHolder holder, int position) {
            holder.setContent(exam_pager_pic_ids.get(position));
        }

        @Override
        public int getItemCount() {
            return exam_pager_pic_ids.size();
        }
    }

    private class ProblemNumViewHolder extends RecyclerView.ViewHolder {
        private TextView mNumText;
        private RoundCornerProgressBar mProgressBar;
        private MarkPaperDetailResponse.PaperQuestion mQuestion;

        public ProblemNumViewHolder(View itemView) {
            super(itemView);
            // A row tap makes the bound question current, leaves paint mode, clears strokes,
            // closes the menu through refreshTopMenuInfo and reloads that question's students
            // behind a loader.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaintMode = false;
                    mPaintImage.setSelected(isPaintMode);
                    mSmallPaperView.clear();
                    mLargePaperView.clear();
                    mSmallPaperView.setPaintMode(isPaintMode);
                    mLargePaperView.setPaintMode(isPaintMode);
                    mCurrentMarkQuestion = mQuestion;
                    refreshTopMenuInfo();
                    showLoad();
                    getMarkStudentDetailList();
                }
            });
            mNumText = itemView.findViewById(R.id.text_problem_num);
            mProgressBar = itemView.findViewById(R.id.progress_bar_question);
        }

        public void setContent(int exam_pager_pic_id) {
            // The click handler above uses this bound question, so a recycled row switches to
            // whichever question it now shows.
            mQuestion = mQuestionList.get(exam_pager_pic_id);
            //设置题号
            if (mQuestion.question_no_start == mQuestion.question_no_end) {
                mNumText.setText(String.format(Locale.getDefault(), "第%d题", mQuestion.question_no_start));
            } else {
                mNumText.setText(String.format(Locale.getDefault(), "第%d-%d题", mQuestion.question_no_start, mQuestion.question_no_end));
            }
            //设置进度颜色
            if (mQuestion.status == 2) {
                mProgressBar.setProgressColor(getResources().getColor(R.color.custom_progress_green_progress));
            } else {
                mProgressBar.setProgressColor(getResources().getColor(R.color.custom_progress_blue_progress));
            }
            // The division is in float, so 12 of 40 gives 30. A total_count of 0 gives NaN or
            // Infinity rather than an exception.
            float progress = (float) (mQuestion.finished_count) / mQuestion.total_count;
            mProgressBar.setProgress(progress * 100);
        }
    }

    /**
     * One cell per entry in mSmallScoreList, laid out in the dialog's two-column grid.
     */
    private class StepScoreAdapter extends RecyclerView.Adapter<StepScoreViewHolder> {

        @NonNull
        @Override
        public StepScoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_step_score_setting, parent, false);
            return new StepScoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StepScoreViewHolder holder, int position) {
            holder.setContent(position);
        }

        @Override
        public int getItemCount() {
            return mSmallScoreList.size();
        }
    }

    private class StepScoreViewHolder extends RecyclerView.ViewHolder {
        private TextView mNumText;
        private TextView mScoreText;
        private ImageView mClearView;
        private LinearLayout mContentLayout;

        public StepScoreViewHolder(View itemView) {
            super(itemView);
            mNumText = itemView.findViewById(R.id.text_step_num);
            mScoreText = itemView.findViewById(R.id.text_step_score_input);
            // Tapping a cell selects that step for the keypad. Tapping its clear icon selects the
            // step and empties it.
            mScoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentPosition = getPosition();
                    mRefreshDialogHandler.sendEmptyMessage(1);
                }
            });
            mClearView = itemView.findViewById(R.id.image_clear);
            mClearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentPosition = getPosition();
                    clearScore();
                }
            });
            mContentLayout = itemView.findViewById(R.id.layout_step_content);
        }

        /**
         * Cells are labelled from 1. Whole scores drop the ".0", so "3.0" shows as 3 and "2.5"
         * stays 2.5. An empty step hides the clear icon.
         */
        public void setContent(int pos) {
            mNumText.setText("小题(" + (pos + 1) + ")");
            if (TextUtils.isEmpty(mSmallScoreList.get(pos).score)) {
                mClearView.setVisibility(View.INVISIBLE);
            } else {
                mClearView.setVisibility(View.VISIBLE);
            }
            mScoreText.setText(mSmallScoreList.get(pos).score);
            if (TextUtils.isEmpty(mSmallScoreList.get(pos).score)) {
                mScoreText.setText("");
            } else {
                float score = Float.parseFloat(mSmallScoreList.get(pos).score);
                int integerScore = (int) score;
                if (score - integerScore == 0) {
                    mScoreText.setText(integerScore + "");
                } else {
                    mScoreText.setText(String.valueOf(score));
                }
            }
            // The cell at mCurrentPosition gets the selected background. Because
            // mRefreshDialogHandler redraws every cell, the highlight moves when the position
            // changes.
            if (pos == mCurrentPosition) {
                mContentLayout.setBackgroundResource(R.drawable.bg_spinner_menu_select);

            } else {
                mContentLayout.setBackgroundResource(R.drawable.bg_spinner_menu);
            }
        }
    }
}
