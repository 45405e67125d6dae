/*
 * Shows the attendance filter, held in the AttendanceSelectIntentData received in the intent. The
 * filter has a date, attendance periods, classes and, unless the attendance type is 1, dorm rooms.
 * Each row opens a picker. The date uses a dialog that calls back comfirm, and the other pickers
 * are started for a result under their own request code. onActivityResult writes the returned
 * selection into mSelect and refreshes that row's text, and the query row returns the whole
 * mSelect with RESULT_OK. Current selections go to each picker as ids so it can preselect them.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectAttIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectDormIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SelectBaseActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {

    /**
     * Request codes that tell onActivityResult which picker returned.
     */
    private final int REQUEST_ATTENDANCE = 101;
    private final int REQUEST_CLASS = 102;
    private final int REQUEST_DORM = 103;

    private TextView date;
    private TextView time;
    private TextView clas;
    private TextView dorm;
    /**
     * Divider shown and hidden together with the dorm row.
     */
    private View ddorm;
    /**
     * Created on the first date tap and reused afterwards.
     */
    private SelectDateTime dateTime;

    /**
     * Filter state edited in place by every picker result and returned whole by the query row.
     */
    private AttendanceSelectIntentData mSelect;
    private final SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelect = (AttendanceSelectIntentData) getIntent().getSerializableExtra("IntentData");
        if (mSelect == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_select_base);
        initLayout();
        // Without a date the date row keeps its layout text.
        if (mSelect.mDate != null) {
            updateDateText();
        }
        updateAttendanceText();
        updateClassText();
        // Dorm names are only prefilled for type 2; any type other than 1 still shows the dorm
        // row.
        if (mSelect.getAttendanceType() == 2) {
            updateDormText();
        }
    }

    private void initLayout() {
        date = findViewById(R.id.select_date);
        date.setOnClickListener(mUnDoubleClickListener);
        time = findViewById(R.id.select_time);
        time.setOnClickListener(mUnDoubleClickListener);
        clas = findViewById(R.id.select_class);
        clas.setOnClickListener(mUnDoubleClickListener);

        dorm = findViewById(R.id.select_dorm);
        ddorm = findViewById(R.id.divider_dorm);
        dorm.setOnClickListener(mUnDoubleClickListener);

        findViewById(R.id.select_query).setOnClickListener(mUnDoubleClickListener);

        if (mSelect.getAttendanceType() == 1) {//考勤类型为1时不显示宿舍
            dorm.setVisibility(View.GONE);
            ddorm.setVisibility(View.GONE);
        } else {
            dorm.setVisibility(View.VISIBLE);
            ddorm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats as yyyy-MM-dd and needs mSelect.mDate to be non-null.
     */
    private void updateDateText() {
        date.setText(simple.format(mSelect.mDate));
    }

    private void updateAttendanceText() {
        if (mSelect.attendances != null) {
            StringBuilder builder = new StringBuilder();
            for (AttendanceBean bean : mSelect.attendances) {
                builder.append(bean.name).append('，');
            }
            // Drops the trailing '，'. An empty non-null list leaves the builder empty and the text
            // blank.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            time.setText(builder.toString());
        }
    }

    /**
     * Joins at most the first eight class names with a full-width comma. Example: 10 classes give
     * names 0 to 7 with seven separators. A null list leaves the current text unchanged.
     */
    private void updateClassText() {
        if (mSelect.classes != null) {
            StringBuilder builder = new StringBuilder();
            int size = mSelect.classes.size();
            for (int i = 0; i < size; i++) {
                if (i == 8) {
                    break;
                }
                builder.append(mSelect.classes.get(i).class_name).append('，');
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            clas.setText(builder.toString());
        }
    }

    /**
     * Same eight-name limit and separator as the class row, applied to room names.
     */
    private void updateDormText() {
        if (mSelect.rooms != null) {
            StringBuilder builder = new StringBuilder();
            int size = mSelect.rooms.size();
            for (int i = 0; i < size; i++) {
                if (i == 8) {
                    break;
                }
                builder.append(mSelect.rooms.get(i).room_name).append('，');
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            dorm.setText(builder.toString());
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // One listener serves all five rows and dispatches on the view id.
                switch (v.getId()) {
                    case R.id.select_date:
                        // The dialog is anchored at the title bar, opened at the current date, and
                        // reports back through comfirm.
                        if (dateTime == null) {
                            dateTime = mHostInterface.getSelectDateTime(SelectBaseActivity.this);
                        }
                        dateTime.SelectData(getTitleBar(), mSelect.mDate, SelectBaseActivity.this);
                        break;
                    case R.id.select_time:
                        Intent attIntent = new Intent(SelectBaseActivity.this, SelectAttendanceActivity.class);
                        int type = mSelect.getAttendanceType();
                        // The picker receives the attendance type and the current period ids; it
                        // ticks those ids and drops any the server no longer lists.
                        AttendanceSelectAttIntentData attData = new AttendanceSelectAttIntentData(type);
                        if (mSelect.attendances != null && mSelect.attendances.size() > 0) {
                            attData.attIds = mSelect.getAttendanceIdList();
                        }
                        attIntent.putExtra("IntentData", attData);
                        startActivityForResult(attIntent, REQUEST_ATTENDANCE);
                        break;
                    case R.id.select_class:
                        Intent intent = new Intent(SelectBaseActivity.this, SelectClassActivity.class);
                        // Ids are only sent when classes exist, so a null or empty list opens the
                        // class picker with no extra.
                        if (mSelect.classes != null && mSelect.classes.size() > 0) {
                            ArrayList<Integer> classIds = mSelect.getClassIdList();
                            intent.putIntegerArrayListExtra("IntentData", classIds);
                        }
                        startActivityForResult(intent, REQUEST_CLASS);
                        break;
                    case R.id.select_dorm:
                        Intent dintent = new Intent(SelectBaseActivity.this, SelectDormActivity.class);
                        if (mSelect.rooms != null && mSelect.rooms.size() > 0) {
                            ArrayList<Integer> roomIds = mSelect.getRoomIdList();
                            dintent.putIntegerArrayListExtra("IntentData", roomIds);
                        }
                        startActivityForResult(dintent, REQUEST_DORM);
                        break;
                    case R.id.select_query:
                        Intent data = new Intent();
                        // Returns mSelect as a Serializable extra, carrying every edit made on
                        // this screen.
                        data.putExtra("IntentData", mSelect);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Called by the date dialog; stores the picked date and refreshes its row.
     */
    @Override
    public void comfirm(Date date) {
        mSelect.mDate = date;
        updateDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves mSelect and all texts as they were.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ATTENDANCE:
                // The period picker returns no extra when nothing is checked, so this can set
                // attendances to null; the text is then cleared.
                mSelect.attendances = data.getParcelableArrayListExtra("IntentData");
                // updateAttendanceText skips a null list, so the old text has to be blanked here.
                if (mSelect.attendances == null) {
                    time.setText("");
                }
                updateAttendanceText();
                break;
            case REQUEST_CLASS:
                mSelect.classes = data.getParcelableArrayListExtra("IntentData");
                updateClassText();
                break;
            case REQUEST_DORM:
                // The dorm result is read as a Serializable wrapper whose roomBeens become the
                // rooms; when it is absent the previous rooms stay.
                AttendanceSelectDormIntentData dorm = (AttendanceSelectDormIntentData) data.getSerializableExtra("IntentData");
                if (dorm != null) {
                    mSelect.rooms = dorm.roomBeens;
                    updateDormText();
                }
                break;
        }
    }

}
