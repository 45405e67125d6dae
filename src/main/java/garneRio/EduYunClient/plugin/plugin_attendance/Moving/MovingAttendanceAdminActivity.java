/*
 * Shows an attendance summary for administrators, covering moving classes and routine classes. On
 * creation it reads the intent data and builds a MovingSelectDate filter. It then sends one TCP
 * request, and the response fills the status-count banner, the summary labels and a two-level
 * expandable list of subjects and their entries. The banner buttons choose which status list the
 * request returns, the two top tabs switch mData.select_type, and the title's right control opens
 * a filter screen whose result replaces the filter and reloads. The shared state is list, which
 * the adapter reads directly, together with mData.select_type and mMove; each reload clears and
 * rebuilds list on the response.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveSubject;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttMoveThredItem;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectMorvingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.SearchAttMoveTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherMovingAttendanceActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MovingAttendanceAdminActivity extends BaseTitleActivity {
    /**
     * Request code for the filter screen; onActivityResult handles a result only when its request
     * code matches this one.
     */
    private int REQUEST = 11111;
    private IdentityBean identity;
    /**
     * Groups shown by the adapter, rebuilt on each response. Each AttMoveSubject carries a name, a
     * count and its own child list, which the adapter and the child-click handler read.
     */
    private List<AttMoveSubject> list = new ArrayList<>();
    /**
     * RefreshList clears this whole list as soon as any entry is true.
     */
    private List<Boolean> openClose = new ArrayList<>();
    private AttendanceAdminIntentData mData;
    /**
     * Filter state (date, attendance types, teachers, classes). Every request reads it, it is
     * passed to the filter and detail screens, and onActivityResult replaces its fields.
     */
    private MovingSelectDate mMove;
    private TextView change_left, change_right;
    private TextView summary_count;
    private TextView summary_time;
    private TextView summary_name;
    private RadioButton banner_radio_1, banner_radio_2, banner_radio_3, banner_radio_4, banner_radio_5;
    private TextView banner_number_1, banner_number_2, banner_number_3, banner_number_4, banner_number_5;
    private ExpandableListView elv_attendance;
    // 标签
    private TextView search_text_label;
    private MovingAttendanceAdapter movingAttendanceAdapter;
    /**
     * Parses the date string returned by the filter screen in year-month-day form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Value passed on the first load. It equals none of the STATE_ constants, so CheckState falls
     * back to the absent list, and the response handler also refreshes summary_name for it.
     */
    private int FirstTime = 101;
    //未到
    private int STATE_ABSENT = 1;
    //迟到
    private int STATE_LATE = 2;
    // 请假
    private int STATE_LEAVE = 3;
    //正常
    private int STATE_NOMAl = 4;
    /**
     * Counts from the last response, written by getTestSituation.
     */
    private int absent, late, leave, nomal;

    @Override
    public void initTitle() {
        // All three base title areas are removed; the title_left and title_right controls wired in
        // initview are looked up in the content layout instead.
        removeMid();
        removeRight();
        removeLeft();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be an AttendanceAdminIntentData. When it is missing, the screen shows a
        // message and finishes, and the return keeps the later steps, which all read mData, from
        // running.
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The filter starts from the attendance type only; getgrandeclassdate null-checks each of
        // its optional fields.
        mMove = new MovingSelectDate(mData.getAttendanceType());
        setContentView(R.layout.activity_attendance_admin_moving);
        // Order matters here. The identity must be loaded before the request because the request
        // reads school_id, user_type and class_id. The views and adapter must exist before the
        // response arrives because the callback writes to them.
        getData();
        initview();
        getgrandeclassdate(FirstTime);
    }

    private void getData() {
        identity = BaseData.getInstance(this).getIdentity();
    }

    private void initview() {
        // Every click goes through the shared listener, whose switch on the view id picks the
        // action.
        findViewById(R.id.title_left).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.title_right).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nomalattendance_title).setVisibility(View.VISIBLE);
        change_left = (TextView) findViewById(R.id.change_left);
        change_left.setOnClickListener(mUnDoubleClickListener);
        change_right = (TextView) findViewById(R.id.change_right);
        change_right.setOnClickListener(mUnDoubleClickListener);
        change_left.setText("走班课考勤");
        change_right.setText("常规课考勤");
        summary_name = (TextView) findViewById(R.id.summary_attendance_name);
        summary_time = (TextView) findViewById(R.id.summary_attendance_time);
        summary_count = (TextView) findViewById(R.id.summary_attendance_count);
        //到早状态统计
        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);
        // The third banner slot is hidden and its radio gets no listener, so only four statuses
        // can be chosen.
        banner_number_3.setVisibility(View.GONE);
        banner_number_4 = (TextView) findViewById(R.id.banner_number_4);
        banner_number_5 = (TextView) findViewById(R.id.banner_number_5);
        //到早状态按钮
        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);
        banner_radio_4 = (RadioButton) findViewById(R.id.banner_radio_4);
        banner_radio_5 = (RadioButton) findViewById(R.id.banner_radio_5);

        banner_radio_1.setOnClickListener(mUnDoubleClickListener);
        banner_radio_2.setOnClickListener(mUnDoubleClickListener);
        banner_radio_3.setVisibility(View.GONE);
        banner_radio_4.setOnClickListener(mUnDoubleClickListener);
        banner_radio_5.setOnClickListener(mUnDoubleClickListener);

        // The first count starts white to match the absent view, which is the one the first load
        // shows.
        banner_number_1.setTextColor(Color.WHITE);
        elv_attendance = (ExpandableListView) findViewById(R.id.attendance_recycle);
        // 搜索
        search_text_label = (TextView) findViewById(R.id.search_text_label);
        // The hint follows select_type; the search click sends the user to a student or a teacher
        // search using the same test.
        if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
            search_text_label.setText("输入学生姓名查找");
        } else {search_text_label.setText("输入老师姓名查找");}
        search_text_label.setOnClickListener(mUnDoubleClickListener);
        movingAttendanceAdapter = new MovingAttendanceAdapter();
        elv_attendance.setAdapter(movingAttendanceAdapter);
        // In student mode, entries with a count of 0 do nothing. Other entries open
        // AttMoveThredItem with that entry's student list, its name and the filter. In other modes
        // the click opens the teacher detail screen, passing the school and the entry's teacher
        // uid.
        elv_attendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
                    if (list.get(groupPosition).list.get(childPosition).count == 0) {
                    } else {
                        Intent intent = new Intent(MovingAttendanceAdminActivity.this, AttMoveThredItem.class);
                        // The cast needs the entry's list to be an ArrayList of Parcelable objects
                        // at runtime; otherwise it throws ClassCastException.
                        intent.putParcelableArrayListExtra("studentList", (ArrayList<? extends Parcelable>) list.get(groupPosition).list.get(childPosition).list);
                        intent.putExtra("teacherName", list.get(groupPosition).list.get(childPosition).name);
                        intent.putExtra("IntentData", new AttendacneStuIntentData(4));
                        intent.putExtra("Move", mMove);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MovingAttendanceAdminActivity.this, TeacherMovingAttendanceActivity.class);
                    // The literal 6 is passed for TEACHER_GO_CLASS and 7 for any other non-student
                    // type; the same pair is used by the teacher search.
                    intent.putExtra("IntentData", mData.select_type == AttendanceAdminIntentData.TEACHER_GO_CLASS ?
                            new AttendanceAdminIntentData(6, identity.school_id, list.get(groupPosition).list.get(childPosition).teacher_uid)
                            : new AttendanceAdminIntentData(7, identity.school_id, list.get(groupPosition).list.get(childPosition).teacher_uid));
                    // Here the filter goes under the key "mMove", while the student branch uses
                    // "Move".
                    intent.putExtra("mMove", mMove);
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        int select_type = mData.select_type;
    }

    //切换左右按钮的背景和文字颜色
    private void setButtonBackground(int key) {
        // Key 0 highlights the left tab and 1 highlights the right one.
        if (key == 0) {
            change_left.setTextColor(Color.WHITE);
            change_left.setBackgroundResource(R.drawable.bg_newmoving_button_left);
            change_right.setBackgroundResource(R.drawable.bg_newnomal_button);
            change_right.setTextColor(Color.parseColor("#FE9900"));
        } else {
            change_left.setTextColor(Color.parseColor("#FE9900"));
            change_left.setBackgroundResource(R.drawable.bg_newmoving_button);
            change_right.setBackgroundResource(R.drawable.bg_newnamol_button_right);
            change_right.setTextColor(Color.WHITE);
        }
    }

    //设置点击顶部时候的状态
    private void setResultUI() {
        // Resets the banner to the absent slot, as a visual change only. Each caller issues its
        // own request afterwards.
        banner_radio_1.setChecked(true);
        banner_radio_2.setChecked(false);
        banner_radio_4.setChecked(false);
        banner_radio_5.setChecked(false);
        banner_number_1.setSelected(true);
        banner_number_2.setSelected(false);
        banner_number_4.setSelected(false);
        banner_number_5.setSelected(false);
        // Recolors the counts from the selection flags set just above.
        IfIsSelect();
    }

    //点击事件
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // The left tab switches to TEACHER_GO_CLASS and reloads the absent list.
                    // Because mData is changed in place, this also changes where later searches
                    // and child clicks go.
                    case R.id.change_left:
                        setResultUI();
                        setButtonBackground(0);
                        mData.select_type = AttendanceAdminIntentData.TEACHER_GO_CLASS;
                        getgrandeclassdate(STATE_ABSENT);
                        break;
                    // The right tab switches to ROUTINE in the same way.
                    case R.id.change_right:
                        setResultUI();
                        setButtonBackground(1);
                        mData.select_type = AttendanceAdminIntentData.ROUTINE;
                        getgrandeclassdate(STATE_ABSENT);
                        break;
                    case R.id.title_left:
                        finish();
                        break;
                    case R.id.title_right:
                        // The filter screen receives the current filter, and its result comes back
                        // through onActivityResult under REQUEST.
                        Intent intent = new Intent(MovingAttendanceAdminActivity.this, SelectMorvingAttendanceActivity.class);
                        intent.putExtra("IntentData", mMove);
                        startActivityForResult(intent, REQUEST);
                        break;
                    case R.id.search_text_label://查询
                        // The student search receives the whole mData. The teacher search receives
                        // only 6 or 7, chosen by the same test as the child click.
                        if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
                            Intent intent1 = new Intent(MovingAttendanceAdminActivity.this, MovingSearchStudentActivity.class);
                            intent1.putExtra("IntentData", mData);
                            startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(MovingAttendanceAdminActivity.this, SearchAttMoveTeacherActivity.class);
                            if (mData.select_type == AttendanceAdminIntentData.TEACHER_GO_CLASS) {
                                intent1.putExtra("IntentData", 6);
                            } else {
                                intent1.putExtra("IntentData", 7);
                            }
                            startActivity(intent1);
                        }
                        break;
                    case R.id.banner_radio_1:
                        setResultUI();
                        getgrandeclassdate(STATE_ABSENT);
                        break;
                    // These handlers mark one count as selected and then request that status list.
                    // The request runs asynchronously, so IfIsSelect recolors the counts before
                    // the response arrives.
                    case R.id.banner_radio_2:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(true);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);
                        getgrandeclassdate(STATE_LATE);
                        IfIsSelect();
                        break;
                    // 请假
                    case R.id.banner_radio_4:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_4.setSelected(true);
                        banner_number_5.setSelected(false);
                        getgrandeclassdate(STATE_LEAVE);
                        IfIsSelect();
                        break;
                    case R.id.banner_radio_5:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(true);
                        getgrandeclassdate(STATE_NOMAl);
                        IfIsSelect();
                        break;

                }
            }

        };
    }

    // 责任班级考勤
    private void getgrandeclassdate(final int STATE) {
        // The loading indicator is dismissed only inside the response callback.
        JSONObject data = new JSONObject();
        showLoad();
        try {
            data.put("school_id", identity.school_id);
            data.put("user_type", identity.user_type);
            data.put("class_id", identity.class_id);
            // Each optional filter is sent as an empty value or 0 when unset. Otherwise a helper
            // writes it, and a set filter list is never empty here, which the helpers'
            // trailing-comma removal relies on.
            if (mMove.mDate == null) {
                data.put("date", "");
            } else {
                updateDate(data);
            }
            if (mMove.moving_time == null || mMove.moving_time.size() == 0) {
                data.put("type_id", 0);
            } else {
                updateAttendance(data);
            }
            if (mMove.moving_teacher == null || mMove.moving_teacher.size() == 0) {
                data.put("teacher_uids ", "");
            } else {
                updateTeacher(data);
            }
            if (mMove.moving_class == null || mMove.moving_class.size() == 0) {
                data.put("subject_ids ", "");
            } else {
                updateClass(data);
            }
            // The current tab's select_type goes with every request, so the same call serves both
            // modes.
            data.put("select_type", mData.select_type);
            // The request is sent as JSON text, and the listener below handles the reply.
            mHostInterface.startTcp(this, 21, 38, data.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject baseobj = new JSONObject(result.getContent());
                                    // The server's att_time is shown only when no date is
                                    // filtered; otherwise the chosen date is formatted for
                                    // display.
                                    String attendanceTime = getResources().getString(R.string.summaryTime, baseobj.optString("att_time"));
                                    if (mMove.mDate == null) {
                                        summary_time.setText(attendanceTime);
                                    } else {
                                        summary_time.setText(getResources().getString(R.string.summaryTime, StringFormatUtil.getDateString(mMove.mDate)));
                                    }

                                    // The attendance name changes only on the first load or after
                                    // a filter result (0); banner switches keep it. For 0, this
                                    // overwrites the names that updateAttendance set before the
                                    // request, and the label is hidden when the response leaves it
                                    // empty.
                                    if (STATE == FirstTime || STATE == 0) {
                                        summary_name.setText(baseobj.optString("att_name"));
                                        if (TextUtils.isEmpty(summary_name.getText())) {
                                            summary_name.setVisibility(View.GONE);
                                        } else {
                                            summary_name.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    String attendanceMessage = String.valueOf(baseobj.optString("resaon"));
                                    // res -1 and 0 both empty the list, refresh the counts and
                                    // show the no-data view, and 0 also shows the server's
                                    // message. res 1 rebuilds the list. Any other value leaves the
                                    // list and counts as they were.
                                    int resulet = baseobj.optInt("res");
                                    switch (resulet) {
                                        case -1: {
                                            //没有考勤历史
                                            RefreshList();
                                            getTestSituation(baseobj);
                                            findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                            break;
                                        }
                                        case 0: {
                                            //成功但后台传了提示
                                            RefreshList();
                                            getTestSituation(baseobj);
                                            showMessage(attendanceMessage);
                                            findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                            break;
                                        }
                                        case 1: {
                                            //成功加载数据
                                            getTestSituation(baseobj);
                                            // When the chosen array is missing, RefreshList is not
                                            // called, so groups from the previous response stay in
                                            // place for the size check below.
                                            JSONArray data = CheckState(baseobj, STATE);
                                            if (data != null) {
                                                int len = data.length();
                                                RefreshList();
                                                for (int i = 0; i < len; i++) {
                                                    JSONObject json = data.optJSONObject(i);
                                                    // Entries that are not objects are skipped, so the
                                                    // group count can be lower than len.
                                                    if (json == null) {
                                                        continue;
                                                    }
                                                    AttMoveSubject subjec = new AttMoveSubject(json);
                                                    list.add(subjec);
                                                }
                                            }
                                            // The no-data view follows the final size, e.g. an
                                            // array of three objects shows the list and hides the
                                            // view.
                                            if (list.size() == 0) {
                                                findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                            } else {findViewById(R.id.attendance_nodata).setVisibility(View.GONE);}
                                            movingAttendanceAdapter.notifyDataSetChanged();
                                        }
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //各状态人数
    private void showNumber(int absent, int late, int leave, int nomal) {
        //未到
        banner_number_1.setText(String.valueOf(absent));
        //迟到
        banner_number_2.setText(String.valueOf(late));
        //请假
        banner_number_4.setText(String.valueOf(leave));
        //正常
        banner_number_5.setText(String.valueOf(nomal));
    }

    //返回筛选信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled only when all three hold. The banner resets to absent, all three
        // filter lists are replaced (each may come back null or empty, which the request treats as
        // unset), and the reload uses 0 so the attendance name is refreshed too.
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST) {
            setResultUI();
            mMove.moving_time = data.getParcelableArrayListExtra("time_id");
            mMove.moving_class = data.getParcelableArrayListExtra("class_id");
            mMove.moving_teacher = data.getParcelableArrayListExtra("tea_id");
            String time = data.getStringExtra("time");
            try {
                // On a ParseException, mDate keeps its previous value and the reload still runs.
                mMove.mDate = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            getgrandeclassdate(0);
        }
    }

    //考勤类型id和名称
    private void updateAttendance(JSONObject data) {
        // Joins ids and names with commas and drops the trailing comma, e.g. ids 3 and 5 give
        // "3,5". The list must not be empty, because deleteCharAt(-1) would throw.
        StringBuilder sbID = new StringBuilder();
        StringBuilder sbName = new StringBuilder();
        for (AttMoveGetType info : mMove.moving_time) {
            sbID.append(info.id);
            sbID.append(',');
            sbName.append(info.name);
            sbName.append(',');
        }
        sbID.deleteCharAt(sbID.length() - 1);
        sbName.deleteCharAt(sbName.length() - 1);
        try {
            data.put("type_id", sbID);
            // The joined names are shown right away; a later response with STATE 0 replaces them
            // with att_name.
            summary_name.setText(sbName.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //老师id
    private void updateTeacher(JSONObject data) {
        // Same comma join as updateAttendance, for teacher ids only.
        StringBuilder sb = new StringBuilder();
        for (AttMoveGetEnum info : mMove.moving_teacher) {
            sb.append(info.id);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        try {
            data.put("teacher_uids", sb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //班级id
    private void updateClass(JSONObject data) {
        // Same comma join, for class ids sent as subject_ids.
        StringBuilder sb = new StringBuilder();
        for (AttMoveGetEnum info : mMove.moving_class) {
            sb.append(info.id);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        try {
            data.put("subject_ids", sb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //日期
    private void updateDate(JSONObject data) {
        try {
            // The request uses the date-time format, while the summary label uses getDateString.
            data.put("date", StringFormatUtil.getDateTimeString(mMove.mDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 考勤统计
    private void getTestSituation(final JSONObject data) {
        // 用在banner中
        absent = data.optInt("absent_count");
        late = data.optInt("late_count");
        leave = data.optInt("leave_count");
        nomal = data.optInt("normal_count");
        // 应到
        summary_count.setText(getResources().getString(R.string.summaryCount, data.optInt("should_count")));
        // 加载数据
        showNumber(absent, late, leave, nomal);
    }

    //考勤
    class MovingAttendanceAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Each row's views are looked up once, kept in a holder set as the tag, and reused
            // when the row is recycled.
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, parent, false);
                groupHolder.subject = (TextView) convertView.findViewById(R.id.statistics_item_name);
                groupHolder.nodata_person = (TextView) convertView.findViewById(R.id.statistics_item_number);
                groupHolder.arrow = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                groupHolder.subject_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                convertView.findViewById(R.id.person1).setVisibility(View.GONE);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // The group shows the subject name and its count.
            groupHolder.subject_number.setText(String.valueOf(list.get(groupPosition).count));
            groupHolder.subject.setText(list.get(groupPosition).name);
            // The arrow icon switches with the group's expanded state.
            if (isExpanded) {
                groupHolder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                groupHolder.arrow.setImageResource(R.drawable.nextinformation);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SubItemHolder groupHolder;
            if (convertView == null) {
                groupHolder = new SubItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_teacher_lv2, parent, false);
                groupHolder.teacher = (TextView) convertView.findViewById(R.id.statistics_item_name);
                groupHolder.student_nodata = (TextView) convertView.findViewById(R.id.statistics_item_number);
                groupHolder.arrow_sub = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                groupHolder.item_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                // The person2 view is hidden in every child row.
                convertView.findViewById(R.id.person2).setVisibility(View.GONE);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (SubItemHolder) convertView.getTag();
            }
            // Each child row shows the entry's name and count; in student mode, a count of 0 also
            // makes the row ignore clicks.
            groupHolder.teacher.setText(list.get(groupPosition).list.get(childPosition).name);
            groupHolder.item_number.setText(String.valueOf(list.get(groupPosition).list.get(childPosition).count));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class SubItemHolder {
            private TextView teacher;
            private TextView student_nodata;
            private ImageView arrow_sub;
            private TextView item_number;
        }

        class GroupHolder {
            private TextView subject;
            private TextView nodata_person;
            private ImageView arrow;
            private TextView subject_number;
        }
    }

    /**
     * 刷新列表
     */
    private void RefreshList() {
        //有展开记录时清空展开状态
        for (int i = 0; i < openClose.size(); i++) {
            if (openClose.get(i)) {
                openClose.clear();
            }
        }
        // The list is emptied and the adapter notified, so the view is blank before the rebuild.
        if (list != null) {
            list.clear();
            movingAttendanceAdapter.notifyDataSetChanged();
        }
    }

    // checkbanner的状态提取列表
    private JSONArray CheckState(JSONObject data, int STATE) {
        // Maps each banner state to its array key. Any other value, such as FirstTime or 0, falls
        // back to absent_list, so first loads and filter reloads show the absent list.
        if (STATE == STATE_ABSENT) {
            return data.optJSONArray("absent_list");
        } else if (STATE == STATE_LATE) {
            return data.optJSONArray("late_list");
        } else if (STATE == STATE_LEAVE) {
            return data.optJSONArray("leave_list");
        } else if (STATE == STATE_NOMAl) {
            return data.optJSONArray("normal_list");
        }
        return data.optJSONArray("absent_list");
    }

    //根据选中状态更新文字颜色
    private void IfIsSelect() {
        // Slot 3 is skipped because it is hidden.
        ChangeTextColor(banner_number_1);
        ChangeTextColor(banner_number_2);
        ChangeTextColor(banner_number_4);
        ChangeTextColor(banner_number_5);
    }

    /**
     * A selected count is shown in white and an unselected one in black.
     */
    private void ChangeTextColor(TextView text) {
        if (text.isSelected()) {
            text.setTextColor(Color.WHITE);
        } else {
            text.setTextColor(Color.BLACK);
        }
    }
}
