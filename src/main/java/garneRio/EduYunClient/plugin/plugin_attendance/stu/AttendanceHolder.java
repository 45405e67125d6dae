/*
 * Binds one student attendance row: name, punch time, a colored state label, remark text, an edit
 * icon and a photo thumbnail. The constructor looks up the views, reads three text colors and
 * wires clicks back to AttendanceStudentActivity. setData fills the row from a bean. updateState
 * and updateRemark redraw single parts from that same stored bean, so the adapter's payload binds
 * can refresh them after the bean was edited in place.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.stuAttendanceBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class AttendanceHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public TextView time;
    public TextView state;
    public TextView remark;
    public ImageView picture;
    public ImageView icon;
    public stuAttendanceBean stuBean;
    private AttendanceStudentActivity mActivity;
    private boolean isTeacher;
    /**
     * Formats punch times as hour, minute and second, e.g. 08:05:30.
     */
    private final SimpleDateFormat simple = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());//日期格式
    private int color_normal,color_unnormal,color_check;

    AttendanceHolder(AttendanceStudentActivity activity, View itemView, boolean isTeacher) {
        super(itemView);
        this.mActivity = activity;
        this.isTeacher=isTeacher;
        name = itemView.findViewById(R.id.item_name);
        time = itemView.findViewById(R.id.item_time);
        state = itemView.findViewById(R.id.item_state);
        remark = itemView.findViewById(R.id.item_remark);
        icon = itemView.findViewById(R.id.item_remark_icon);
        picture = itemView.findViewById(R.id.item_picture);
        Resources resources = mActivity.getResources();
        color_normal = resources.getColor(R.color.common_text_black_color);
        color_unnormal = resources.getColor(R.color.attendance_calendar_day_flag_color);
        color_check =resources.getColor(R.color.app_common_color);
        // Click handlers are wired only when the layout contains the remark icon view; without it,
        // row and photo taps have no listener.
        if(icon!=null){
            icon.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mActivity.editAttendanceRemark(AttendanceHolder.this);
                }
            });
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // A row tap reaches the activity only while the row still shows the View
                    // label, passing the bean and its current layout position.
                    if(canClick()){
                        mActivity.requestSeeRecode(stuBean,getLayoutPosition());
                    }
                }
            });
            picture.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (stuBean != null) {
                        mActivity.showPhote(stuBean.photo);
                    }
                }
            });
        }
    }

    //获取时间,状态,签到时备注,头像
    public void setData(stuAttendanceBean stu) {
        // Rebinding the same bean object returns at once, so edits made to that bean in place are
        // not redrawn here and must go through updateState or updateRemark.
        if(stuBean!=stu){
            this.stuBean=stu;
        }else{
            return;
        }
        if (stu!=null) {
            //学生名字
            name.setText(stu.attendance_name);
            //打卡时间，请假和缺卡（=3，4）没有时间
            int attendance_result = stu.attendance_result;
            // Results 3 (on leave) and 4 (missed punch) show no time even when swing_date is set.
            if (attendance_result == 3 || attendance_result == 4) {
                time.setText("");
            } else {
                if (stu.swing_date == null) {
                    time.setText("");
                } else {
                    time.setText(simple.format(stu.swing_date));
                }
            }


            updateState();
            updateRemark();
            if(icon!=null){
                //设置编辑图标可见性
                if(stu.hasrole!=0){
                    icon.setVisibility(View.VISIBLE);
                }else{
                    icon.setVisibility(View.GONE);
                }
            }
            //设置照片可见性
            if (TextUtils.isEmpty(stu.photo)) {
                picture.setVisibility(View.GONE);
            } else {
                picture.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only in the student view for a record whose is_readed is 0; such rows show View instead
     * of a result and accept row taps.
     */
    protected boolean canClick(){
        return !isTeacher&&stuBean.is_readed==0;
    }

    public void updateState() {
        // Unread student rows show View in the check color. Otherwise the result code picks the
        // label: 0 is Normal in the normal color, while 1 Late, 2 Left early, 3 On leave and 4
        // Missed punch use the abnormal color. Any other code gives an empty label and leaves the
        // color unchanged.
        if (canClick()) {
            //显示查看，点击后请求网络查看记录
            state.setText("查看");
            stateCheck();
        } else {
            //显示考勤状态
            switch (stuBean.attendance_result) {
                case 0:
                    state.setText("正常");
                    stateNormal();
                    break;
                case 1:
                    state.setText("迟到");
                    stateUnnormal();
                    break;
                case 2:
                    state.setText("早退");
                    stateUnnormal();
                    break;
                case 3:
                    state.setText("请假");
                    stateUnnormal();
                    break;
                case 4:
                    state.setText("缺卡");
                    stateUnnormal();
                    break;
                default:
                    state.setText("");
                    break;
            }
        }
    }

    public void updateRemark(){
        if(stuBean==null){
            remark.setText("");
        }else{
            remark.setText(stuBean.remark);
        }
    }

    protected void stateNormal(){
        // The applied color is cached in the view tag, so setTextColor runs only when the color
        // changes; e.g. a recycled row going from Late to Missed punch keeps the abnormal color
        // without a call.
        Integer color = (Integer) state.getTag();
        if (color == null || color != color_normal) {
            state.setTag(color_normal);
            state.setTextColor(color_normal);
        }
    }

    protected void stateUnnormal(){
        Integer color = (Integer) state.getTag();
        if (color == null || color != color_unnormal) {
            state.setTag(color_unnormal);
            state.setTextColor(color_unnormal);
        }
    }

    protected void stateCheck(){
        Integer color = (Integer) state.getTag();
        if (color == null || color != color_check) {
            state.setTag(color_check);
            state.setTextColor(color_check);
        }
    }
}
