/*
 * Opens attendance: it decides from the current identity whether the user is a teacher. For manual
 * or daily attendance it forwards straight to that single screen and closes itself; otherwise it
 * lists five entries for that role. Each entry pairs a label with a prepared Intent, the adapter
 * shows the labels, and a tap starts the stored Intent. The Intents are built once in onCreate, so
 * the BaseData values they carry are those read at that moment.
 */
package garneRio.EduYunClient.plugin.plugin_attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceJump;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherNomalAttendanceActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

/**
 * 考勤入口。
 * 可选的int型"IntentData"：3 手动考勤，1 日常考勤，不传为学校考勤/考勤中心（按身份列出各考勤入口）。
 * 老师（user_type 0/4）进入统计类界面，家长和学生进入孩子/本人的考勤记录。
 */
public class AttendanceActivity extends BaseTitleActivity {
    /**
     * Filled once in onCreate; the adapter reads it by position.
     */
    private final List<Entry> mEntries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        // user_type 0 and 4 count as teachers; any other value gets the parent and student
        // entries.
        boolean isTeacher = identity.user_type == 0 || identity.user_type == 4;
        // Defaults to 0 when absent, which matches neither case below, so the list is shown.
        int mode = getIntent().getIntExtra("IntentData", 0);
        // 手动考勤和日常考勤只有一个入口，直接跳转并关闭本页
        switch (mode) {
            case AttendanceJump.ATT_MANUAL:
                startActivity(isTeacher ? manualTeacher() : manualStudent());
                // Closing after the start means Back from the target does not come back to this
                // screen; return also skips setContentView.
                finish();
                return;
            case AttendanceJump.ATT_NORMAL:
                startActivity(isTeacher ? adminIntent(AttendanceJump.ATT_NORMAL) : studentIntent(AttendanceJump.ATT_NORMAL));
                finish();
                return;
        }
        // Only the list mode gets here; the layout must contain manual_select_recycler.
        setContentView(R.layout.activity_attendance_manual_select_recycler);
        // Entries are added in the order they are displayed.
        if (isTeacher) {
            mEntries.add(new Entry("学生到校考勤", adminIntent(AttendanceJump.ATT_NORMAL)));
            mEntries.add(new Entry("学生到寝考勤", adminIntent(AttendanceJump.ATT_DORM)));
            mEntries.add(new Entry("手动考勤", manualTeacher()));
            // Carries the moving-class type and the identity's school id.
            mEntries.add(new Entry("走班考勤", movingAdmin(identity)));
            mEntries.add(new Entry("教师考勤", teacherNomal(identity)));
        } else {
            mEntries.add(new Entry("到校考勤", studentIntent(AttendanceJump.ATT_NORMAL)));
            mEntries.add(new Entry("到寝考勤", studentIntent(AttendanceJump.ATT_DORM)));
            mEntries.add(new Entry("手动考勤", manualStudent()));
            mEntries.add(new Entry("走班课考勤", movingStudent(AttendanceJump.ATT_MOVING)));
            mEntries.add(new Entry("常规课考勤", movingStudent(AttendanceJump.ATT_STUDENT_NOMAL)));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_select_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(new EntryAdapter());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("考勤");
    }

    /** 学生到校(1)/到寝(2)考勤统计 */
    private Intent adminIntent(int type) {
        Intent intent = new Intent(this, AttendanceAdminActivity.class);
        // Every target reads its parameters from the "IntentData" extra.
        intent.putExtra("IntentData", new AttendanceBaseIntentData(type));
        return intent;
    }

    /** 孩子/本人的到校(1)/到寝(2)考勤记录 */
    private Intent studentIntent(int type) {
        Intent intent = new Intent(this, AttendanceStudentActivity.class);
        intent.putExtra("IntentData", new AttendacneStuIntentData(type));
        return intent;
    }

    /** 不带参数即手动考勤主页（新建/我发布的/筛选） */
    private Intent manualTeacher() {
        return new Intent(this, AttendanceManualStatisticsActivity.class);
    }

    /** 不带参数时按当前账号查询孩子/本人的手动考勤 */
    private Intent manualStudent() {
        return new Intent(this, AttendanceManualStudentActivity.class);
    }

    private Intent movingAdmin(IdentityBean identity) {
        Intent intent = new Intent(this, MovingAttendanceAdminActivity.class);
        // The school id comes from the identity read in onCreate.
        intent.putExtra("IntentData", new AttendanceAdminIntentData(AttendanceJump.ATT_MOVING, identity.school_id));
        return intent;
    }

    /** 走班课(4)/常规课(8)考勤，孩子由界面自己选择 */
    private Intent movingStudent(int type) {
        Intent intent = new Intent(this, MovingAttendanceParentAdminActivity.class);
        intent.putExtra("IntentData", new AttendacneStuIntentData(type));
        return intent;
    }

    /** 本人的到校考勤，管理员可再查看全校教师 */
    private Intent teacherNomal(IdentityBean identity) {
        BaseData baseData = BaseData.getInstance(this);
        Intent intent = new Intent(this, TeacherNomalAttendanceActivity.class);
        // Passes the school id and the current uid, plus the real name and an isfirst flag of 1 as
        // separate extras.
        intent.putExtra("IntentData", new AttendanceAdminIntentData(AttendanceJump.ATT_TEACHER_NOMAL, identity.school_id, baseData.uid));
        intent.putExtra("realname", baseData.realName);
        intent.putExtra("isfirst", 1);
        return intent;
    }

    /**
     * One row of the list: the label shown and the Intent started on tap.
     */
    private static class Entry {
        final String name;
        final Intent intent;

        Entry(String name, Intent intent) {
            this.name = name;
            this.intent = intent;
        }
    }

    private class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        @NonNull
        @Override
        public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds item views itself.
            return new EntryHolder(LayoutInflater.from(AttendanceActivity.this).inflate(R.layout.view_attendance_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
            holder.setContent(mEntries.get(position));
        }

        @Override
        public int getItemCount() {
            return mEntries.size();
        }
    }

    private class EntryHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        /**
         * The row bound most recently; the click listener reads it at tap time, so a recycled
         * holder starts the Intent of its current row.
         */
        private Entry entry;

        EntryHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // The same Intent object is started on every tap of that row.
                    startActivity(entry.intent);
                }
            });
        }

        void setContent(Entry entry) {
            this.entry = entry;
            text.setText(entry.name);
        }
    }
}
