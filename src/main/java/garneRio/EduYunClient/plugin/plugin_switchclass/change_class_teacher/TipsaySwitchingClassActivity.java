/*
 * Runs a form for applying to swap a class to a substitute teacher and submits it. Fields are
 * filled through child pickers started with startActivityForResult, and onActivityResult stores
 * each answer in selectRequestData, selectResultData, now_study_id, id and changeTeacher. The
 * order is enforced: original teacher first, then the original course, then the subject or
 * substitute teacher; the start date is independent. A static list of date options is fetched at
 * creation and gates the date picker. onClickRight checks that every visible field is filled, then
 * sends the application and closes this screen and the home screen on success.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.plugin.plugin_switchclass.ChangeClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.RuleAndWalkingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectDateActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectSubjectActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeAddEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeChoseEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonWeekData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectSubjectIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class TipsaySwitchingClassActivity extends BaseTitleActivity implements View.OnClickListener {


    private TextView spinner;//持续周的spinner
    /**
     * Static, so it belongs to the class rather than to one screen and keeps whatever a previous
     * fetch stored; it is replaced only by getLessonChangeTimeChose.
     */
    public static List<LessonChangeTimeChoseEntity.LessonChangeTimeChose> list = new ArrayList<>();
    private View layout_old_teacher, chose_subject, chose_teacher, chose_start_time, chose_class;
    private TextView old_class, teacher, start_time, subject;
    //持续周
    private int week_data = 1;
    private TextView tv_remark_num;// 备注字数统计
    private EditText remark;
    private TextView tv_old_teacher;
    private int now_study_id = 0;
    private long id = 0;
    private List<LessonWeekData> spinner_data = new ArrayList<>();
    private LessonChangeTeacherBean.LessonChangeTeacher changeTeacher, changeold_teacher;
    /**
     * Collects the class type, original_id, begin_time and choseTimeTables as they are chosen; it
     * is passed whole to the original-teacher and course pickers.
     */
    private SelectRequestData selectRequestData = new SelectRequestData();
    /**
     * Stays null until a course comes back from request 4371; a null value blocks the subject and
     * substitute pickers.
     */
    private SelectResultData selectResultData;
    /**
     * Index returned by the date picker and sent back to it, so it reopens at the last chosen
     * entry.
     */
    private int position = 0;


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("调课申请");
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipsay_switchingclass);
        getIntentData();
        initView();
        // Starting the fetch at creation lets the date options arrive before the user taps the
        // start date row.
        getLessonChangeTimeChose();
    }

    private void getIntentData() {
        // The class type defaults to 0 when no extra is given; it is forwarded to the date picker
        // and to the submission.
        selectRequestData.CHANGE_CLASS_TYPE = getIntent().getIntExtra("IntentData", 0);
    }

    private void initView() {
        spinner = findViewById(R.id.spinner_week);
        layout_old_teacher = findViewById(R.id.layout_former_classroom);
        start_time = findViewById(R.id.tv_startdata);
        tv_old_teacher = findViewById(R.id.tv_former_classroom);
        old_class = findViewById(R.id.tv_former_course);
        teacher = findViewById(R.id.tv_tipsay_teacher);
        subject = findViewById(R.id.tv_tipsay_subject);
        chose_start_time = findViewById(R.id.layout_startdata);
        chose_teacher = findViewById(R.id.layout_tipsay_teacher);
        chose_subject = findViewById(R.id.layout_tipsay_subject);
        chose_class = findViewById(R.id.layout_former_course);
        remark = findViewById(R.id.tv_tipsay_remark);
        MTextUtil.wipe_Emoji(remark);
        tv_remark_num = findViewById(R.id.tv_remark_num);
        // Passes 50 to the helper that drives the remark counter label tv_remark_num.
        Utility.textHintFormat(remark, tv_remark_num, 50);
        // Builds 30 duration options, ids 1 to 30; for example i = 3 gives id 3 and the label
        // "3周".
        for (int i = 1; i < 31; i++) {
            LessonWeekData lessonWeekData = new LessonWeekData();
            lessonWeekData.week_name = String.valueOf(i) + "周";
            lessonWeekData.id = i;
            spinner_data.add(lessonWeekData);
        }
        spinner.setOnClickListener(this);
        layout_old_teacher.setOnClickListener(this);
        chose_subject.setOnClickListener(this);
        chose_teacher.setOnClickListener(this);
        chose_start_time.setOnClickListener(this);
        chose_class.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.spinner_week://持续周

                // This local list shadows the static field and holds only the option labels for
                // the popup.
                List<String> list = new ArrayList<>();
                for (LessonWeekData name : spinner_data) {
                    list.add(name.week_name);
                }
                // The spinner's current text is passed in as the selected entry.
                BaseSubjectPopupWindow popupWindow = new BaseSubjectPopupWindow(this, list, String.valueOf(spinner.getText()));
                popupWindow.setTitle("选择持续周");
                popupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {

                    @Override
                    public void GetOtherData(String string) {
                        spinner.setText(string);
                        // Maps the chosen label back to its id; picking "5周" sets week_data to 5.
                        // Until a pick is made, week_data keeps its default of 1.
                        for (LessonWeekData name : spinner_data) {
                            if (name.week_name.equals(string)) {
                                week_data = name.id;
                            }
                        }
                    }

                    @Override
                    public void ChildData(SubjectAssessmentData.Student student) {

                    }
                });

                popupWindow.showAsDropDown(getTitleBar());
                break;

            case R.id.layout_startdata://开始上课时间
                // The list is empty when no fetch has ever filled it, e.g. no network at creation
                // or an empty reply.
                if (TipsaySwitchingClassActivity.list.size() == 0) {
                    //无数据 请稍后再试
                    showMessage("暂无数据");
                    return;
                } else {
                    startActivityForResult(new Intent(this, SelectDateActivity.class)
                            .putExtra("IntentData", selectRequestData.CHANGE_CLASS_TYPE)
                            .putExtra("position", position), 1);
                }
                break;
            case R.id.layout_former_classroom:
                intent = new Intent(this, SelectTeacherActivity.class)
                        .putExtra("selectRequest", selectRequestData);
                startActivityForResult(intent, 4369);
                break;
            case R.id.layout_former_course:
                intent = new Intent(this, SubjectAndClassRoomListActivity.class);
                intent.putExtra("IntentData", selectRequestData);
                // original_id stays 0 until the original-teacher result (request 4369) sets it.
                if (selectRequestData.original_id == 0) {
                    showMessage("请先选择原教师");
                    return;
                }
                startActivityForResult(intent, 4371);
                break;
            case R.id.layout_tipsay_subject:
                if (selectRequestData.original_id == 0) {
                    showMessage("请先选择原教师");
                    return;
                }
                // A course has to be chosen, because the substitute request is built from its
                // timetable entries.
                if (selectResultData == null) {
                    showMessage("请先选择原课程");
                    return;
                }
                intent = new Intent(this, SelectSubjectActivity.class);
                intent.putExtra("IntentData", new SelectSubjectIntentData(now_study_id));
                startActivityForResult(intent, 4);
                break;
            case R.id.layout_tipsay_teacher:
                if (selectRequestData.original_id == 0) {
                    showMessage("请先选择原教师");
                    return;
                }
                if (selectResultData == null) {
                    showMessage("请先选择原课程");
                    return;
                }
                intent = new Intent(this, SelectTeacherActivity.class);
                LessonChangeApplyDetail lessonChangeApplyDetail = new LessonChangeApplyDetail();
                lessonChangeApplyDetail.now_study_id = now_study_id;
                // week_data is read when the row is tapped, so a duration changed later is not
                // sent to this picker.
                lessonChangeApplyDetail.last = week_data;
                lessonChangeApplyDetail.original = selectResultData.choseTimeTables;
                SelectTeacherIntentData selectTeacherIntentData = new SelectTeacherIntentData(lessonChangeApplyDetail);
                selectTeacherIntentData.id = id;
                intent.putExtra("IntentData", selectTeacherIntentData);
                startActivityForResult(intent, 4370);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, leaving every field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    LessonChangeTimeChoseEntity.LessonChangeTimeChose name = (LessonChangeTimeChoseEntity.LessonChangeTimeChose) data.getSerializableExtra("IntentData");
                    // The option id is narrowed to int before it is stored as the begin time.
                    selectRequestData.begin_time = (int) name.id;
                    start_time.setText(name.name);
                    position = data.getIntExtra("position", 0);
                    break;
                case 4369://选择原教师
                    changeold_teacher = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");
                    if (selectRequestData.original_id != changeold_teacher.id) {
                        // A different original teacher invalidates the course, substitute and subject chosen before.
                        selectResultData = null;
                        selectRequestData.choseTimeTables = new ArrayList<>();
                        changeTeacher = null;
                        old_class.setText("");
                        teacher.setText("");
                        subject.setText("");
                    }
                    tv_old_teacher.setText(changeold_teacher.name);
                    // These values count as the current subject and teacher until a substitute or
                    // subject result replaces them.
                    now_study_id = changeold_teacher.study_id;
                    id = changeold_teacher.id;
                    selectRequestData.original_id = changeold_teacher.id;
                    break;
                case 4370://调课申请 选择代课老师数据
                    changeTeacher = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");

                    teacher.setText(changeTeacher.name);
                    subject.setText(changeTeacher.study_name);
                    now_study_id = changeTeacher.study_id;
                    id = changeTeacher.id;
                    // From now on the subject comes from the substitute's study_name, so the
                    // subject row no longer reacts to taps.
                    chose_subject.setOnClickListener(null);
                    break;
                case 4:
                    SDEnum sdEnum = (SDEnum) data.getSerializableExtra("IntentData");
                    // The enum id is narrowed to int and becomes the subject id sent on
                    // submission.
                    now_study_id = (int) sdEnum.id;
                    subject.setText(sdEnum.name);
                    break;
                case 4371:
                    selectResultData = (SelectResultData) data.getSerializableExtra("IntentData");
                    // When the check returns true, the label joins the weekday, class hour name
                    // and subject show name, e.g. week 2 gives a label beginning "星期二". Otherwise
                    // the label is cleared, which blocks submission.
                    if (RuleAndWalkingClassActivity.IfResultIsNull(false, selectResultData)) {
                        old_class.setText(getWeekDay(selectResultData.ChangeTable_subject.week) + selectResultData.changeTimeTable_class_hour.class_hour_name + selectResultData.ChangeTable_subject.show_name);
                    } else {
                        old_class.setText("");
                    }
                    // The chosen timetable entries are copied into the request so the pickers
                    // opened next receive them.
                    selectRequestData.choseTimeTables = selectResultData.choseTimeTables;
                    // Clearing the substitute and subject text after a new course means
                    // onClickRight will ask for them again.
                    if (!TextUtils.isEmpty(teacher.getText().toString().trim())) {
                        teacher.setText("");
                    }
                    if (!TextUtils.isEmpty(subject.getText().toString().trim())) {
                        subject.setText("");
                    }
                    break;
            }
        }
    }

    public void getLessonChangeTimeChose() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        LessonChangeTimeChoseEntity.getLessonChangeTimeChose(this, new OnNetRequestListener<LessonChangeTimeChoseEntity>() {
            @Override
            public void onRequest(LessonChangeTimeChoseEntity entity, String message) {
                dismissLoad();
                // Loading is dismissed first in every case; a null entity or an empty list leaves
                // the stored options unchanged.
                if (entity == null || entity.list.size() == 0) {
                    return;
                }
                list = entity.list;
            }
        });
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        //进行调课申请
        if (start_time.getText().equals("")) {
            showMessage("请选择开始时间");
        } else if (tv_old_teacher.getText().equals("")) {
            showMessage("请选择原教师");
        } else if (old_class.getText().equals("")) {
            showMessage("请选择原课程");
        } else if (teacher.getText().equals("")) {
            showMessage("请选择代课教师");
        } else if (subject.getText().equals("")) {
            showMessage("请选择科目");
        } else {
            LessonChangeAddEntity lessonChangeAddEntity = new LessonChangeAddEntity(selectResultData, null);
            // Sends the type, begin time, original teacher id, a fixed 0, the current subject id,
            // the substitute's id, the duration in weeks and the remark text.
            lessonChangeAddEntity.getAddLessonChange(this, selectRequestData.CHANGE_CLASS_TYPE, selectRequestData.begin_time, selectRequestData.original_id, 0, now_study_id, changeTeacher.id
                    , week_data, String.valueOf(remark.getText()), new OnNetRequestListener<Integer>() {
                        @Override
                        public void onRequest(Integer integer, String message) {
                            // The server message is shown whatever the outcome. A positive result
                            // refreshes the list in CheckFragment and closes both
                            // ChangeClassHomeActivity and this screen; otherwise the form stays
                            // open.
                            showMessage(message);
                            if (integer != null && integer > 0) {
                                CheckFragment.updateSwitchClassList(TipsaySwitchingClassActivity.this, 0);
                                ActivityListUtil.finishActivity(TipsaySwitchingClassActivity.this, ChangeClassHomeActivity.class);
                                TipsaySwitchingClassActivity.this.finish();
                            }
                        }
                    });
        }
    }

    /**
     * Maps 1 to 7 onto Monday through Sunday (3 gives "星期三"); any other value returns an empty
     * string, which leaves the course label without a weekday prefix.
     */
    public static String getWeekDay(int week) {
        String mDay = "";
        switch (week) {
            case 1:
                mDay = "星期一";
                break;
            case 2:
                mDay = "星期二";
                break;
            case 3:
                mDay = "星期三";
                break;
            case 4:
                mDay = "星期四";
                break;
            case 5:
                mDay = "星期五";
                break;
            case 6:
                mDay = "星期六";
                break;
            case 7:
                mDay = "星期日";
                break;
        }
        return mDay;
    }

}
