/*
 * Fetches and shows the students tied to one teacher's attendance entry and lets the user act on
 * each of them. The teacher record, IntentData and optional Move arrive as extras, and initData
 * sends the teacher's fields through the host's TCP interface. The parsed students pass through a
 * scratch list into the adapter's list. Row taps open the parent-admin screen, the phone icon
 * opens an attendance dialog and the write icon opens a remark editor; onActivityResult shows a
 * remark returned from a child screen on the row it belongs to. The list is requested again each
 * time the activity restarts.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingWritMassageActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveTeacher;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveNewAttendanceDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;

public class AttNewMoveThredItem extends BaseTitleActivity {
    /**
     * Backing list of the adapter; it is final, and this class changes it only through
     * RecyclerUtil.updateRecycler.
     */
    private final List<AttMoveStudent> list_stu=new ArrayList<>();
    /**
     * Scratch list filled by the network callback and cleared after each update, so the next
     * reload starts from empty.
     */
    private final List<AttMoveStudent> list_temp=new ArrayList<>();
    private MovingStudentListAdapter movingStudentListAdapter;
    private AttendacneStuIntentData mData;
    private MovingSelectDate mMove;
    /**
     * Teacher record from the "teacherData" extra; its fields become the request body and its name
     * becomes the screen title.
     */
    private AttMoveTeacher title;
    /**
     * Created on first use and then reused for every later student.
     */
    private AttMoveNewAttendanceDialog attDialog;
    private TextView nodata;
    /**
     * Last result returned from a child screen, kept so onBindViewHolder can show its remark on
     * the row whose id matches.
     */
    private AttMovingIntentData attMovingIntentData;
    @Override
    public void initTitle() {
        setTitleMiddle(title.name);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_moving_student);
        // Only a missing IntentData ends the screen; returning here skips both the view setup and
        // the network request.
        if(mData ==null){
            showMessage("data null");
            finish();
            return;
        }
        iniview();
        initData();
    }

    /**
     * 获取传递过来 的值
     */
    private void getIntentData() {
        title= getIntent().getParcelableExtra("teacherData");
        mMove=(MovingSelectDate) getIntent().getSerializableExtra("Move");
        mData=(AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * 初始化界面
     */
    private void iniview(){
        nodata=findViewById(R.id.moving_nodata);
        RecyclerView recyclerView= findViewById(R.id.moving_student_recycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        movingStudentListAdapter=new MovingStudentListAdapter();
        recyclerView.setAdapter(movingStudentListAdapter);
    }

    /**
     * 显示考勤弹窗
     */
    private void showAttDialog(AttMoveStudent movingStudent){
        // Ignores a holder that has not been bound yet, whose student is still null.
        if(movingStudent == null)
            return;
        if(attDialog==null){
            // The dialog's type is fixed at creation from mData, which does not change while the
            // activity lives.
            attDialog=new AttMoveNewAttendanceDialog(this,mData.getType());
        }
        attDialog.showDialog(movingStudent.list);
    }

    /**
     * 获取教师对应学生列表
     */
    private void initData(){
        JSONObject json = new JSONObject();
        try {
            showLoad();
            json.put("teacher_uid",title.teacher_uid);
            json.put("class_hour",title.class_hour);
            json.put("attendance_result",title.attendance_result);
            json.put("subject_id",title.subject_id);
            json.put("date",title.date);
            json.put("school_id",title.school_id);
            // Only types 4 and 8 add a select_type, mapped to 0 and 3; for example type 8 sends
            // select_type 3, and any other type sends no select_type key at all.
            if(mData.getType()==4){
                json.put("select_type",0);
            }else if(mData.getType()==8){
                json.put("select_type",3);
            }
            // The loading indicator shown above is dismissed in this callback on both the success
            // and the failure branch.
            mHostInterface.startTcp(this ,21,43,json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()){
                        JSONObject resultJson;
                        try {
                            resultJson = new JSONObject(result.getContent());
                            // A res other than 1 or a missing "list" leaves list_temp empty, and
                            // that empty list is still passed to updateRecycler together with the
                            // no-data view.
                            int res =resultJson.optInt("res");
                            if(res==1){
                                JSONArray array=resultJson.optJSONArray("list");
                                if(array != null){
                                    int len=array.length();
                                    for(int i=0;i<len;i++){
                                        JSONObject object = array.getJSONObject(i);
                                         AttMoveStudent data = new AttMoveStudent(object);
                                        list_temp.add(data);
                                    }
                                }
                            }
                            RecyclerUtil.updateRecycler(movingStudentListAdapter,list_stu,list_temp,nodata);
                            // Clearing after the update keeps rows from piling up across reloads,
                            // because onRestart calls initData again.
                            list_temp.clear();
                        } catch (JSONException e) {
                            // A parse failure is only logged, and the adapter is not updated for
                            // that response.
                            e.printStackTrace();
                        }
                    }else{
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens use request code 1, so either result ends up here; a cancel or a
        // result without data leaves the rows unchanged.
        if(resultCode==Activity.RESULT_OK && data!=null){
            if(requestCode==1){
                attMovingIntentData=(AttMovingIntentData) data.getSerializableExtra("IntentData");
                // Rebinds every row so that onBindViewHolder can compare each student's id with
                // the returned id.
                movingStudentListAdapter.notifyItemRangeChanged(0,movingStudentListAdapter.getItemCount());
            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // The reload is asynchronous, so the notifyDataSetChanged right after it only redraws the
        // current list; the new rows arrive later through the callback.
        initData();
        movingStudentListAdapter.notifyDataSetChanged();
    }
    private class MovingStudentListAdapter extends RecyclerView.Adapter<StudentItem>{
        @Override
        public StudentItem onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater=LayoutInflater.from(parent.getContext());
            View view=layoutInflater.inflate(R.layout.item_moving_student,parent,false);
            return new StudentItem(view);
        }
        @Override
        public void onBindViewHolder(StudentItem holder, int position) {
            AttMoveStudent data=list_stu.get(position);
            holder.setData(data);
            // Example: if the child screen returned id 42 with a non-empty remark, the row whose
            // student id is 42 shows that remark instead of the one from the server; an empty
            // returned remark leaves what setData showed.
            boolean flag = attMovingIntentData != null && data.id == attMovingIntentData.getId();
            if(flag && !TextUtils.isEmpty(attMovingIntentData.getRemark())){
                    holder.massage.setText(attMovingIntentData.getRemark());
                    holder.massage.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public int getItemCount() {
            return list_stu.size();
        }
    }

    private class StudentItem extends RecyclerView.ViewHolder{
        public TextView class_count;
        public ImageView writ;
        public TextView massage;
        public TextView name;
        public ImageView number;
        public AttMoveStudent student;

        /**
         * The listeners are set once per holder and read the student field, which setData replaces
         * on each bind, so they act on the student the row shows now.
         */
        StudentItem(View itemView) {
            super(itemView);
            writ=itemView.findViewById(R.id.writ_message);
            massage=itemView.findViewById(R.id.attendance_massage);
            name=itemView.findViewById(R.id.student_name);
            class_count=itemView.findViewById(R.id.class_count);
            number=itemView.findViewById(R.id.student_phone);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(student == null)
                        return;
                    Intent intent=new Intent(AttNewMoveThredItem.this, MovingAttendanceParentAdminActivity.class);
                    intent.putExtra("student_ids",student.student_uid);
                    intent.putExtra("IntentData", mData);
                    if (mMove!=null){
                        intent.putExtra("Move",mMove);
                    }
                    // Request code 1 routes the result to the remark check in onActivityResult.
                    startActivityForResult(intent,1);
                }
            });
            number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttDialog(student);
                }
            });
            writ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(student == null)
                        return;
                    Intent intent=new Intent(AttNewMoveThredItem.this, MovingWritMassageActivity.class);
                    // Sends a new IntentData built from the list's type and this student's id,
                    // plus the remark text shown now so the editor can start from it.
                    intent.putExtra("IntentData",new AttendacneStuIntentData(mData.getType(),student.id));
                    intent.putExtra("writ_data",massage.getText());
                    startActivityForResult(intent,1);
                }
            });
        }

        private void setData(AttMoveStudent data){
            student=data;
            name.setText(data.name);
            class_count.setText(data.class_names);
            // Text and visibility are both reset on every bind, because recycled holders would
            // otherwise keep the previous student's remark.
            if(TextUtils.isEmpty(data.remark)){
                massage.setVisibility(View.GONE);
                massage.setText("");
            }else{
               massage.setVisibility(View.VISIBLE);
               massage.setText(data.remark);
            }
        }
    }
    
}
