/*
 * Edits one device reminder held in the shared scheduleData. It reads the device and an optional
 * schedule from the intent and binds their fields to the views. Each toggle, picker callback and
 * text edit writes straight into scheduleData and refreshes its label. The week picker is
 * SelectWeekActivity with request code 11, and a date or time dialog covers the rest. On finish
 * the schedule is sent as JSON over TCP with subcommand 87 when it has no scheduleid and 89
 * otherwise. A reply with retcode 1 returns the schedule to the caller under "schedule" with
 * RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.SelectTime;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ScheduleEditActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener , SelectTime.OnComfirmListener, SelectDateTime.OnComfirm {
    /**
     * The single model every listener mutates; the same object is serialized for the request and
     * put into the result intent.
     */
    ScheduleActivity.ScheduleData scheduleData;
    DeviceData deviceData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_edit);
       Intent intent=getIntent();
        deviceData=intent.getParcelableExtra("device");
        // A request cannot be built without the device, so the screen closes at once; the return
        // keeps init from running.
        if(deviceData==null){
            showMessage("设备数据空");
            finish();
            return;
        }
        scheduleData=intent.getParcelableExtra("schedule");
        // A missing extra means a new schedule; its empty scheduleid later selects subcommand 87
        // instead of 89.
        if(scheduleData==null)
            scheduleData=new ScheduleActivity.ScheduleData();
        init();
    }
    Switch switchButton;
    TextView repeatlabel;//标签
    TextView weekText;//周期或日期
    TextView timeText;

    EditText contentEdit;
    private void init() {
        switchButton= (Switch) findViewById(R.id.edit_repeat_switch_button);
        repeatlabel= (TextView) findViewById(R.id.edit_repeat_label);
        // Nonzero repeat means a weekly cycle, so the label reads "周期"; zero means a single date,
        // labelled "日期", and getWeekStr shows whichever applies.
        switchButton.setChecked(scheduleData.repeat!=0);
        repeatlabel.setText(scheduleData.repeat!=0?"周期":"日期");
        // The listener is attached only after setChecked, so restoring the saved state does not
        // run onCheckedChanged.
        switchButton.setOnCheckedChangeListener(this);

        findViewById(R.id.edit_repeat_type_layout).setOnClickListener(mUnDoubleClickListener);
        weekText= (TextView) findViewById(R.id.edit_repeat_text);
        weekText.setText(scheduleData.getWeekStr());

        findViewById(R.id.edit_time_layout).setOnClickListener(mUnDoubleClickListener);
        timeText= (TextView) findViewById(R.id.edit_time_text);
        // time_HH_mm is kept as full epoch millis, and only its hour and minute are displayed.
        timeText.setText(HH_mm.format(new Date(scheduleData.time_HH_mm)));

        contentEdit= (EditText) findViewById(R.id.edit_content);
        contentEdit.setText(scheduleData.content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming on every edit means whitespace-only input is stored as empty and is
                // rejected when finishing.
                scheduleData.content=s.toString().trim();
            }
        });

        findViewById(R.id.edit_finish).setOnClickListener(mUnDoubleClickListener);
    }
    @Override
    public void initTitle() {
        setTitleMiddle("定时提醒");
        setDefaultBack();
    }
    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the title bar's left button.
        onClickLeft();
    }
    /**
     * Hands the updated schedule, including any new scheduleid, back to the caller that started
     * this screen.
     */
    private void successedBack(){
        Intent intent=new Intent();
        intent.putExtra("schedule",scheduleData);
        setResult(RESULT_OK,intent);
        finish();
    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx(){
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.edit_repeat_type_layout://选周期或日期
                        // The same row opens a different picker depending on the repeat switch: a
                        // weekly mask when repeating, a calendar date otherwise.
                        if(scheduleData.repeat!=0) {
                            // Request code 11 is the one onActivityResult checks for the returned
                            // mask.
                            SelectWeekActivity.selectWeek(ScheduleEditActivity.this, scheduleData.week, 11);
                        }else{
                            // The date dialog is created once and reused on later taps.
                            if(selectTimePop==null)
                                selectTimePop =mHostInterface.getSelectDateTime(ScheduleEditActivity.this);
                            selectTimePop.SelectData(getTitleBar(), new Date(scheduleData.time_yyyy_MM_dd),ScheduleEditActivity.this);
                        }
                        break;
                    case R.id.edit_time_layout://选时间
                        if(timePop==null)
                            timePop=new SelectTime(ScheduleEditActivity.this);
                        // Loads the stored time so the picker opens at the current hour and
                        // minute; comfirm later reuses this calendar, so the date part of
                        // time_HH_mm is kept.
                        calendar.setTimeInMillis(scheduleData.time_HH_mm);
                        timePop.show(ScheduleEditActivity.this,ScheduleEditActivity.this,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
                        break;
                    case R.id.edit_finish://完成
                        // The tap does nothing but warn while content is empty, so no request is
                        // sent.
                        if(TextUtils.isEmpty(scheduleData.content)){
                            showMessage("请输入提醒内容");
                            return;
                        }
                        finishSchedule();
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored; a missing extra would set week to
        // 0.
        if(resultCode==RESULT_OK&&requestCode==11&&data!=null){
            scheduleData.week=data.getIntExtra("week",0);
            weekText.setText(scheduleData.getWeekStr());
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only repeat flips; week and time_yyyy_MM_dd are kept, so switching back shows the
        // earlier choice again.
        scheduleData.repeat=isChecked?1:0;
        weekText.setText(scheduleData.getWeekStr());
        repeatlabel.setText(scheduleData.repeat!=0?"周期":"日期");
    }
    private void finishSchedule(){
        try {
            // The JSON is built before showLoad, so if building throws, the outer catch runs
            // without a loading indicator showing.
            JSONObject jsonObject=scheduleData.getJsonObject(this,deviceData);
            showLoad();
            // Command 7 is sent with subcommand 87 (create) when scheduleid is empty, or 89
            // (update) when it is set.
            mHostInterface.startTcp(this, 7,TextUtils.isEmpty(scheduleData.scheduleid)?87:89, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The reply is dispatched on its own subcommand, so each branch matches the
                    // request that was sent.
                    switch (result.getSubcommond()){
                        case 87://新增保存
                            dismissLoad();
                            if(result.isSuccessed()){
                                try {
                                    JSONObject ret = new JSONObject(result.getContent());
                                    if (ret.optInt("retcode") == 1) {
                                        showMessage("保存成功");
                                        // Stores the id the server assigned, so the returned
                                        // schedule counts as an existing one next time.
                                        scheduleData.scheduleid=ret.optString("scheduleid");
                                        successedBack();
                                    } else {
                                        String str = "保存失败";
                                        // A server-supplied retmsg replaces the default failure
                                        // text when present.
                                        if(!ret.isNull("retmsg"))
                                            str = ret.getString("retmsg");
                                        showMessage(str);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else {
                                // When the transport fails, its content is shown as the message.
                                showMessage(result.getContent());
                            }
                            break;
                        case 89://修改保存
                            dismissLoad();
                            if(result.isSuccessed()){
                                try {
                                    JSONObject ret = new JSONObject(result.getContent());
                                    // An update keeps the existing scheduleid, so only the result
                                    // is returned.
                                    if (ret.optInt("retcode") == 1) {
                                        showMessage("保存成功");
                                        successedBack();
                                    } else {
                                        String str = "保存失败";
                                        if(!ret.isNull("retmsg"))
                                            str = ret.getString("retmsg");
                                        showMessage(str);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else {
                                showMessage(result.getContent());
                            }
                            break;
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    //选择日期弹框
    SelectDateTime selectTimePop;
    @Override
    public void comfirm(Date date) {
        // Stores the picked date as millis; this path is reached only with repeat at 0, so
        // getWeekStr now shows the date.
        scheduleData.time_yyyy_MM_dd=date.getTime();
        weekText.setText(scheduleData.getWeekStr());
    }


    /**
     * Shared between the time-row click, which loads it, and comfirm, which edits it.
     */
    final Calendar calendar = Calendar.getInstance();
    final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    SelectTime timePop;
    /**
     * Only hour and minute change: a stored 08:30 on some day picked as 9 and 15 becomes 09:15 on
     * that same day, with seconds left as they were.
     */
    @Override
    public void comfirm(int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        scheduleData.time_HH_mm=calendar.getTimeInMillis();
        timeText.setText(HH_mm.format(new Date(scheduleData.time_HH_mm)));
    }
}
