/*
 * Lets the user create, edit or delete one alarm clock for a device, with the hour and minute
 * picked on two wheels and the repeat days chosen with checkboxes. onCreate reads the device and
 * the optional clock from the intent, then init builds the wheels and checkboxes and loads the
 * clock's values. The wheel listener keeps clockData.alarm_time in step with the wheels, and the
 * day checkboxes are copied into clockData.days only when the user taps save. Save and delete both
 * send a JSON request over TCP, and the shared tcpListener closes the screen with RESULT_OK when
 * the reply reports success.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class ClockEditActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Device passed as the "device" extra; without it the screen closes at once.
     */
    DeviceData deviceData;
    /**
     * Clock being edited; an id of 0 marks a new clock, which decides save versus update and
     * whether delete is shown.
     */
    ClockData clockData;
    TextView deletebutton;
    WheelView hours, mins;
    /**
     * week1 to week7 hold one day each, while weekday mirrors week1..week5 and weekend mirrors
     * week6 and week7.
     */
    CheckBox week1,week2,week3,week4,week5,week6,week7,weekday,weekend;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_edit);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        // With no "clock" extra a new ClockData is built, so its id stays at the default and it
        // only needs the device imei to be sent.
        clockData = getIntent().getParcelableExtra("clock");
        if(clockData == null) {
            clockData = new ClockData();
            clockData.imei = deviceData.imei;
        }
        init();
    }

    /**
     * Builds days as a string of digits, one per checked box in order, e.g. boxes 1, 3 and 5 give
     * "135"; no box gives "", which onClickRight rejects.
     */
    private String getDay() {
        String tempday = "";
        if(week1.isChecked()) {
            tempday += 1;
        }
        if(week2.isChecked()) {
            tempday += 2;
        }
        if(week3.isChecked()) {
            tempday += 3;
        }
        if(week4.isChecked()) {
            tempday += 4;
        }
        if(week5.isChecked()) {
            tempday += 5;
        }
        if(week6.isChecked()) {
            tempday += 6;
        }
        if(week7.isChecked()) {
            tempday += 7;
        }
        return tempday;
    }
    /**
     * Reverse of getDay: each digit found in days checks its box, e.g. "67" checks week6 and
     * week7.
     */
    private void initDay() {
        if(TextUtils.isEmpty(clockData.days)) {
            return;
        }
        if(clockData.days.contains("1")) {
            week1.setChecked(true);
        }
        if(clockData.days.contains("2")) {
            week2.setChecked(true);
        }
        if(clockData.days.contains("3")) {
            week3.setChecked(true);
        }
        if(clockData.days.contains("4")) {
            week4.setChecked(true);
        }
        if(clockData.days.contains("5")) {
            week5.setChecked(true);
        }
        if(clockData.days.contains("6")) {
            week6.setChecked(true);
        }
        if(clockData.days.contains("7")) {
            week7.setChecked(true);
        }
        // Setting boxes in code does not reach the group sync in onCheckedChanged, because
        // isPressed is false, so the weekday and weekend boxes are synced here by hand.
        checkweekday();
        checkweekend();
    }

    @SuppressLint("RtlHardcoded")
    private void init() {
        Resources resources = getResources();
        hours = findViewById(R.id.clock_hours);
        hours.setShowShadow(false);
        hours.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        mins = findViewById(R.id.clock_mins);
        mins.setShowShadow(false);
        mins.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        //设置监听方法，当选项改变的时候会触发此方法。
        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);
        int textColor = resources.getColor(R.color.device_text_color);
        int commonColor = resources.getColor(R.color.app_common_color);
        int textSize = resources.getDimensionPixelSize(R.dimen.small_textsize);
        int itemHeight = resources.getDimensionPixelSize(R.dimen.common_dp_30);
        // Hours wheel shows 0..23 padded to two digits and wraps around; its text leans right so
        // it sits next to the minutes wheel.
        NumericWheelAdapter numericAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        numericAdapter.setTextColor(textColor);
        numericAdapter.setTextColorCenter(commonColor);
        numericAdapter.setTextSize(textSize);
        numericAdapter.setHeight(itemHeight);
        numericAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        hours.setViewAdapter(numericAdapter);
        hours.setCyclic(true);

        // Minutes wheel reuses the same style for 0..59, leaning left.
        numericAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        numericAdapter.setTextColor(textColor);
        numericAdapter.setTextColorCenter(commonColor);
        numericAdapter.setTextSize(textSize);
        numericAdapter.setHeight(itemHeight);
        numericAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mins.setViewAdapter(numericAdapter);
        mins.setCyclic(true);

        deletebutton = findViewById(R.id.edit_delete);

        week1 = findViewById(R.id.check_week_1);
        week2 = findViewById(R.id.check_week_2);
        week3= findViewById(R.id.check_week_3);
        week4= findViewById(R.id.check_week_4);
        week5= findViewById(R.id.check_week_5);
        week6= findViewById(R.id.check_week_6);
        week7= findViewById(R.id.check_week_7);
        weekday= findViewById(R.id.check_week_day);
        weekend= findViewById(R.id.check_week_end);
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);


        // A new clock starts at the current time: at 14:07 "HHmm" gives 1407, so the hours wheel
        // goes to 14 and the minutes wheel to 7.
        if (clockData.id == 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
            clockData.alarm_time = Integer.parseInt(simpleDateFormat.format(new Date()));
            hours.setCurrentItem(clockData.alarm_time / 100);
            mins.setCurrentItem(clockData.alarm_time % 100);
            deletebutton.setVisibility(View.GONE);
        } else {
            // An existing clock loads its days and splits alarm_time the same way; only existing
            // clocks get a delete button.
            initDay();
            hours.setCurrentItem(clockData.alarm_time / 100);
            mins.setCurrentItem(clockData.alarm_time % 100);
            deletebutton.setVisibility(View.VISIBLE);//已有闹钟显示删除按钮
            deletebutton.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Deleting needs a server id, so a clock with id 0 is never sent for deletion.
                    if (clockData.id == 0) {
                        return;
                    }
                    deleteClock();
                }
            });
        }
    }
    //顶部标题栏
    @Override
    public void initTitle() {
        setTitleMiddle("闹钟");
        setDefaultBack();
        setTitleRight("保存");
    }

    /**
     * alarm_time is kept as hours*100 + minutes. From 705, moving hours to 9 keeps 705 % 100 = 5
     * and gives 905; then moving minutes to 30 drops the 5 and gives 900 + 30 = 930.
     */
    OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheelView, int oldValue, int newValue) {
            if (hours == wheelView) {
                clockData.alarm_time = (clockData.alarm_time % 100) + newValue * 100;
            } else if (mins == wheelView) {
                clockData.alarm_time = (clockData.alarm_time - clockData.alarm_time % 100) + newValue;
            }
        }
    };
    //点击右上角按钮-保存
    @Override
    public void onClickRight() {
        // Days are read from the checkboxes only at save time, and a clock with no day is not
        // sent.
        clockData.days = getDay();
        if (TextUtils.isEmpty(clockData.days)) {
            showMessage("请选择闹钟有效期");
            return;
        }
        SaveClock();
    }
    //删除闹钟
    private void deleteClock() {
        // Sends only id and imei with type 2; the result listener treats an extend value of 2 as a
        // delete reply.
        try {
            JSONObject clock = new JSONObject();
            clock.put("id", clockData.id);
            clock.put("imei", clockData.imei);
            JSONObject clockPost = new JSONObject();
            clockPost.put("mt_alarm", clock);
            clockPost.put("type", 2);
            showLoad();
            mHostInterface.startTcp(7, 22, clockPost.toString(), 2, tcpListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //保存闹钟
    private void SaveClock() {
        try {
            // Sends the whole clock; ring is always "CH1" here.
            JSONObject clock = new JSONObject();
            clock.put("id", clockData.id);
            clock.put("imei", clockData.imei);
            clock.put("day", clockData.days);
            clock.put("alarm_time", clockData.alarm_time);
            clock.put("limiter", clockData.limiter);
            clock.put("ring", "CH1");
            JSONObject clockPost = new JSONObject();
            clockPost.put("mt_alarm", clock);
            // Type 0 is used for a new clock (id 0) and 1 for an existing one, and the same value
            // is also passed to startTcp.
            int type = clockData.id == 0 ? 0 : 1;
            clockPost.put("type", type);
            showLoad();
            mHostInterface.startTcp(this, 7, 22, clockPost.toString(), type, tcpListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies to both save and delete. The loading view is dismissed first, so it also
     * closes when the reply is a failure or cannot be parsed.
     */
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (result.isSuccessed()) {
                JSONObject response = null;
                try {
                    response = new JSONObject(result.getContent());
                    int res = response.optInt("res");
                    int flag = (int) result.getExtend();
                    if (flag == 2) {//删除
                        // A res of 2 counts as success; on delete the removed id is returned as
                        // the "id" extra with RESULT_OK.
                        if (res == 2) {
                            showMessage("删除成功");
                            Intent intent = new Intent();
                            intent.putExtra("id", clockData.id);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showMessage("删除失败");
                        }
                    } else {
                        if (res == 2) {
                            showMessage("保存成功");
                            // A successful save returns RESULT_OK with no data.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showMessage("保存失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a failed request the result content is shown to the user as the message.
                showMessage(result.getContent());
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        // Only taps by the user are handled. Calls to setChecked from the group methods also fire
        // this listener but are not pressed, so they do not start another round of syncing.
        if(compoundButton.isPressed()) {
            switch (compoundButton.getId()) {
                // A single day change only refreshes the summary box for its group: week1..week5
                // update weekday, and week6 and week7 update weekend.
                case R.id.check_week_1:
                    checkweekday();
                    break;
                case R.id.check_week_2:
                    checkweekday();
                    break;
                case R.id.check_week_3:
                    checkweekday();
                    break;
                case R.id.check_week_4:
                    checkweekday();
                    break;
                case R.id.check_week_5:
                    checkweekday();
                    break;
                case R.id.check_week_6:
                    checkweekend();
                    break;
                case R.id.check_week_7:
                    checkweekend();
                    break;
                case R.id.check_week_day:
                    // Ticking or unticking a group box sets every day in that group to the same
                    // value.
                    checkweekday(value);
                    break;
                case R.id.check_week_end:
                    checkweekend(value);
                    break;
            }
        }
    }

    private void checkweekday(boolean value) {
        week1.setChecked(value);
        week2.setChecked(value);
        week3.setChecked(value);
        week4.setChecked(value);
        week5.setChecked(value);
    }

    private void checkweekend(boolean value) {
        week6.setChecked(value);
        week7.setChecked(value);
    }

    /**
     * weekday is checked only when all of week1..week5 are checked; the state checks skip
     * setChecked calls that would change nothing.
     */
    private void checkweekday() {
        if(week1.isChecked() && week2.isChecked() && week3.isChecked() && week4.isChecked() && week5.isChecked()) {
            if(!weekday.isChecked()) {
                weekday.setChecked(true);
            }
        } else {
            if(weekday.isChecked()) {
                weekday.setChecked(false);
            }
        }
    }

    /**
     * Same rule for weekend, using week6 and week7.
     */
    private void checkweekend() {
        if(week6.isChecked() && week7.isChecked()) {
            if(!weekend.isChecked()) {
                weekend.setChecked(true);
            }
        } else {
            if(weekend.isChecked()) {
                weekend.setChecked(false);
            }
        }
    }
}
