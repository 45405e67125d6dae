/*
 * Shows one lesson-change application passed in under the "IntentData" extra, fetches its full
 * detail over the network, and, when the item's type is 0, lets the user change the replacement
 * and approve or reject it. onCreate builds the layout for the item's request_type in initView and
 * then calls requestDetail. onRequest stores the answer in mLessonDetail, and initData fills the
 * text views and builds qdata, the request data handed to the picker screens. Picker results come
 * back through onActivityResult, which writes them into mLessonDetail and qdata. checkLessonChange
 * validates them and the remark before submitting, and onResult refreshes the list and closes on
 * success.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyListBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectSubjectIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The activity is its own listener for both network calls: onRequest receives the detail fetch and
 * onResult receives the audit submission.
 */
public class SwitchClassReplaceDetailActivity extends BaseTitleActivity implements OnNetRequestListener<LessonChangeApplyDetail>, onRequestListener {
    /**
     * The list item from the intent. Its type decides whether the screen is editable (0) or
     * read-only, and its request_type (1 to 3) decides the layout and which picker each row opens.
     */
    private LessonChangeApplyListBean.LessonChangeApply mLesson;
    /**
     * Stays null until the detail fetch succeeds, so every click path checks it first. Picker
     * results change this object in place, and checkLessonChange submits it as it stands.
     */
    private LessonChangeApplyDetail mLessonDetail;
    /**
     * Built from the detail in initData and reused across picker launches for request types 2 and
     * 3, so earlier target picks are kept between launches.
     */
    private SelectRequestData qdata;
    /**
     * Pickers for types 2 and 3 also report back under REQUEST_CODE_TEACHER, so onActivityResult
     * branches on request_type inside that case.
     */
    private static final int REQUEST_CODE_TEACHER = 1, REQUEST_CODE_COURSE = 2;
    private ScrollView mScroll;
    private TextView beginTime;
    private TextView lastWeek;
    private TextView formerContent;
    private TextView formerCourse;
    private TextView changeTeacher;
    private TextView changeCourse;
    private TextView lessonRemark;
    private TextView examineRemark;

    /**
     * Bound only in the editable branch. checkLessonChange reads it, but it is reached only from
     * the agree and disagree buttons, and those get listeners in that same branch.
     */
    private EditText examineEdit;
    private TextView examineEditNum;
    /**
     * True while the detail fetch is pending. onRequest clears it whether or not the fetch
     * succeeded, so a later tap can retry.
     */
    private boolean mDetailRequest = false;
    /**
     * True while an audit submission is pending, so a second tap cannot send it again. onResult
     * clears it.
     */
    private boolean mRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list item must arrive as a Serializable under "IntentData". Without it the screen
        // shows a message and closes before any layout is set.
        mLesson = (LessonChangeApplyListBean.LessonChangeApply) getIntent().getSerializableExtra("IntentData");
        if (mLesson == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The layout must exist before initView looks up views, and initView must run before
        // requestDetail, because initData writes into those views.
        setContentView(R.layout.activity_switch_class_replace_detail);
        initView();
        requestDetail();
    }

    private void requestDetail() {
        showLoad();
        mDetailRequest = true;
        // The answer arrives in onRequest, since this activity is passed as the listener.
        LessonChangeApplyDetail.requestLessonChangeDetail(this, mLesson.request_id, this);
    }

