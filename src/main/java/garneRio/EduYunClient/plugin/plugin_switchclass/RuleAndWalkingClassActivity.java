/*
 * Collects the inputs for one lesson-change request and submits them to the server. Two
 * SelectRequestData objects are kept side by side: selectRequestData describes the original lesson
 * and selectRequestData_change the lesson it is changed to. Each row opens a picker with
 * startActivityForResult, and onActivityResult copies the returned choice into one or both objects
 * and shows it as text. A class or original classroom must be chosen before either course picker
 * opens, and the original course before the target one. LessonChangeAdd then checks the shown
 * texts in that same order before sending both picker results. CHANGE_CLASS_TYPE from the intent
 * switches labels, prompts and pickers: 2 is a regular swap, anything else is a walking-class
 * adjustment.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeAddEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeChoseEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectIdIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class RuleAndWalkingClassActivity extends BaseTitleActivity {
    private LinearLayout layout_startdata, layout_former_classroom, layout_former_course, layout_switchingclass_date;
    private TextView tv_startdata, tv_former_classroom, tv_former_course, tv_switchingclass_date, tv_remark_num, tv_change_title, tv_change_classTitle;
    private TextView tv_switchingclass_type_title;
    private EditText tv_switchingclass_remark;

    //全局变量先开始时间存
    private SelectRequestData selectRequestData = new SelectRequestData();
    //保存的调换原课程数据
    private SelectResultData selectResultData_old_classlist;
    //保存的调换的课程
    private SelectResultData selectResultData_change_class;
    //保存的调换请求数据
    private SelectRequestData selectRequestData_change = new SelectRequestData();
    /**
     * Index of the last picked start time. It is sent to SelectDateActivity each time so the
     * picker can start from the previous choice, and it is replaced by the "position" extra that
     * comes back.
     */
    private int position = 0;
    /**
     * now_study_id, now_teacher_uid and last are passed unchanged to getAddLessonChange. Nothing
     * in this class assigns them, so they are sent as 0.
     */
    private int now_study_id = 0;
    private int now_teacher_uid = 0;
    private int last = 0;
    /**
     * Class time options loaded by getLessonChangeTimeChose. The field is static, so it outlives
     * this activity and keeps the last non-empty server list. The start-time row refuses to open
     * its picker while the list is empty.
     */
    public static List<LessonChangeTimeChoseEntity.LessonChangeTimeChose> list = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle("调课申请");
        setDefaultBack();
        // The right-hand title button goes through onClickRight, which submits the request.
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        //获取请求数据请求服务云接口
        LessonChangeAdd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView reads CHANGE_CLASS_TYPE to pick its labels.
        getIntentData();
        setContentView(R.layout.activity_ruleandwalking_class);
        //初始化的view
        initView();
        //获取上课时间点
        getLessonChangeTimeChose();
    }

    private void getIntentData() {
        //2.常规课对换调课，其他为走班课课程调整
        selectRequestData.CHANGE_CLASS_TYPE = getIntent().getIntExtra("IntentData", 0);
        selectRequestData_change.CHANGE_CLASS_TYPE = getIntent().getIntExtra("IntentData", 0);
    }

    private void initView() {
        tv_change_classTitle = (TextView) findViewById(R.id.tv_change_classTitle);
        tv_switchingclass_type_title = (TextView) findViewById(R.id.tv_switchingclass_type_title);
        tv_change_title = (TextView) findViewById(R.id.tv_change_title);
        if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
            tv_switchingclass_type_title.setText("常规课对换调课");
            tv_change_title.setText("调课课程");
            tv_change_classTitle.setText("班级");
        } else {
            tv_switchingclass_type_title.setText("走班课课程调整");
            tv_change_title.setText("调课教室时间");
            tv_change_classTitle.setText("原教室");
        }
        tv_startdata = (TextView) findViewById(R.id.tv_startdata);
        tv_former_classroom = (TextView) findViewById(R.id.tv_former_classroom);
        tv_former_course = (TextView) findViewById(R.id.tv_former_course);
        tv_switchingclass_date = (TextView) findViewById(R.id.tv_switchingclass_date);

        layout_startdata = (LinearLayout) findViewById(R.id.layout_startdata);
        layout_former_classroom = (LinearLayout) findViewById(R.id.layout_former_classroom);
        layout_former_course = (LinearLayout) findViewById(R.id.layout_former_course);
        layout_switchingclass_date = (LinearLayout) findViewById(R.id.layout_switchingclass_date);

        layout_startdata.setOnClickListener(mUnDoubleClickListener);
        layout_former_classroom.setOnClickListener(mUnDoubleClickListener);
        layout_former_course.setOnClickListener(mUnDoubleClickListener);
        layout_switchingclass_date.setOnClickListener(mUnDoubleClickListener);

        tv_remark_num = (TextView) findViewById(R.id.tv_remark_num);
        tv_switchingclass_remark = (EditText) findViewById(R.id.tv_switchingclass_remark);
        MTextUtil.wipe_Emoji(tv_switchingclass_remark);
        //备注后面自动补充字数
        Utility.textHintFormat(tv_switchingclass_remark, tv_remark_num, 50);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each picker uses its own request code: 1 for start time, 2 for class, 3 for classroom,
        // 4371 for the original course and 6 for the target course. onActivityResult dispatches on
        // these codes, so they must stay in step.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_former_classroom:
                        // For a regular swap, the class picker receives the current original_id.
                        // SelectClassActivity compares it with each row's id to highlight the
                        // class already chosen.
                        if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
                            //常规课对换调课：班级
                            startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SelectClassActivity.class).
                                    putExtra("IntentData", new SelectIdIntentData((int) selectRequestData.original_id)), 2);
                        } else {
                            //走班课课程调整：原教室
                            startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SelectClassroomActivity.class)
                                    .putExtra("IntentData", selectRequestData), 3);
                        }
                        break;
                    case R.id.layout_startdata:
                        // The list is empty until the time request returns a non-empty list. This
                        // covers a tap made while loading, and a failed request.
                        if (list.size() == 0) {
                            showMessage("暂无数据");
                            return;
                        }
                        //开始时间
                        startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SelectDateActivity.class).putExtra("IntentData", selectRequestData.CHANGE_CLASS_TYPE).
                                putExtra("position", position), 1);
                        break;
                    case R.id.layout_former_course:
                        // Both course pickers stay blocked until original_id is non-zero, meaning
                        // a class or classroom has been chosen.
                        if (isSelectClassAndClassRoom()) return;
                        //设置数据
                        selectRequestData.table_num = 0;
                        //原课程
                        startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SubjectAndClassRoomListActivity.class).putExtra("IntentData", selectRequestData), 4371);
                        break;
                    case R.id.layout_switchingclass_date:
                        if (isSelectClassAndClassRoom()) return;
                        // The target picker needs the original course first. The check reads the
                        // displayed text, which onActivityResult clears when the original result
                        // is incomplete.
                        if (TextUtils.isEmpty(tv_former_course.getText().toString())) {
                            showMessage("还没有选择原课程！");
                            return;
                        }
                        //调课课程
                        selectRequestData.table_num = 1;
                        selectRequestData_change.table_num = 1;
                        // The target picker receives the change request as "IntentData" and the
                        // original request as "rule_data", so it sees both sides.
                        startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SubjectAndClassRoomListActivity.class).putExtra("IntentData", selectRequestData_change).putExtra("rule_data", selectRequestData), 6);
                        break;
                }
            }

        };
    }

    /**
     * Returns true when the caller should stop, meaning no class or classroom has been picked yet.
     * It shows the prompt that matches the change type.
     */
    private boolean isSelectClassAndClassRoom() {
        if (selectRequestData.original_id == 0) {
            if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
                showMessage("请选择班级");
            } else {
                showMessage("请选择原教室");
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored, so earlier choices and texts stay as they were.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case 1:
                //开始时间
                LessonChangeTimeChoseEntity.LessonChangeTimeChose intentData = (LessonChangeTimeChoseEntity.LessonChangeTimeChose) data.getSerializableExtra("IntentData");
                // The start time id is narrowed to int and written into both requests, so both
                // sides share the same begin_time.
                selectRequestData.begin_time = (int) intentData.id;
                selectRequestData_change.begin_time = (int) intentData.id;
                position = data.getIntExtra("position", 0);
                tv_startdata.setText(intentData.name);
                break;
            case 2:
                //常规课对换调课：班级
                SDEnum sdEnum2 = (SDEnum) data.getSerializableExtra("IntentData");
                //赋值到第一次数据请求里面
                selectRequestData.original_id = (int) sdEnum2.id;
                //赋值到第二次数据请求里面
                selectRequestData_change.original_id = sdEnum2.id;
                tv_former_classroom.setText(sdEnum2.name);
                //清空之前保存的数据
                clearData();
                break;
            case 3:
                //走班课课程调整：原教室
                SDEnum sdEnum = (SDEnum) data.getSerializableExtra("IntentData");
                //赋值到第一次数据请求里面
                selectRequestData.original_id = (int) sdEnum.id;
                //赋值到第二次数据请求里面
                selectRequestData_change.original_id = sdEnum.id;
                tv_former_classroom.setText(sdEnum.name);
                //清空之前保存的数据
                clearData();
                break;
            case 4371:
                // Stored for LessonChangeAdd, which passes it to LessonChangeAddEntity.
                selectResultData_old_classlist = (SelectResultData) data.getSerializableExtra("IntentData");
                //选择原课程后的返回结果
                if (IfResultIsNull(false, selectResultData_old_classlist)) {
                    tv_former_course.setText(TipsaySwitchingClassActivity.getWeekDay(selectResultData_old_classlist.ChangeTable_subject.week)
                            + selectResultData_old_classlist.changeTimeTable_class_hour.class_hour_name
                            + selectResultData_old_classlist.ChangeTable_subject.show_name);
                } else {
                    tv_former_course.setText("");
                }
                // The time tables and class/week data are copied even when the label was cleared.
                selectRequestData.choseTimeTables = selectResultData_old_classlist.choseTimeTables;
                //赋值成第一次选择的数据，增加一份数据到第二次请求保存的全局变量中
                selectRequestData.changeSdEnum_classdata = selectResultData_old_classlist.changeSdEnum_classdata;
                selectRequestData.changeSdEnum_sepWeek = selectResultData_old_classlist.changeSdEnum_sepWeek;
                break;
            case 6:
                selectResultData_change_class = (SelectResultData) data.getSerializableExtra("IntentData");
                // With true, all four parts must be present: week, subject, class hour and class
                // data. The label then starts with the week name.
                if (IfResultIsNull(true, selectResultData_change_class)) {
                    tv_switchingclass_date.setText(selectResultData_change_class.changeSdEnum_sepWeek.name
                            + TipsaySwitchingClassActivity.getWeekDay(selectResultData_change_class.ChangeTable_subject.week)
                            + selectResultData_change_class.changeTimeTable_class_hour.class_hour_name
                            + selectResultData_change_class.ChangeTable_subject.show_name);
                } else {
                    // If the result is incomplete, the label is cleared unless this is a regular
                    // swap whose class data is null. For example, with type 2, classdata null and
                    // the other three fields set, IfResultIsNull returns false, this condition is
                    // false and the full label is still shown.
                    if (selectResultData_change_class.changeSdEnum_classdata != null || selectRequestData_change.CHANGE_CLASS_TYPE != 2) {
                        tv_switchingclass_date.setText("");
                    } else {
                        tv_switchingclass_date.setText(selectResultData_change_class.changeSdEnum_sepWeek.name
                                + TipsaySwitchingClassActivity.getWeekDay(selectResultData_change_class.ChangeTable_subject.week)
                                + selectResultData_change_class.changeTimeTable_class_hour.class_hour_name
                                + selectResultData_change_class.ChangeTable_subject.show_name);
                    }
                }

                // These fields feed the duplicate-lesson check in LessonChangeAdd.
                selectRequestData_change.choseTimeTables = selectResultData_change_class.choseTimeTables;
                //赋值成第一次选择的数据，增加一份数据到第二次请求保存的全局变量中
                selectRequestData_change.changeSdEnum_classdata = selectResultData_change_class.changeSdEnum_classdata;
                selectRequestData_change.changeSdEnum_sepWeek = selectResultData_change_class.changeSdEnum_sepWeek;
                break;
        }
    }

    /**
     * 清空第一次保存的数据和第二次请求保存的参数
     */
    private void clearData() {
        // Runs after the class or classroom changes. Both course labels and both time-table lists
        // are reset, so LessonChangeAdd rejects the form until both courses are picked again. Both
        // choseTimeTables lists must be non-null here.
        if (!TextUtils.isEmpty(tv_former_course.getText().toString().trim())) {
            tv_former_course.setText("");
        }
        if (!TextUtils.isEmpty(tv_switchingclass_date.getText().toString().trim())) {
            tv_switchingclass_date.setText("");
        }
        selectRequestData.choseTimeTables.clear();
        selectRequestData_change.choseTimeTables.clear();
    }

    /**
     * 获取上课时间点
     */
    public void getLessonChangeTimeChose() {
        // Without a network, only a message is shown and list keeps its old contents.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        LessonChangeTimeChoseEntity.getLessonChangeTimeChose(this, new OnNetRequestListener<LessonChangeTimeChoseEntity>() {
            @Override
            public void onRequest(LessonChangeTimeChoseEntity localEntity, String msg) {
                dismissLoad();
                // A null or empty response leaves list unchanged and shows no message, only
                // closing the loading view.
                if (localEntity != null && localEntity.list.size() != 0) {
                    list = localEntity.list;
                }
            }
        });
    }


    /**
     * 调课申请保存
     */
    public void LessonChangeAdd() {
        // The checks run in the order the form is filled: network, start time, class or classroom,
        // original course, then target course. The first one that fails shows its prompt and stops
        // the request.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        if (TextUtils.isEmpty(tv_startdata.getText().toString().trim())) {
            showMessage("请选择开始时间");
            return;
        }
        if (TextUtils.isEmpty(tv_former_classroom.getText().toString().trim())) {
            if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
                showMessage("请选择班级");
            } else {
                showMessage("请选择原教室");
            }
            return;
        }
        if (TextUtils.isEmpty(tv_former_course.getText().toString().trim())) {
            showMessage("请选择原课程");
            return;
        }
        if (TextUtils.isEmpty(tv_switchingclass_date.getText().toString().trim())) {
            if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
                showMessage("请选择调课课程");
            } else {
                showMessage("请选择调课教室时间");
            }
            return;
        }
        // For a regular swap, element 0 of both time-table lists is compared. The same date and
        // the same class_hour mean the same lesson, so the request is refused. Both lists must
        // hold at least one entry here.
        if (selectRequestData.CHANGE_CLASS_TYPE == 2
                && selectRequestData.choseTimeTables.get(0).date.equals(selectRequestData_change.choseTimeTables.get(0).date)
                && selectRequestData.choseTimeTables.get(0).class_hour == selectRequestData_change.choseTimeTables.get(0).class_hour) {
            showMessage("请选择不同的课程");
            return;
        }
        String change_reason = tv_switchingclass_remark.getText().toString().trim();
        // The request body is built from the two stored picker results. The target week id is
        // narrowed to int.
        LessonChangeAddEntity lessonChangeAddEntity = new LessonChangeAddEntity(selectResultData_old_classlist, selectResultData_change_class);
        lessonChangeAddEntity.getAddLessonChange(this, selectRequestData.CHANGE_CLASS_TYPE, selectRequestData.begin_time, selectRequestData.original_id, (int) selectResultData_change_class.changeSdEnum_sepWeek.id, now_study_id,
                now_teacher_uid, last, change_reason, new OnNetRequestListener<Integer>() {
                    @Override
                    public void onRequest(Integer localEntity, String msg) {
                        showMessage(msg);
                        // The server message is shown whatever the outcome. Only a positive id
                        // counts as success: the switch-class list is refreshed,
                        // ChangeClassHomeActivity is passed to ActivityListUtil.finishActivity,
                        // and this screen closes.
                        if (localEntity != null && localEntity > 0) {
                            //更新tabLayout数据
                            CheckFragment.updateSwitchClassList(RuleAndWalkingClassActivity.this, 0);
                            //结束之前几个页面的Activity
                            ActivityListUtil.finishActivity(RuleAndWalkingClassActivity.this, ChangeClassHomeActivity.class);
                            finish();
                        }
                    }
                });

    }

    /**
     * 判断返回的数据是否为空
     */
    public static boolean IfResultIsNull(boolean iffinish, SelectResultData changeSdEnum_classsubject) {
        // Returns true when the fields needed for the label are all present. With iffinish true
        // these are week, subject, class hour and class data; with false, only subject and class
        // hour. The first null found returns false, and the argument itself must not be null.
        if (iffinish) {
            if (changeSdEnum_classsubject.changeSdEnum_sepWeek == null) {
                return false;
            } else if (changeSdEnum_classsubject.ChangeTable_subject == null) {
                return false;
            } else if (changeSdEnum_classsubject.changeTimeTable_class_hour == null) {
                return false;
            }
            return changeSdEnum_classsubject.changeSdEnum_classdata != null;
        } else {
            if (changeSdEnum_classsubject.ChangeTable_subject == null) {
                return false;
            }
            return changeSdEnum_classsubject.changeTimeTable_class_hour != null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
