/*
 * Shows an attendance summary screen. On creation it loads the user's identity, wires the views
 * and asks the server over TCP (call 21/38) for counts and lists of absent, late, on-leave and
 * present entries. Request parameters come either from timetable data passed in the intent or from
 * the filter choices held in mMove, which the filter screen fills through onActivityResult. Each
 * reply refreshes the summary header and the four counters, then rebuilds the shared list of
 * subjects with their nested entries. The inner adapter renders that list as an expandable list.
 * Banner and toggle clicks re-run the same request with a type code that picks which list is
 * shown.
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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttNewMoveThredItem;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectMorvingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MovingAttendanceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MovingNewAttendanceActivity extends BaseTitleActivity {

    /**
     * Request code for the filter screen; onActivityResult only acts on results that carry this
     * code.
     */
    private int REQUEST = 11111;
    /**
     * Type codes passed to getgrandeclassdate. 101 marks the first load. 102 and 103 are also
     * stored in intentData, where they choose the select_type sent and the intent data given to
     * the detail and search screens.
     */
    private int FirstTime = 101;
    private int CHANGE_ATTENDANCE_MOVING = 102;
    private int CHANGE_ATTENDANCE_NOMAL = 103;
    /**
     * Starts at 0, which matches neither CHANGE constant. Until a toggle is clicked, no
     * select_type is sent and the detail and search screens get the code 4 variants.
     */
    private int intentData;
    /**
     * Rows of the expandable list. Each successful reply clears and refills it, and the adapter
     * reads it directly.
     */
    private List<AttMoveSubject> list = new ArrayList<>();
    private List<Boolean> openClose = new ArrayList<>();
    private ExpandableListView elv_attendance;
    private IdentityBean identity;
    /**
     * The state codes 1 to 4 are also the type values that CheckState maps to absent_list,
     * late_list, leave_list and normal_list.
     */
    private int STATE_ABSENT = 1; //缺勤
    private int STATE_LATE = 2; //迟到
    private int STATE_LEAVE = 3;  //请假
    private int STATE_NOMAL = 4; //正常出席
    /**
     * Filter state (date, time slots, teachers, subjects). It is read when building requests and
     * is passed on to the filter and detail screens.
     */
    private MovingSelectDate mMove;
    private AttendanceAdminIntentData mData;
    private MovingAttendanceAdapter movingAttendanceAdapter;
    private TextView summary_name, summary_time, summary_count, banner_number_1, banner_number_2, banner_number_4;
    private TextView banner_number_5, change_left, change_right, search_text_label, banner_number_3;
    private RadioButton banner_radio_1, banner_radio_2, banner_radio_3, banner_radio_4, banner_radio_5;
    /**
     * Last counters read from a reply by getTestSituation.
     */
    private int absent, late, leave, nomal;
    private MovingAttendanceData movingAttendanceData; //课表点击的数据
    /**
     * Parses the "time" string returned by the filter screen, in year-month-day form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void initTitle() {
        removeLeft();
        removeMid();
        removeRight();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Timetable data takes precedence: when it is present, any IntentData extra is replaced by
        // a fixed AttendanceAdminIntentData(8, 0).
        movingAttendanceData = (MovingAttendanceData) getIntent().getSerializableExtra("timeTable");
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if (movingAttendanceData != null) {
            mData = new AttendanceAdminIntentData(8, 0);
        }
        // Without intent data there is no attendance type for MovingSelectDate, so the screen
        // closes before any view is set up.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        mMove = new MovingSelectDate(mData.getAttendanceType());
        // Order matters here. Identity must be loaded and the views bound before the first
        // request, because getgrandeclassdate reads identity fields and writes into the summary
        // and banner views.
        setContentView(R.layout.activity_attendance_admin_moving);
        getData();
        initview();
        getgrandeclassdate(FirstTime);
    }


    private void getData() {
        identity = BaseData.getInstance(this).getIdentity();
    }


    /**
     * Binds views and click handlers. The third banner number and radio are hidden, so only the
     * absent, late, leave and normal tabs are reachable.
     */
    private void initview() {
        findViewById(R.id.title_left).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.title_right).setOnClickListener(mUnDoubleClickListener);
        change_left = (TextView) findViewById(R.id.change_left);
        change_right = (TextView) findViewById(R.id.change_right);
        findViewById(R.id.nomalattendance_title).setVisibility(View.VISIBLE); //总标题
        summary_name = (TextView) findViewById(R.id.summary_attendance_name);
        summary_time = (TextView) findViewById(R.id.summary_attendance_time);
        summary_count = (TextView) findViewById(R.id.summary_attendance_count);
        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);
        banner_number_3.setVisibility(View.GONE);
        banner_number_4 = (TextView) findViewById(R.id.banner_number_4);
        banner_number_5 = (TextView) findViewById(R.id.banner_number_5);

        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);
        banner_radio_4 = (RadioButton) findViewById(R.id.banner_radio_4);
        banner_radio_5 = (RadioButton) findViewById(R.id.banner_radio_5);
        change_left.setOnClickListener(mUnDoubleClickListener);
        change_right.setOnClickListener(mUnDoubleClickListener);
        banner_radio_1.setOnClickListener(mUnDoubleClickListener);
        banner_radio_2.setOnClickListener(mUnDoubleClickListener);
        banner_radio_3.setVisibility(View.GONE);
        banner_radio_4.setOnClickListener(mUnDoubleClickListener);
        banner_radio_5.setOnClickListener(mUnDoubleClickListener);
        // The absent counter starts highlighted to match the first load, whose type code falls
        // back to absent_list.
        banner_number_1.setTextColor(Color.WHITE);
