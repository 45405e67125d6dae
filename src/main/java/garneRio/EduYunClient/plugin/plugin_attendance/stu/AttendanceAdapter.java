/*
 * Adapts a list of student attendance beans to rows built by AttendanceHolder inside
 * AttendanceStudentActivity. A full bind hands the row's bean to the holder's setData. A partial
 * bind driven by integer payloads refreshes only the remark text or the state label, so one edited
 * bean can be redrawn without rebinding the whole row.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.stuAttendanceBean;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceHolder> {
    /**
     * The constructor stores the caller's list reference as is, so the owning activity must notify
     * this adapter after changing it.
     */
    private final List<stuAttendanceBean> stuAttendanceBeens;
    private AttendanceStudentActivity mActivity;
    private boolean isTeacher;
    AttendanceAdapter(AttendanceStudentActivity activity, List<stuAttendanceBean> stuAttendanceBeens,boolean isTeacher) {
        this.mActivity = activity;
        this.stuAttendanceBeens = stuAttendanceBeens;
        this.isTeacher=isTeacher;
    }

    @Override
    public AttendanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttendanceHolder(mActivity,LayoutInflater.from(mActivity).inflate(R.layout.view_attendance_student_item, parent, false),isTeacher);
    }

    /**
     * Payload flags for partial binds: UPDATE_REMAEK redraws only the remark and UPDATE_STATE only
     * the state label.
     */
    static final int UPDATE_REMAEK=1;
    static final int UPDATE_STATE=2;

    @Override
    public void onBindViewHolder(AttendanceHolder holder, int position, List<Object> payloads) {
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else{
            // Every payload must be an Integer flag or the cast fails at runtime; unknown flags
            // are ignored, and several flags in one bind run in list order.
            for(int flag:(List<Integer>)(List)payloads){
                switch (flag){
                    case UPDATE_REMAEK:
                        holder.updateRemark();
                        break;
                    case UPDATE_STATE:
                        holder.updateState();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(AttendanceHolder holder, int position) {
        stuAttendanceBean stuattendaceBean = stuAttendanceBeens.get(position);
        holder.setData(stuattendaceBean);
    }

    @Override
    public int getItemCount() {
        return stuAttendanceBeens.size();
    }
}
