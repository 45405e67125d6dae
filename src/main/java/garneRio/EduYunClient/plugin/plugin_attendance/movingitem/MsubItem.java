/*
 * Holds a child row under a group in the moving-attendance statistics list and shows either a
 * teacher or a daily-grade entry with its count. student_nodata and item_number resolve to the
 * same number view, and the person2 block is hidden on construction.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.movingitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveTeacher;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyGrade;

public class MsubItem extends RecyclerView.ViewHolder{


    private TextView teacher;
    private TextView student_nodata;//学生入柜人数或出柜人数
    private TextView item_number;//年级展开学生入柜人数或出柜人数
    private ImageView arrow_sub;

    public MsubItem(View view){
        super(view);

        teacher=view.findViewById(R.id.statistics_item_name);
        student_nodata=view.findViewById(R.id.statistics_item_number);
        arrow_sub=view.findViewById(R.id.statistics_item_arrow);
        item_number=view.findViewById(R.id.statistics_item_number);

        View view1=view.findViewById(R.id.person2);
        view1.setVisibility(View.GONE);
    }

    /**
     * Toggles the arrow: a rotation of exactly 90 becomes 0, and any other rotation becomes 90.
     */
    public void onClickchange(View view) {
        if (arrow_sub.getRotation() == 90) {
            arrow_sub.setRotation(0);
        } else {
            arrow_sub.setRotation(90);
        }

    }

    public void setTeacherData(AttMoveTeacher  data){
        teacher.setText(data.name);
    }

    /**
     * String.valueOf turns the count into text before it is set.
     */
    public void SetItemNumber(AttMoveTeacher data) {
        item_number.setText(String.valueOf(data.count));
    }

    /**
     * Writes to the same name and count views as the teacher setters, so a recycled holder can
     * switch between teacher rows and grade rows.
     */
    public void setTeaDailyGradeData(AttMoveTeaDailyGrade data){
        teacher.setText(data.name);
    }

    public void setGradeItemNumber(AttMoveTeaDailyGrade data) {
        item_number.setText(String.valueOf(data.count));
    }



}
