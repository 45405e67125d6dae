/*
 * Shows a read-only list of students handed over in the launching intent, with the "teacherName"
 * extra as the screen title. onCreate reads the extras and finishes at once when the "IntentData"
 * extra is absent; otherwise it builds the list. Tapping a row sends that student's uid, the
 * received IntentData and Move (when present) to MovingAttendanceParentAdminActivity. Tapping the
 * phone icon either dials the student's number or shows a notice when no parent is bound.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import android.content.Intent;
import android.os.Bundle;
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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;

/**
 * 全部展示
 */

public class AttMoveThredItem extends BaseTitleActivity {
    /**
     * Kept as a field so the row click listener can map the tapped view back to its adapter
     * position.
     */
    private RecyclerView recyclerView;
    private MovingStudentListAdapter movingStudentListAdapter;
    /**
     * Replaced wholesale in getIntentData by the "studentList" extra, so it can end up null; the
     * empty view, onBindViewHolder and getItemCount all treat null as no students.
     */
    private List<AttMoveStudent> list_stu = new ArrayList<>();
    private AttendacneStuIntentData mData;
    private MovingSelectDate mMove;
    /**
     * Teacher name read from the intent and shown by initTitle as the screen title.
     */
    private String title;
    @Override
    public void initTitle() {
        setTitleMiddle(title);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_moving_student);
        mData= (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        // Without IntentData the row click has nothing to forward, so the screen closes; the
        // return keeps iniview from running on a finishing activity.
        if(mData==null){
            showMessage("data null");
            finish();
            return;
        }

        // Optional: when the extra is absent mMove stays null and row clicks simply leave out the
        // "Move" extra.
        mMove= (MovingSelectDate) getIntent().getSerializableExtra("Move");
        iniview();
    }

    private void getIntentData(){
        list_stu=getIntent().getParcelableArrayListExtra("studentList");
        title=getIntent().getStringExtra("teacherName");

    }

    private void iniview(){

        // Only a null list shows the no-data view; an empty but non-null list hides it, and the
        // recycler then shows zero rows.
        if (list_stu==null){
            findViewById(R.id.moving_nodata).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.moving_nodata).setVisibility(View.GONE);
        }

        recyclerView= (RecyclerView) findViewById(R.id.moving_student_recycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        movingStudentListAdapter=new MovingStudentListAdapter();
        recyclerView.setAdapter(movingStudentListAdapter);
    }

    /**
     * 判断电话是否存在
     */
    private void getphonenumber(Long tel){
        // A tel of 0 marks a student with no bound parent and gets a notice; any other value goes
        // straight to the dialer.
        if (tel==0){
            showMessage("该学生还未绑定家长哟~");
        }else {
            TelUtils.startDial(this,tel);
        }
    }

    private class MovingStudentListAdapter extends RecyclerView.Adapter<StudentItem>{
        @Override
        public StudentItem onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater=LayoutInflater.from(parent.getContext());
            View view=layoutInflater.inflate(R.layout.item_moving_student,parent,false);
            return new StudentItem(view);
        }

        @Override
        public void onBindViewHolder(StudentItem holder, final int position) {
            if (list_stu==null){
                return;
            }
            holder.name.setText(list_stu.get(position).name);
            // The listener captures the position from bind time, so it dials the number of the row
            // as it was when bound.
            holder.number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getphonenumber(list_stu.get(position).tel);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null-safe count, matching the null guard in onBindViewHolder.
            return list_stu==null ? 0 : list_stu.size();
        }
    }

    private class StudentItem extends RecyclerView.ViewHolder{
        private TextView name;
        private ImageView number;
        public StudentItem(final View itemView) {
            super(itemView);
            name=(TextView) itemView.findViewById(R.id.student_name);
            number=(ImageView) itemView.findViewById(R.id.student_phone);
            // Set once per holder, so it must work out at click time which student the holder
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(AttMoveThredItem.this, MovingAttendanceParentAdminActivity.class);
                    // The position is looked up from the recycler when the click happens rather
                    // than stored at bind, so a recycled holder opens the student it currently
                    // displays.
                    intent.putExtra("student_ids",list_stu.get(recyclerView.getChildAdapterPosition(itemView)).student_uid);
                    intent.putExtra("IntentData",mData);
                    if (mMove!=null){
                        intent.putExtra("Move",mMove);
                    }
                    startActivity(intent);
                }
            });
        }
    }
}
