/*
 * Lets a teacher pick a date, a set of attendance items and a set of teacher groups as a filter,
 * then hands the choice back to the calling screen. onCreate reads the incoming filter and date
 * holder, looks up the school id, starts loading the two option lists and fills the labels from
 * the incoming filter. The item and group rows open SelectAttMoveDailyTimeActivity with the loaded
 * list and any earlier picks, and onActivityResult stores what comes back in the static id and
 * title strings. The query button packs labels and ids into a new SelectInfoIntentData returned
 * with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectAttMoveDailyIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectInfoIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//筛选脚本
public class SelectDailyAttendanceActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {

    private TextView select_date,select_time,select_usergroup;
    /**
     * Used only by updateDate; the click handler builds its own parser with the same pattern.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private MovingSelectDate movingSelectDate;
    /**
     * Request codes that let onActivityResult tell the attendance picker's result from the group
     * picker's result.
     */
    public static final int TIME_RESULT = 19;
    public static final int USER_RESULT = 20;
    /**
     * Stays 0 if no identity is available, and getSelectDaily then queries with 0.
     */
    private int school_id;
    /**
     * These selections are static, so they outlive this activity, and are reset from the incoming
     * data when the screen is opened again. The id and title strings are comma-joined lists whose entries match by
     * position.
     */
    private static String atts_id = "";//选择的考勤id
    private static String atts_title = "";//选择的考勤标题
    private static String users_id = "";//选择的教师组id
    private static String users_title = "";//选择的教师组标题
    private List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> grouplist;//教师组列表
    private List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> attlist;//考勤列表
    private SelectInfoIntentData selectInfoIntentData;//接收的数据集合

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the current selection untouched, and unknown request
        // codes fall through the switch.
        if (RESULT_OK == resultCode){
            switch (requestCode){
                case TIME_RESULT:
                    atts_id = data.getStringExtra("selectedIdSet");//获取选择的id
                    atts_title = data.getStringExtra("selectedIdSet_name");//获取选择的标题
                    select_time.setText(atts_title);
                    break;
                case USER_RESULT:
                    users_id = data.getStringExtra("selectedIdSet");//获取选择的Id
                    users_title = data.getStringExtra("selectedIdSet_name");//获取选择的标题
                    select_usergroup.setText(users_title);
                    break;
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("筛选");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_daily_attendance);
        // Must run before initView, because getSelectData reads selectInfoIntentData.
        getIntentData();
        // getIntentData has already called finish in this case; returning here keeps the view
        // setup from dereferencing the missing data.
        if (selectInfoIntentData == null)
            return;
        // getData runs first so that school_id is set before getSelectDaily sends the request.
        getData();
        getSelectDaily();
        initView();
    }

    private void getIntentData() {
        movingSelectDate = (MovingSelectDate) this.getIntent().getSerializableExtra("IntentData");
        // Returning here also skips reading SelectInfo, so selectInfoIntentData stays null and
        // onCreate stops early.
        if (movingSelectDate == null) {
            showMessage("data null");
            finish();
            return;
        }
        // Any earlier time and class entries held by the received date object are emptied when
        // those lists exist.
        if (movingSelectDate.moving_time != null) {
            movingSelectDate.moving_time.clear();
        }
        if (movingSelectDate.moving_class != null) {
            movingSelectDate.moving_class.clear();
        }
        selectInfoIntentData = (SelectInfoIntentData) this.getIntent().getSerializableExtra("SelectInfo");
        if (selectInfoIntentData == null) {
            showMessage("data null");
            finish();
        }
    }

    public void getData() {
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        if (identityBean == null)
            return;
        school_id = identityBean.school_id;
    }

    private void initView() {
        // All four clickable views share one listener that switches on the view id.
        select_date = (TextView) findViewById(R.id.select_date);
        select_time = (TextView) findViewById(R.id.select_time);
        select_usergroup = (TextView)findViewById(R.id.select_usergroup);
        getSelectData();
        select_date.setOnClickListener(mUnDoubleClickListener);
        select_time.setOnClickListener(mUnDoubleClickListener);
        select_usergroup.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_query).setOnClickListener(mUnDoubleClickListener);
    }

    public void getSelectData() {
        select_date.setText(selectInfoIntentData.date);
        select_time.setText(selectInfoIntentData.att_content);
        select_usergroup.setText(selectInfoIntentData.teacher_group_content);
        // The static selections are overwritten from the incoming filter, so a pick left from an
        // earlier visit does not carry over.
        atts_id = selectInfoIntentData.att_ids;
        atts_title = selectInfoIntentData.att_content;
        users_id = selectInfoIntentData.teacher_group_ids;
        users_title = selectInfoIntentData.teacher_group_content;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.select_date:
                        // The picker's start date comes from the incoming date string whenever it
                        // is non-empty, not from a date picked later through comfirm.
                        if (TextUtils.isEmpty(selectInfoIntentData.date)) {
                            ChooseDate(movingSelectDate.mDate);
                        } else {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date date = simpleDateFormat.parse(selectInfoIntentData.date);
                                ChooseDate(date);
                            } catch (ParseException e) {
                                // If the string does not match yyyy-MM-dd, the stack trace is
                                // printed and no picker opens.
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.id.select_time:
                        Intent intent = new Intent();
                        SelectAttMoveDailyIntentData selectAttMoveDailyIntentData = new SelectAttMoveDailyIntentData();
                        selectAttMoveDailyIntentData.option_type = SelectAttMoveDailyIntentData.ATT_LIST;
                        // Until the load in getSelectDaily calls back, this is the empty list
                        // created there, not null.
                        selectAttMoveDailyIntentData.list = attlist;
                        //如果已经选择了考勤，再次点击时，传递已选的数据
                        if (!TextUtils.isEmpty(select_time.getText().toString())) {
                            // Earlier picks are split by comma into parallel lists; for example
                            // ids "A,B" with titles "x,y" give select_list [A, B] and
                            // select_content_list [x, y], matched by position.
                            List<String> select_list = Arrays.asList(atts_id.split(","));
                            List<String> select_content_list = Arrays.asList(atts_title.split(","));
                            selectAttMoveDailyIntentData.select_list = select_list;
                            selectAttMoveDailyIntentData.select_content_list = select_content_list;
                        }
                        intent.setClass(SelectDailyAttendanceActivity.this, SelectAttMoveDailyTimeActivity.class);
                        intent.putExtra("IntentData", selectAttMoveDailyIntentData);
                        startActivityForResult(intent, TIME_RESULT);
                        break;
                    case R.id.select_usergroup:
                        Intent clickuserintent = new Intent();
                        SelectAttMoveDailyIntentData selectAttMoveDailyIntentData1 = new SelectAttMoveDailyIntentData();
                        selectAttMoveDailyIntentData1.option_type = SelectAttMoveDailyIntentData.GROUP_LIST;
                        selectAttMoveDailyIntentData1.list = grouplist;
                        // Same hand-off as the attendance row, but with the group list and group
                        // selections, and with USER_RESULT so the result lands in the group
                        // branch.
                        if (!TextUtils.isEmpty(select_usergroup.getText().toString())) {
                            List<String> user_list = Arrays.asList(users_id.split(","));
                            List<String> user_content_list = Arrays.asList(users_title.split(","));
                            selectAttMoveDailyIntentData1.select_list = user_list;
                            selectAttMoveDailyIntentData1.select_content_list = user_content_list;
                        }
                        clickuserintent.setClass(SelectDailyAttendanceActivity.this, SelectAttMoveDailyTimeActivity.class);
                        clickuserintent.putExtra("IntentData", selectAttMoveDailyIntentData1);
                        startActivityForResult(clickuserintent,USER_RESULT);
                        break;
                    case R.id.select_query:
                        // This local object shadows the field, so the incoming filter itself is
                        // left unchanged.
                        SelectInfoIntentData selectInfoIntentData = new SelectInfoIntentData();
                        // Labels are read back from the text views, while ids come from the static
                        // strings that the pickers updated.
                        selectInfoIntentData.date = select_date.getText().toString();
                        selectInfoIntentData.att_ids = atts_id;
                        selectInfoIntentData.att_content = select_time.getText().toString();
                        selectInfoIntentData.teacher_group_ids = users_id;
                        selectInfoIntentData.teacher_group_content = select_usergroup.getText().toString();
                        Intent retintent = new Intent();
                        retintent.putExtra("IntentData", selectInfoIntentData);
                        // The caller receives the new filter under the key "IntentData".
                        setResult(RESULT_OK, retintent);
                        finish();
                        break;
                }
            }
        };
    }

    private SelectDateTime dateTime;

    /**
     * The dialog is created once through the host interface and reused; each call anchors it to
     * the title bar and names this activity as the confirm callback.
     */
    private void ChooseDate(Date date) {
        if (dateTime == null)
            dateTime = mHostInterface.getSelectDateTime(this);
        dateTime.SelectData(this.getTitleBar(), date, this);
    }

    /**
     * Called by the date dialog; the picked date is kept on the shared date holder before the
     * label is refreshed.
     */
    @Override
    public void comfirm(Date date) {
        movingSelectDate.mDate = date;
        updateDate();
    }

    private void updateDate() {
        Date date = movingSelectDate.mDate;
        // With no picked date the label falls back to today, formatted as yyyy-MM-dd in the
        // default locale.
        if (date == null) {
            date = new Date();
        }
        select_date.setText(simpleDateFormat.format(date));
    }

    private void getSelectDaily() {
        // Empty lists are set first so that a click on either row before the response arrives
        // passes an empty list to the picker.
        grouplist = new ArrayList<>();
        attlist = new ArrayList<>();
        AttMoveTeaDailyEntity.getAttMoveTeaDaily(this, school_id, new AttMoveTeaDailyEntity.onSelectDailyListener() {
            @Override
            public void onSelectDaily(List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> mgrouplist, List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> matttlist, String message) {
                // The callback replaces both lists as delivered and ignores the message argument.
                grouplist = mgrouplist;
                attlist = matttlist;
            }
        });
    }
}
