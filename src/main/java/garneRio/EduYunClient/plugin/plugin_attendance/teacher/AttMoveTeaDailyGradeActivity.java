/*
 * Shows the teachers of one grade for one day as a tappable list. onCreate reads the intent extra,
 * sets the layout, binds an adapter to the still-empty teacherList, then asks
 * AttMoveTeaDailyGradeEntity for the teachers. The callback swaps teacherList for the result and
 * refreshes the adapter, which reads that field at bind time. Tapping a row opens that teacher's
 * attendance screen for the same date, and tapping its phone icon dials the teacher.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyGradeEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.AttMoveTeaDailyGradeIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;

public class AttMoveTeaDailyGradeActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private AttMoveTeaDailyGradeAdapter gradeAdapter;
    /**
     * The load callback replaces this reference rather than filling the list, and the adapter
     * reads the field on every bind, so notifyDataSetChanged is enough to show the new list.
     */
    List<AttMoveTeaDailyGradeEntity.AttMoveTeaDailyGradeTeacher> teacherList = new ArrayList<>();
    private MovingSelectDate mMove;
    private AttMoveTeaDailyGradeIntentData intentData;
    @Override
    public void initTitle() {
        setTitleMiddle(intentData.grade_name);
        setDefaultBack();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        // getIntentData has already called finish() when the extra is missing; returning here
        // skips the layout and the request, both of which read intentData.
        if (intentData == null) {
            return;
        }
        setContentView(R.layout.activity_moving_student);
        initView();
        getAttMoveTeaDailyGradeList();
    }

    private void getIntentData() {
        // The key "IntentData" must match the one the launching screen puts; a missing extra
        // leaves this null.
        intentData = (AttMoveTeaDailyGradeIntentData) getIntent().getSerializableExtra("IntentData");
        if(intentData == null){
            showMessage("data null");
            finish();
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.moving_student_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        gradeAdapter = new AttMoveTeaDailyGradeAdapter();
        recyclerView.setAdapter(gradeAdapter);
    }
    private void getAttMoveTeaDailyGradeList(){
        showLoad();
        // Every field of the intent data is passed through as a filter, with the loading indicator
        // shown until the listener fires.
        AttMoveTeaDailyGradeEntity.getTeaDailyGrade(this, intentData.grade_id, intentData.school_id,
                intentData.teacher_group_id, intentData.date, intentData.att_id, intentData.att_result,
                new AttMoveTeaDailyGradeEntity.onTeaDailyGradeListener() {
            @Override
            public void onTeaDailyGrade(List<AttMoveTeaDailyGradeEntity.AttMoveTeaDailyGradeTeacher> teacherList, String msg) {
                dismissLoad();
                // A null list shows the empty-state view and keeps the previous rows bound; a
                // non-null empty list hides that view and shows zero rows.
                if(teacherList == null){
                    findViewById(R.id.moving_nodata).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.moving_nodata).setVisibility(View.GONE);
                    AttMoveTeaDailyGradeActivity.this.teacherList = teacherList;
                    gradeAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    class AttMoveTeaDailyGradeHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView number;
        AttMoveTeaDailyGradeEntity.AttMoveTeaDailyGradeTeacher gradeTeacher;
        /**
         * Each holder simplifies the shared student row layout by hiding its attendance and
         * message views, then reuses its name and phone views for a teacher.
         */
        public AttMoveTeaDailyGradeHolder(View itemView) {
            super(itemView);
            //未点名简化显示
            itemView.findViewById(R.id.attendance_massage).setVisibility(View.GONE);
            itemView.findViewById(R.id.writ_message).setVisibility(View.GONE);
            name =  itemView.findViewById(R.id.student_name);
            number =  itemView.findViewById(R.id.student_phone);
            // Set once per holder, but it reads gradeTeacher when tapped, so after recycling it
            // opens the teacher last bound to this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AttMoveTeaDailyGradeActivity.this, TeacherNomalAttendanceActivity.class);
                    intent.putExtra("IntentData", new AttendanceAdminIntentData(5,
                            intentData.school_id, gradeTeacher.teacher_uid));
                    // The name comes from the row's text view, which setContent filled with the
                    // teacher's name.
                    intent.putExtra("realname", name.getText());
                    intent.putExtra("time",intentData.date);
                    startActivity(intent);
                }
            });
        }
        void setContent(final AttMoveTeaDailyGradeEntity.AttMoveTeaDailyGradeTeacher teacherinfo){
            gradeTeacher = teacherinfo;
            name.setText(teacherinfo.name);
            // Re-attached on every bind because it captures this row's teacherinfo; keeping an
            // older listener would dial the previously bound teacher.
            number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelUtils.startDial(AttMoveTeaDailyGradeActivity.this, teacherinfo.tel);
                }
            });
        }
    }
    public class AttMoveTeaDailyGradeAdapter extends RecyclerView.Adapter<AttMoveTeaDailyGradeHolder>{

        @Override
        public void onBindViewHolder(@NonNull AttMoveTeaDailyGradeHolder studentHolder, int i, @NonNull List<Object> payloads) {
            // Payloads are ignored, so any partial update becomes a full rebind.
            onBindViewHolder(studentHolder,i);
        }
        @Override
        public void onBindViewHolder(@NonNull AttMoveTeaDailyGradeHolder studentHolder, int i) {
            AttMoveTeaDailyGradeEntity.AttMoveTeaDailyGradeTeacher teacherinfo = teacherList.get(i);
            studentHolder.setContent(teacherinfo);
        }

        @Override
        public int getItemCount() {
            // Guards a null list and returns 0 for it.
            return teacherList!=null?teacherList.size():0;
        }

        @NonNull
        @Override
        public AttMoveTeaDailyGradeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_student, parent, false);
            return new AttMoveTeaDailyGradeHolder(v);
        }
    }
}
