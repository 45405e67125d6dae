/*
 * A dialog for picking days of the week, where the days are coded as the digits 1 to 7. show opens
 * it and pre-checks the days found in a digit string. Each day box is kept in sync with a "working
 * days" box (1 to 5) and a "weekend" box (6 and 7). On confirm, the checked days are passed back
 * to the listener as an ascending digit string, and the dialog is then dismissed.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

class FenceWeekPop extends FencePop implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Receives the result only when confirm is tapped. It may be null, in which case the dialog
     * just closes.
     */
    private weekListerner listerner;
    /**
     * weekday and weekend are group toggles: they are not read by getDay, which uses only week1 to
     * week7.
     */
    private CheckBox week1, week2, week3, week4, week5, week6, week7, weekday, weekend;

    interface weekListerner {
        void day(String day);
    }

    FenceWeekPop(Activity activity, weekListerner listerner) {
        super(activity);
        this.listerner = listerner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_fence_week);
        RoundFrameLayout main = (RoundFrameLayout) findViewById(R.id.pop_layout);
        main.setRoundRadius(ResourcesUtil.getInstance(getContext()).get_dimen_dp(5));
        week1 = (CheckBox) findViewById(R.id.check_week_1);
        week2 = (CheckBox) findViewById(R.id.check_week_2);
        week3 = (CheckBox) findViewById(R.id.check_week_3);
        week4 = (CheckBox) findViewById(R.id.check_week_4);
        week5 = (CheckBox) findViewById(R.id.check_week_5);
        week6 = (CheckBox) findViewById(R.id.check_week_6);
        week7 = (CheckBox) findViewById(R.id.check_week_7);
        weekday = (CheckBox) findViewById(R.id.check_week_day);
        weekend = (CheckBox) findViewById(R.id.check_week_end);
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);
        findViewById(R.id.week_confirm).setOnClickListener(this);
        findViewById(R.id.week_cancel).setOnClickListener(this);
    }

    /**
     * init needs the check boxes that onCreate looks up, so it runs after show. It only ever
     * checks boxes and never clears them.
     */
    public void show(Activity activity, String day) {
        show(activity);
        init(day);
    }

    @Override
    public void onClick(View view) {
        // Both confirm and cancel dismiss the dialog, but only confirm reports the selection.
        if (listerner != null && view.getId() == R.id.week_confirm) {
            listerner.day(getDay());
        }
        dismiss();
    }

    /**
     * Appending an int to a String adds its digit, so the result lists the checked days in order.
     * For example, Monday, Wednesday and Saturday give "136". If nothing is checked, the result is
     * "".
     */
    private String getDay() {
        String day = "";
        if (week1.isChecked()) day += 1;
        if (week2.isChecked()) day += 2;
        if (week3.isChecked()) day += 3;
        if (week4.isChecked()) day += 4;
        if (week5.isChecked()) day += 5;
        if (week6.isChecked()) day += 6;
        if (week7.isChecked()) day += 7;
        return day;
    }

    /**
     * Each digit is matched by contains, so order, repeats and other characters in the string do
     * not matter. For example, "71x1" checks days 1 and 7.
     */
    private void init(String day) {
        if (TextUtils.isEmpty(day))
            return;
        if (day.contains("1")) {
            week1.setChecked(true);
        }
        if (day.contains("2")) {
            week2.setChecked(true);
        }
        if (day.contains("3")) {
            week3.setChecked(true);
        }
        if (day.contains("4")) {
            week4.setChecked(true);
        }
        if (day.contains("5")) {
            week5.setChecked(true);
        }
        if (day.contains("6")) {
            week6.setChecked(true);
        }
        if (day.contains("7")) {
            week7.setChecked(true);
        }
        // The setChecked calls above are not pressed by the user, so onCheckedChanged skips them.
        // The group boxes must therefore be synced here explicitly.
        checkweekday(); //判断是否所有工作日被选
        checkweekend(); //判断周六日是否被选
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Only touches by the user are handled. Boxes changed in code by the group setters, or by
        // the sync methods, also fire this callback, but isPressed is false for them, so they
        // cause no chain of updates.
        if (view.isPressed())
            switch (view.getId()) {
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
                    checkweekday(isChecked);
                    break;
                case R.id.check_week_end:
                    checkweekend(isChecked);
                    break;
            }
    }

    /**
     * Sets days 1 to 5 to match the working-days box, which is how that box selects or clears them
     * all at once.
     */
    private void checkweekday(boolean isChecked) {
        week1.setChecked(isChecked);
        week2.setChecked(isChecked);
        week3.setChecked(isChecked);
        week4.setChecked(isChecked);
        week5.setChecked(isChecked);
    }

    /**
     * Same idea for days 6 and 7 and the weekend box.
     */
    private void checkweekend(boolean isChecked) {
        week6.setChecked(isChecked);
        week7.setChecked(isChecked);
    }

    /**
     * Checks the working-days box only when all five days are checked, and clears it otherwise.
     * setChecked is only called when the state actually differs.
     */
    private void checkweekday() {
        if (week1.isChecked() && week2.isChecked() && week3.isChecked() && week4.isChecked() && week5.isChecked()) {
            if (!weekday.isChecked())
                weekday.setChecked(true);
        } else if (weekday.isChecked())
            weekday.setChecked(false);
    }

    /**
     * Checks the weekend box only when both 6 and 7 are checked, and clears it otherwise.
     */
    private void checkweekend() {
        if (week6.isChecked() && week7.isChecked()) {
            if (!weekend.isChecked()) {
                weekend.setChecked(true);
            }
        } else if (weekend.isChecked()) {
            weekend.setChecked(false);
        }
    }
}
