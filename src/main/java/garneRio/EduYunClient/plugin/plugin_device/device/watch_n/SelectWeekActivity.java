/*
 * Lets the user pick days of the week and returns them as one bit mask. A caller starts it with
 * selectWeek, passing an initial mask, a request code and an optional title. Seven day checkboxes
 * sit beside two shortcut boxes: weekday covers week1 to week5, and weekend covers week6 and
 * week7. The shortcuts and the days are kept in sync both ways. Finish returns the nonzero mask
 * under "week" with RESULT_OK and refuses an empty selection.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SelectWeekActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener{
    /**
     * One key serves both the initial mask passed in and the mask returned.
     */
    public static final String WEEK_EXTRA="week";
    /**
     * Without a title, the screen falls back to "周期选择".
     */
    public static void selectWeek(Activity activity, int week, int requestCode){
        selectWeek(activity,week,null,requestCode);
    }
    public static void selectWeek(Activity activity, int week,String title, int requestCode){
        Intent intent=new Intent(activity,SelectWeekActivity.class);
        intent.putExtra(WEEK_EXTRA,week);
        // An empty title is not put in the intent, so onCreate uses the default.
        if(!TextUtils.isEmpty(title))
            intent.putExtra("title",title);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_week);
        Intent intent=getIntent();
        // A missing extra gives 0, meaning nothing preselected.
        int week=intent.getIntExtra(WEEK_EXTRA,0);
        String title=intent.getStringExtra("title");
        if(TextUtils.isEmpty(title))
            setTitleMiddle("周期选择");
        else
            setTitleMiddle(title);
        init();
        initWeek(week);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    CheckBox week1,week2,week3,week4,week5,week6,week7;
    CheckBox weekday,weekend;
    private void init() {
        week1= (CheckBox) findViewById(R.id.check_week_1);
        week2= (CheckBox) findViewById(R.id.check_week_2);
        week3= (CheckBox) findViewById(R.id.check_week_3);
        week4= (CheckBox) findViewById(R.id.check_week_4);
        week5= (CheckBox) findViewById(R.id.check_week_5);
        week6= (CheckBox) findViewById(R.id.check_week_6);
        week7= (CheckBox) findViewById(R.id.check_week_7);
        weekday= (CheckBox) findViewById(R.id.check_week_day);
        weekend= (CheckBox) findViewById(R.id.check_week_end);
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);

        findViewById(R.id.edit_finish).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                int week=getWeek();
                // A zero mask is refused, so a caller receiving RESULT_OK always gets at least one
                // day.
                if(week==0){
                    showMessage("请至少选择一个");
                    return;
                }
                Intent intent=new Intent();
                intent.putExtra(WEEK_EXTRA,week);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
    //周一至周六依次为0x04~0x80，周日为0x02
    private int getWeek(){
        // Example: Monday, Wednesday and Sunday checked gives 0x04 | 0x10 | 0x02 = 0x16.
        int week=0;
        if(week1.isChecked())
            week|=0x00000004;
        if(week2.isChecked())
            week|=0x00000008;
        if(week3.isChecked())
            week|=0x00000010;
        if(week4.isChecked())
            week|=0x00000020;
        if(week5.isChecked())
            week|=0x00000040;
        if(week6.isChecked())
            week|=0x00000080;
        if(week7.isChecked())
            week|=0x00000002;
        return week;
    }
    private void initWeek(int week){
        // An empty mask leaves every box, shortcuts included, unchecked.
        if(week==0)
            return;
        // Only these seven bits are read; any other bit, such as 0x01, is dropped and is absent
        // from the mask getWeek returns.
        if((week&0x00000004)>0)
            week1.setChecked(true);
        if((week&0x00000008)>0)
            week2.setChecked(true);
        if((week&0x00000010)>0)
            week3.setChecked(true);
        if((week&0x00000020)>0)
            week4.setChecked(true);
        if((week&0x00000040)>0)
            week5.setChecked(true);
        if((week&0x00000080)>0)
            week6.setChecked(true);
        if((week&0x00000002)>0)
            week7.setChecked(true);
        // The days were set in code, which onCheckedChanged ignores, so the shortcuts are synced
        // explicitly here.
        checkweekday();
        checkweekend();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user taps are handled; setChecked calls from the sync methods are skipped here, so
        // checking weekday does not trigger five more sync passes through this method.
        if(!buttonView.isPressed())
            return;
        switch (buttonView.getId()){
            case R.id.check_week_1:
            case R.id.check_week_2:
            case R.id.check_week_3:
            case R.id.check_week_4:
            case R.id.check_week_5:
                checkweekday();
                break;
            case R.id.check_week_6:
            case R.id.check_week_7:
                checkweekend();
                break;
            case R.id.check_week_day:
                // A tap on the shortcut pushes its new state to all five days.
                checkweekday(isChecked);
                break;
            case R.id.check_week_end:
                checkweekend(isChecked);
                break;
        }
    }
    /**
     * This overload pushes the shortcut state onto the days; the one without a parameter pulls the
     * days' state into the shortcut.
     */
    private void checkweekday(boolean isChecked){
        week1.setChecked(isChecked);
        week2.setChecked(isChecked);
        week3.setChecked(isChecked);
        week4.setChecked(isChecked);
        week5.setChecked(isChecked);
    }
    private void checkweekend(boolean isChecked){
        week6.setChecked(isChecked);
        week7.setChecked(isChecked);
    }
    private void checkweekday(){
        // The shortcut is checked only when all five days are; the inner checks skip calls that
        // would not change it.
        if(week1.isChecked()&&week2.isChecked()&&week3.isChecked()&&week4.isChecked()&&week5.isChecked()){
            if(!weekday.isChecked())
                weekday.setChecked(true);
        }else {
            if(weekday.isChecked())
                weekday.setChecked(false);
        }
    }
    private void checkweekend(){
        // Both days must be checked for the weekend shortcut to be checked.
        if(week6.isChecked()&&week7.isChecked()){
            if(!weekend.isChecked())
                weekend.setChecked(true);
        }else {
            if(weekend.isChecked())
                weekend.setChecked(false);
        }
    }
}