    private void initView() {
        mScroll = (ScrollView) findViewById(R.id.switchingclass_scrollview);
        TextView title = (TextView) findViewById(R.id.tv_switchingclass_type_title);
        beginTime = (TextView) findViewById(R.id.tv_startdata);
        View lastWeekLayout = findViewById(R.id.layout_lastweek);
        lastWeek = (TextView) findViewById(R.id.tv_lastweek);
        TextView formerLabel = (TextView) findViewById(R.id.tv_former_label);
        formerContent = (TextView) findViewById(R.id.tv_former_content);
        formerCourse = (TextView) findViewById(R.id.tv_former_course);
        TextView changeTeacherLabel = (TextView) findViewById(R.id.tv_change_teacher_label);
        changeTeacher = (TextView) findViewById(R.id.tv_change_teacher);
        changeCourse = (TextView) findViewById(R.id.tv_change_course);
        lessonRemark = (TextView) findViewById(R.id.tv_switchingclass_remark);
        examineRemark = (TextView) findViewById(R.id.tv_switchingclass_examine);
        // The original-course row is clickable in both modes, because it only opens a view of the
        // original lessons and takes no result.
        findViewById(R.id.layout_former_course).setOnClickListener(mUnDoubleClickListener);
        View examine = findViewById(R.id.switchclass_examine_layout);
        View change_course_layout = findViewById(R.id.layout_change_course);

        //type 为 0 时可编辑并审核
        if (mLesson.type == 0) {
            // Editable mode: both target rows open pickers that return results, their arrow icons
            // show, and the audit remark becomes an input with a counter instead of read-only
            // text.
            findViewById(R.id.layout_change_teacher).setOnClickListener(mUnDoubleClickListener);
            change_course_layout.setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.iv_change_teacher).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_change_course).setVisibility(View.VISIBLE);
            examine.setVisibility(View.VISIBLE);
            findViewById(R.id.switchclass_detail_disagree).setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.switchclass_detail_agree).setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.layout_switchingclass_examine).setVisibility(View.GONE);
            findViewById(R.id.layout_eidt_switchingclass_examine).setVisibility(View.VISIBLE);
            examineEdit = (EditText) findViewById(R.id.eidt_switchingclass_examine);
            examineEditNum = (TextView) findViewById(R.id.eidt_switchingclass_examine_num);
            MTextUtil.wipe_Emoji(examineEdit);
            MTextUtil.wipe_Space(examineEdit);
            examineEdit.addTextChangedListener(new MTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The counter shows the current length over 100; for example, 37 typed
                    // characters display "37/100". No limit is enforced in this method.
                    examineEditNum.setText(String.format(Locale.getDefault(), "%d/100", s.length()));
                }
            });
        } else {
            // Read-only mode hides the audit buttons. Type 2 can still open its target row to look
            // at the chosen lesson, but that launch takes no result.
            examine.setVisibility(View.GONE);
            if (mLesson.request_type == 2) {//常规课对换调课可查看调课课程
                findViewById(R.id.iv_change_teacher).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_change_teacher).setOnClickListener(mUnDoubleClickListener);
            } else
                findViewById(R.id.iv_change_teacher).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_change_course).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_switchingclass_examine).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_eidt_switchingclass_examine).setVisibility(View.GONE);
        }
        // request_type sets the title, the labels and which rows show. Any value other than 1, 2
        // or 3 throws an Error here, so the screen fails instead of showing a mismatched layout.
        switch (mLesson.request_type) {
            case 1://教师代课
                title.setText("教师代课调课");
                lastWeekLayout.setVisibility(View.VISIBLE);
                formerLabel.setText("原教师");
                changeTeacherLabel.setText("代课教师");
                change_course_layout.setVisibility(View.VISIBLE);
                break;
            case 2://常规课对换调课
                title.setText("常规课对换调课");
                lastWeekLayout.setVisibility(View.GONE);
                formerLabel.setText("班级");
                changeTeacherLabel.setText("调课课程");
                change_course_layout.setVisibility(View.GONE);
                break;
            case 3://走班课课程调整
                title.setText("走班课课程调整");
                lastWeekLayout.setVisibility(View.GONE);
                formerLabel.setText("原教室");
                changeTeacherLabel.setText("调课教室时间");
                change_course_layout.setVisibility(View.GONE);
                break;
            default:
                throw new Error("invalid type");
        }
    }

    /**
     * Returns early on null. Otherwise it creates a fresh qdata from the detail, which drops any
     * earlier picks, so it is meant to run once per fetched detail, from onRequest.
     */
    private void initData() {
        if (mLessonDetail == null)
            return;
        qdata = new SelectRequestData(mLessonDetail);
        beginTime.setText(mLessonDetail.begin_date);
        formerContent.setText(mLessonDetail.original_obj);
        formerCourse.setText(mLessonDetail.original_course);
        // Only type 1 has last-week and course rows. Types 2 and 3 put filter_name into the shared
        // target row.
        switch (mLesson.request_type) {
            case 1://教师代课
                lastWeek.setText(String.valueOf(mLessonDetail.last_week));
                changeTeacher.setText(mLessonDetail.teacher_name);
                changeCourse.setText(mLessonDetail.study_name);
                break;
            case 2://常规课对换调课
            case 3://走班课课程调整
                changeTeacher.setText(mLessonDetail.filter_name);
        }
        lessonRemark.setText(mLessonDetail.apply_reason);
        // The read-only audit remark is filled only outside editable mode, matching the section
        // initView made visible.
        if (mLesson.type != 0)
            examineRemark.setText(mLessonDetail.audit_remark);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("调课申请");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, leaves the current selection unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_TEACHER:
                    switch (mLesson.request_type) {
                        case 1://教师代课调课
                            // Sets both teacher ids and both subject ids, so the non-zero checks
                            // on now_teacher_uid and now_study_id in checkLessonChange pass. When
                            // the nested now entry exists, the same ids are mirrored into it.
                            LessonChangeTeacherBean.LessonChangeTeacher changeTeacher = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");
                            if (changeTeacher != null) {
                                mLessonDetail.teacehr_uid = changeTeacher.id;
                                mLessonDetail.teacher_name = changeTeacher.name;
                                mLessonDetail.now_teacher_uid = changeTeacher.id;
                                this.changeTeacher.setText(mLessonDetail.teacher_name);
                                mLessonDetail.study_id = changeTeacher.study_id;
                                mLessonDetail.study_name = changeTeacher.study_name;
                                mLessonDetail.now_study_id = mLessonDetail.study_id;
                                this.changeCourse.setText(mLessonDetail.study_name);
                                if (mLessonDetail.now != null) {
                                    mLessonDetail.now.teacher_uid = changeTeacher.id;
                                    mLessonDetail.now.study_id = changeTeacher.study_id;
                                }
                            }
                            break;
                        case 2://常规课对换调课
                            SelectResultData resultDataReg = (SelectResultData) data.getSerializableExtra("IntentData");
                            if (resultDataReg != null) {
                                // When this check passes with true for type 2, the label joins the
                                // week-rule name, weekday, class-hour name and subject name with
                                // no separators. A now entry is created if needed and given the
                                // study, class hour and date that checkLessonChange later tests.
                                if (RuleAndWalkingClassActivity.IfResultIsNull(true, resultDataReg)) {
                                    this.changeTeacher.setText(String.format(Locale.getDefault(), "%s%s%s%s", resultDataReg.changeSdEnum_sepWeek.name, TipsaySwitchingClassActivity.getWeekDay(resultDataReg.ChangeTable_subject.week),
                                            resultDataReg.changeTimeTable_class_hour.class_hour_name, resultDataReg.ChangeTable_subject.show_name));
                                    if (mLessonDetail.now == null)
                                        mLessonDetail.now = new ChoseTimeTable();
                                    mLessonDetail.now.study_id = resultDataReg.ChangeTable_subject.study_id;
                                    mLessonDetail.now.class_hour = resultDataReg.changeTimeTable_class_hour.class_hour;
                                    mLessonDetail.now.date = resultDataReg.ChangeTable_subject.date;
                                }
                                // The picker's selections go into qdata even when the label was
                                // not updated, so the next launch of the picker reopens with them.
                                qdata.choseTimeTables = resultDataReg.choseTimeTables;
                                qdata.changeSdEnum_classdata = resultDataReg.changeSdEnum_classdata;
                                qdata.changeSdEnum_sepWeek = resultDataReg.changeSdEnum_sepWeek;
                            }
                            break;
                        case 3://走班课课程调整
                            SelectResultData resultDataRule = (SelectResultData) data.getSerializableExtra("IntentData");
                            if (resultDataRule != null) {
                                // Type 3 follows the same pattern with false as the flag. The
                                // label starts with the classroom name, and now receives the
                                // classroom, date, class hour and moving id.
                                if (RuleAndWalkingClassActivity.IfResultIsNull(false, resultDataRule)) {
                                    this.changeTeacher.setText(String.format(Locale.getDefault(), "%s%s%s%s", resultDataRule.changeSdEnum_classdata.name, resultDataRule.changeSdEnum_sepWeek.name,
                                            TipsaySwitchingClassActivity.getWeekDay(resultDataRule.ChangeTable_subject.week), resultDataRule.changeTimeTable_class_hour.class_hour_name));
                                    if (mLessonDetail.now == null)
                                        mLessonDetail.now = new ChoseTimeTable();
                                    // The enum id is narrowed to int to fit classroom_id.
                                    mLessonDetail.now.classroom_id = (int) resultDataRule.changeSdEnum_classdata.id;
                                    mLessonDetail.now.date = resultDataRule.ChangeTable_subject.date;
                                    mLessonDetail.now.class_hour = resultDataRule.changeTimeTable_class_hour.class_hour;
                                    mLessonDetail.now.moving_id = resultDataRule.ChangeTable_subject.moving_id;
                                }
                                qdata.choseTimeTables = resultDataRule.choseTimeTables;
                                qdata.changeSdEnum_classdata = resultDataRule.changeSdEnum_classdata;
                                qdata.changeSdEnum_sepWeek = resultDataRule.changeSdEnum_sepWeek;
                            }
                            break;
                    }
                    break;
                case REQUEST_CODE_COURSE:
                    // Subject picks update study_id and now_study_id together, keeping the type 1
                    // approval check satisfied once a subject is set.
                    SDEnum sdEnum = (SDEnum) data.getSerializableExtra("IntentData");
                    if (sdEnum != null) {
                        mLessonDetail.study_id = (int) sdEnum.id;
                        mLessonDetail.study_name = sdEnum.name;
                        mLessonDetail.now_study_id = mLessonDetail.study_id;
                        changeCourse.setText(mLessonDetail.study_name);
                    }
                    break;
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One handler serves every clickable row and button. Each branch that needs the detail
        // returns without any message while mLessonDetail is still null.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.layout_former_course:
                        if (mLessonDetail == null)
                            return;
                        Intent goClassInfo = new Intent(SwitchClassReplaceDetailActivity.this, SubjectAndClassRoomListActivity.class);
                        // table_num 0 opens the picker on the original lessons. A separate request
                        // data is built and filled from original each time, so earlier target picks
                        // neither leak in nor get replaced.
                        SelectRequestData odata = new SelectRequestData(mLessonDetail);
                        odata.table_num = 0;
                        if (odata.choseTimeTables != null)
                            odata.choseTimeTables.clear();
                        if (mLessonDetail.original != null)
                            odata.choseTimeTables.addAll(mLessonDetail.original);
                        goClassInfo.putExtra("IntentData", odata);
                        startActivity(goClassInfo);
                        break;
                    case R.id.layout_change_teacher:
                        if (mLessonDetail == null)
                            return;
                        switch (mLesson.request_type) {
                            case 1://教师代课调课
                                Intent goTeacher = new Intent(SwitchClassReplaceDetailActivity.this, SelectTeacherActivity.class);
                                goTeacher.putExtra("IntentData", new SelectTeacherIntentData(mLessonDetail));
                                startActivityForResult(goTeacher, REQUEST_CODE_TEACHER);
                                break;
                            case 2://常规课对换调课
                            case 3://走班课课程调整
                                Intent intent = new Intent(SwitchClassReplaceDetailActivity.this, SubjectAndClassRoomListActivity.class);
                                // For types 2 and 3, qdata is opened on table 1, the target side.
                                // An empty selection list is seeded with the detail's current
                                // target, and a missing classroom falls back to the detail's
                                // classroom_id.
                                qdata.CHANGE_CLASS_TYPE = mLessonDetail.request_type;
                                qdata.table_num = 1;
                                if (qdata.choseTimeTables.size() == 0)
                                    qdata.choseTimeTables.add(mLessonDetail.now);
                                if (qdata.changeSdEnum_classdata == null) {
                                    qdata.changeSdEnum_classdata = new SDEnum();
                                    qdata.changeSdEnum_classdata.id = mLessonDetail.classroom_id;
                                }
                                intent.putExtra("IntentData", qdata);
                                // Only editable mode waits for a result, so viewing a type 2
                                // target in read-only mode cannot change the detail.
                                if (mLesson.type == 0)
                                    startActivityForResult(intent, REQUEST_CODE_TEACHER);
                                else
                                    startActivity(intent);
                                break;
                        }
                        break;
                    case R.id.layout_change_course:
                        if (mLessonDetail == null)
                            return;
                        Intent goCourse = new Intent(SwitchClassReplaceDetailActivity.this, SelectSubjectActivity.class);
                        // The picker opens with the current substitute subject preselected, and
                        // its title is set here.
                        SelectSubjectIntentData selectSubjectIntentData = new SelectSubjectIntentData(mLessonDetail.study_id);
                        selectSubjectIntentData.mTitle = "选择代课科目";
                        goCourse.putExtra("IntentData", selectSubjectIntentData);
                        startActivityForResult(goCourse, REQUEST_CODE_COURSE);
                        break;
                    case R.id.switchclass_detail_disagree:
                        checkLessonChange(false);
                        break;
                    case R.id.switchclass_detail_agree:
                        checkLessonChange(true);
                        break;
                }
            }
        };
    }

    /**
     * status is true to approve and false to reject. If the detail is missing, the method either
     * asks the user to wait or starts a new fetch, for example after a failed one. A pending audit
     * blocks a second submission. Approval needs a target chosen for the request type, and both
     * actions need a non-empty remark.
     */
    private void checkLessonChange(boolean status) {
        if (mLessonDetail == null) {
            if (mDetailRequest)
                showMessage("正在获取数据，请稍后！");
            else
                requestDetail();
            return;
        }
        if (mRequest) {
            showMessage("正在处理中，请稍后！");
            return;
        }
        // Rejections skip the target checks and need only the remark.
        if (status) {
            switch (mLesson.request_type) {
                case 1://教师代课调课
                    // A zero id counts as not chosen. A fetched detail with zeros here blocks
                    // approval until the user picks a teacher.
                    if (mLessonDetail.now_study_id == 0 || mLessonDetail.now_teacher_uid == 0) {
                        showMessage("请选择代课教师");
                        return;
                    }
                    break;
                case 2://常规课对换调课
                    // Types 2 and 3 need a now entry with a non-empty date and a non-zero class
                    // hour. onActivityResult fills exactly these fields.
                    if (mLessonDetail.now == null || TextUtils.isEmpty(mLessonDetail.now.date) || mLessonDetail.now.class_hour == 0) {
                        showMessage("请选择调课课程");
                        return;
                    }
                    break;
                case 3://走班课课程调整
                    if (mLessonDetail.now == null || TextUtils.isEmpty(mLessonDetail.now.date) || mLessonDetail.now.class_hour == 0) {
                        showMessage("请选择调课教室");
                        return;
                    }
                    break;
            }
        }
        // Trimming means a remark of only spaces counts as empty and is refused.
        String examine = examineEdit.getText().toString().trim();
        if (TextUtils.isEmpty(examine)) {
            showMessage("请输入审核备注");
            return;
        }

        showLoad();
        // The flag is set before the call, so a quick second tap hits the pending-audit check
        // above.
        mRequest = true;
        SwitchClassRequestUtils.requestSwitchClassCheck(this, mLessonDetail, status, examine, this);
    }

    @Override
    public void onRequest(LessonChangeApplyDetail lessonDetail, String err) {
        // The fetch flag is cleared on both success and failure. A null detail shows the error
        // text and leaves the view fields empty.
        dismissLoad();
        mDetailRequest = false;
        mLessonDetail = lessonDetail;
        if (mLessonDetail == null) {
            showMessage(err);
        } else
            initData();
    }

    @Override
    public void onResult(boolean isSuccess, String err) {
        // On success the check list is refreshed and the screen finishes, and the message below
        // still shows in both cases. An empty error falls back to a generic success or failure
        // text.
        mRequest = false;
        dismissLoad();
        if (isSuccess) {
            CheckFragment.updateSwitchClassList(this);
            finish();
        }
        if (TextUtils.isEmpty(err))
            showMessage(isSuccess ? "审核成功" : "审核失败");
        else
            showMessage(err);
    }

    @Override
    public void onKeyboardPopListener(boolean shown) {
        // When the keyboard appears, the form scrolls to its bottom. mScroll is null-checked in
        // case this runs before initView has bound it.
        if (shown && mScroll != null)
            mScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
