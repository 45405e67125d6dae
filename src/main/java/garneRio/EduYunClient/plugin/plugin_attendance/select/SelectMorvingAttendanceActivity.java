/*
 * Filter screen for moving attendance queries. It receives a MovingSelectDate under "IntentData",
 * shows its date, periods, subjects and teachers as label text, and lets the user edit each one.
 * The date is picked in a dialog that calls back comfirm. Periods, subjects and teachers are each
 * picked in a child activity started for result; the list it returns replaces the matching field
 * in mSelect and refreshes that label. The query button returns the three lists and the shown date
 * text to the caller and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/*筛选数据界面*/
public class SelectMorvingAttendanceActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {

    /**
     * The four labels are also the click targets; the update methods rewrite their text from
     * mSelect.
     */
    private TextView date, time, subject, teacher;  //时间 时段 科目 老师
    private Button select;  //查询
    private MovingSelectDate mSelect;
    /**
     * The three request codes tell onActivityResult which child picker a result comes from.
     */
    private final int REQUEST_ATTENDANCE = 1251;   //考勤时段回调
    private final int REQUEST_CLASS = 1252;  //科目回调
    private final int REQUEST_TEACHER = 1253;  //老师回调
    /**
     * Formats mDate as year-month-day for the date label, which SelectDate also returns as the
     * "time" extra.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Fetched from the host on the first date click and reused on later clicks.
     */
    private SelectDateTime dateTime; //查询的时间界面
    /**
     * Comma-joined ids of at most the first eight subjects or teachers. updateClass and
     * updateTeacher rebuild them, and they stay null until a non-empty list has been shown.
     */
    private StringBuilder sub_id, tea_id;

