/*
 * Shows one teacher's daily attendance records for a single day and lets the user move that day
 * with arrows or a calendar panel. onCreate reads the intent extras, sets the title by attendance
 * type, builds the views through initview and then fetches the first day with getlistdate. Every
 * later day change writes the shared Date field and the date label, then passes the label text to
 * getlistdate. getlistdate sends a TCP request and, in its callback, refills the shared list that
 * the inner adapter draws below a fixed header row. When an arrow step lands after today, no
 * request is sent; the list is emptied and the no-data view shown.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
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
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveParentDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.AttMoveTeaDailyGradeIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 日常考勤中教师的签到记录界面
 */

public class TeacherNomalAttendanceActivity extends BaseTitleActivity implements View.OnClickListener, onCalendarListener {

    /**
     * Today's date as yyyy-MM-dd, set in initview and shown when no date was passed in.
     */
    private String now_time;
    private String realname;
    private AttendanceAdminIntentData mData;
    private RecyclerView recycle;
    private TeacherNomalAttendanceActivityAdapter teacherAdapter;
    /**
     * Records for the shown day, shared by the adapter and the network callback; adapter row i+1
     * shows list item i because row 0 is the header.
     */
    private List<AttMoveTeaDailyNor> list = new ArrayList<>();
    private AttMoveTeaDailyGradeIntentData intentData = new AttMoveTeaDailyGradeIntentData();
    /**
     * View type codes returned by getItemViewType: TITLE_RECYCLE for row 0 only, ITEM_RECYCLE for
     * every other row.
     */
    private static final int TITLE_RECYCLE = 15011;
    private static final int ITEM_RECYCLE = 15012;
    private long mUpperTimeInMillis;//可选的日期的上限（毫秒）
    private long mLowerTimeInMillis;//可选的日期的下限（毫秒）
    private CalendarPanl calendarPanl;
    /**
     * The currently shown day, changed in place by the arrows and onCalendarClick and used as the
     * calendar panel's starting point.
     */
    private Date date;
    private TextView time_now;
    private ImageView time_right, time_left;
    private RecordDialog recordDialog;
    /**
     * Fixed when the activity object is created, so "today" in the future-day check does not
     * advance if the screen stays open past midnight.
     */
    private Date now_date = new Date(System.currentTimeMillis());
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Taken from the "isfirst" extra, 0 when absent; together with the user type it decides
     * whether the all-teachers entry is shown.
     */
    private int times;
    private TextView nodate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_teacher_nomal);
        // A missing "time" extra leaves intentData.date null; initview and getlistdate treat null
        // like an empty string through TextUtils.isEmpty.
        intentData.date =getIntent().getStringExtra("time") ;
        times = getIntent().getIntExtra("isfirst", 0);
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        realname =getIntent().getStringExtra("realname") ;
        // Checked before any other use of mData, since the title switch, the requests and the
        // dialogs all read it.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }

        // Falls back to the logged-in user's real name, so the title and the record dialog still
        // have a name.
        if (TextUtils.isEmpty(realname)){
            realname= BaseData.getInstance(this).realName;
        }

        switch (mData.getType()) {
            case 6:
                setTitleMiddle(realname + "的走班考勤");
                break;
            case 7:
                setTitleMiddle(realname + "的常规考勤");
                break;
            default:
                setTitleMiddle(realname +"的到校考勤");
        }

        initview();
        getlistdate(intentData.date);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("教师到校考勤");
        setDefaultBack();
        setTitleRight("近期记录");
    }

   /**
    * 获取到控件
    */

    private void initview() {

        findViewById(R.id.all_teacher_button).setOnClickListener(this);

        // The all-teachers entry appears only when the identity's user_type is 0 and "isfirst" was
        // 1; any other combination hides it with GONE, so it takes no space.
        if (BaseData.getInstance(this).getIdentity().user_type == 0 && times == 1) {
            findViewById(R.id.all_teacher_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.all_teacher_view).setVisibility(View.GONE);
        }

        time_left = findViewById(R.id.time_left);
        time_right = findViewById(R.id.time_right);
        time_now = findViewById(R.id.time_now);

        recycle = findViewById(R.id.teacher_nomal_recycle);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycle.setLayoutManager(manager);
        teacherAdapter = new TeacherNomalAttendanceActivityAdapter();
        recycle.setAdapter(teacherAdapter);

        nodate = findViewById(R.id.attendance_teacher_nodata);

        time_now.setOnClickListener(this);
        time_left.setOnClickListener(this);
        time_right.setOnClickListener(this);

        // The arrows and the calendar step from this Date, which starts at the passed-in date when
        // one was given, otherwise at the current moment.
        date = new Date(System.currentTimeMillis());
        now_time = simpleDateFormat.format(date);
        if (TextUtils.isEmpty(intentData.date)) {
            time_now.setText(now_time);
        } else {
            time_now.setText(intentData.date);
            // If parsing fails, the label still shows the passed string while date stays at the
            // current moment, so the arrows step from today.
            try {
                date = simpleDateFormat.parse(intentData.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The bounds use the default time zone; Calendar.set leaves the millisecond field from
        // getInstance unchanged, so each bound may carry a sub-second offset.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2101, 0, 1, 0, 0, 0);
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, 0, 1, 0, 0, 0);
        mLowerTimeInMillis = calendar.getTimeInMillis();
    }

    /**
     * @param v
     * 点击事件
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_left:
                // One day is 1000*60*60*24 = 86,400,000 ms. The step is checked against the lower
                // bound before date changes, so a rejected step leaves both date and label as they
                // were.
                long time = date.getTime() - (1000 * 60 * 60 * 24);
                if (time < mLowerTimeInMillis) {
                    showMessage("超出日期选择范围");
                    return;
                }
                date.setTime(time);
                time_now.setText(simpleDateFormat.format(date));
                // Integer division by 86,400,000 gives whole days since the epoch in UTC. If the
                // new day number is above today's, the list is emptied and the no-data view shown
                // without a request. Stepping back still needs this check because date can start
                // in the future from the passed-in extra.
                if ((date.getTime()/ (1000 * 60 * 60 * 24)) > (now_date.getTime() / (1000 * 60 * 60 * 24))) {
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recycle.setVisibility(View.GONE);
                    teacherAdapter.notifyDataSetChanged();
                } else {
                    getlistdate(time_now.getText().toString());
                }
                break;
            case R.id.time_now:
                // The panel is built once and reused; later opens only reposition it at the
                // current date.
                if (calendarPanl == null) {
                    calendarPanl = new CalendarPanl(this);
                    calendarPanl.setOnCalendarListener(this);
                    calendarPanl.setUserParam(new CalendarPanl.CalendarUserParam(mData.teacher_uid));
                    calendarPanl.setAttendanceType(mData.getAttendanceType());
                }
                calendarPanl.show(date.getTime());
                break;
            case R.id.time_right:
                // Works like the left arrow, with a day added and the upper bound checked. For
                // example, from today the next day number is one above now_date's, so the list is
                // cleared instead of fetched.
                long tim = date.getTime() + (1000 * 60 * 60 * 24);
                if (tim > mUpperTimeInMillis) {
                    showMessage("超出日期选择范围");
                    return;
                }
                date.setTime(tim);
                time_now.setText(simpleDateFormat.format(date));
                if ((date.getTime()/ (1000 * 60 * 60 * 24)) > (now_date.getTime() / (1000 * 60 * 60 * 24))) {
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recycle.setVisibility(View.GONE);
                    teacherAdapter.notifyDataSetChanged();
                } else {
                    getlistdate(time_now.getText().toString());
                }
                break;
            case R.id.all_teacher_button:
                Intent intent = new Intent(this, TeacherDailyAttendanceActivity.class);
                // Opens the all-teachers screen with type 5 and this record's school id.
                intent.putExtra("IntentData", new AttendanceAdminIntentData(5, mData.mSchoolId));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCalendarClick(long timeInMillis) {
        date.setTime(timeInMillis);
        time_now.setText(simpleDateFormat.format(date));
        getlistdate(time_now.getText().toString());
    }

    private class TeacherNomalAttendanceActivityAdapter extends RecyclerView.Adapter<TeacherNomalViewHolder> {

        @Override
        public TeacherNomalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same layout; item rows hide view1 to view3 with
            // INVISIBLE, which keeps their space so the columns line up with the header row.
            if (viewType == TITLE_RECYCLE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_teacher_nomal, parent, false);
                return new TeacherNomalViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_teacher_nomal, parent, false);
                TeacherNomalViewHolder holder = new TeacherNomalViewHolder(view);
                holder.view1.setVisibility(View.INVISIBLE);
                holder.view2.setVisibility(View.INVISIBLE);
                holder.view3.setVisibility(View.INVISIBLE);
                return holder;
            }

        }

        @Override
        public void onBindViewHolder(TeacherNomalViewHolder holder, final int position) {
            // Row 0 is never bound, so it keeps the layout's own header text; item rows read list
            // at position - 1.
            if (teacherAdapter.getItemViewType(position) == ITEM_RECYCLE) {
                AttMoveTeaDailyNor attMoveMoveTeaDaily =
                        list.get(position - 1);
                holder.SetDate(attMoveMoveTeaDaily);

            }
            // The listener sits on relativeLayout, which SetDate shows only when a record has a
            // photo, so on item rows the dialog opens only for records with a pic.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttMoveParentDialog parentDialog = new AttMoveParentDialog(TeacherNomalAttendanceActivity.this);
                    parentDialog.show();
                    parentDialog.setPic(list.get(position - 1));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The extra row is the header, so the header still shows when list is empty.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TITLE_RECYCLE;
            } else {
                return ITEM_RECYCLE;
            }

        }

    }

    @Override
    public void onClickRight() {
        // Opens the recent-records dialog for mData's teacher, using the displayed name.
        recordDialog = new RecordDialog(this, mData.teacher_uid, realname);
        recordDialog.show();
    }

    private class TeacherNomalViewHolder extends RecyclerView.ViewHolder {

        private TextView teacher_name;
        private TextView teacher_time;
        private TextView teacher_state;
        private TextView teacher_pic;
        private RelativeLayout relativeLayout;

        private View view1, view2, view3;

        public TeacherNomalViewHolder(View itemView) {
            super(itemView);

            teacher_name = itemView.findViewById(R.id.teacher_attendance_name);
            teacher_time = itemView.findViewById(R.id.teacher_attendance_time);
            teacher_state = itemView.findViewById(R.id.teacher_attendance_state);
            teacher_pic = itemView.findViewById(R.id.teacher_attendance_pic);
            // relativeLayout is the tappable photo area, and SetDate toggles it against
            // teacher_pic.
            relativeLayout = itemView.findViewById(R.id.teacher_img);

            view1 = itemView.findViewById(R.id.normal_view1);
            view2 = itemView.findViewById(R.id.normal_view2);
            view3 = itemView.findViewById(R.id.normal_view3);
        }

        private void SetDate(AttMoveTeaDailyNor attMoveMoveTeaDaily) {
            teacher_name.setText(attMoveMoveTeaDaily.att_name);
            teacher_name.setTextColor(Color.BLACK);
            // Several swipe times arrive joined by "|"; replacing it with newlines stacks them, so
            // "08:01|17:30" shows as two lines.
            teacher_time.setText(attMoveMoveTeaDaily.swing_time.replace("|", "\n"));
            teacher_time.setTextColor(Color.BLACK);

            // Result 4 shows red 未签到; every other value, 3 included, ends as black 已签到, because
            // the last setText and setTextColor calls in each branch decide what is shown.
            switch (attMoveMoveTeaDaily.att_result) {

                default:
                    teacher_state.setText("已签到");
                    teacher_state.setTextColor(Color.BLACK);
                    break;
                case 3:
                    teacher_state.setText("请假");
                    teacher_state.setTextColor(Color.BLUE);
                    teacher_state.setText("已签到");
                    teacher_state.setTextColor(Color.BLACK);
                    break;
                case 4:
                    teacher_state.setText("未签到");
                    teacher_state.setTextColor(Color.RED);
                    break;

            }
            // With no photo, the text column shows blank and the photo area is removed; with a
            // photo, the photo area replaces the text column.
            if (TextUtils.isEmpty(attMoveMoveTeaDaily.pic)) {
                teacher_pic.setVisibility(View.VISIBLE);
                teacher_pic.setText("");
                relativeLayout.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
                teacher_pic.setVisibility(View.GONE);
            }
        }

    }

    /**
     * @param time 查询日期
     * 获取列表内容
     */

    private void getlistdate(String time) {
        // showLoad is paired with dismissLoad at the top of the callback, which runs on both
        // success and failure.
        showLoad();
        JSONObject object = new JSONObject();
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        try {
            // The school id comes from the logged-in identity rather than from mData, while
            // teacher_uid comes from mData.
            object.put("school_id", identity.school_id);
            // A null or empty day is sent as an empty "date" string, as on the first load when no
            // "time" extra was given.
            if (TextUtils.isEmpty(time)) {
                object.put("date", "");
            } else {
                object.put("date", time);
            }
            object.put("teacher_uid", mData.teacher_uid);
            mHostInterface.startTcp(this, 21, 49, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The list is cleared before parsing, so a reported error or a JSON
                            // failure leaves none of the previous day's records in it.
                            list.clear();
                            JSONObject object = new JSONObject(result.getContent());
                            // optLong returns 0 when "res" is missing or not a number, so such a
                            // reply is handled like a reported failure and its "reason" is shown.
                            if (object.optLong("res") == 0) {
                                nodate.setVisibility(View.VISIBLE);
                                recycle.setVisibility(View.GONE);
                                showMessage(object.optString("reason"));
                            } else {
                                object.optString("date");
                                JSONArray list_json = object.optJSONArray("list");
                                // Each array element becomes one AttMoveTeaDailyNor in server
                                // order. When "list" is absent, the visibility is left as it was,
                                // but the adapter is still refreshed and shows only the header.
                                if (list_json != null) {
                                    JSONObject jsonObject = null;
                                    int length = list_json.length();
                                    for (int i = 0; i < length; i++) {
                                        jsonObject = list_json.optJSONObject(i);
                                        AttMoveTeaDailyNor frdaliy = new AttMoveTeaDailyNor(jsonObject);
                                        list.add(frdaliy);
                                    }
                                    if (!list.isEmpty()) {
                                        nodate.setVisibility(View.GONE);
                                        recycle.setVisibility(View.VISIBLE);
                                    } else {
                                        nodate.setVisibility(View.VISIBLE);
                                        recycle.setVisibility(View.GONE);
                                    }
                                }
                                teacherAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the transport reports failure, its content is shown as the message
                        // and the list and views are left untouched.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
