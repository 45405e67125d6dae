/*
 * Edits one reminder, or creates one, for the device given in the "device" extra. An optional
 * "remind" extra supplies an existing reminder; otherwise a new one with id 0 is made for the
 * device's imei. Five wheel views for year, month, day, hour and minute are seeded from the
 * reminder date, and one shared listener rebuilds that date through calendar on any wheel change
 * and refreshes the label. The save button requires a future time, sends a create or update
 * request depending on the id, and on success broadcasts a list update and finishes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class RemindEditActivity extends BaseTitleActivity {
    WheelView year;
    WheelView month;
    WheelView day;
    WheelView hour;
    WheelView minute;
    TextView timeView;
    /**
     * Shared by initPicker and the wheel listener; it carries the picked time between changes,
     * including seconds and milliseconds, which no wheel ever sets.
     */
    Calendar calendar = Calendar.getInstance(Locale.getDefault());
    final SimpleDateFormat sp = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
    DeviceData deviceData;
    RemindData remindData;
    /**
     * The year wheel index is the year minus YEAR_MIN; for example, 2024 sits at index 124.
     */
    public final int YEAR_MIN=1900;
    public final int YEAR_MAX=2100;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_edit);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        remindData=getIntent().getParcelableExtra("remind");
        if(remindData==null) {
            remindData = new RemindData();
            remindData.imei=deviceData.imei;
        }
        // A missing date becomes the current time so that the wheels and label have a value. That
        // time is already in the past by the time save is pressed, so an unchanged new reminder is
        // rejected.
        if(remindData.date==null)
            remindData.date=new Date();
        init();
        showDate();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("定时提醒");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        // after is strict, so a time equal to now is rejected as well as a past one.
        if(!remindData.date.after(new Date())){
            showMessage("无效的提醒时间");
            return;
        }
        Save();
    }

    /**
     * Builds the same fields that the list sends for delete. An id of 0 uses the create request,
     * whose reply codes are 1 for saved, -2 and -3 for specific refusals and anything else for
     * failure. Other ids use the update request, where 1 means saved and -2 means a clash. On
     * success the list is told to reload before this screen finishes.
     */
    private void Save() {
        JSONObject object=null;
        try {
            object=new JSONObject();
            object.put("id",remindData.id);
            object.put("remind_time",StringFormatUtil.getDateTimeString(remindData.date));
            object.put("context",remindData.context);
            object.put("imei",remindData.imei);
            showLoad();
            if(remindData.id==0){
                mHostInterface.startTcp(this, 7, 66, object.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        dismissLoad();
                        if (result.isSuccessed()) {
                            int ret=Integer.parseInt(result.getContent());
                            if(ret==1){
                                showMessage("保存成功");
                                RemindActivity.updateremindlist(RemindEditActivity.this);
                                finish();
                            }else if(ret==-2){
                                showMessage("超出提醒设置数量上限");
                            } else if(ret==-3){
                                showMessage("该时间已存在一条提醒");
                            }else
                                showMessage("保存失败");
                        }else
                            showMessage(result.getContent());
                    }
                });
            }else{
                mHostInterface.startTcp(this, 7, 65, object.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        dismissLoad();
                        if (result.isSuccessed()) {
                            int ret=Integer.parseInt(result.getContent());
                            if(ret==1){
                                showMessage("保存成功");
                                RemindActivity.updateremindlist(RemindEditActivity.this);
                                finish();
                            } else if(ret==-2){
                                showMessage("该时间已存在一条提醒");
                            }else
                                showMessage("保存失败");
                        }else
                            showMessage(result.getContent());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        Resources resources=getResources();
        year = (WheelView)findViewById(R.id.year);
        year.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        year.setShowShadow(false);
        month = (WheelView)findViewById(R.id.month);
        month.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        month.setShowShadow(false);
        day = (WheelView)findViewById(R.id.day);
        day.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        day.setShowShadow(false);

        hour = (WheelView)findViewById(R.id.hour);
        hour.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        hour.setShowShadow(false);
        minute = (WheelView)findViewById(R.id.minute);
        minute.setCenterDrawable(resources.getDrawable(R.drawable.shape_clock_center_drawable));
        minute.setShowShadow(false);
        timeView=(TextView)findViewById(R.id.time_text);
        initPicker();
    }

    private void initPicker() {

        // The calendar must hold the reminder date before the wheel positions are read from it.
        calendar.setTime(remindData.date);
        // 年
        NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(this, YEAR_MIN, YEAR_MAX, "%d年");
        initAdapter(numericWheelAdapter);
        year.setViewAdapter(numericWheelAdapter);
        year.setCyclic(true);
        year.setCurrentItem(calendar.get(Calendar.YEAR)-YEAR_MIN);

        // 月
        numericWheelAdapter=new NumericWheelAdapter(this, 1, 12, "%02d月");
        initAdapter(numericWheelAdapter);
        month.setViewAdapter(numericWheelAdapter);
        month.setCyclic(true);
        // Calendar.MONTH counts from 0, so it is already the index into the 1..12 wheel; March is
        // 2, for example.
        month.setCurrentItem(calendar.get(Calendar.MONTH));

        // 日
        int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        numericWheelAdapter=new NumericWheelAdapter(this, 1, maxDayOfMonth, "%02d日");
        initAdapter(numericWheelAdapter);
        day.setViewAdapter(numericWheelAdapter);
        day.setCyclic(true);
        // Days start at 1 while indexes start at 0.
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        // 时
        numericWheelAdapter=new NumericWheelAdapter(this, 0, 23, "%02d");
        initAdapter(numericWheelAdapter);
        hour.setViewAdapter(numericWheelAdapter);
        hour.setCyclic(true);
        hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

        // 分
        numericWheelAdapter=new NumericWheelAdapter(this, 0, 59, "%02d");
        initAdapter(numericWheelAdapter);
        minute.setViewAdapter(numericWheelAdapter);
        minute.setCyclic(true);
        minute.setCurrentItem(calendar.get(Calendar.MINUTE));
        // Reads all five wheels and uses the month index directly as the 0-based Calendar month. A
        // year or month change first rebuilds the day wheel for the new month length and clamps
        // the day. For example, 31 January moved to February 2023 gives a maximum of 28, so the
        // day wheel moves to index 27, which is day 28. The full date is then set and shown.
        OnWheelChangedListener wheelListener =new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int yearValue = year.getCurrentItem() + YEAR_MIN;
                int monthValue = month.getCurrentItem();
                int dayValue = day.getCurrentItem() + 1;
                // 修改日期时调整适应的每月天数
                if (wheel == year || wheel == month) {
                    // Day 1 keeps the calendar inside the chosen month before getActualMaximum.
                    // Keeping day 31 while switching to February would let the lenient calendar
                    // roll over into March.
                    calendar.set(yearValue, monthValue, 1);
                    int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(RemindEditActivity.this, 1, maxDayOfMonth, "%02d日");
                    initAdapter(numericWheelAdapter);
                    day.setViewAdapter(numericWheelAdapter);
                    if (dayValue > maxDayOfMonth) {
                        day.setCurrentItem(maxDayOfMonth - 1);
                        dayValue = day.getCurrentItem() + 1;
                    }
                }
                // 改时间
                calendar.set(yearValue, monthValue, dayValue,
                        hour.getCurrentItem(), minute.getCurrentItem());
                // 更新时间
                remindData.date = calendar.getTime();
                showDate();
            }
        };
        // All five wheels share one listener, so any change rebuilds the whole date from every
        // wheel's current position.
        year.addChangingListener(wheelListener);
        month.addChangingListener(wheelListener);
        day.addChangingListener(wheelListener);
        hour.addChangingListener(wheelListener);
        minute.addChangingListener(wheelListener);
    }
    /**
     * Applied to every wheel adapter, including each day adapter rebuilt by the listener, so they
     * all look the same.
     */
    private void initAdapter(NumericWheelAdapter numericWheelAdapter){
        numericWheelAdapter.setTextColor(getResources().getColor(R.color.device_text_color));
        numericWheelAdapter.setTextSize(getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        numericWheelAdapter.setTextColorCenter(getResources().getColor(R.color.app_common_color));
        numericWheelAdapter.setHeight(getResources().getDimensionPixelSize(R.dimen.common_dp_40));
    }
    /**
     * Uses the same pattern as the list rows so that the label matches what the list will show.
     */
    private void showDate(){
        timeView.setText(sp.format(remindData.date));
    }
}