//        获取attendence_recycle默认的
        elv_attendance = (ExpandableListView) findViewById(R.id.attendance_recycle);
        search_text_label = (TextView) findViewById(R.id.search_text_label);
        search_text_label.setText("输入学生姓名查找");
        search_text_label.setOnClickListener(mUnDoubleClickListener);
        movingAttendanceAdapter = new MovingAttendanceAdapter();
        elv_attendance.setAdapter(movingAttendanceAdapter);
        elv_attendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Entries whose count is 0 open nothing. Other entries open the detail screen with
                // the entry, the current filter, and code 8 when the right toggle is active or 4
                // otherwise.
                if (list.get(groupPosition).list.get(childPosition).count != 0) {
                    Intent intent = new Intent(MovingNewAttendanceActivity.this, AttNewMoveThredItem.class);
                    intent.putExtra("teacherData", (Parcelable) list.get(groupPosition).list.get(childPosition));
                    intent.putExtra("IntentData", intentData == CHANGE_ATTENDANCE_NOMAL ? new AttendacneStuIntentData(8) : new AttendacneStuIntentData(4));
                    intent.putExtra("Move", mMove);
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed, so the list's default child
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Resets the banner to the absent tab: radio 1 is checked, the others are cleared and the
     * counter colours are recomputed. It runs before every request whose type CheckState maps to
     * absent_list.
     */
    private void setResultUI() {
        banner_radio_1.setChecked(true);
        banner_radio_2.setChecked(false);
        banner_radio_4.setChecked(false);
        banner_radio_5.setChecked(false);
        banner_number_1.setSelected(true);
        banner_number_2.setSelected(false);
        banner_number_4.setSelected(false);
        banner_number_5.setSelected(false);
        IfIsSelect();
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Each branch either opens another screen or updates the banner selection and
                // re-queries with a type code.
                switch (view.getId()) {
                    case R.id.title_left:
                        finish();
                        break;
                    case R.id.title_right:
                        Intent intent = new Intent(MovingNewAttendanceActivity.this, SelectMorvingAttendanceActivity.class);
                        intent.putExtra("IntentData", mMove);
                        startActivityForResult(intent, REQUEST);
                        break;
                    case R.id.change_left:
                        setResultUI();
                        setButtonBackground(0);
                        // intentData is set before the request because getgrandeclassdate reads it
                        // to choose select_type 0.
                        intentData = CHANGE_ATTENDANCE_MOVING;
                        getgrandeclassdate(CHANGE_ATTENDANCE_MOVING);
                        break;
                    case R.id.change_right:
                        setResultUI();
                        setButtonBackground(1);
                        // Likewise set first so the request carries select_type 3.
                        intentData = CHANGE_ATTENDANCE_NOMAL;
                        getgrandeclassdate(CHANGE_ATTENDANCE_NOMAL);
                        break;
                    case R.id.search_text_label:
                        Intent intent2 = new Intent(MovingNewAttendanceActivity.this, MovingSearchStudentActivity.class);
                        // The search screen gets the code 8 variant only when the right toggle is
                        // active.
                        if (intentData == CHANGE_ATTENDANCE_NOMAL) {
                            intent2.putExtra("IntentData", new AttendanceAdminIntentData(8, 0));
                        } else {
                            intent2.putExtra("IntentData", new AttendanceAdminIntentData(4, 0));
                        }
                        startActivity(intent2);
                        break;
                    case R.id.banner_radio_1:
                        setResultUI();
                        getgrandeclassdate(STATE_ABSENT);
                        break;
                    case R.id.banner_radio_2:
                        // The click itself checks the radio; this branch only moves the counter
                        // highlight, re-queries, and then lets IfIsSelect recolour the counters.
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(true);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);
                        getgrandeclassdate(STATE_LATE);
                        IfIsSelect();
                        break;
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
                        getgrandeclassdate(STATE_NOMAL);
                        IfIsSelect();
                        break;
                }
            }
        };
    }


    /**
     * Builds the request from either the timetable data or the mMove filters, sends it over TCP
     * with the loading indicator shown, and renders the reply. The type argument decides which
     * list CheckState extracts and whether summary_name is rewritten. For example, 101 (first
     * load) and 0 (after filtering) both pick absent_list and refresh the name, while 2 picks
     * late_list and keeps the name.
     */
    private void getgrandeclassdate(final int type) {
        JSONObject jsonObject = new JSONObject();
        showLoad();
        try {
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
            if (movingAttendanceData == null) {
                // Each unset filter falls back to an empty or zero value; otherwise the update
                // helpers write comma-joined ids.
                if (mMove.mDate == null) {
                    jsonObject.put("date", "");
                } else {
                    updateDate(jsonObject);
                }
                if (mMove.moving_time == null || mMove.moving_time.size() == 0) {
                    jsonObject.put("type_id", 0);
                } else {
                    updateAttendance(jsonObject);
                }
                if (mMove.moving_teacher == null || mMove.moving_teacher.size() == 0) {
                    jsonObject.put("teacher_uids ", "");
                } else {
                    updateTeacher(jsonObject);
                }
                if (mMove.moving_class == null || mMove.moving_class.size() == 0) {
                    jsonObject.put("subject_ids ", "");
                } else {
                    updateClass(jsonObject);
                }
                // While intentData is still 0, neither branch runs and no select_type key is sent.
                if (intentData == CHANGE_ATTENDANCE_MOVING) {
                    jsonObject.put("select_type", 0);
                } else if (intentData == CHANGE_ATTENDANCE_NOMAL) {
                    jsonObject.put("select_type", 3);
                }
            } else { //课表
                jsonObject.put("date", movingAttendanceData.date);
                jsonObject.put("type_id", movingAttendanceData.class_hour);
                jsonObject.put("subject_ids", movingAttendanceData.study_id);
                jsonObject.put("teacher_uids", movingAttendanceData.teacher_uid);
                // Timetable entries with a positive moving_id send select_type 0 and all others
                // send 3, the same values the left and right toggles send.
                if (movingAttendanceData.moving_id > 0) {
                    jsonObject.put("select_type", 0);
                } else {
                    jsonObject.put("select_type", 3);
                }
            }
            mHostInterface.startTcp(this, 21, 38, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading indicator is dismissed for every result, including failures,
                    // which otherwise change nothing on screen.
                    dismissLoad();
                    //手机动态考勤统计
                    if (result.isSuccessed()) {
                        try {
                            String content = result.getContent();
                            JSONObject obj = new JSONObject(content);
                            String tips = getResources().getString(R.string.summaryTime, obj.optString("att_time"));
                            // The server's att_time is shown only when no date was picked; a
                            // picked date replaces it.
                            if (mMove.mDate == null) {
                                summary_time.setText(tips);
                            } else {
                                summary_time.setText(getResources().getString(R.string.summaryTime, StringFormatUtil.getDateString(mMove.mDate)));
                            }
                            // The name comes from the reply only on the first load and after
                            // filtering, so counter tabs and toggles keep the current header name.
                            if (type == FirstTime || type == 0) {
                                summary_name.setText(obj.optString("att_name"));
                                if (TextUtils.isEmpty(summary_name.getText())) {
                                    summary_name.setVisibility(View.GONE);
                                } else {
                                    summary_name.setVisibility(View.VISIBLE);
                                }
                            }
                            String resaon = String.valueOf(obj.optString("resaon"));
                            int res = obj.optInt("res");
                            // res -1 and 0 both empty the list and show the no-data view while
                            // still updating the counters; 0 also shows the server's reason text.
                            // Any other res value leaves the screen unchanged.
                            switch (res) {
                                case -1:
                                    RefreshList();
                                    getTestSituation(obj);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                case 0:
                                    RefreshList();
                                    getTestSituation(obj);
                                    showMessage(resaon);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    getTestSituation(obj);
                                    // The list is rebuilt only when the chosen array exists. If
                                    // the array is missing, the old rows stay, but the no-data
                                    // view is still decided from the list size.
                                    JSONArray jsonArray = CheckState(obj, type);
                                    if (jsonArray != null) {
                                        int length = jsonArray.length();
                                        RefreshList();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = jsonArray.optJSONObject(i);
                                            // Array elements that are not JSON objects are
                                            // skipped.
                                            if (object != null) {
                                                AttMoveSubject data = new AttMoveSubject(object);
                                                list.add(data);
                                            }
                                        }
                                    }
                                    if (list.size() == 0) {
                                        findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    } else
                                        findViewById(R.id.attendance_nodata).setVisibility(View.GONE);
                                    // The adapter is notified once, after all rows have been
                                    // added.
                                    movingAttendanceAdapter.notifyDataSetChanged();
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

    /**
     * The third banner counter is hidden, so only four counts are written.
     */
    private void showNumber(int absent, int late, int leave, int nomal) {
        banner_number_1.setText(String.valueOf(absent));
        banner_number_2.setText(String.valueOf(late));
        banner_number_4.setText(String.valueOf(leave));
        banner_number_5.setText(String.valueOf(nomal));
    }


    //给选择框赋值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, leave the filters untouched.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST) {
                // A filter result always starts on the absent tab, which matches type 0 falling
                // back to absent_list.
                setResultUI();
                mMove.moving_time = data.getParcelableArrayListExtra("time_id");
                mMove.moving_class = data.getParcelableArrayListExtra("class_id");
                mMove.moving_teacher = data.getParcelableArrayListExtra("tea_id");
                String stringExtra = data.getStringExtra("time");
                try {
                    // If parsing fails, mDate keeps its earlier value.
                    mMove.mDate = sdf.parse(stringExtra);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Type 0 re-queries with the new filters and lets the reply's att_name update the
                // header.
                getgrandeclassdate(0);
            }
        }
    }

    /**
     * Renders list as groups (subject name and count) holding nested entries (name, count and an
     * overlap marker). It reads the activity's list directly, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    class MovingAttendanceAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return list.get(i).list.size();
        }

        @Override
        public Object getGroup(int i) {
            return list.get(i);
        }

        /**
         * Group and child ids are plain positions within the current list.
         */
        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public Object getChild(int i, int i1) {
            return list.get(i).list.get(i1);
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses convertView through a GroupHolder tag; the arrow icon follows the expanded flag
         * b.
         */
        @Override
        public View getGroupView(final int i, boolean b, View view, ViewGroup viewGroup) {
            //使图标动态效果
            GroupHolder holder;
            if (view == null) {
                holder = new GroupHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, viewGroup, false);
                holder.subject_number = (TextView) view.findViewById(R.id.statistics_item_number);
                holder.subject = (TextView) view.findViewById(R.id.statistics_item_name);
                holder.arrow = (ImageView) view.findViewById(R.id.statistics_item_arrow);
                // nodata_person refers to the same TextView as subject_number.
                holder.nodata_person = holder.subject_number;
                view.findViewById(R.id.person1).setVisibility(View.GONE);
                view.setTag(holder);
            } else
                holder = (GroupHolder) view.getTag();
            holder.subject_number.setText(String.valueOf(list.get(i).count));
            holder.subject.setText(list.get(i).name);
            if (b) {
                holder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                holder.arrow.setImageResource(R.drawable.nextinformation);
            }
            return view;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            SubItemHolder holder;
            if (view == null) {
                holder = new SubItemHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_moving_teacher_lv2, viewGroup, false);
                holder.teacher = (TextView) view.findViewById(R.id.statistics_item_name);
                holder.overlap = (ImageView) view.findViewById(R.id.overlap_new_attendance);
                holder.student_nodata = (TextView) view.findViewById(R.id.statistics_item_number);
                holder.arrow_sub = (ImageView) view.findViewById(R.id.statistics_item_arrow);
                // student_nodata and item_number both point to the statistics_item_number view.
                holder.item_number = (TextView) view.findViewById(R.id.statistics_item_number);
                view.findViewById(R.id.person2).setVisibility(View.GONE);
                view.setTag(holder);
            } else
                holder = (SubItemHolder) view.getTag();
            holder.teacher.setText(list.get(i).list.get(i1).name);
            holder.item_number.setText(String.valueOf(list.get(i).list.get(i1).count));
            // The overlap icon is shown only when is_compatible equals 1.
            if (list.get(i).list.get(i1).is_compatible == 1) {
                holder.overlap.setVisibility(View.VISIBLE);
            } else {
                holder.overlap.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Children must be selectable for the list's child click listener to fire.
         */
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        class GroupHolder {
            private TextView subject_number;
            private TextView subject;
            private ImageView arrow;
            private TextView nodata_person;
        }

        class SubItemHolder {
            private TextView teacher;
            private ImageView arrow_sub;
            private TextView item_number, student_nodata;
            private ImageView overlap;
        }

    }

    /**
     * Joins the chosen time slot ids and names with commas; for example, ids 3 and 5 give "3,5"
     * after the trailing comma is removed. That removal needs at least one element, which the
     * caller's size check ensures. The names also go into summary_name, though the reply replaces
     * them when type is 0 or 101.
     */
    private void updateAttendance(JSONObject object) {
        StringBuilder timebilder = new StringBuilder();
        StringBuilder namebuilder = new StringBuilder();
        for (AttMoveGetType type : mMove.moving_time) {
            timebilder.append(type.id).append(',');
            namebuilder.append(type.name).append(',');
        }
        timebilder.deleteCharAt(timebilder.length() - 1);
        namebuilder.deleteCharAt(namebuilder.length() - 1);
        try {
            object.put("type_id", timebilder);
            summary_name.setText(namebuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins teacher ids the same way into teacher_uids and relies on the caller's non-empty check.
     */
    private void updateTeacher(JSONObject object) {
        StringBuilder timebilder = new StringBuilder();
        for (AttMoveGetEnum type : mMove.moving_teacher) {
            timebilder.append(type.id).append(',');
        }
        timebilder.deleteCharAt(timebilder.length() - 1);
        try {
            object.put("teacher_uids", timebilder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins subject ids the same way into subject_ids and relies on the caller's non-empty check.
     */
    private void updateClass(JSONObject object) {
        StringBuilder timebilder = new StringBuilder();
        for (AttMoveGetEnum type : mMove.moving_class) {
            timebilder.append(type.id).append(',');
        }
        timebilder.deleteCharAt(timebilder.length() - 1);
        try {
            object.put("subject_ids", timebilder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the picked date as formatted by StringFormatUtil.getDateTimeString; it is only called
     * when mDate is set.
     */
    private void updateDate(JSONObject object) {
        try {
            object.put("date", StringFormatUtil.getDateTimeString(mMove.mDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optInt reads missing counters as 0. The fields and the banner are updated together, so the
     * numbers on screen match the last reply.
     */
    private void getTestSituation(JSONObject obj) {
        absent = obj.optInt("absent_count");
        late = obj.optInt("late_count");
        leave = obj.optInt("leave_count");
        nomal = obj.optInt("normal_count");
        summary_count.setText(getResources().getString(R.string.summaryCount, obj.optInt("should_count")));
        showNumber(absent, late, leave, nomal);
    }


    /**
     * Empties the list and notifies the adapter, so the view drops old rows before a refill.
     * Clearing openClose at the first true entry also ends the loop, because its size becomes 0.
     */
    private void RefreshList() {
        for (int i = 0; i < openClose.size(); i++) {
            if (openClose.get(i)) {
                openClose.clear(); //清空
            }
        }
        if (list != null) {
            list.clear();
            movingAttendanceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps 1 to 4 to the matching list. Any other type (0, 101, 102 or 103) falls back to
     * absent_list, in line with setResultUI selecting the absent tab.
     */
    private JSONArray CheckState(JSONObject obj, int type) {
        JSONArray array;
        if (type == 1) {
            array = obj.optJSONArray("absent_list");
        } else if (type == 2) {
            array = obj.optJSONArray("late_list");
        } else if (type == 3) {
            array = obj.optJSONArray("leave_list");
        } else if (type == 4) {
            array = obj.optJSONArray("normal_list");
        } else {
            array = obj.optJSONArray("absent_list");
        }
        return array;
    }

    /**
     * Recolours the four visible counters from their selected state; call it after changing any
     * selection.
     */
    private void IfIsSelect() {
        ChangeTextColor(banner_number_1);
        ChangeTextColor(banner_number_2);
        ChangeTextColor(banner_number_4);
        ChangeTextColor(banner_number_5);
    }

    private void ChangeTextColor(TextView textView) {
        if (textView.isSelected()) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.BLACK);
        }
    }

    /**
     * 0 highlights the left toggle (white text on its filled background) and gives the right one
     * the orange text style. Any other value does the reverse.
     */
    private void setButtonBackground(int i) {
        if (i == 0) {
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

}
