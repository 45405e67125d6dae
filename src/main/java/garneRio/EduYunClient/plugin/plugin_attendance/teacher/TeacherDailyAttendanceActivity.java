/*
 * Shows a daily attendance summary of teachers, split by result into absent, late, early, leave
 * and normal. At startup it reads the attendance intent data and the teacher identity, then sends
 * a TCP request with school, class, user type, date and filter ids. Each response fills the header
 * labels and five count labels, and refills the expandable group/grade list from the array that
 * matches the chosen tab. Tapping a tab or returning from the filter screen sends a new request.
 * Tapping a grade opens a detail screen with the selected result. The response handler fills the
 * shared list field, and the adapter reads it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMovegGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.AttMoveTeaDailyGradeIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectInfoIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 教师到校考勤
 */
public class TeacherDailyAttendanceActivity extends BaseTitleActivity {


    /**
     * Request code for the filter screen; onActivityResult reacts only when this code comes back
     * together with RESULT_OK.
     */
    public static final int   SELECT_REQUEST = 18;

    /**
     * school_id, class_id and user_type are copied from the identity in getData and stay 0 if
     * there is none; att_id is overwritten by each successful response and sent on with a grade
     * click.
     */
    private int     school_id, class_id, user_type, att_id;

    /**
     * Sent as "date" in every request and replaced by the date returned from the filter screen.
     */
    private String select_date = "";

    /**
     * Filter state that makes a round trip through SelectInfoIntentData: both ids go into the
     * request, while the content strings are only handed back to the filter screen so it can show
     * the current selection.
     */
    private String  att_ids = "", teacher_group_ids = "", att_content = "", teacher_group_content = "";

    /**
     * State codes for getAttMoveTeaDaily; CheckState matches them as the literals 1 to 5, so any
     * change here has to be made there as well.
     */
    private int STATE_ABSENT = 1, STATE_LATE = 2, SATTE_EARLY = 3, STATE_LEAVE = 4, STATE_NOMAL = 5;

    private AttendanceAdminIntentData mData;

    /**
     * Totals from the last response, written by getTestSituation and only used for display.
     */
    private int absent, late, early, leave, nomal;
    /**
     * Result code of the selected tab, sent as att_result when a grade is tapped; setResultUI
     * resets it to ATT_ABSENT.
     */
    private int banner_num = AttMoveTeaDailyGradeIntentData.ATT_ABSENT;

    /**
     * list holds one AttMovegGrade per group, and each group has its own inner list of grade
     * children; mMove is built from the attendance type, passed to the filter screen, and its
     * mDate is set from every response.
     */
    private TeacherDailyAttAdapter attAdapter;
    private List<AttMovegGrade>    list        = new ArrayList<>();
    private MovingSelectDate       mMove;

    /**
     * Resets the tabs to the absent tab before taking over the returned filters, so the tab shown
     * matches the absent list that the request with state 0 will load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SELECT_REQUEST) {
            setResultUI();

            SelectInfoIntentData info = (SelectInfoIntentData) data.getSerializableExtra("IntentData");

            select_date = info.date;
            att_ids = info.att_ids;
            att_content = info.att_content;
            teacher_group_ids = info.teacher_group_ids;
            teacher_group_content = info.teacher_group_content;

            // State 0 has no case of its own in CheckState and falls back to absent_list, which
            // matches the tab reset above.
            getAttMoveTeaDaily(0);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("教师到校考勤");
        setDefaultBack();
        setTitleRight("筛选");

    }

    /**
     * Hands the current date, filter ids and labels, plus mMove, to the filter screen so it opens
     * showing the present selection.
     */
    @Override
    public void onClickRight() {
        SelectInfoIntentData data = new SelectInfoIntentData();
        data.date = select_date;
        data.att_ids = att_ids;
        data.teacher_group_ids = teacher_group_ids;
        data.att_content = att_content;
        data.teacher_group_content = teacher_group_content;

        Intent intent = new Intent(this, SelectDailyAttendanceActivity.class);
        intent.putExtra("IntentData", mMove);
        intent.putExtra("SelectInfo", data);
        startActivityForResult(intent, SELECT_REQUEST);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_attendance_admin);
        // getIntentData may call finish(); finish does not stop this method, so onCreate
        // returns here when no intent data arrived, before the remaining setup and first request.
        getIntentData();
        if (mData == null) return;
        getData();
        initView();

