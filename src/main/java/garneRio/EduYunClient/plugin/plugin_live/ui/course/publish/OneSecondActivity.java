/*
 * Second step of course publishing. It wraps the incoming PublishCouseEntity in a
 * PublishCouseOneSecondEntity that defaults to a 09:00–21:00 daily window. It then lets the user
 * edit the name, the per-lesson price, the start and end times, the lesson length and the rest
 * length. The time labels are tapped to open a lazily created SelectDateTime picker, whose confirm
 * callback writes the chosen Date back into mCourse and refreshes the label. onClickRight
 * validates the fields in order, stopping at the first failure, and passes mCourse to
 * OneThirdActivity under "IntentData".
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseOneSecondEntity;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class OneSecondActivity extends BaseTitleActivity {
    private PublishCouseOneSecondEntity mCourse;

    private EditText nameEdit;
    private EditText priseEdit;
    private EditText classEdit;
    private EditText restEdit;
    private TextView beginText;
    private TextView endText;

    /**
     * Renders times as 24-hour hours and minutes, which is all this screen compares.
     */
    private final SimpleDateFormat simple = new SimpleDateFormat("HH:mm", Locale.getDefault());
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublishCouseEntity entity = (PublishCouseEntity) getIntent().getSerializableExtra("IntentData");
        if (entity == null) {
            // A missing entity closes the screen, and the return skips layout setup that would
            // otherwise read mCourse.
            showMessage("data null");
            finish();
            return;
        }
        mCourse = new PublishCouseOneSecondEntity(entity);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The same Calendar, starting from now, is reused for both defaults. As a result, begin
        // and end share today's date and minute 0, and they differ only in the hour (9 vs 21).
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        mCourse.beginTime = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        mCourse.endTime = calendar.getTime();

        // The layout is inflated after the defaults exist, because initLayout immediately formats
        // mCourse.beginTime and endTime.
        setContentView(R.layout.activity_one_second);
        initLayout();
    }

    private void initLayout(){
        nameEdit = (EditText) findViewById(R.id.publish_edit);
        MTextUtil.wipe_Emoji(nameEdit);
        priseEdit = (EditText) findViewById(R.id.publish_edit_prise);
        MTextUtil.setDecimalCount(priseEdit, 2);
        classEdit = (EditText) findViewById(R.id.publish_edit_class_length);
        restEdit = (EditText) findViewById(R.id.publish_edit_rest_length);
        TextView numText = (TextView) findViewById(R.id.publish_edit_length);
        beginText = (TextView) findViewById(R.id.publish_edit_class_begin);
        endText = (TextView) findViewById(R.id.publish_edit_class_end);
        // Passes 50 as the limit for the name length shown in numText.
        Utility.textHintFormat(nameEdit, numText, 50);
        beginText.setOnClickListener(mUnDoubleClickListener);
        endText.setOnClickListener(mUnDoubleClickListener);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for an Enter key event, so the editor treats Enter as handled.
                // IME actions delivered without a KeyEvent return false and keep their default
                // handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        updateBeginTimeText();
        updateEndTimeText();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("课程发布2/3");
        setDefaultBack();
        setTitleRight("下一步");
    }

    @Override
    public void onClickRight() {
        mCourse.courseName = nameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(mCourse.courseName)){
            showMessage("请输入课程名称");
            return;
        }
        String prise = priseEdit.getText().toString().trim();
        if(TextUtils.isEmpty(prise)){
            showMessage("请输入单课时价格");
            return;
        }
        mCourse.coursePrise = Double.parseDouble(prise);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(mCourse.beginTime);
        int begin = calendar.get(Calendar.HOUR_OF_DAY);
        int beginMin = calendar.get(Calendar.MINUTE);
        calendar.setTime(mCourse.endTime);
        // Converts the times to minutes since midnight, so 21:00 becomes 1260 and 09:00 becomes
        // 540, a span of 720.
        int endMin = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
        int beginMinAll = begin*60 + beginMin;
        // Only the time of day is compared and the date parts are ignored. An end equal to the
        // start is rejected.
        if(endMin <= beginMinAll ){
            showMessage("结束时间需晚于开始时间");
            return;
        }
        String classTime = classEdit.getText().toString().trim();
        if(TextUtils.isEmpty(classTime)){
            showMessage("请输入上课时长");
            return;
        }
        mCourse.classTime = Integer.parseInt(classTime);
        // A lesson length of 0 gets the same message as an empty field.
        if(mCourse.classTime == 0){
            showMessage("请输入上课时长");
            return;
        }
        // The whole window must fit at least one lesson: with 09:00–10:00 (60 minutes), a class
        // time of 90 fails and 60 passes.
        if(endMin - beginMinAll < mCourse.classTime ){
            showMessage("上课时长设置错误");
            return;
        }
        String resetTime = restEdit.getText().toString().trim();
        if(TextUtils.isEmpty(resetTime)){
            showMessage("请输入休息时间!");
            return;
        }
        // Unlike the lesson length, a rest time of 0 is accepted.
        mCourse.restTime = Integer.parseInt(resetTime);
        Intent intent = new Intent(this,OneThirdActivity.class);
        intent.putExtra("IntentData", mCourse);
        startActivity(intent);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.publish_edit_class_begin:
                        // The picker must exist before use, so it is created on the first tap of
                        // either label.
                        initSelectDate();
                        // The picker opens at the current begin time. Only a confirm changes
                        // mCourse, and the label is refreshed right after it.
                        selectDateTime.SelectOnlyTime(getTitleBar(), mCourse.beginTime, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                mCourse.beginTime = date;
                                updateBeginTimeText();
                            }
                        });
                        break;
                    case R.id.publish_edit_class_end:
                        initSelectDate();
                        selectDateTime.SelectOnlyTime(getTitleBar(), mCourse.endTime, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                mCourse.endTime = date;
                                updateEndTimeText();
                            }
                        });
                        break;
                }
            }
        };
    }

    private void updateBeginTimeText(){
        beginText.setText(simple.format(mCourse.beginTime));
    }

    private void updateEndTimeText(){
        endText.setText(simple.format(mCourse.endTime));
    }

    private SelectDateTime selectDateTime;

    private void initSelectDate() {
        // Fetched once from the host interface and then shared by both time labels.
        if (selectDateTime == null) {
            selectDateTime = mHostInterface.getSelectDateTime(this);
        }
    }

}
