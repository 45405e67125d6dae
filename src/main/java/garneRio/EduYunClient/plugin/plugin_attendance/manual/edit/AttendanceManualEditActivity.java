/*
 * Screen for adding or changing one manual attendance report for a single class or dorm room. It
 * loads the student list from the server, lets the user mark each student through the adapter, and
 * keeps the chosen results in a uid-keyed sparse array shared with that adapter; a student with no
 * entry counts as normal. From that array it either builds a preview grouped by result or sends
 * comma-joined uid lists to save the report. The title-bar button opens a structure picker, and
 * picking a different class or room clears the screen and reloads.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditPreviewIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectStructActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttRequestUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

/**
 * Implements SelectDateTime.OnComfirm so the date dialog can hand the picked time back through
 * comfirm.
 */
public class AttendanceManualEditActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm{
    private static final int REQUEST_SELECT_CLASS = 111;

    private View requestBtn;
    private TextView dateText,noStudent;
    private EditText remarkEdit;

    private SelectDateTime selectDateTime;
    /**
     * Holds the students shown in the list; the same instance is handed to the adapter, and it is
     * cleared and refilled in place, followed by mAdapter.updateRecycler().
     */
    private final List<ManualStudent> manualAttBeens = new ArrayList<>();
    /**
     * Holds a result code per student uid (1 late, 3 leave, 4 absent); a uid with no entry reads
     * back as 0 and is treated as normal. It is shared with the adapter and seeded from the server
     * when saved results are loaded.
     */
    private final LongSparseArray<Integer> mAttResultArray = new LongSparseArray<>();
    private ManualAttAdapter mAdapter;
    /**
     * Holds the report time; it starts at the moment the screen is created and changes only
     * through comfirm.
     */
    private Date mSelectDate = new Date();

    private AttendanceManualEditIntentData mData;