        // initView has to run before this first request, because the response handler writes to
        // the views and to attAdapter.
        getAttMoveTeaDaily(0);
    }

    /**
     * When the extra is missing it shows a message and calls finish, leaving mData and mMove null;
     * onCreate checks mData to stop there.
     */
    public void getIntentData() {
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        mMove = new MovingSelectDate(mData.getAttendanceType());
    }

    /**
     * With no stored identity the ids keep their defaults of 0, and the request is still sent with
     * those values.
     */
    public void getData() {
        IdentityBean teacher = BaseData.getInstance(this).getIdentity();
        if (teacher == null) return;

        school_id = teacher.school_id;
        class_id = teacher.class_id;
        user_type = teacher.user_type;

    }


    private TextView           attendance_name, attendance_time, attendance_count;
    private ExpandableListView elv_attendance;

    private RadioButton banner_radio_1, banner_radio_2, banner_radio_3, banner_radio_4, banner_radio_5;
    private TextView    banner_number_1, banner_number_2, banner_number_3, banner_number_4, banner_number_5;

    /**
     * Looks up the header, count labels and tabs, and wires the five tabs and the search label to
     * one listener; the switch in getUnDoubleClickListener tells them apart by view id.
     */
    private void initView() {

        attendance_name = (TextView) findViewById(R.id.attendance_name);
        attendance_time = (TextView) findViewById(R.id.attendance_time);
        attendance_count = (TextView) findViewById(R.id.attendance_count);

        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);
        banner_number_4 = (TextView) findViewById(R.id.banner_number_4);
        banner_number_5 = (TextView) findViewById(R.id.banner_number_5);


        elv_attendance = (ExpandableListView) findViewById(R.id.elv_attendance);

        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);
        banner_radio_4 = (RadioButton) findViewById(R.id.banner_radio_4);
        banner_radio_5 = (RadioButton) findViewById(R.id.banner_radio_5);

        banner_radio_1.setOnClickListener(mUnDoubleClickListener);
        banner_radio_2.setOnClickListener(mUnDoubleClickListener);
        banner_radio_3.setOnClickListener(mUnDoubleClickListener);
        banner_radio_4.setOnClickListener(mUnDoubleClickListener);
        banner_radio_5.setOnClickListener(mUnDoubleClickListener);


        findViewById(R.id.search_text_label).setOnClickListener(mUnDoubleClickListener);

        attAdapter = new TeacherDailyAttAdapter();
        elv_attendance.setAdapter(attAdapter);
        // Indexes list the same way the adapter does: the group gives teacher_group_id and the
        // child gives grade_id and name. It returns false, so the click is not reported as
        // consumed.
        elv_attendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                AttMoveTeaDailyGradeIntentData data = new AttMoveTeaDailyGradeIntentData();
                data.att_id = att_id;
                data.school_id = school_id;
                data.teacher_group_id = list.get(groupPosition).teacher_group_id;
                data.date = select_date;
                data.grade_id = list.get(groupPosition).list.get(childPosition).grade_id;
                data.grade_name = list.get(groupPosition).list.get(childPosition).name;
                data.att_result = banner_num;

                Intent intent = new Intent(TeacherDailyAttendanceActivity.this, AttMoveTeaDailyGradeActivity.class);
                intent.putExtra("IntentData", data);
                startActivity(intent);
                return false;
            }
        });

    }

    /**
     * Selects the first (absent) tab. The radio buttons are checked directly, and each number
     * label's selected state is set so that IfIsSelect can recolor it.
     */
    private void setResultUI() {
        banner_radio_1.setChecked(true);
        banner_radio_2.setChecked(false);
        banner_radio_3.setChecked(false);
        banner_radio_4.setChecked(false);
        banner_radio_5.setChecked(false);

        banner_number_1.setSelected(true);
        banner_number_2.setSelected(false);
        banner_number_3.setSelected(false);
        banner_number_4.setSelected(false);
        banner_number_5.setSelected(false);
        banner_num = AttMoveTeaDailyGradeIntentData.ATT_ABSENT;

        IfIsSelect();
    }

    /**
     * Tabs 2 to 5 repeat one pattern: mark only their own number label as selected, request with
     * the matching state, store the matching result code in banner_num, then recolor. The result
     * code is kept apart from the state because the two constant sets come from different places.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {

        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_text_label:
                        Intent intent = new Intent(TeacherDailyAttendanceActivity.this, SearchAttMoveTeacherActivity.class);
                        // Opens the teacher search screen, passing the integer 5 as its
                        // IntentData.
                        intent.putExtra("IntentData", 5);
                        startActivity(intent);
                        break;
                    case R.id.banner_radio_1:

                        // setResultUI already sets banner_num and the colors for the absent tab,
                        // so only the request is left to do here.
                        setResultUI();
                        getAttMoveTeaDaily(STATE_ABSENT);
                        break;

                    case R.id.banner_radio_2:

                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(true);
                        banner_number_3.setSelected(false);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);

                        // The request takes its state from the argument, so setting banner_num
                        // after the call does not change what is requested.
                        getAttMoveTeaDaily(STATE_LATE);
                        banner_num = AttMoveTeaDailyGradeIntentData.ATT_LATE;
                        IfIsSelect();


                        break;

                    case R.id.banner_radio_3:

                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_3.setSelected(true);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);

                        getAttMoveTeaDaily(SATTE_EARLY);
                        banner_num = AttMoveTeaDailyGradeIntentData.ATT_EARLY;

                        IfIsSelect();
                        break;

                    case R.id.banner_radio_4:

                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_3.setSelected(false);
                        banner_number_4.setSelected(true);
                        banner_number_5.setSelected(false);

                        getAttMoveTeaDaily(STATE_LEAVE);
                        banner_num = AttMoveTeaDailyGradeIntentData.ATT_LEAVE;

                        IfIsSelect();
                        break;

                    case R.id.banner_radio_5:

                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_3.setSelected(false);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(true);

                        getAttMoveTeaDaily(STATE_NOMAL);
                        banner_num = AttMoveTeaDailyGradeIntentData.ATT_NOMAL;
                        IfIsSelect();
                        break;

                }
            }
        };
    }

    /**
     * 获取 教师每日考勤详情
     */
    private void getAttMoveTeaDaily(final int State) {
        showLoad();
        JSONObject msg = new JSONObject();
        try {
            msg.put("school_id", school_id);
            msg.put("class_id", class_id);
            msg.put("user_type", user_type);
            msg.put("date", select_date);
            msg.put("att_ids", att_ids);
            msg.put("teacher_group_ids", teacher_group_ids);
            mHostInterface.startTcp(this, 21, 47, msg.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject msg = new JSONObject(result.getContent());

                            // Raw att_date text, used only when StringFormatUtil cannot parse it.
                            String date1 = getResources().getString(R.string.summaryTime, msg.optString("att_date"));
                            // mMove.mDate is taken from this response's att_date first, so it is
                            // null only when that date cannot be parsed.
                            mMove.mDate = StringFormatUtil.getDate(msg.optString("att_date"));
                            if (mMove.mDate == null) {
                                attendance_time.setText(date1);
                            } else {
                                attendance_time.setText(getResources().getString(R.string.summaryTime, StringFormatUtil.getDateString(mMove.mDate)));
                            }

                            // Kept so that a later grade click can pass the same attendance id on
                            // to the detail screen.
                            att_id = msg.optInt("att_id");

                            if (TextUtils.isEmpty(msg.optString("att_name"))) {
                                attendance_name.setVisibility(View.GONE);
                            } else {
                                attendance_name.setVisibility(View.VISIBLE);
                                attendance_name.setText(msg.optString("att_name"));
                            }

                            // should_count reads as 0 when the key is missing, since optInt
                            // returns its default.
                            attendance_count.setText(getResources().getString(R.string.summaryCount, msg.optInt("should_count")));

                            // "resaon" is read under exactly this key and shown as the message
                            // when res is 0.
                            String resaon = String.valueOf(msg.optString("resaon"));

                            // res -1 and 0 both clear the list, show the counts and show the
                            // no-data view, and 0 also shows the reason message. Only res 1
                            // rebuilds the list. Any other value leaves the list and views as they
                            // were, apart from the header.
                            switch (msg.optInt("res")) {
                                case -1:
                                    RefreshList();
                                    getTestSituation(msg);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;

                                case 0:
                                    RefreshList();
                                    getTestSituation(msg);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    showMessage(resaon);
                                    break;

                                case 1:
                                    getTestSituation(msg);

                                    // The list is cleared only when the chosen array exists, so a
                                    // missing array leaves the earlier entries in place before the
                                    // empty check below.
                                    JSONArray  summaryList = CheckState(msg, State);
                                    if (summaryList != null) {
                                        int        size        = summaryList.length();
                                        RefreshList();
                                        // Elements that are not JSON objects give null from
                                        // optJSONObject and are skipped, so list.size() can be
                                        // smaller than size.
                                        for (int i = 0; i < size; i++) {
                                            JSONObject  stuOjb = summaryList.optJSONObject(i);
                                            if (stuOjb != null) {
                                                AttMovegGrade bean       = new AttMovegGrade(stuOjb);
                                                list.add(bean);
                                            }
                                        }
                                    }
                                    // The no-data view follows the final list size: for example,
                                    // three array entries that are all non-objects leave zero
                                    // groups, and the view is shown.
                                    if (list.size() == 0) {
                                        findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.attendance_nodata).setVisibility(View.GONE);
                                    }
                                    attAdapter.notifyDataSetChanged();
                                    break;
                            }

                        } catch (JSONException e) {
                            // A parse failure stops the handler partway, so the labels already set
                            // keep their new values and the list keeps whatever it held at that
                            // point.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed call, the result content itself is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies right after clearing, so the expandable view does not ask the adapter for positions
     * that no longer exist.
     */
    private void RefreshList() {
        if (list != null) {
            list.clear();
            attAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a state to its response array. For example, State 3 returns early_list, while 0 or any
     * unknown value returns absent_list. The result is null when the key is missing or is not an
     * array.
     */
    private JSONArray CheckState(JSONObject msg, int State) {
        if (State == 1) {
            return msg.optJSONArray("absent_list");
        } else if (State == 2) {
            return msg.optJSONArray("late_list");
        } else if (State == 3) {
            return msg.optJSONArray("early_list");
        } else if (State == 4) {
            return msg.optJSONArray("leave_list");
        } else if (State == 5) {
            return msg.optJSONArray("normal_list");
        } else {
            return msg.optJSONArray("absent_list");
        }

    }

    /**
     * Must run after the number labels' selected flags change, because the color is derived from
     * those flags.
     */
    private void IfIsSelect() {
        ChangeTextColor(banner_number_1);
        ChangeTextColor(banner_number_2);
        ChangeTextColor(banner_number_3);
        ChangeTextColor(banner_number_4);
        ChangeTextColor(banner_number_5);
    }

    /**
     * Selected labels turn white and all others black.
     */
    private void ChangeTextColor(TextView t) {
        if (t.isSelected() == true) {
            t.setTextColor(Color.WHITE);
        } else {
            t.setTextColor(Color.BLACK);
        }
    }

    /**
     * A missing count key reads as 0 and is shown as "0".
     */
    private void getTestSituation(JSONObject msg) {
        absent = msg.optInt("absent_count");
        late = msg.optInt("late_count");
        early = msg.optInt("early_count");
        leave = msg.optInt("leave_count");
        nomal = msg.optInt("normal_count");
        showNumber(absent, late, early, leave, nomal);
    }

    /**
     * Parameters map one to one, in order, to the five number labels.
     */
    private void showNumber(int absent, int late, int early, int leave, int nomal) {
        banner_number_1.setText(String.valueOf(absent));
        banner_number_2.setText(String.valueOf(late));
        banner_number_3.setText(String.valueOf(early));
        banner_number_4.setText(String.valueOf(leave));
        banner_number_5.setText(String.valueOf(nomal));

    }

    /**
     * Reads the activity's list directly, with no copy. The group count is list.size() and each
     * group's child count is its inner list size. Ids are simply the positions.
     */
    class TeacherDailyAttAdapter extends BaseExpandableListAdapter {


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).list.size();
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

        /**
         * Inflates and caches the two labels once per recycled view and hides person2 only at
         * inflation. A reused view keeps it hidden, and the text is reset on every bind.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SubItemHolder holder;
            if (convertView == null) {
                holder = new SubItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_teacher_lv2, parent, false);
                holder.teacher = (TextView) convertView.findViewById(R.id.statistics_item_name);
                holder.item_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                convertView.findViewById(R.id.person2).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (SubItemHolder) convertView.getTag();
            }

            holder.teacher.setText(list.get(groupPosition).list.get(childPosition).name);
            holder.item_number.setText(String.valueOf(list.get(groupPosition).list.get(childPosition).count));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        /**
         * Same holder reuse as the child rows, with person1 hidden at inflation. The arrow image
         * follows isExpanded on each bind, so a recycled row never keeps a stale arrow.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, parent, false);
                holder.subject = (TextView) convertView.findViewById(R.id.statistics_item_name);
                holder.arrow = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                holder.subject_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                convertView.findViewById(R.id.person1).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.subject_number.setText(String.valueOf(list.get(groupPosition).count));
            holder.subject.setText(list.get(groupPosition).name);

            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                holder.arrow.setImageResource(R.drawable.nextinformation);
            }
            return convertView;
        }

        /**
         * Cached views of one group row, stored as the row's tag.
         */
        class GroupHolder {
            private TextView  subject;
            private ImageView arrow;
            private TextView  subject_number;
        }

        /**
         * Cached views of one grade row, stored as the row's tag.
         */
        class SubItemHolder {
            private TextView teacher;
            private TextView item_number;
        }
    }


}
