/*
 * Edits one detach-alarm schedule for a device: a time window stored as HHmm integers plus a set
 * of weekdays stored as a digit string. onCreate reads the device and an optional existing alarm
 * from the intent, then init wires the views and fills them from alarmData. The time pickers and
 * the weekday checkboxes write back into alarmData. The title-bar save button validates alarmData
 * and sends it over mHostInterface.startTcp, as an add when detach_id is empty or an update
 * otherwise. The delete button sends a delete request, and every successful request finishes the
 * screen with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.SelectTime;
import garneRio.EduYunClient.plugin.plugin_device.device.util.DataFormat;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AlarmEditActivity extends BaseTitleActivity implements CheckBox.OnCheckedChangeListener {

    /**
     * Rows that open the time picker for the window start and end; the matching TextViews show the
     * chosen times.
     */
    LinearLayout beginbutton,endbutton;
    TextView beginText,endText, deletebutton;
    DeviceData deviceData;
    /**
     * The alarm being edited, shared by every handler; an empty detach_id marks one that the
     * server has not stored yet.
     */
    AlarmData alarmData;
    /**
     * Created after init, but only used from click handlers, so it exists before any picker can
     * open.
     */
    SelectTime timePop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_edit);
        deviceData = getIntent().getParcelableExtra("device");
        // A device is required; without it there is no imei, so the screen closes at once.
        if(deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        alarmData = getIntent().getParcelableExtra("alarm");
        // No alarm extra means a new alarm, so it starts empty and only takes the device's imei.
        if(alarmData == null) {
            alarmData = new AlarmData();
            alarmData.imei = deviceData.imei;
        }
        init();
        timePop = new SelectTime(this);
    }

    /**
     * Concatenates the digits of the checked days in order 1 to 7, so Monday, Wednesday and Sunday
     * give "137"; no checked day gives an empty string, which onClickRight rejects.
     */
    private String getDay() {
        String week = "";
        if(week1.isChecked())
            week = "" + 1;
        if(week2.isChecked())
            week += "2";
        if(week3.isChecked())
            week += "3";
        if(week4.isChecked())
            week += "4";
        if(week5.isChecked())
            week += "5";
        if(week6.isChecked())
            week += "6";
        if(week7.isChecked())
            week += "7";
        return week;
    }

    /**
     * Checks each day whose digit occurs in alarmData.week. These setChecked calls are not
     * presses, so onCheckedChanged ignores them, and the weekday and weekend boxes must be synced
     * explicitly at the end.
     */
    private void initDay() {
        if(TextUtils.isEmpty(alarmData.week))
            return;
        if(alarmData.week.contains("1")) {
            week1.setChecked(true);
        }
        if(alarmData.week.contains("2")) {
            week2.setChecked(true);
        }
        if(alarmData.week.contains("3")) {
            week3.setChecked(true);
        }
        if(alarmData.week.contains("4")) {
            week4.setChecked(true);
        }
        if(alarmData.week.contains("5")) {
            week5.setChecked(true);
        }
        if(alarmData.week.contains("6")) {
            week6.setChecked(true);
        }
        if(alarmData.week.contains("7")) {
            week7.setChecked(true);
        }
        checkweekday();
        checkweekend();
    }

    private void init() {
        beginbutton = findViewById(R.id.edit_begin_time);
        beginbutton.setOnClickListener(mUnDoubleClickListener);
        endbutton = findViewById(R.id.edit_end_time);
        endbutton.setOnClickListener(mUnDoubleClickListener);
        beginText = findViewById(R.id.begin_time);
        endText = findViewById(R.id.end_time);
        deletebutton = findViewById(R.id.edit_delete);
        deletebutton.setOnClickListener(mUnDoubleClickListener);
        week1 = findViewById(R.id.check_week_1);
        week2 = findViewById(R.id.check_week_2);
        week3 = findViewById(R.id.check_week_3);
        week4 = findViewById(R.id.check_week_4);
        week5 = findViewById(R.id.check_week_5);
        week6 = findViewById(R.id.check_week_6);
        week7 = findViewById(R.id.check_week_7);
        weekday = findViewById(R.id.check_week_day);
        weekend = findViewById(R.id.check_week_end);
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);
        // A new alarm gets the current time for both ends, e.g. 14:05 becomes "1405" and then
        // 1405. Since begin equals end, save is refused until one end is changed. Delete stays
        // hidden because there is nothing stored to delete yet.
        if(TextUtils.isEmpty(alarmData.detach_id)) {
            SimpleDateFormat format = new SimpleDateFormat("HHmm",Locale.getDefault());
            alarmData.begin_time = Integer.parseInt(format.format(new Date()));
            alarmData.end_time = Integer.parseInt(format.format(new Date()));
            beginText.setText(DataFormat.getTimeString(alarmData.begin_time));
            endText.setText(DataFormat.getTimeString(alarmData.end_time));
            deletebutton.setVisibility(View.GONE);
        }else {
            beginText.setText(DataFormat.getTimeString(alarmData.begin_time));
            endText.setText(DataFormat.getTimeString(alarmData.end_time));
            initDay();
            deletebutton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("脱落报警");
        setDefaultBack();
        setTitleRight("保存");
    }

    /**
     * Comparing HHmm integers matches clock order, e.g. 930 < 1015. A window that crosses
     * midnight, such as 2200 to 600, or one with equal ends, is refused.
     */
    @Override
    public void onClickRight() {
        if(alarmData.end_time <= alarmData.begin_time) {
            showMessage("时段区间错误");
            return;
        }
        // The week string is rebuilt from the checkboxes only at save time, so toggling boxes
        // changes nothing until here.
        alarmData.week = getDay();
        if(TextUtils.isEmpty(alarmData.week)) {
            showMessage("请选择有效期");
            return;
        }
        // The choice between add and update rests only on detach_id.
        if(TextUtils.isEmpty(alarmData.detach_id))
            AddAlarm();
        else
            SaveAlarm();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.edit_begin_time:
                        timePop.show(AlarmEditActivity.this, new SelectTime.OnComfirmListener() {
                            @Override
                            public void comfirm(int hour, int min) {
                                // Encodes the picked time as hour * 100 + min, e.g. 14:05 gives
                                // 1405. The picker opens on the current value split back with /
                                // 100 and % 100, giving 14 and 5.
                                alarmData.begin_time = hour * 100 + min;
                                beginText.setText(DataFormat.getTimeString(alarmData.begin_time));
                            }
                        }, alarmData.begin_time / 100, alarmData.begin_time % 100);
                        break;
                    case R.id.edit_end_time:
                        timePop.show(AlarmEditActivity.this, new SelectTime.OnComfirmListener() {
                            @Override
                            public void comfirm(int hour, int min) {
                                alarmData.end_time = hour * 100 + min;
                                endText.setText(DataFormat.getTimeString(alarmData.end_time));
                            }
                        }, alarmData.end_time / 100, alarmData.end_time % 100);
                        break;
                    case R.id.edit_delete: // 删除脱落报警
                        // The button is hidden for new alarms, and this check also stops a delete
                        // without a server id.
                        if(TextUtils.isEmpty(alarmData.detach_id))
                            return;
                        deleteAlarm();
                        break;
                }
            }
        };
    }

    // add alarm set
    private void AddAlarm() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("imei",alarmData.imei);
            obj.put("is_open",alarmData.is_open);
            obj.put("week",alarmData.week);
            obj.put("begin_time",alarmData.begin_time);
            obj.put("end_time",alarmData.end_time);
            // The loading indicator is dismissed in the callback on every branch.
            showLoad();
            mHostInterface.startTcp(this, 7, 51, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        if (Integer.parseInt(result.getContent()) == 0) {
                            showMessage("保存成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showMessage("保存失败");
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as AddAlarm, but it includes detach_id so the existing alarm is updated, and it
     * passes 53 instead of 51 to startTcp.
     */
    private void SaveAlarm() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("imei",alarmData.imei);
            obj.put("detach_id",alarmData.detach_id);
            obj.put("is_open",alarmData.is_open);
            obj.put("week",alarmData.week);
            obj.put("begin_time",alarmData.begin_time);
            obj.put("end_time",alarmData.end_time);
            showLoad();
            mHostInterface.startTcp(this, 7, 53, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        if (Integer.parseInt(result.getContent()) == 0) {
                            showMessage("保存成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showMessage("保存失败");
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the id and imei are needed here. On success the deleted id goes back in the result
     * intent so the caller can tell a deletion from a save.
     */
    private void deleteAlarm() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("detach_id",alarmData.detach_id);
            obj.put("imei",alarmData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, 54, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        if (Integer.parseInt(result.getContent()) == 0) {
                            showMessage("删除成功");
                            Intent i = new Intent();
                            i.putExtra("id",alarmData.detach_id);
                            setResult(RESULT_OK,i);
                            finish();
                        } else {
                            showMessage("删除失败");
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * week1 to week7 are the individual days; weekday and weekend are group boxes for days 1 to 5
     * and 6 to 7.
     */
    CheckBox week1,week2,week3,week4,week5,week6,week7,weekday,weekend;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses are handled. When a group box sets its days, or a day sync sets a
        // group box, those setChecked calls fire this listener again with isPressed false and are
        // ignored, which stops the boxes from toggling each other in a loop.
        if(buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.check_week_1:
                case R.id.check_week_2:
                case R.id.check_week_3:
                case R.id.check_week_4:
                case R.id.check_week_5:
                    // A change to a single day re-derives the matching group box. A change to a
                    // group box instead pushes its state onto all of its days.
                    checkweekday();
                    break;
                case R.id.check_week_6:
                case R.id.check_week_7:
                    checkweekend();
                    break;
                case R.id.check_week_end:
                    checkweekend(isChecked);
                    break;
                case R.id.check_week_day:
                    checkweekday(isChecked);
                    break;
            }
        }
    }

    /**
     * Sets days 1 to 5 to one state; their own listener calls are ignored because they are not
     * presses.
     */
    private void checkweekday(boolean isChecked) {
        week1.setChecked(isChecked);
        week2.setChecked(isChecked);
        week3.setChecked(isChecked);
        week4.setChecked(isChecked);
        week5.setChecked(isChecked);
    }

    private void checkweekend(boolean isChecked) {
        week6.setChecked(isChecked);
        week7.setChecked(isChecked);
    }

    /**
     * The weekday box is checked only when all five days are checked. Unchecking any one of them
     * clears it, e.g. dropping day 3 from 1 to 5 unchecks weekday. The state checks skip
     * setChecked calls that would change nothing.
     */
    private void checkweekday() {
        if(week1.isChecked() && week2.isChecked() && week3.isChecked() && week4.isChecked() && week5.isChecked()) {
            if(!weekday.isChecked())
                weekday.setChecked(true);
        }else if(weekday.isChecked())
            weekday.setChecked(false);
    }

    /**
     * Same rule for the weekend box, which needs both days 6 and 7.
     */
    private void checkweekend() {
        if(week6.isChecked() && week7.isChecked()) {
            if(!weekend.isChecked())
                weekend.setChecked(true);
        }else if(weekend.isChecked())
            weekend.setChecked(false);
    }

}