    /**
     * Formats the report time for display with minute precision in the device's default locale.
     */
    private final SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceManualEditIntentData) getIntent().getSerializableExtra("IntentData");
        // Without intent data nothing can be loaded, so the screen closes before any layout is set
        // up.
        if(mData == null){
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_manual_edit);
        initLayout();
        // The first load runs right after the views exist, because its callback writes into them.
        getManualShow();
    }

    private void updateDateText(){
        dateText.setText(simple.format(mSelectDate));
    }

    private void initLayout(){
        final EditText searchEditText = (EditText) findViewById(R.id.manual_search_edit);
        searchEditText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit trims the query and asks the adapter to filter; the adapter is created
                // further down in this method, before any typing can happen.
                String text = editable.toString().trim();
                mAdapter.search(text);
            }
        });
        remarkEdit = (EditText) findViewById(R.id.manual_remark_edit);
        dateText = (TextView) findViewById(R.id.manual_date_text);
        dateText.setOnClickListener(mUnDoubleClickListener);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.manual_edit_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Lets the pool keep up to 15 spare views of view type 0 while scrolling.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new ManualAttAdapter(this,manualAttBeens,mAttResultArray);
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.manual_edit_preview).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_edit_send).setOnClickListener(mUnDoubleClickListener);

        requestBtn = findViewById(R.id.button_net_error);
        requestBtn.setOnClickListener(mUnDoubleClickListener);
        noStudent = (TextView) findViewById(R.id.manual_edit_nodata);

        updateDateText();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // A report id of 0 means a new report; only then is a switch target offered, naming class
        // when a class id is set and dorm otherwise.
        if(mData.mReportId == 0){
            setTitleMiddle("添加考勤");
            if(mData.mClassId != 0) {
                setTitleRight("切换班级");
            }else {
                setTitleRight("切换宿舍");
            }
        }else {
            setTitleMiddle("修改考勤");
        }
    }

    @Override
    public void onClickLeft() {
        // If nothing is loaded there is nothing to lose, so the screen closes without asking;
        // otherwise the user must confirm before leaving.
        if(manualAttBeens.isEmpty()){
            finish();
            return;
        }
        CommonDialog.Build(this).setTitle(false).setMessage("退出本次考勤？").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showconfirm();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, ManualSelectStructActivity.class);
        // 3: 宿舍, 2: 班级
        intent.putExtra("struct_type",mData.mClassId == 0 ? 3 : 2);
        startActivityForResult(intent,REQUEST_SELECT_CLASS);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.manual_date_text:
                        // The picker is created on the first tap and reused after that; it is
                        // anchored to the title bar and opened at the current mSelectDate.
                        if(selectDateTime == null){
                            selectDateTime = mHostInterface.getSelectDateTime(AttendanceManualEditActivity.this);
                        }
                        selectDateTime.SelectDataTime(getTitleBar(),mSelectDate, AttendanceManualEditActivity.this);
                        break;
                    case R.id.manual_edit_preview:{
                        // Preview and send both do nothing while the list is empty.
                        if(manualAttBeens.isEmpty()){
                            return;
                        }
                        final AttendanceManualEditPreviewIntentData data = new AttendanceManualEditPreviewIntentData(mData);
                        // getPortId supplies an existing report id even when the screen was opened
                        // without one but the server returned saved results.
                        data.mOldReportId = getPortId();
                        data.mReportDate = mSelectDate;
                        data.mReportName = remarkEdit.getText().toString().trim();
                        for(ManualStudent student : manualAttBeens){
                            // Every listed student lands in exactly one bucket; for example, a uid
                            // missing from the array reads as 0 and goes to normal_list, and so
                            // does an unknown code such as 2.
                            int result = mAttResultArray.get(student.uid,0);// 1迟到3请假4缺勤,其余为正常
                            switch (result){
                                case 1:
                                    data.late_list.add(student);
                                    break;
                                case 3:
                                    data.leave_list.add(student);
                                    break;
                                case 4:
                                    data.absent_list.add(student);
                                    break;
                                default:
                                    data.normal_list.add(student);
                            }
                        }
                        startActivity(new Intent(AttendanceManualEditActivity.this,ManualPreviewActivity.class).putExtra("IntentData",data));
                        break;
                    }
                    case R.id.manual_edit_send:{
                        if(manualAttBeens.isEmpty()){
                            return;
                        }
                        editManualAtt(remarkEdit.getText().toString().trim());
                        break;
                    }
                    case R.id.button_net_error:
                        // Hides the retry button before reloading; a failed load shows it again.
                        requestBtn.setVisibility(View.GONE);
                        getManualShow();
                        break;
                }
            }
        };
    }

    @Override
    public void comfirm(Date dateTime) {
        // Called by the date picker; only the display is refreshed here, and preview and send read
        // the value later.
        mSelectDate = dateTime;
        updateDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SELECT_CLASS){
            if(resultCode == RESULT_OK && data != null){
                AttendanceManualStructChildBean bean = data.getParcelableExtra("IntentData");
                // Only a different id counts as a change, so picking the current class or room
                // again keeps the list and the marks as they are.
                boolean change = false;
                // A nonzero class id means the screen works on a class, so the picked s_id
                // replaces the class id; otherwise it replaces the room id.
                if(mData.mClassId != 0){
                    if(mData.mClassId != bean.s_id){
                        change = true;
                        mData.mClassId = bean.s_id;
                    }
                }else {
                    if(mData.mRoomId != bean.s_id){
                        change = true;
                        mData.mRoomId = bean.s_id;
                    }
                }
                if(change){
                    // The list is cleared and the inputs are hidden until the reload succeeds; the
                    // result array is cleared later by the response handler.
                    manualAttBeens.clear();
                    mAdapter.updateRecycler();
                    getManualShow();
                    noStudent.setVisibility(View.GONE);
                    remarkEdit.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 获取手动考勤信息
     */
    private void getManualShow(){
        try {
            JSONObject jsonObject = new JSONObject();
            // A report id is sent only when an existing report is being edited.
            if(mData.mReportId != 0){
                jsonObject.put("manual_attendance_report_id",mData.mReportId);
            }
            jsonObject.put("attendance_result",99);
            jsonObject.put("manual_attendance_id",mData.mAttId);
            jsonObject.put("class_id",mData.mClassId);
            jsonObject.put("room_id",mData.mRoomId);
            jsonObject.put("student_name","");
            jsonObject.put("is_merge",mData.is_merge);

            showLoad();
            // The reply arrives in onResult, which always dismisses the loading indicator first.
            mHostInterface.startTcp(this, 21, 32, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()) {
                        try {
                            // Both collections are emptied before parsing, so a reload replaces
                            // the data rather than appending to it; this happens only on success,
                            // so a failed reload leaves the previous list in place.
                            manualAttBeens.clear();
                            mAttResultArray.clear();

                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int resultFlag = jsonObject.optInt("result_flag",0); // 0无1有
                            // With result_flag 0 there are no saved results: students come from
                            // list_new as plain ManualStudent, and every one starts as normal.
                            if(resultFlag == 0){
                                setTitleMiddle("添加考勤");
                                // The remark and date inputs are shown again in both branches,
                                // since a switch hides them.
                                JSONArray listArray = jsonObject.optJSONArray("list_new");
                                if(listArray != null){
                                    int size = listArray.length();
                                    for(int i = 0; i < size; i++){
                                        manualAttBeens.add(new ManualStudent(listArray.optJSONObject(i)));
                                    }
                                }
                                remarkEdit.setVisibility(View.VISIBLE);
                                dateText.setVisibility(View.VISIBLE);
                            }else {
                                setTitleMiddle("修改考勤");
                                remarkEdit.setVisibility(View.VISIBLE);
                                dateText.setVisibility(View.VISIBLE);
                                JSONArray listArray = jsonObject.optJSONArray("list");
                                if(listArray != null){
                                    int size = listArray.length();
                                    for(int i = 0; i < size; i++){
                                        // When saved results exist, each ManualStudentResult seeds
                                        // its code into the array under its uid, so preview and
                                        // send start from the earlier marks.
                                        ManualStudentResult bean = new ManualStudentResult(listArray.optJSONObject(i));
                                        mAttResultArray.put(bean.uid,bean.attendance_result);
                                        manualAttBeens.add(bean);
                                    }
                                }
                            }

                            // An empty list shows the placeholder text and hides layout_nodata; a
                            // non-empty list does the reverse.
                            if(manualAttBeens.size() == 0){
                                noStudent.setVisibility(View.VISIBLE);
                                noStudent.setText("哦吼~这里什么都没有");
                                findViewById(R.id.layout_nodata).setVisibility(View.GONE);
                            }else {
                                noStudent.setVisibility(View.GONE);
                                findViewById(R.id.layout_nodata).setVisibility(View.VISIBLE);
                            }
                            mAdapter.updateRecycler();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // On failure the retry button appears and the server content is shown as
                        // the message.
                        requestBtn.setVisibility(View.VISIBLE);
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the report id to update: the intent's id when it is set, else the report id carried
     * by the first loaded result row, else 0 for a new report. For example, if the screen was
     * opened with id 0 but the loaded rows carry report id 57, it returns 57.
     */
    private int getPortId(){
        if(mData.mReportId != 0){
            return mData.mReportId;
        }
        if(manualAttBeens.size() > 0){
            ManualStudent student = manualAttBeens.get(0);
            // Only rows from the list branch are ManualStudentResult; rows from list_new carry no
            // report id.
            if(student instanceof ManualStudentResult){
                return ((ManualStudentResult) student).manual_attendance_report_id;
            }
        }
        return 0;
    }

    /**
     * 编辑手动考勤结果
     */
    private void editManualAtt(String name){
        StringBuilder absent = new StringBuilder();
        StringBuilder leave = new StringBuilder();
        StringBuilder beLate = new StringBuilder();

        // Builds one comma-joined uid string per code by walking the result array, not the visible
        // list; codes other than 1, 3 and 4 are skipped, so normal students are never sent
        // explicitly.
        int size = mAttResultArray.size();
        for(int i = 0; i < size; i++){
            int result = mAttResultArray.valueAt(i);
            long uid = mAttResultArray.keyAt(i);
            switch (result){
                case 1:
                    beLate.append(uid).append(',');
                    break;
                case 3:
                    leave.append(uid).append(',');
                    break;
                case 4:
                    absent.append(uid).append(',');
                    break;
            }
        }

        //如果都没有就是全部正常
        if(!TextUtils.isEmpty(absent)){
            // Drops the trailing comma; for example, late uids 11 and 12 give "11,12", and an
            // empty builder stays an empty string.
            absent.deleteCharAt(absent.length() - 1);
        }
        if(!TextUtils.isEmpty(leave)){
            leave.deleteCharAt(leave.length() - 1);
        }
        if(!TextUtils.isEmpty(beLate)){
            beLate.deleteCharAt(beLate.length() - 1);
        }

        showLoad();
        // Sends the title, the three lists, the target class and room, the chosen time and the
        // resolved report id.
        AttRequestUtils.editManualAtt(this, mData.mAttId, name, absent.toString(),leave.toString(),beLate.toString(),mData.mClassId,mData.mRoomId,mSelectDate,getPortId(), new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer reportId, String message) {
                dismissLoad();
                showMessage(message);
                // The message is shown either way, but only a positive report id notifies the
                // statistics screen and closes this one; otherwise the user stays on this screen
                // to retry.
                if(reportId != null && reportId > 0){
                    AttendanceManualStatisticsActivity.noticeStatisticsUpdate(AttendanceManualEditActivity.this);
                    finish();
                }
            }
        });
    }
}
