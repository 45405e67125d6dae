/*
 * Lays out a student timetable as a grid of eight cells per row. Position i maps to row j = i / 8
 * and column z = i % 8 of myTimetableResult.get(j + 1), so element 0 of the list is never drawn.
 * Column 0 is a header that shows the class-hour name and the time of the row's first entry.
 * Columns 1 to 7 show the subject, an optional classroom, the teacher and the time of list.get(z).
 * Two flags choose whether times and teachers appear, and their setters take effect only at the
 * next bind.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.util.ListUtil;

public class StudentTimeTableAdapter extends RecyclerView.Adapter<StudentTimeTableAdapter.StudentTimeTableViewHolder> {
    private Context mContext;
    private List<LessonChangeTimeTableBean.LessonChangeTimeTable> myTimetableResult;
    private boolean isShowTime;
    private boolean isShowTeacher;

    public StudentTimeTableAdapter(Context context, List<LessonChangeTimeTableBean.LessonChangeTimeTable> result,
                                   boolean isTime, boolean isTeacher) {
        this.myTimetableResult = result;
        this.mContext = context;
        isShowTime = isTime;
        isShowTeacher = isTeacher;
    }

    @NonNull
    @Override
    public StudentTimeTableViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        StudentTimeTableViewHolder viewHolder = new StudentTimeTableViewHolder
                (LayoutInflater.from(viewGroup.getContext()).inflate
                        (R.layout.item_student_timetable_switch, viewGroup, false));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StudentTimeTableViewHolder studentTimeTableViewHolder,
                                 int i) {
        // Example: position 19 gives j = 2 and z = 3, so the cell reads
        // myTimetableResult.get(3).list.get(3); each drawn entry's list needs at least 8 elements.
        int j = i / 8;
        int z = i % 8;

        // This is the row's reference time, taken from its first entry; the cell times below are
        // compared against it.
        String beforetime = myTimetableResult.get(j + 1).list.get(0).time;
        // True only for column 0, because i equals j * 8 exactly when i % 8 is 0.
        if (i == j * 8) {
            studentTimeTableViewHolder.classroom.setVisibility(View.GONE);
            studentTimeTableViewHolder.subject.setText(myTimetableResult.get(j + 1).class_hour_name);
            studentTimeTableViewHolder.teachername.setVisibility(View.GONE);
            studentTimeTableViewHolder.time.setTextColor(mContext.getResources().getColor(R.color.blacktext));
            if (isShowTime) {
                studentTimeTableViewHolder.time.setVisibility(View.VISIBLE);
                studentTimeTableViewHolder.time.setText(myTimetableResult.get(j + 1).list.get(0).time);
            } else {
                studentTimeTableViewHolder.time.setVisibility(View.GONE);
            }
        } else {
            // Each optional field is set to VISIBLE or GONE explicitly so a recycled holder does
            // not keep the previous cell's state. The teacher shows only when it is non-empty and
            // isShowTeacher is on, and the time only when it is non-empty and isShowTime is on.
            if (!TextUtils.isEmpty(myTimetableResult.get(j + 1).list.get(z).show_mes)) {
                studentTimeTableViewHolder.classroom.setVisibility(View.VISIBLE);
                studentTimeTableViewHolder.classroom.setText(myTimetableResult.get(j + 1)
                        .list.get(z).show_mes);
            } else {
                studentTimeTableViewHolder.classroom.setVisibility(View.GONE);
            }
            studentTimeTableViewHolder.subject.setVisibility(View.VISIBLE);
            studentTimeTableViewHolder.subject.setText(myTimetableResult.get(j + 1).list.get(z).show_name);
            if (!TextUtils.isEmpty(myTimetableResult.get(j + 1).list.get(z).teacher)) {
                if (isShowTeacher) {
                    studentTimeTableViewHolder.teachername.setVisibility(View.VISIBLE);
                    studentTimeTableViewHolder.teachername.setText(myTimetableResult.get(j + 1).list.get(z).teacher);
                } else {
                    studentTimeTableViewHolder.teachername.setVisibility(View.GONE);
                }
            } else {
                studentTimeTableViewHolder.teachername.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(myTimetableResult.get(j + 1).list.get(z).time)) {
                if (isShowTime) {
                    studentTimeTableViewHolder.time.setVisibility(View.VISIBLE);
                    studentTimeTableViewHolder.time.setText(myTimetableResult.get(j + 1).list.get(z).time);
                } else {
                    studentTimeTableViewHolder.time.setVisibility(View.GONE);
                }
            } else {
                studentTimeTableViewHolder.time.setVisibility(View.GONE);
            }

            // A cell is orange when its displayed time text differs from the row's first time, and
            // black otherwise.
            if (!studentTimeTableViewHolder.time.getText().equals(beforetime)) {
                studentTimeTableViewHolder.time.setTextColor(mContext.getResources().getColor(R.color.orange));
            } else {
                studentTimeTableViewHolder.time.setTextColor(mContext.getResources().getColor(R.color.blacktext));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One entry is skipped because onBindViewHolder reads from index 1, so a list of 5 entries
        // gives (5 - 1) * 8 = 32 cells.
        return ListUtil.isEmpty(myTimetableResult) ? 0 : (myTimetableResult.size() - 1) * 8;
    }

    /**
     * Only stores the flag; cells already on screen change at their next bind.
     */
    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public void setShowTeacher(boolean showTeacher) {
        isShowTeacher = showTeacher;
    }

    class StudentTimeTableViewHolder extends RecyclerView.ViewHolder {
        TextView subject, teachername, classroom, time;

        public StudentTimeTableViewHolder(View view) {
            super(view);
            subject = (TextView) view.findViewById(R.id.text_subject);
            teachername = (TextView) view.findViewById(R.id.text_teachername);
            classroom = (TextView) view.findViewById(R.id.text_classroom);
            time = (TextView) view.findViewById(R.id.text_time);
        }
    }
}
