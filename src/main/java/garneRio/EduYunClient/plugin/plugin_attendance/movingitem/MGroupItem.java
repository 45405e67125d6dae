/*
 * Holds the views of a group header row in the moving-attendance statistics list and fills its
 * title from a subject bean or a grade bean. The person1 block is hidden on construction, so the
 * inflated layout is expected to contain that view.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.movingitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveSubject;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveTeacher;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMovegGrade;

/**
 * Group row holder; nodata_person and subject_number are bound to the same view, so writing
 * either replaces the other's text.
 */
public class MGroupItem extends RecyclerView.ViewHolder {
    public TextView subject;
    public TextView nodata_person;//人数
    public TextView subject_number;//班主任带班级的班数
    public ImageView arrow;//箭头

    public MGroupItem(View view) {
        super(view);
        subject = view.findViewById(R.id.statistics_item_name);
        nodata_person = view.findViewById(R.id.statistics_item_number);
        arrow = view.findViewById(R.id.statistics_item_arrow);
        subject_number = view.findViewById(R.id.statistics_item_number);

        // findViewById returns null when person1 is absent from the layout, and the following
        // setVisibility call would then throw.
        View view1 = view.findViewById(R.id.person1);
        view1.setVisibility(View.GONE);

    }

    /**
     * This only collapses the arrow: a rotation of exactly 90 goes back to 0, and any other
     * rotation is left as it is.
     */
    public void onClickChange(View view) {
        if (arrow.getRotation() == 90) {
            arrow.setRotation(0);
        }
    }

    /**
     * Objects of any other type leave the previous title in place, which shows on a recycled
     * holder.
     */
    public void setSubjectData(Object object) {
        if (object instanceof AttMoveSubject) {
            subject.setText(((AttMoveSubject) object).name);
        } else if (object instanceof AttMovegGrade) {
            subject.setText(((AttMovegGrade) object).name);
        }
    }

    public void setSubjectNumber(AttMoveTeacher subNumber) {
        subject_number.setText(subNumber.count);
    }

}
