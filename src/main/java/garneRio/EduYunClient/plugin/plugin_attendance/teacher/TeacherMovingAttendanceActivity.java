/*
 * Shows one teacher's lesson attendance for a single day. The day starts as today, or as a date
 * passed in from the statistics screen, and changes with the previous and next arrows or a
 * calendar panel. Each load formats the day as yyyy-MM-dd and sends a command 21 request with the
 * school, teacher and select type. The reply's records replace list, and showList switches between
 * the table and the no-data view. The adapter puts a header row at position 0 and one row per
 * record after it. A type of 6 means moving-class lessons, and any other type is treated as
 * regular lessons.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttendanceState;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 走班考勤中一位老师某天的上课考勤（类型6走班课，7常规课）
 */
public class TeacherMovingAttendanceActivity extends BaseTitleActivity implements View.OnClickListener, onCalendarListener {
    /**
     * View types for the header row and the data rows; any two distinct values work.
     */
    private static final int TITLE_RECYCLE = 15021;
    private static final int ITEM_RECYCLE = 15022;
    /**
     * Milliseconds in 24 hours; each arrow step adds or subtracts exactly this amount.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;

    private AttendanceAdminIntentData mData;
    private String realname;
    /**
     * Records shown by the adapter; each successful reply clears it and fills it again.
     */
    private final List<AttMoveTeacherLog> list = new ArrayList<>();
    private RecyclerView recycle;
    private TeacherMovingAdapter teacherAdapter;
    private TextView time_now;
    private TextView nodate;
    private CalendarPanl calendarPanl;
    /**
     * The day currently shown, changed in place by the arrows and the calendar.
     */
    private final Date date = new Date(System.currentTimeMillis());
    /**
     * Captured once, so "today" does not move if the screen stays open past midnight.
     */
    private final Date now_date = new Date(System.currentTimeMillis());
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private long mUpperTimeInMillis;//可选的日期的上限（毫秒）
    private long mLowerTimeInMillis;//可选的日期的下限（毫秒）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without intent data there is no teacher or type to query, so the screen closes.
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_teacher_nomal);
        CharSequence name = getIntent().getCharSequenceExtra("realname");
        realname = name == null ? null : name.toString();
        // 从统计页进入时带着筛选的日期
        MovingSelectDate move = (MovingSelectDate) getIntent().getSerializableExtra("mMove");
        if (move != null && move.mDate != null) {
            // Only the time value is copied; a missing date keeps today.
            date.setTime(move.mDate.getTime());
        }
        String kind = mData.getType() == 6 ? "走班课考勤" : "常规课考勤";
        // Example: type 6 with an empty name gives "教师走班课考勤"; with a name it becomes the name
        // followed by "的走班课考勤".
        setTitleMiddle(TextUtils.isEmpty(realname) ? "教师" + kind : realname + "的" + kind);
        initview();
        // Loads after initview, so time_now and the adapter exist when the reply arrives.
        getlistdate(simpleDateFormat.format(date));
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    private void initview() {
        // Hides the all-teacher view, which this screen does not use.
        findViewById(R.id.all_teacher_view).setVisibility(View.GONE);
        ImageView time_left = findViewById(R.id.time_left);
        ImageView time_right = findViewById(R.id.time_right);
        time_now = findViewById(R.id.time_now);
        time_left.setOnClickListener(this);
        time_right.setOnClickListener(this);
        time_now.setOnClickListener(this);
        time_now.setText(simpleDateFormat.format(date));

        nodate = findViewById(R.id.attendance_teacher_nodata);
        recycle = findViewById(R.id.teacher_nomal_recycle);
        recycle.setLayoutManager(new LinearLayoutManager(this));
        teacherAdapter = new TeacherMovingAdapter();
        recycle.setAdapter(teacherAdapter);

        Calendar calendar = Calendar.getInstance();
        // Range from 1 January 1900 to 1 January 2101 at local midnight; Calendar months count
        // from 0, so 0 is January.
        calendar.set(2101, 0, 1, 0, 0, 0);
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, 0, 1, 0, 0, 0);
        mLowerTimeInMillis = calendar.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_left:
                // Steps back one day; changeDay checks the range first.
                changeDay(date.getTime() - ONE_DAY);
                break;
            case R.id.time_right:
                changeDay(date.getTime() + ONE_DAY);
                break;
            case R.id.time_now:
                // Created on the first tap and reused, keeping the listener, teacher uid and type
                // set here.
                if (calendarPanl == null) {
                    calendarPanl = new CalendarPanl(this);
                    calendarPanl.setOnCalendarListener(this);
                    calendarPanl.setUserParam(new CalendarPanl.CalendarUserParam(mData.teacher_uid));
                    calendarPanl.setAttendanceType(mData.getType());
                }
                // Opens at the day currently shown.
                calendarPanl.show(date.getTime());
                break;
        }
    }

    private void changeDay(long time) {
        // An out-of-range step leaves the date unchanged and only shows a message.
        if (time < mLowerTimeInMillis || time > mUpperTimeInMillis) {
            showMessage("超出日期选择范围");
            return;
        }
        date.setTime(time);
        time_now.setText(simpleDateFormat.format(date));
        // 以后的日期没有考勤，不请求
        if (date.getTime() / ONE_DAY > now_date.getTime() / ONE_DAY) {
            list.clear();
            showList();
        } else {
            // Uses the text just formatted, which equals simpleDateFormat.format(date).
            getlistdate(time_now.getText().toString());
        }
    }

    @Override
    public void onCalendarClick(long timeInMillis) {
        // A calendar pick always requests data for that day.
        date.setTime(timeInMillis);
        time_now.setText(simpleDateFormat.format(date));
        getlistdate(time_now.getText().toString());
    }

    private void showList() {
        // An empty list shows the no-data view in place of the table, header row included.
        nodate.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        recycle.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        teacherAdapter.notifyDataSetChanged();
    }

    /**
     * @param time 查询日期 yyyy-MM-dd
     */
    private void getlistdate(String time) {
        JSONObject object = new JSONObject();
        try {
            // A school id of 0 in the intent data falls back to the current identity's school.
            object.put("school_id", mData.getSchoolId() != 0 ? mData.getSchoolId() : BaseData.getInstance(this).getIdentity().school_id);
            object.put("teacher_uid", mData.teacher_uid);
            object.put("date", time);
            // 与日历的对应关系一致：6走班课 select_type 2，7常规课 select_type 1
            object.put("select_type", mData.getType() == 6 ? AttendanceAdminIntentData.TEACHER_GO_CLASS : AttendanceAdminIntentData.ROUTINE);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The reply dismisses the loading indicator first, on both success and failure.
        showLoad();
        mHostInterface.startTcp(this, 21, Sub_HomeSchool.ATT_MOVE_HOME_PAGE_NOR_TEA, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                // On a failed request the previous rows stay and showList is not called.
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                // Cleared before parsing, so a refusal or malformed JSON leaves an empty table.
                list.clear();
                try {
                    JSONObject object = new JSONObject(result.getContent());
                    // res 0 means the server refused; its reason is shown and the table stays
                    // empty.
                    if (object.optInt("res") == 0) {
                        showMessage(object.optString("reason"));
                    } else {
                        JSONArray array = object.optJSONArray("list");
                        // A missing list, or elements that are not objects, are skipped instead of
                        // failing.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.optJSONObject(i);
                                if (json != null) {
                                    list.add(new AttMoveTeacherLog(json));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every successful reply, refusals included, so the no-data view
                // appears when nothing was parsed.
                showList();
            }
        });
    }

    /**
     * 第0行是表头，其余行对应list中position - 1
     */
    private class TeacherMovingAdapter extends RecyclerView.Adapter<TeacherMovingViewHolder> {

        @Override
        public TeacherMovingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_teacher_nomal, parent, false);
            TeacherMovingViewHolder holder = new TeacherMovingViewHolder(view);
            // The view type is fixed when the holder is created, and header holders are never
            // rebound because onBindViewHolder skips position 0.
            if (viewType == TITLE_RECYCLE) {
                holder.setTitle();
            } else {
                // Data rows hide view1 to view3, while header rows keep them visible.
                holder.view1.setVisibility(View.INVISIBLE);
                holder.view2.setVisibility(View.INVISIBLE);
                holder.view3.setVisibility(View.INVISIBLE);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(TeacherMovingViewHolder holder, int position) {
            if (position > 0) {
                holder.setDate(list.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the header, so an empty list still counts 1.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TITLE_RECYCLE : ITEM_RECYCLE;
        }
    }

    private class TeacherMovingViewHolder extends RecyclerView.ViewHolder {
        private final TextView teacher_name;
        private final TextView teacher_time;
        private final TextView teacher_state;
        private final TextView teacher_pic;
        private final View relativeLayout;
        private final View view1, view2, view3;

        TeacherMovingViewHolder(View itemView) {
            super(itemView);
            teacher_name = itemView.findViewById(R.id.teacher_attendance_name);
            teacher_time = itemView.findViewById(R.id.teacher_attendance_time);
            teacher_state = itemView.findViewById(R.id.teacher_attendance_state);
            teacher_pic = itemView.findViewById(R.id.teacher_attendance_pic);
            relativeLayout = itemView.findViewById(R.id.teacher_img);
            view1 = itemView.findViewById(R.id.normal_view1);
            view2 = itemView.findViewById(R.id.normal_view2);
            view3 = itemView.findViewById(R.id.normal_view3);
            // 上课考勤没有照片
            teacher_pic.setText("");
            // The picture column is blanked and its image container removed on every row, header
            // included.
            relativeLayout.setVisibility(View.GONE);
        }

        private void setTitle() {
            teacher_name.setText("课节");
            teacher_time.setText("教室");
            teacher_state.setText("状态");
        }

        private void setDate(AttMoveTeacherLog log) {
            // Example: class_hour 3 and a subject name give "第3节" with the subject on a second
            // line.
            String lesson = "第" + log.class_hour + "节";
            if (!TextUtils.isEmpty(log.subject_name)) {
                lesson += "\n" + log.subject_name;
            }
            teacher_name.setText(lesson);
            teacher_name.setTextColor(Color.BLACK);
            // A null classroom shows blank instead of "null".
            teacher_time.setText(log.classroom_name == null ? "" : log.classroom_name);
            teacher_time.setTextColor(Color.BLACK);
            // Every branch sets both the text and the color, so a recycled holder never keeps
            // another row's state.
            switch (log.attendance_result) {
                case AttendanceState.ATTENDANCE_NORMAL:
                    teacher_state.setText("正常");
                    teacher_state.setTextColor(Color.BLACK);
                    break;
                case AttendanceState.ATTENDANCE_BE_LATE:
                    teacher_state.setText("迟到");
                    teacher_state.setTextColor(Color.RED);
                    break;
                case AttendanceState.ATTENDANCE_LEAVE_EARLY:
                    teacher_state.setText("早退");
                    teacher_state.setTextColor(Color.RED);
                    break;
                case AttendanceState.ATTENDANCE_ASK_FOR_LEAVE:
                    teacher_state.setText("请假");
                    teacher_state.setTextColor(Color.BLUE);
                    break;
                // Any result other than the four listed shows as not signed in, in red.
                default:
                    teacher_state.setText("未签到");
                    teacher_state.setTextColor(Color.RED);
                    break;
            }
        }
    }
}
