/*
 * Lets a user fill in and send a leave request in one of three modes, set by the int extra
 * "IntentData": leave for a student, for the signed-in teacher, or by a parent for a child.
 * onCreate reads the mode, binds the views and fetches the child list. The person field is filled
 * through the class chooser activity, a child dialog or an automatic pick. The start and end
 * fields share one date picker. The title's right button checks the four fields, then sends one of
 * two TCP requests built from the field text and the account data in BaseData, and closes the
 * screen when the reply's "res" is positive.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.ChildDiaLogAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveClassStudentResult;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.ChildDiaLog;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.SelectStartAndEndTime;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 添加请假条界面
 * <p/>
 */
public class AddRequestActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Mode read once in onCreate. Any value other than ADD_STUDENT, ADD_TEACHER or ADD_PARENT
     * makes initView and onClickRight skip their mode branches.
     */
    private int getintent;
    private TextView choose_student;
    private TextView choose_start;
    private final static int ADD_STUDENT = 0;
    private final static int ADD_TEACHER = 1;
    private final static int ADD_PARENT = 3;
    private LeaveClassStudentResult child_data;//选择的学生
    private t_class class_data;//选择的班级
    private TextView choose_end;
    private EditText writ_reson;
    private SelectDateTime datestart;//开始时间
    private SelectDateTime dateend;//结束时间
    private SelectStartAndEndTime selectStartAndEndTime;
    /**
     * Children filled by addMoreStudentExamain and shown by the dialog in chooseChild. The same
     * list object is cleared and refilled in place, never replaced.
     */
    private List<ClassChildInfo> list = new ArrayList<>();
    private ChildDiaLog childDiaLog;
    /**
     * Child picked in the dialog, or picked automatically when exactly one child comes back. It is
     * sent as uid_leave in parent mode and stays 0 until one of those sets it.
     */
    private long uid_child;
    @Override
    public void initTitle() {
        setTitleMiddle("添加请假条");
        setDefaultBack();
        setTitleRight("发布");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "IntentData" extra the screen runs in ADD_STUDENT mode.
        getintent = getIntent().getIntExtra("IntentData", ADD_STUDENT);
        setContentView(R.layout.activity_homeschool_leave_add_request);
        initView();
        // The child fetch runs in every mode, after initView, so choose_student already exists
        // when the reply changes its listener.
        addMoreStudentExamain();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. getintent is not read again,
        // so the mode from onCreate stays.
        setIntent(intent);
        child_data = (LeaveClassStudentResult) intent.getSerializableExtra("child_data");//选择的学生
        class_data = intent.getParcelableExtra("class_data");//选择的班级
        // Binding again lets student mode, now that child_data is set, show the chosen name
        // instead of waiting for a tap.
        initView();
    }
    private void initView() {
        choose_student = (TextView) findViewById(R.id.choose_person);
        choose_start = (TextView) findViewById(R.id.choose_start_time);
        choose_end = (TextView) findViewById(R.id.choose_end_time);
        writ_reson = (EditText) findViewById(R.id.writ_reson);
        switch (getintent) {
            case ADD_STUDENT:
                if (child_data == null) {
                    choose_student.setOnClickListener(this);
                } else {
                    choose_student.setText(child_data.child_name);
                }
                break;
            case ADD_TEACHER:
                // In teacher mode the person is the signed-in user, shown by realName, and no
                // listener is set here.
                BaseData baseData=BaseData.getInstance(this);
                choose_student.setText(baseData.realName);
                break;
            case ADD_PARENT:
                choose_student.setOnClickListener(this);
                break;
        }
        choose_start.setOnClickListener(this);
        choose_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_person://选择请假人
                // A parent picks from the fetched children in a dialog; other modes go through the
                // class chooser, whose result comes back through onNewIntent.
                if(getintent==ADD_PARENT){
                    chooseChild();//学生列表
                }else {
                    startActivity(new Intent(this, LeaveChooseStudentActivity.class));
                }
                break;
            case R.id.choose_start_time://时间选择
                // One SelectStartAndEndTime serves both fields. It is built on the first tap and
                // then pointed again with setData at the tapped TextView, passing 1 from the start
                // branch and 2 from the end branch, with the current time as the date argument.
                if (selectStartAndEndTime == null) {
                    selectStartAndEndTime = new SelectStartAndEndTime(datestart, new Date(System.currentTimeMillis()), this, choose_start, 1);
                } else {
                    selectStartAndEndTime.setData(datestart, new Date(System.currentTimeMillis()), this, choose_start, 1);
                }
                selectStartAndEndTime.chooseTime(mHostInterface);
                break;
            case R.id.choose_end_time://时间选择
                if (selectStartAndEndTime == null) {
                    selectStartAndEndTime = new SelectStartAndEndTime(dateend, new Date(System.currentTimeMillis()), this, choose_end, 2);
                } else {
                    selectStartAndEndTime.setData(dateend, new Date(System.currentTimeMillis()), this, choose_end, 2);
                }
                selectStartAndEndTime.chooseTime(mHostInterface);
                break;
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Checks run in this order: person, start, end, reason. The first one that is empty after
        // trimming shows its message and stops, so each tap shows at most one message.
        if (TextUtils.isEmpty(choose_student.getText().toString().trim())) {
            showMessage("请选择请假人");
            return;
        }
        if (TextUtils.isEmpty(choose_start.getText().toString().trim())) {
            showMessage("请选择开始时间");
            return;
        }
        if (TextUtils.isEmpty(choose_end.getText().toString().trim())) {
            showMessage("请选择结束时间");
            return;
        }
        if (TextUtils.isEmpty(writ_reson.getText().toString().trim())) {
            showMessage("请填写请假原因");
            return;
        }
        switch (getintent) {
            case ADD_STUDENT:
                // In student mode the shown name alone is not enough, because the uid comes from
                // child_data, which only onNewIntent sets.
                if (child_data == null) {
                    showMessage("请选择请假人");
                    return;
                }
                addStudentExamain(child_data.uid_child);//为学生请假
                break;
            case ADD_TEACHER:
                addTeacherExamain();
                break;
            case ADD_PARENT:
                // Parent mode sends uid_child, set by the dialog or by the one-child automatic
                // pick.
                addStudentExamain(uid_child);//为学生请假
                break;
        }
    }

    /**
     * 为老师请假
     */
    private void addTeacherExamain() {
        // With no network nothing is sent and the loading view is never shown.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        try {
            // The teacher is the one on leave, so uid_leave is the signed-in uid and class_id
            // comes from id_classId. Times are sent as the text the pickers wrote into the fields.
            jsonObject.put("user_type", baseData.getIdentity().user_type);
            jsonObject.put("uid_leave", baseData.uid);
            jsonObject.put("school_id", baseData.getIdentity().school_id);
            jsonObject.put("class_id", baseData.id_classId);
            jsonObject.put("start_time", choose_start.getText().toString().trim());
            jsonObject.put("end_time", choose_end.getText().toString().trim());
            jsonObject.put("remark", writ_reson.getText().toString().trim());
            showLoad();
            // Every reply first dismisses loading. A positive "res" closes the screen, any other
            // "res" shows err_msg, and a failed transport shows its content. Content that cannot
            // be parsed is only logged, and the screen stays open.
            mHostInterface.startTcp(this, 21, 67, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            if (object.optInt("res") > 0) {
                                finish();
                            } else {
                                showMessage(object.optString("err_msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * 教师或家长为学生请假
     */
    private void addStudentExamain(long uid_child) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        try {
            jsonObject.put("user_type", identity.user_type);
            // For user_type 0 the grade and class come from class_data, delivered through
            // onNewIntent; for user_type 1 they come from the identity; any other user_type sends
            // neither key.
            if(identity.user_type==0){
                jsonObject.put("grade_id", class_data.grade_id);
                jsonObject.put("class_id", class_data.class_id);
            }else if(identity.user_type==1){
                jsonObject.put("grade_id", identity.grade_id);
                jsonObject.put("class_id", identity.class_id);
            }
            jsonObject.put("uid_leave", uid_child);
            // The signed-in user is always the creator, while the leaver is the child uid passed
            // in.
            jsonObject.put("uid_create", BaseData.getInstance(this).uid);
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("start_time", choose_start.getText().toString().trim());
            jsonObject.put("end_time", choose_end.getText().toString().trim());
            jsonObject.put("remark", writ_reson.getText().toString().trim());
            showLoad();
            // The reply is handled the same way as the teacher request; only the second number
            // differs, 68 instead of 67.
            mHostInterface.startTcp(this, 21, 68, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            if (object.optInt("res") > 0) {
                                finish();
                            } else {
                                showMessage(object.optString("err_msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量添加获取学生列表
     */
    private void addMoreStudentExamain() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        JSONObject jsonObject = new JSONObject();

        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        try {
            // Asks for the children of the class in identity.class_id.
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("class_id",identity.class_id);
            showLoad();
            mHostInterface.startTcp(this, 21, 70, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            // Clearing before parsing keeps repeated replies from adding
                            // duplicates. If the reply has no "list" array, the list stays empty
                            // and choose_student keeps the listener initView gave it.
                            if(list!=null){
                                list.clear();
                            }
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            JSONArray childdata = object.optJSONArray("list");
                            if (childdata != null) {
                                for (int i = 0, length = childdata.length(); i < length; i++) {
                                    JSONObject classname = childdata.getJSONObject(i);

                                    // Each array element becomes one ClassChildInfo, in reply
                                    // order.
                                    ClassChildInfo data = new ClassChildInfo(classname);
                                    list.add(data);
                                }
                                if(list!=null){
                                    // With exactly one child it is selected automatically and
                                    // picking is disabled, except for a student's leave, which
                                    // sends the student picked in the chooser. With zero or
                                    // several, tapping opens the chooser, and zero children give
                                    // an empty dialog.
                                    if(list.size()==1 && getintent!=ADD_STUDENT){
                                        choose_student.setOnClickListener(null);
                                        choose_student.setText(list.get(0).child_name);
                                        uid_child=list.get(0).uid_child;
                                    }else {
                                        choose_student.setOnClickListener(AddRequestActivity.this);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void chooseChild(){
        // A new dialog is built on each tap over the shared list, and reFreshList runs after show.
        childDiaLog = new ChildDiaLog(this, list);
        childDiaLog.setOnClickItemListener(new ChildDiaLogAdapter.OnClickItemListener() {
            @Override
            public void clickResult(ClassChildInfo classNotify) {
                // The picked child sets both the shown name and uid_child, which onClickRight
                // sends in parent mode.
                choose_student.setText(classNotify.child_name);
                uid_child=classNotify.uid_child;
            }
        });
        childDiaLog.show();
        childDiaLog.reFreshList();
    }
}
