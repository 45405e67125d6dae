/*
 * Bottom bar of the leave screen with two buttons that open AddRequestActivity. The constructor
 * inflates one of two layouts and wires whichever of add_teacher and add_student exist. onClick
 * opens the activity with IntentData 1 for add_teacher or 0 for add_student, but the teacher path
 * first checks the power value stored by hasPower.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.AddRequestActivity;
import garneRio.EduYunClient.support.impl.HostImpl;

public class BottomButton extends RelativeLayout implements View.OnClickListener{
    private final View add_student;
    /**
     * Stays 0 until hasPower is called, so add_teacher shows the permission message unless
     * hasPower(1) ran first.
     */
    private int power;
    private final View add_teacher;

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The alternate layout is chosen when isShanxi or isGaoxinshixiao is true.
        if (EduYunClientApp.isShanxi() || EduYunClientApp.isGaoxinshixiao()){
            LayoutInflater.from(context).inflate(R.layout.view_leave_bottom_button_shanxi,this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_leave_bottom_button,this);
        }
        add_teacher = findViewById(R.id.add_teacher);
        // Either layout may lack this view, so the listener is set only when the view was found.
        if (add_teacher!=null){
            add_teacher.setOnClickListener(this);
        }
        add_student = findViewById(R.id.add_student);
        if (add_student!=null){
            add_student.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_teacher:
                if (power == 1) {
                    Intent intent = new Intent(getContext(), AddRequestActivity.class);
                    intent.putExtra("IntentData", 1);
                    getContext().startActivity(intent);
                } else {
                    HostImpl.getHostInterface(getContext()).showMessage("对不起，你没有这个权限");
                }
                break;
            case R.id.add_student:
                Intent intent = new Intent(getContext(), AddRequestActivity.class);
                intent.putExtra("IntentData", 0);
                getContext().startActivity(intent);
                break;
        }
    }


    public int hasPower(int power){
        this.power = power;
        return this.power;
    }

    /**
     * Expects the inflated layout to contain add_teacher, since the view is used here without a
     * null check.
     */
    public void setAddTeacherLeaveVisible(int visibility){
        add_teacher.setVisibility(visibility);
    }
}
