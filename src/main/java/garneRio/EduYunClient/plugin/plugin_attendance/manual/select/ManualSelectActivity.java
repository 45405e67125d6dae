/*
 * Lets the user build a filter for manual attendance statistics and hands it back to the caller as
 * the activity result. The filter arrives in the "IntentData" extra or starts empty. Each row
 * opens a picker: the date row opens a dialog, and the other rows start an activity for a result.
 * comfirm or onActivityResult writes the pick into the shared filter and refreshes that row. The
 * query button checks the filter and returns it with RESULT_OK. The chosen attendance type's
 * target decides whether the dorm row shows and which scope id is sent.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ManualSelectActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {
    /**
     * Request codes let onActivityResult tell which picker answered, so each must be distinct.
     */
    private final int REQUEST_ATTENDANCE = 101;
    private final int REQUEST_CLASS = 102;
    private final int REQUEST_DORM = 103;

    /**
     * Filter state shared by every handler; it is never null after onCreate, and query returns it
     * whole to the caller.
     */
    private AttendanceManualStatisticsIntentData mSelect;
    private TextView date, time, clas, dorm;
    /**
     * Created on the first date tap and reused afterwards.
     */
    private SelectDateTime dateTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_select);
        initLayout();
        // A caller may pass an earlier filter to edit; without one, an empty filter is created so
        // later handlers can write fields without null checks.
        mSelect = (AttendanceManualStatisticsIntentData) getIntent().getSerializableExtra("IntentData");
        if (mSelect == null)
            mSelect = new AttendanceManualStatisticsIntentData();
        else {
            // Rows are filled only for a filter that was passed in, since a fresh one has nothing
            // to show.
            updateDateText();
            updateAttendanceText();
            updateClassText();
            // This check must follow updateAttendanceText, which sets the dorm row's visibility
            // from target; the room name is filled only when that row is visible.
            if (dorm.getVisibility() == View.VISIBLE)
                updateDormText();
        }
    }

    private void initLayout() {
        date = (TextView) findViewById(R.id.select_date);
        date.setOnClickListener(mUnDoubleClickListener);
        time = (TextView) findViewById(R.id.select_time);
        time.setOnClickListener(mUnDoubleClickListener);
        clas = (TextView) findViewById(R.id.select_class);
        clas.setOnClickListener(mUnDoubleClickListener);
        dorm = (TextView) findViewById(R.id.select_dorm);
        dorm.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_query).setOnClickListener(mUnDoubleClickListener);
    }

    private void updateDateText() {
        date.setText(StringFormatUtil.getDateString(mSelect.mDate));
    }

    private void updateAttendanceText() {
        if (mSelect != null) {
            time.setText(mSelect.attTypeName);
            // Only target 3 shows the dorm row. Any other target hides it, so switching types also
            // hides a dorm picked earlier.
            if (mSelect.target == 3) {
                dorm.setVisibility(View.VISIBLE);
            } else {
                dorm.setVisibility(View.GONE);
            }
        }
    }

    private void updateClassText() {
        if (mSelect != null)
            clas.setText(mSelect.class_name);
    }

    private void updateDormText() {
        if (mSelect != null)
            dorm.setText(mSelect.room_name);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选结果");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.select_date:
                        if (dateTime == null)
                            dateTime = mHostInterface.getSelectDateTime(ManualSelectActivity.this);
                        // The dialog starts from the current filter date and reports the pick back
                        // through comfirm.
                        dateTime.SelectData(getTitleBar(), mSelect.mDate, ManualSelectActivity.this);
                        break;
                    case R.id.select_time:
                        Intent selectAttendance = new Intent(ManualSelectActivity.this, ManualSelectAttendanceActivity.class);
                        // The true flag makes the attendance list return the tapped type as a
                        // result instead of opening the struct picker itself.
                        selectAttendance.putExtra("IntentData", true);
                        startActivityForResult(selectAttendance, REQUEST_ATTENDANCE);
                        break;
                    case R.id.select_class:
                        Intent selectClass = new Intent(ManualSelectActivity.this, ManualSelectStructActivity.class);
                        // Class and dorm use the same struct picker; the struct_type extra (2 or
                        // 3) selects which tree it lists.
                        selectClass.putExtra("struct_type", 2);
                        startActivityForResult(selectClass, REQUEST_CLASS);
                        break;
                    case R.id.select_dorm:
                        Intent selectDorm = new Intent(ManualSelectActivity.this, ManualSelectStructActivity.class);
                        selectDorm.putExtra("struct_type", 3);
                        startActivityForResult(selectDorm, REQUEST_DORM);
                        break;
                    case R.id.select_query:
                        query();
                        break;
                }
            }
        };
    }

    /**
     * Checks run in order, so only the first missing field is reported: the date first, then the
     * attendance type, where id 0 counts as unset. Class and dorm are optional.
     */
    private void query() {
        if (mSelect.mDate == null) {
            showMessage("请选择时间");
        } else if (mSelect.attTypeId == 0) {
            showMessage("请选择考勤类型");
        } else {
            // Only one scope id survives: with target 3 the class id is cleared, otherwise the
            // room id, so a value picked under an earlier type is not sent. Example: target 3,
            // class_id 5 and room_id 8 return class_id 0 and room_id 8.
            if (mSelect.target == 3)
                mSelect.class_id = 0;
            else
                mSelect.room_id = 0;
            Intent intent = new Intent();
            intent.putExtra("IntentData", mSelect);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void comfirm(Date date) {
        // Called by the date dialog; stores the pick and refreshes the date row.
        mSelect.mDate = date;
        updateDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, leaves the filter unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_ATTENDANCE:
                    AttendanceManualBean manualBean = data.getParcelableExtra("IntentData");
                    if (manualBean != null) {
                        mSelect.attTypeId = manualBean.id;
                        mSelect.attTypeName = manualBean.name;
                        // target is copied too, because it drives dorm visibility and decides
                        // which id query clears.
                        mSelect.target = manualBean.target;
                        updateAttendanceText();
                    }
                    break;
                case REQUEST_CLASS:
                    AttendanceManualStructChildBean classBean = data.getParcelableExtra("IntentData");
                    if (classBean != null) {
                        String parentName = classBean.parent.name;
                        String name;
                        // The shown name puts the parent's name in front with no separator: parent
                        // "A" and child "B" give "AB". An empty parent name leaves just the
                        // child's name.
                        if (TextUtils.isEmpty(parentName)) {
                            name = classBean.name;
                        } else {
                            name = parentName + classBean.name;
                        }
                        mSelect.class_id = classBean.s_id;
                        mSelect.class_name = name;
                        updateClassText();
                    }
                    break;
                case REQUEST_DORM:
                    AttendanceManualStructChildBean dormBean = data.getParcelableExtra("IntentData");
                    if (dormBean != null) {
                        String parentName = dormBean.parent.name;
                        String name;
                        // Same naming rule as for classes; the node's s_id becomes the room id.
                        if (TextUtils.isEmpty(parentName)) {
                            name = dormBean.name;
                        } else {
                            name = parentName + dormBean.name;
                        }
                        mSelect.room_id = dormBean.s_id;
                        mSelect.room_name = name;
                        updateDormText();
                    }
                    break;
            }
        }
    }
}
