/*
 * A pop-up that lets the user choose fence alarms on entering, leaving, both or neither, coded as
 * 1, 2, 3 and 0. show displays it and then init sets the check boxes from a code. Confirm reads
 * the boxes back into the same code for the listener, and cancel only dismisses.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 开启关闭
 */
public class AlarmPop extends FencePop implements View.OnClickListener {
    /**
     * When true, confirming with neither box checked shows a message and keeps the pop-up open.
     */
    private boolean must_one;
    private alarmListerner listerner;
    private CheckBox enter,leave;
    AlarmPop(Activity context,alarmListerner listerner) {
        super(context);
        this.listerner = listerner;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_fence_alarm);
        enter = findViewById(R.id.check_alarm_enter);
        leave = findViewById(R.id.check_alarm_leave);
        findViewById(R.id.week_confirm).setOnClickListener(this);
        findViewById(R.id.week_cancel).setOnClickListener(this);
    }

    /**
     * enter and leave are assigned only in onCreate, so init relies on show(activity) having
     * created the view first.
     */
    public void show(Activity activity, int select, boolean must_one){
        show(activity);
        init(select);
        this.must_one = must_one;
    }

    /**
     * Any value outside 1 to 3, such as 0 or -1, clears both boxes.
     */
    private void init(int select){
        switch (select){
            case 1://进入
                enter.setChecked(true);
                leave.setChecked(false);
                break;
            case 2://离开
                enter.setChecked(false);
                leave.setChecked(true);
                break;
            case 3://全有
                enter.setChecked(true);
                leave.setChecked(true);
                break;
            default://全无
                enter.setChecked(false);
                leave.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.week_confirm:
                if(listerner != null) {
                    //二进制000选择了0，001选择1，0：全无，1，进入，2：离开，3：全有
                    if(enter.isChecked()&&leave.isChecked()){
                        listerner.confirm(3);
                    }else if(enter.isChecked() && !leave.isChecked()){
                        listerner.confirm(1);
                    }else if(!enter.isChecked() && leave.isChecked()){
                        listerner.confirm(2);
                    }else{
                        if(must_one) {
                            HostImpl.getHostInterface(getContext()).showMessage("请至少选择一项！");
                            return;
                        }
                        listerner.confirm(0);
                    }
                }
                break;
        }
        // Reached after cancel and after a successful confirm; the early return above skips it so
        // the user can correct the choice.
        dismiss();
    }

     public interface alarmListerner{
         void confirm(int select);
     }
}
