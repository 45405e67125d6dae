/*
 * Collects a meeting's name, start, end and place. The two times come from a host-provided
 * date-time picker. On the title's right button the fields are checked in screen order, stopping
 * at the first failure with a prompt. A valid form is packed into a MeettingIntentBean and handed
 * to the school contact picker. One formatter writes both the time labels and the bean's time
 * strings, so what the user sees is what is sent.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * First step of creating a meeting: name, start and end time, place. The next step picks the
 * attendees from the school contacts (type 0), which then creates the meeting and closes this
 * screen.
 */
public class MeettingAttendanceAddActivity extends BaseTitleActivity {
    /**
     * Minute precision: the labels and the sent strings show no seconds.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private EditText et_meeting_name, et_meeting_place;
    private TextView tv_start_time, tv_end_time;
    /**
     * Null until the user confirms the matching picker; onClickRight rejects a null time.
     */
    private Date startDate, endDate;
    private SelectDateTime selectDateTime;

    @Override
    public void initTitle() {
        setTitleMiddle("新建会议");
        setDefaultBack();
        setTitleRight("下一步");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetting_attendance_add);
        et_meeting_name = findViewById(R.id.et_meeting_name);
        et_meeting_place = findViewById(R.id.et_meeting_place);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_start_time.setOnClickListener(mUnDoubleClickListener);
        tv_end_time.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The picker is made on the first tap and reused for both fields afterwards.
                if (selectDateTime == null) {
                    selectDateTime = mHostInterface.getSelectDateTime(MeettingAttendanceAddActivity.this);
                }
                switch (v.getId()) {
                    case R.id.tv_start_time:
                        // Opens at the last confirmed start, or at the current time if none was
                        // chosen.
                        selectDateTime.SelectDataTime(v, startDate == null ? new Date() : startDate, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                startDate = date;
                                tv_start_time.setText(format.format(date));
                            }
                        });
                        break;
                    case R.id.tv_end_time:
                        // Opens at the previous end, else at the chosen start, else at the current
                        // time, so the end usually begins at or after the start.
                        Date initial = endDate != null ? endDate : (startDate != null ? startDate : new Date());
                        selectDateTime.SelectDataTime(v, initial, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                endDate = date;
                                tv_end_time.setText(format.format(date));
                            }
                        });
                        break;
                }
            }
        };
    }

    @Override
    public void onClickRight() {
        String name = et_meeting_name.getText().toString().trim();
        String place = et_meeting_place.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage("请输入会议名称");
            return;
        }
        if (startDate == null) {
            showMessage("请选择开始时间");
            return;
        }
        if (endDate == null) {
            showMessage("请选择结束时间");
            return;
        }
        // after() is strict, so an end equal to the start is rejected, just as an earlier one is.
        if (!endDate.after(startDate)) {
            showMessage("结束时间必须晚于开始时间");
            return;
        }
        if (TextUtils.isEmpty(place)) {
            showMessage("请输入会议地点");
            return;
        }
        MeettingIntentBean bean = new MeettingIntentBean();
        bean.name = name;
        bean.start_time = format.format(startDate);
        bean.end_time = format.format(endDate);
        bean.place = place;
        // The attendee pickers share this selection; it starts empty for each meeting.
        ContactsSelectedUtils.selectedData.clear();
        // This screen is not finished here, so pressing back from the picker returns to the filled
        // form.
        SchoolContactsDetailActivity.go(this, BaseData.getInstance(this).getIdentity().school_id, bean, 0);
    }
}
