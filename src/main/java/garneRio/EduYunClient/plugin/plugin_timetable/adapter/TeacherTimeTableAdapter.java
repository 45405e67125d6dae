/*
 * Lays out a teacher timetable as a grid of eight cells per row. Position i maps to row z = i / 8
 * and column j = i % 8 of myTimetableResult.get(z + 1), so element 0 of the list is skipped.
 * Column 0 is a header with the class-hour name and the row's first time, and the other columns
 * show the lesson name, class name, classroom and time. When the cell's show_name is non-empty,
 * each bind also stores the row and the cell on the view holder, and tapping the cell then opens
 * MovingNewAttendanceActivity with those values.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingNewAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MovingAttendanceData;
import garneRio.EduYunClient.util.ListUtil;

public class TeacherTimeTableAdapter extends RecyclerView.Adapter<TeacherTimeTableAdapter.TeacherTimeTableViewHolder> {
    private Context con;
    private boolean isShowTime;

    private List<LessonChangeTimeTableBean.LessonChangeTimeTable> myTimetableResult;

    /**
     * Only stores the flag; cells pick it up at their next bind.
     */
    public void setShowTime(boolean isShow) {
        isShowTime = isShow;
    }

    public TeacherTimeTableAdapter(Context con, List<LessonChangeTimeTableBean.LessonChangeTimeTable> timeTableResult, boolean isTime) {
        this.con = con;
        myTimetableResult = timeTableResult;
        isShowTime = isTime;
    }


    @NonNull
    @Override
    public TeacherTimeTableAdapter.TeacherTimeTableViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TeacherTimeTableAdapter.TeacherTimeTableViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_timetable_switch, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(@NonNull TeacherTimeTableAdapter.TeacherTimeTableViewHolder teacherTimeTableHolder, int i) {
        // Here z is the row and j the column, the reverse of the student adapter's names. Example:
        // position 10 gives z = 1 and j = 2, which reads myTimetableResult.get(2).list.get(2).
        int z = i / 8;
        int j = i % 8;
        String beforetime = myTimetableResult.get(z + 1).list.get(0).time;
        // Cells without a show_name get null click data, so tapping them does nothing. The check
        // also runs for column 0, so a header carries click data whenever list.get(0).show_name is
        // non-empty.
        if (TextUtils.isEmpty(myTimetableResult.get(z + 1).list.get(j).show_name)) {
            teacherTimeTableHolder.lessonChangeTimeTable = null;
            teacherTimeTableHolder.lessonChangeTable = null;
        } else {
            teacherTimeTableHolder.lessonChangeTimeTable = myTimetableResult.get(z + 1);
            teacherTimeTableHolder.lessonChangeTable = myTimetableResult.get(z + 1).list.get(j);
        }
        if (i == z * 8) {
            teacherTimeTableHolder.img.setVisibility(View.GONE);
            teacherTimeTableHolder.context.setVisibility(View.GONE);
            teacherTimeTableHolder.classroom.setVisibility(View.GONE);
            teacherTimeTableHolder.time.setTextColor(con.getResources().getColor(R.color.blacktext));
            teacherTimeTableHolder.name.setText(myTimetableResult.get(z + 1).class_hour_name);

            // When the time is shown, the name sits at the bottom above the time; otherwise the
            // name is centred. Gravity is set on every header bind because holders are reused.
            if (isShowTime) {
                teacherTimeTableHolder.name.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                teacherTimeTableHolder.time.setVisibility(View.VISIBLE);
                teacherTimeTableHolder.time.setText(myTimetableResult.get(z + 1).list.get(0).time);
            } else {
                teacherTimeTableHolder.name.setGravity(Gravity.CENTER);
                teacherTimeTableHolder.time.setVisibility(View.GONE);
            }
        } else {
            teacherTimeTableHolder.context.setVisibility(View.VISIBLE);

            teacherTimeTableHolder.classroom.setVisibility(View.VISIBLE);
            // The image appears only for cells that have a lesson name, which are the same cells
            // that can be tapped.
            if (!TextUtils.isEmpty(myTimetableResult.get(z + 1).list.get(j).show_name)) {
                teacherTimeTableHolder.img.setVisibility(View.VISIBLE);
            } else {
                teacherTimeTableHolder.img.setVisibility(View.GONE);
            }

            teacherTimeTableHolder.classroom.setText(myTimetableResult.get(z + 1).list.get(j).show_mes);
            teacherTimeTableHolder.context.setText(myTimetableResult.get(z + 1).list.get(j).class_name);
            teacherTimeTableHolder.name.setText(myTimetableResult.get(z + 1).list.get(j).show_name);

            if (isShowTime) {
                teacherTimeTableHolder.time.setVisibility(View.VISIBLE);
                teacherTimeTableHolder.time.setText(myTimetableResult.get(z + 1).list.get(j).time);
            } else {
                teacherTimeTableHolder.time.setVisibility(View.GONE);
            }
            // Orange marks a cell whose shown time text differs from the row's first time.
            if (!teacherTimeTableHolder.time.getText().equals(beforetime)) {
                teacherTimeTableHolder.time.setTextColor(con.getResources().getColor(R.color.orange));
            } else {
                teacherTimeTableHolder.time.setTextColor(con.getResources().getColor(R.color.blacktext));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Same count as the student grid, (size - 1) * 8; for example, 4 entries give 24 cells.
        return ListUtil.isEmpty(myTimetableResult) ? 0 : (myTimetableResult.size() - 1) * 8;
    }

    class TeacherTimeTableViewHolder extends RecyclerView.ViewHolder {
        TextView name, context, time, classroom;
        ImageView img;
        /**
         * Set on each bind; both must be non-null for a tap to open the attendance screen.
         */
        LessonChangeTimeTableBean.LessonChangeTable lessonChangeTable;
        LessonChangeTimeTableBean.LessonChangeTimeTable lessonChangeTimeTable;

        public TeacherTimeTableViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.table_img);
            name = itemView.findViewById(R.id.text_name);
            context = itemView.findViewById(R.id.text_context);
            time = itemView.findViewById(R.id.text_time);
            classroom = itemView.findViewById(R.id.text_classroom);
            // The listener is attached once per holder and reads these fields at tap time, so it
            // always acts on the cell bound most recently. The holder field named context is a
            // TextView, and its getContext() starts the activity, while con, the adapter's
            // Context, builds the Intent.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lessonChangeTimeTable != null && lessonChangeTable != null) {
                        MovingAttendanceData timeTable = new MovingAttendanceData();
                        timeTable.class_hour = lessonChangeTimeTable.class_hour;
                        timeTable.date = lessonChangeTable.date;
                        timeTable.moving_id = lessonChangeTable.moving_id;
                        timeTable.study_id = lessonChangeTable.study_id;
                        timeTable.teacher_uid = lessonChangeTable.teacher_uid;
                        context.getContext().startActivity(new Intent(con, MovingNewAttendanceActivity
                                .class).putExtra("timeTable", timeTable));
                    }
                }
            });
        }
    }
}
