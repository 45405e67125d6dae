/*
 * Edits one do-not-disturb period for a device, made of a start time, an end time and a set of
 * weekdays, and then saves or deletes it over TCP. The intent must carry a DeviceData and may
 * carry a SilenceData; when the SilenceData is missing or its id is 0, the screen treats it as a
 * new entry. Times are kept as integers of the form hour*100+minute, so 9:05 is 905, and the
 * checked weekdays become a digit string such as "135". Save and delete both send command 7/26
 * with a type (0 create, 1 update, 2 delete), and the shared listener branches on that type when
 * the reply comes back.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.silence;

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

public class SilenceEditActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    DeviceData deviceData;
    /**
     * The period being edited. time_begin and time_end are hour*100+minute, days is a digit
     * string, and id 0 marks an entry that has not been saved yet.
     */
    SilenceData silenceData;
    LinearLayout beginbutton;
    LinearLayout endbutton;
    TextView beginText;
    TextView endText;
    CheckBox week1, week2, week3, week4, week5, week6, week7;
    CheckBox weekday, weekend;
    TextView deletebutton;
    /**
     * Shared time picker, used by both the begin and the end buttons.
     */
    SelectTime timePop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence_edit);
        deviceData = getIntent().getParcelableExtra("device");
        // Without a device the activity finishes before init runs, so no views are looked up or
        // bound.
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        silenceData = getIntent().getParcelableExtra("silence");
        if (silenceData == null) {
            // A fresh entry borrows the device's imei, which is sent in every save and delete
            // request.
            silenceData = new SilenceData();
            silenceData.imei = deviceData.imei;
        }
        init();
        timePop = new SelectTime(this);
    }

    /**
     * Appends the digits of the checked days in ascending order; for example, boxes 1, 3 and 7
     * give "137". Nothing checked gives "", which onClickRight rejects.
     */
    private String getDay() {
        String day = "";
        if (week1.isChecked()) day += "1";
        if (week2.isChecked()) day += "2";
        if (week3.isChecked()) day += "3";
        if (week4.isChecked()) day += "4";
        if (week5.isChecked()) day += "5";
        if (week6.isChecked()) day += "6";
        if (week7.isChecked()) day += "7";
        return day;
    }

    private void initDay() {
        // Uses contains for each digit, so the order of the stored string does not matter; the
        // weekday and weekend group boxes are then synced, because code-driven setChecked calls
        // are ignored by onCheckedChanged.
        if (TextUtils.isEmpty(silenceData.days)) return;
        if (silenceData.days.contains("1")) week1.setChecked(true);
        if (silenceData.days.contains("2")) week2.setChecked(true);
        if (silenceData.days.contains("3")) week3.setChecked(true);
        if (silenceData.days.contains("4")) week4.setChecked(true);
        if (silenceData.days.contains("5")) week5.setChecked(true);
        if (silenceData.days.contains("6")) week6.setChecked(true);
        if (silenceData.days.contains("7")) week7.setChecked(true);
        checkweekday();
        checkweekend();
    }

    private void init() {//初始化控件
        beginbutton = (LinearLayout) findViewById(R.id.edit_begin_time);
        beginbutton.setOnClickListener(mUnDoubleClickListener);
        endbutton = (LinearLayout) findViewById(R.id.edit_end_time);
        endbutton.setOnClickListener(mUnDoubleClickListener);
        beginText = (TextView) findViewById(R.id.begin_time);
        endText = (TextView) findViewById(R.id.end_time);
        deletebutton = (TextView) findViewById(R.id.edit_delete);
        deletebutton.setOnClickListener(mUnDoubleClickListener);
        week1 = (CheckBox) findViewById(R.id.check_week_1);
        week2 = (CheckBox) findViewById(R.id.check_week_2);
        week3 = (CheckBox) findViewById(R.id.check_week_3);
        week4 = (CheckBox) findViewById(R.id.check_week_4);
        week5 = (CheckBox) findViewById(R.id.check_week_5);
        week6 = (CheckBox) findViewById(R.id.check_week_6);
        week7 = (CheckBox) findViewById(R.id.check_week_7);
        weekday = (CheckBox) findViewById(R.id.check_week_day);
        weekend = (CheckBox) findViewById(R.id.check_week_end);
        // All nine boxes report to onCheckedChanged, which keeps the single days and the two group
        // boxes consistent.
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);

        // For a new entry both times are set to the current clock, e.g. 14:30 becomes 1430, so
        // begin equals end and saving is refused until the end is moved later. The delete button
        // is hidden because there is nothing to delete yet.
        if (silenceData.id == 0) {
            SimpleDateFormat format = new SimpleDateFormat("HHmm", Locale.getDefault());
            silenceData.time_begin = Integer.parseInt(format.format(new Date()));
            silenceData.time_end = Integer.parseInt(format.format(new Date()));
            beginText.setText(DataFormat.getTimeString(silenceData.time_begin));
            endText.setText(DataFormat.getTimeString(silenceData.time_end));
            deletebutton.setVisibility(View.GONE);
        } else {
            beginText.setText(DataFormat.getTimeString(silenceData.time_begin));
            endText.setText(DataFormat.getTimeString(silenceData.time_end));
            initDay();
            deletebutton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("免打扰时段设置");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        // The end must be strictly greater than the begin as an HHmm number, so a range that
        // crosses midnight, such as 2200 to 0700, is rejected.
        if (silenceData.time_end <= silenceData.time_begin) {
            showMessage("时段区间错误");
            return;
        }
        // days is written into silenceData before it is checked, so an empty selection also leaves
        // days empty on the object.
        silenceData.days = getDay();
        if (TextUtils.isEmpty(silenceData.days)) {
            showMessage("请选择有效期");
            return;
        }
        SaveSilence();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches on the view id of the three clickable controls that init bound to
                // this listener.
                switch (v.getId()) {
                    case R.id.edit_begin_time:
                        // The picker opens at the current begin value split back into hour and
                        // minute (1430 gives 14 and 30), and confirm stores hour*100+minute again.
                        timePop.show(
                                SilenceEditActivity.this,
                                new SelectTime.OnComfirmListener() {
                                    @Override
                                    public void comfirm(int hour, int minute) {
                                        silenceData.time_begin = hour * 100 + minute;
                                        beginText.setText(DataFormat.getTimeString(silenceData.time_begin));
                                    }
                                },
                                silenceData.time_begin / 100,
                                silenceData.time_begin % 100);
                        break;
                    case R.id.edit_end_time:
                        // Mirrors the begin picker, but for time_end and endText.
                        timePop.show(
                                SilenceEditActivity.this,
                                new SelectTime.OnComfirmListener() {
                                    @Override
                                    public void comfirm(int hour, int minute) {
                                        silenceData.time_end = hour * 100 + minute;
                                        endText.setText(DataFormat.getTimeString(silenceData.time_end));
                                    }
                                },
                                silenceData.time_end / 100,
                                silenceData.time_end % 100);
                        break;

                    case R.id.edit_delete:
                        // Delete applies only to saved entries; the button is already hidden when
                        // id is 0.
                        if (silenceData.id == 0) return;
                        deleteSilence();
                        break;
                }
            }
        };
    }

    private void SaveSilence() {
        try {
            JSONObject json_silence = new JSONObject();
            json_silence.put("id", silenceData.id);
            json_silence.put("imei", silenceData.imei);
            json_silence.put("day", silenceData.days);
            json_silence.put("time_begin", silenceData.time_begin);
            json_silence.put("time_end", silenceData.time_end);
            json_silence.put("limiter", silenceData.limiter);

            JSONObject json = new JSONObject();
            json.put("mt_silence", json_silence);
            // Type 0 creates and 1 updates. The value goes both into the JSON and into startTcp's
            // extra argument, and the listener reads it back from result.getExtend() to tell a
            // delete from a save.
            int type = 0;
            if (silenceData.id != 0) type = 1;
            json.put("type", type);
            // The loading indicator is dismissed in tcpListener on every reply, whether it
            // succeeded or not.
            showLoad();
            mHostInterface.startTcp(this, 7, 26, json.toString(), type, tcpListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteSilence() {
        try {
            JSONObject json_silence = new JSONObject();
            json_silence.put("id", silenceData.id);
            json_silence.put("imei", silenceData.imei);

            JSONObject json = new JSONObject();
            json.put("mt_silence", json_silence);
            // Type 2 deletes; only id and imei are sent, because the server only needs to know
            // which entry to remove.
            int type = 2;
            json.put("type", type);
            showLoad();
            mHostInterface.startTcp(this, 7, 26, json.toString(), type, tcpListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // Dismissed first so that no branch below, including the JSON error path, leaves the
            // loader showing.
            dismissLoad();
            if (result.isSuccessed()) {
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    // res 2 means success for both save and delete; a missing res reads as 0
                    // through optInt and so counts as failure.
                    int res = json.optInt("res");
                    if (((Integer) result.getExtend()) == 2) {
                        if (res == 2) {
                            Intent intent = new Intent();
                            // The deleted id is returned with RESULT_OK in the result intent.
                            intent.putExtra("id", silenceData.id);
                            setResult(RESULT_OK, intent);
                            finish();
                            showMessage("删除成功");
                        } else {

                            showMessage("删除失败");
                        }
                    } else {
                        if (res == 2) {
                            // A successful save returns RESULT_OK with no data.
                            setResult(RESULT_OK);
                            finish();
                            showMessage("保存成功");
                        } else {
                            showMessage("保存失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a failed request the content of the result is shown as the message.
                showMessage(result.getContent());
            }
        }
    };

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // Reacts only to boxes the user pressed, so setChecked calls from the sync helpers do not
        // feed back into this method and loop.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                // Days 1 to 5 recompute the weekday group box, and days 6 and 7 recompute the
                // weekend box.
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
                    // A group box pushes its new state onto all of its days; for example,
                    // unchecking weekday clears boxes 1 to 5.
                    checkweekday(isChecked);
                    break;
                case R.id.check_week_end:
                    checkweekend(isChecked);
                    break;
            }
        }
    }

    /**
     * Sets days 1 to 5 together. The listener calls this triggers are filtered out by isPressed.
     */
    private void checkweekday(boolean isCheck) {
        week1.setChecked(isCheck);
        week2.setChecked(isCheck);
        week3.setChecked(isCheck);
        week4.setChecked(isCheck);
        week5.setChecked(isCheck);
    }

    /**
     * Sets days 6 and 7 together.
     */
    private void checkweekend(boolean isCheck) {
        week6.setChecked(isCheck);
        week7.setChecked(isCheck);
    }

    private void checkweekday() {
        // The weekday box is checked only when all five days are checked. setChecked is called
        // only when the state actually changes.
        if (week1.isChecked() && week2.isChecked() && week3.isChecked() && week4.isChecked() && week5.isChecked()) {
            if (!weekday.isChecked()) weekday.setChecked(true);
        } else if (weekday.isChecked()) weekday.setChecked(false);
    }

    private void checkweekend() {
        // The weekend box is checked only when both 6 and 7 are checked, and otherwise it is
        // cleared.
        if (week6.isChecked() && week7.isChecked()) {
            if (!weekend.isChecked()) weekend.setChecked(true);
        } else if (weekend.isChecked()) weekend.setChecked(false);
    }


}
