/*
 * Lets the user edit a device's do-not-disturb schedule: a master switch, a morning and an
 * afternoon switch each with begin and end times, and a set of repeat days. onCreate needs a
 * "device" parcelable, init wires the views and seeds all times from the current clock, and
 * getData then fetches the saved schedule over TCP (7, 92) and overwrites the times, days and
 * switches. Edits go through a shared time popup and a week-picking activity (request code 11).
 * onClickRight validates and save sends the schedule back (7, 91). The eight hour/minute ints and
 * week are the shared state read by updateAm, updatePm and save.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.SelectTime;
import garneRio.EduYunClient.plugin.plugin_device.device.util.WeekUtil;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 免打扰设置
 */

public class NoDisturbActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Comes from the launching intent; its imei goes into both the load and the save request.
     */
    DeviceData deviceData;

    Switch enableButton;//总开关
    Switch enableButton_am;//上午开关
    Switch enableButton_pm;//下午开关

    TextView am_begin, am_end, pm_begin, pm_end;//时间
    TextView week_repeat;//重复周期

    SelectTime mTimePop;//时间选择器

    /**
     * Repeat days in the int form used by WeekUtil and SelectWeekActivity; 0 is treated as nothing
     * chosen, which onClickRight refuses when the master switch is on.
     */
    int week;
    /**
     * Hours are 0–23 and minutes 0–59 whenever they come from Calendar; they keep their values
     * while a period is switched off.
     */
    int am_begin_h, am_end_h, pm_begin_h, pm_end_h, am_begin_m, am_end_m, pm_begin_m, pm_end_m;//时间参数
    final String str_begin = "开始时间：";
    final String str_end = "结束时间：";
    /**
     * Display format with a full-width colon, e.g. hour 8 and minute 5 give the begin label
     * followed by " 08：05".
     */
    final String F_begin = str_begin + " %02d：%02d";
    final String F_end = str_end + " %02d：%02d";
    /**
     * Wire format, e.g. 8 and 5 give "08:05:00", the same HH:mm:ss pattern that sp_f parses in
     * getData.
     */
    final String F_save = "%02d:%02d:00";
    final SimpleDateFormat sp_f = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());//时间的转化
    /**
     * Shared scratch calendar: init reads the current time from it, and getData later reuses it
     * via setTime for each parsed time.
     */
    final Calendar calendar = Calendar.getInstance();//当前系统时间类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_disturb);
        deviceData = getIntent().getParcelableExtra("device");
        // Without device data nothing else can run; the return keeps init and getData from running
        // on a finishing activity.
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        // init must come before getData, because the response callback writes into the views that
        // init looks up.
        init();
        getData();
    }

    /**
     * 初始化
     */
    private void init() {
        enableButton = findViewById(R.id.enable_switch_button);
        enableButton_am = findViewById(R.id.am_enable_switch_button);
        enableButton_pm = findViewById(R.id.pm_enable_switch_button);
        enableButton.setOnCheckedChangeListener(this);//监听总修改状态
        enableButton_am.setOnCheckedChangeListener(this);//监听上午修改状态
        enableButton_pm.setOnCheckedChangeListener(this);//监听下午修改状态
        am_begin = findViewById(R.id.am_begin_text);
        am_end = findViewById(R.id.am_end_text);
        pm_begin = findViewById(R.id.pm_begin_text);
        pm_end = findViewById(R.id.pm_end_text);
        week_repeat = findViewById(R.id.week_repreat_text);
        am_begin.setOnClickListener(mUnDoubleClickListener);     //设置上午开始时间点击监听
        am_end.setOnClickListener(mUnDoubleClickListener);       //设置上午结束时间点击监听
        pm_begin.setOnClickListener(mUnDoubleClickListener);    //设置下午开始时间点击监听
        pm_end.setOnClickListener(mUnDoubleClickListener);      //设置下午结束时间点击监听

        // All four times start equal, e.g. 14:30, so an enabled period fails the end-after-begin
        // check until the user picks times.
        am_begin_h = am_end_h = calendar.get(Calendar.HOUR_OF_DAY);//设置上午的开始结束时间为时间对象的小时
        am_begin_m = am_end_m = calendar.get(Calendar.MINUTE);    //设置上午的开始结束时间为时间对象的分钟
        pm_begin_h = pm_end_h = am_begin_h;                       //设置下午的开始结束时间为上面的小时时间
        pm_begin_m = pm_end_m = am_begin_m;                       //设置下午的开始结束时间为上面的分钟时间

        // These read the switches' layout defaults here; getData refreshes them again once the
        // server values arrive.
        updatePm();//判断时间段显示隐藏
        updateAm();//判断时间段显示隐藏
        findViewById(R.id.week_repreat_text_layout).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("免打扰时段设置");//设置标题为免打扰设置
        setDefaultBack();                            //设置返回按钮为默认状态
        setTitleRight("保存");                     //设置保存按钮
    }

    @Override
    public void onClickRight() {                                                                    //点击保存按钮做的动作
        // Checks run only when the master switch is on; with it off the current values are saved
        // unchecked.
        if (enableButton.isChecked()) {                                                             //总开关是否打开
            if (!enableButton_am.isChecked() && !enableButton_pm.isChecked()) {                   //上下午开关都没有开启的提示
                showMessage("请设置一个时段");
                return;
            } else if (enableButton_am.isChecked() && am_end_h * 100 + am_end_m <= am_begin_h * 100 + am_begin_m) {          //上午时段存在的判断
                showMessage("上午时间段错误");
                return;
            } else if (enableButton_pm.isChecked() && pm_end_h * 100 + pm_end_m <= pm_begin_h * 100 + pm_begin_m) {          //下午时段存在的判断
                showMessage("下午时间段错误");
                return;
            } else if (week == 0) {                                                              //重复周期为0的提示
                showMessage("请选择重复周期");
                return;
            }
        }
        save();//上面没问题，提交保存
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {                                    //点击事件的实现
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Each time text opens the popup seeded with its stored hour and minute and the
                // listener that writes back to that same pair.
                switch (view.getId()) {
                    case R.id.am_begin_text:                                                        //上午开始时间点击事件处理
                        showTimePop(am_b_listener, am_begin_h, am_begin_m);//调用选择时分秒的弹窗选择上午开始时间
                        break;
                    case R.id.am_end_text:
                        showTimePop(am_e_listener, am_end_h, am_end_m);                                //调用选择时分秒的弹窗选择上午结束时间
                        break;
                    case R.id.pm_begin_text:
                        showTimePop(pm_b_listener, pm_begin_h, pm_begin_m);                            //调用选择时分秒的弹窗选择下午开始时间
                        break;
                    case R.id.pm_end_text:
                        showTimePop(pm_e_listener, pm_end_h, pm_end_m);                                   //调用选择时分秒的弹窗选择下午结束时间
                        break;
                    case R.id.week_repreat_text_layout:
                        // Request code 11 is the one onActivityResult matches to read the chosen
                        // days back.
                        SelectWeekActivity.selectWeek(NoDisturbActivity.this, week, 11);           //选择重复周期，返回值为选择的code
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results leave week unchanged; a result without a "week" extra
        // sets it to 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {                               //周期选择界面返回后的处理
            if (data != null) {
                week = data.getIntExtra("week", 0);
                week_repeat.setText(WeekUtil.getWeekStr(week));
            }
        }
    }

    /**
     * The popup is created once and reused; the listener passed on each show decides which time
     * fields the confirmation writes.
     */
    private void showTimePop(SelectTime.OnComfirmListener l, int h, int m) {                        //弹出时间选择框
        if (mTimePop == null) {
            mTimePop = new SelectTime(this);                                //如果为空，重新new一个实例
        }
        mTimePop.show(this, l, h, m);                                    //显示选择框，确定后回调l
    }

    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            // Loading is shown before the request and dismissed first thing in the callback, on
            // success or failure alike.
            mHostInterface.startTcp(this, 7, 92, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // A parse or JSON error here is caught at the end, so fields already
                            // set above keep their new values and the rest keep their old ones.
                            final JSONObject object = new JSONObject(result.getContent());
                            //重复周期
                            if (object.isNull("week")) {
                                week = 0;
                            } else {
                                week = WeekUtil.parseWeekCode(object.getString("week"));
                            }
                            week_repeat.setText(WeekUtil.getWeekStr(week));
                            //上午开始时间
                            if (object.isNull("amBegin")) {
                                am_begin_h = 0;
                                am_begin_m = 0;
                            } else {
                                try {
                                    calendar.setTime(sp_f.parse(object.getString("amBegin")));
                                    am_begin_h = calendar.get(Calendar.HOUR_OF_DAY);
                                    am_begin_m = calendar.get(Calendar.MINUTE);
                                } catch (Exception e) {
                                    am_begin_h = 0;
                                    am_begin_m = 0;
                                }
                            }
                            //上午结束时间
                            if (object.isNull("amEnd")) {
                                am_end_h = 0;
                                am_end_m = 0;
                            } else {
                                try {
                                    calendar.setTime(sp_f.parse(object.getString("amEnd")));
                                    am_end_h = calendar.get(Calendar.HOUR_OF_DAY);
                                    am_end_m = calendar.get(Calendar.MINUTE);
                                } catch (Exception e) {
                                    am_end_h = 0;
                                    am_end_m = 0;
                                }
                            }
                            //下午开始时间
                            if (object.isNull("pmBegin")) {
                                pm_begin_h = 0;
                                pm_begin_m = 0;
                            } else {
                                try {
                                    calendar.setTime(sp_f.parse(object.getString("pmBegin")));
                                    pm_begin_h = calendar.get(Calendar.HOUR_OF_DAY);
                                    pm_begin_m = calendar.get(Calendar.MINUTE);
                                } catch (Exception e) {
                                    pm_begin_h = 0;
                                    pm_begin_m = 0;
                                }
                            }
                            //下午结束时间
                            if (object.isNull("pmEnd")) {
                                pm_end_h = 0;
                                pm_end_m = 0;
                            } else {
                                try {
                                    calendar.setTime(sp_f.parse(object.getString("pmEnd")));
                                    pm_end_h = calendar.get(Calendar.HOUR_OF_DAY);
                                    pm_end_m = calendar.get(Calendar.MINUTE);
                                } catch (Exception e) {
                                    pm_end_h = 0;
                                    pm_end_m = 0;
                                }
                            }
                            //总开关
                            enableButton.setOnCheckedChangeListener(null);
                            // optInt gives 0 for a missing key, so an absent status leaves the
                            // switch off.
                            enableButton.setChecked(object.optInt("status") != 0);
                            enableButton.setOnCheckedChangeListener(NoDisturbActivity.this);
                            //上午开关
                            enableButton_am.setOnCheckedChangeListener(null);
                            enableButton_am.setChecked(object.optInt("am_status") != 0);
                            enableButton_am.setOnCheckedChangeListener(NoDisturbActivity.this);
                            //下午开关
                            enableButton_pm.setOnCheckedChangeListener(null);
                            enableButton_pm.setChecked(object.optInt("pm_status") != 0);
                            enableButton_pm.setOnCheckedChangeListener(NoDisturbActivity.this);
                            //更新时间段显示
                            updateAm();
                            updatePm();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存
     */
    private void save() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("week", WeekUtil.getWeekCode(week));
            jsonObject.put("status", enableButton.isChecked() ? 1 : 0);
            jsonObject.put("am_status", enableButton_am.isChecked() ? 1 : 0);
            jsonObject.put("pm_status", enableButton_pm.isChecked() ? 1 : 0);
            jsonObject.put("amBegin", String.format(Locale.getDefault(), F_save, am_begin_h, am_begin_m));
            jsonObject.put("amEnd", String.format(Locale.getDefault(), F_save, am_end_h, am_end_m));
            jsonObject.put("pmBegin", String.format(Locale.getDefault(), F_save, pm_begin_h, pm_begin_m));
            jsonObject.put("pmEnd", String.format(Locale.getDefault(), F_save, pm_end_h, pm_end_m));
            showLoad();
            mHostInterface.startTcp(this, 7, 91, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // Only res == 1 in the response counts as saved and closes the screen;
                            // anything else stays on the screen with the server's reason or a
                            // default text.
                            if (object.optInt("res") == 1) {
                                showMessage("保存成功");
                                finish();
                            } else {
                                String reason = object.isNull("reason") ? "保存失败" : object.getString("reason");
                                showMessage(reason);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each confirm listener stores the picked time and updates its text directly; the text is only
     * clickable while its period switch is on, since updateAm and updatePm disable it otherwise.
     */
    SelectTime.OnComfirmListener am_b_listener = new SelectTime.OnComfirmListener() {

        @Override
        public void comfirm(int hour, int minute) {
            am_begin_h = hour;
            am_begin_m = minute;
            am_begin.setText(String.format(Locale.getDefault(), F_begin, am_begin_h, am_begin_m));
        }
    };
    SelectTime.OnComfirmListener am_e_listener = new SelectTime.OnComfirmListener() {

        @Override
        public void comfirm(int hour, int minute) {
            am_end_h = hour;
            am_end_m = minute;
            am_end.setText(String.format(Locale.getDefault(), F_end, am_end_h, am_end_m));
        }
    };
    SelectTime.OnComfirmListener pm_b_listener = new SelectTime.OnComfirmListener() {

        @Override
        public void comfirm(int hour, int minute) {
            pm_begin_h = hour;
            pm_begin_m = minute;
            pm_begin.setText(String.format(Locale.getDefault(), F_begin, pm_begin_h, pm_begin_m));
        }
    };
    SelectTime.OnComfirmListener pm_e_listener = new SelectTime.OnComfirmListener() {

        @Override
        public void comfirm(int hour, int minute) {
            pm_end_h = hour;
            pm_end_m = minute;
            pm_end.setText(String.format(Locale.getDefault(), F_end, pm_end_h, pm_end_m));
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {              //compoundButton开关的标识，b是否打开的判断，点击上下午时间段打开状态
        // Only the morning and afternoon switches refresh the display; the master switch has no
        // case here and is read only on save.
        switch (compoundButton.getId()) {
            case R.id.am_enable_switch_button:
                updateAm();                                     //判断上午开关是否开启按钮
                break;
            case R.id.pm_enable_switch_button:
                updatePm();                                  //判断下午开关是否开启按钮
                break;
        }
    }

    /**
     * 上午更新
     */
    private void updateAm() {
        // Turning a period off shows the bare labels but keeps the stored hour and minute, so
        // turning it back on restores the same times.
        boolean enable = enableButton_am.isChecked();
        am_begin.setEnabled(enable);
        am_end.setEnabled(enable);
        if (enable) {
            am_begin.setText(String.format(Locale.getDefault(), F_begin, am_begin_h, am_begin_m));
            am_end.setText(String.format(Locale.getDefault(), F_end, am_end_h, am_end_m));
        } else {
            am_begin.setText(str_begin);
            am_end.setText(str_end);
        }
    }

    /**
     * 下午更新
     */
    private void updatePm() {
        boolean enable = enableButton_pm.isChecked();
        pm_begin.setEnabled(enable);
        pm_end.setEnabled(enable);
        if (enable) {
            pm_begin.setText(String.format(Locale.getDefault(), F_begin, pm_begin_h, pm_begin_m));
            pm_end.setText(String.format(Locale.getDefault(), F_end, pm_end_h, pm_end_m));
        } else {
            pm_begin.setText(str_begin);
            pm_end.setText(str_end);
        }
    }
}