    @Override
    public void initTitle() {
        setTitleMiddle("筛选");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_moving_attendance);
        //必须有数据
        mSelect = (MovingSelectDate) getIntent().getSerializableExtra("IntentData");
        // Without the incoming data nothing can be shown, so the screen reports it and finishes;
        // the return keeps init and the updates from running on a null mSelect.
        if (mSelect == null) {
            this.showMessage("data null");
            finish();
            return;
        }
        // init must run first because each update method writes into the views it looks up.
        init();
        updateDate();
        updateClass();
        updateAttendance();
        updateTeacher();


    }

    private void init() {
        date = (TextView) findViewById(R.id.select_date);
        date.setOnClickListener(mUnDoubleClickListener); //时间选择
        time = (TextView) findViewById(R.id.select_time);
        time.setOnClickListener(mUnDoubleClickListener); //时段选择
        subject = (TextView) findViewById(R.id.select_class);
        subject.setOnClickListener(mUnDoubleClickListener);  //科目选择
        teacher = (TextView) findViewById(R.id.select_teacher);
        teacher.setOnClickListener(mUnDoubleClickListener);  //老师选择
        select = (Button) findViewById(R.id.select_query);
        select.setOnClickListener(mUnDoubleClickListener);  //查询按钮选择

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One listener serves all five views and dispatches on the clicked view's id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.select_date: //选择时间
                        ChooseDate();
                        break;
                    case R.id.select_time: //选择时段
                        ChooseTime();
                        break;
                    case R.id.select_class:  //选择科目
                        ChooseClass();
                        break;
                    case R.id.select_teacher: //选择老师
                        ChooseTeacher();
                        break;
                    case R.id.select_query: //确认查询
                        SelectDate();
                        break;
                }
            }
        };
    }

    //更新时间选择
    private void updateDate() {
        if (mSelect.mDate == null) {
            date.setText("请选择时间");
        } else {
            date.setText(simpleDateFormat.format(mSelect.mDate));
        }
    }

    //更新展示考勤时间
    private void updateAttendance() {
        if (mSelect.moving_time == null || mSelect.moving_time.size() == 0) {
            time.setText("请选择考勤时段");//显示时段选择
        } else {
            // Each name is appended with a trailing comma, then the last comma is removed; for
            // periods A and B this gives "A,B," and then "A,B". The list is non-empty in this
            // branch, so there is always a comma to remove.
            StringBuilder att = new StringBuilder();
            for (AttMoveGetType data : mSelect.moving_time) {
                att.append(data.name);
                att.append(',');
            }
            att.deleteCharAt(att.length() - 1);    //(逗号)
            time.setText(att.toString());
        }
    }

    //更新科目展示（最多8个）
    private void updateClass() {
        if (mSelect.moving_class == null || mSelect.moving_class.size() == 0) {
            subject.setText("请选择科目");  //显示科目选择
        } else {
            StringBuilder att = new StringBuilder();
            sub_id = new StringBuilder();
            // Only indices 0 to 7 are shown and added to sub_id. With 10 subjects, entries 8 and 9
            // appear in neither the label nor the id string.
            int size = mSelect.moving_class.size();
            for (int i = 0; i < size; i++) {
                if (i < 8) {
                    AttMoveGetEnum data = mSelect.moving_class.get(i);
                    att.append(data.name);
                    att.append(',');
                    sub_id.append(data.id).append(',');
                } else break;
            }
            att.deleteCharAt(att.length() - 1); //(逗号)
            // The id string is trimmed the same way, so ids 3 and 7 become "3,7".
            sub_id.deleteCharAt(sub_id.length() - 1);
            subject.setText(att.toString());

        }
    }

    //更新老师展示（最多8个）
    private void updateTeacher() {
        if (mSelect.moving_teacher == null || mSelect.moving_teacher.size() == 0) {
            teacher.setText("请选择老师");  //显示老师选择
        } else {
            StringBuilder att = new StringBuilder();
            tea_id = new StringBuilder();
            int size = mSelect.moving_teacher.size();
            for (int i = 0; i < size; i++) {
                if (i < 8) {
                    AttMoveGetEnum data = mSelect.moving_teacher.get(i);
                    att.append(data.name);
                    att.append(',');
                    tea_id.append(data.id).append(',');
                } else break;
            }
            att.deleteCharAt(att.length() - 1); //(逗号)
            // Teacher ids are trimmed like the subject ids, giving the string that ChooseClass
            // sends as "teacher_id".
            tea_id.deleteCharAt(tea_id.length() - 1);
            teacher.setText(att.toString());

        }
    }

    //选择查询时间
    private void ChooseDate() {
        if (dateTime == null)
            dateTime = mHostInterface.getSelectDateTime(SelectMorvingAttendanceActivity.this);
        // Passes the current date as the starting value and this activity as the listener, so
        // comfirm receives the choice.
        dateTime.SelectData(getTitleBar(), mSelect.mDate, SelectMorvingAttendanceActivity.this);
    }

    //选择时段
    private void ChooseTime() {
        Intent intent = new Intent(SelectMorvingAttendanceActivity.this, SelectMovingTimeActivity.class);
        // The current selection is forwarded only when periods are already chosen, so the picker
        // can preselect them; otherwise it starts without IntentData.
        if (mSelect.moving_time != null && mSelect.moving_time.size() > 0)
            intent.putExtra("IntentData", mSelect);
        startActivityForResult(intent, REQUEST_ATTENDANCE);
    }

    //选择科目
    private void ChooseClass() {
        Intent intent = new Intent(SelectMorvingAttendanceActivity.this, SelectMovingClassActivity.class);
        // When teachers are chosen, their id string goes as "teacher_id" so the subject picker can
        // filter by those teachers.
        if (mSelect.moving_teacher != null && mSelect.moving_teacher.size() > 0)
            intent.putExtra("teacher_id", tea_id.toString());   //根据老师搜集数据
        if (mSelect.moving_class != null && mSelect.moving_class.size() > 0)
            intent.putExtra("IntentData", mSelect);
        startActivityForResult(intent, REQUEST_CLASS);
    }

    //选择老师
    private void ChooseTeacher() {
        Intent intent = new Intent(SelectMorvingAttendanceActivity.this, SelectMovingTeacherActivity.class);
        // Mirrors ChooseClass: chosen subject ids go to the teacher picker as "subject_id".
        if (mSelect.moving_class != null && mSelect.moving_class.size() > 0)
            intent.putExtra("subject_id", sub_id.toString());
        if (mSelect.moving_teacher != null && mSelect.moving_teacher.size() > 0)
            intent.putExtra("IntentData", mSelect);
        startActivityForResult(intent, REQUEST_TEACHER);
    }

    //选择后的赋值
    private void SelectDate() {
        Intent intent = new Intent();
        // The lists are cast to ArrayList to fit the parcelable-list extra API.
        intent.putParcelableArrayListExtra("tea_id", (ArrayList) mSelect.moving_teacher);
        intent.putParcelableArrayListExtra("class_id", (ArrayList) mSelect.moving_class);
        intent.putParcelableArrayListExtra("time_id", (ArrayList) mSelect.moving_time);
        // The date is sent as the label's text, so with no date chosen the placeholder text is
        // what gets sent.
        intent.putExtra("time", date.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    //当时间选择确认后
    @Override
    public void comfirm(Date mDate) {
        // Stores the date in the shared mSelect, so later pickers that receive mSelect also see
        // it.
        mSelect.mDate = mDate;
        updateDate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a result without data leaves mSelect unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_ATTENDANCE: //选择后的时段
                    // The returned list replaces the field as a whole; an empty list makes the
                    // label fall back to its prompt.
                    mSelect.moving_time = data.getParcelableArrayListExtra("IntentData");
                    updateAttendance();
                    break;
                case REQUEST_CLASS:  //选择后的科目
                    mSelect.moving_class = data.getParcelableArrayListExtra("IntentData");
                    updateClass();
                    break;
                case REQUEST_TEACHER:
                    mSelect.moving_teacher = data.getParcelableArrayListExtra("IntentData");
                    updateTeacher();
                    break;
                default:
                    break;
            }
        }
    }

}
