/*
 * Shows one day's attendance records for a student, fetched over TCP with command 21/39, in a
 * RecyclerView whose first row is always a header. onCreate reads the intent extras, builds the
 * views, fetches with NUM_SHOWVIEW and then sets the title. The day can be changed with the arrow
 * buttons or a CalendarPanl, and each change fetches again. When the server allows it, a
 * RadioGroup lets the user pick a child; each button's id is its 1-based index into list_child. A
 * record's state label can start a view request (21/22), which may lead to a score payment
 * (21/23). Remark edits return through onActivityResult and are merged into the list when the rows
 * are bound.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveChild;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveHomePagePar;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveParentDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class MovingAttendanceParentAdminActivity extends BaseTitleActivity implements View.OnClickListener, onCalendarListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Shared formatter for the date label and the "date" request field; the label text is what
     * getlistdate sends, so both always use the yyyy-MM-dd form.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String now_time;
    private CalendarPanl calendarPanl;
    private TextView calendar, nodate;
    private ImageView left, right;
    private List<AttMoveHomePagePar> list = new ArrayList<>();
    private List<AttMoveChild> list_child;
    private MovingParentAdapter movingParentAdapter;
    private RecyclerView recyclerView;
    private HorizontalScrollView horizontalScrollView;
    private RadioGroup radioGroup;
    /**
     * date is the selected day and is changed in place by the arrows and the calendar. now_date is
     * fixed when the activity is created and is used only to detect days after today.
     */
    private Date date, now_date = new Date(System.currentTimeMillis());
    /**
     * Bounds for the arrow buttons, set once in initview: the start of 1900 and the start of 2101
     * in the default time zone.
     */
    private long mLowerTimeInMillis;
    private long mUpperTimeInMillis;
    private IdentityBean identityBean;
    private AttMoveChild mChild;
    private AttendacneStuIntentData mData;
    private AttMovingIntentData attMovingIntentData;
    private AttMoveParentDialog attMoveParentDialog;
    private long student_uids;
    /**
     * RecyclerView view types: ITEM_HEAD for position 0 and ITEM_LIST for every record row.
     */
    private int ITEM_HEAD = 1, ITEM_LIST = 2;
    /**
     * showMode values for getlistdate. Only NUM_SHOWVIEW lets a response rebuild the child
     * chooser, and only onCreate passes it.
     */
    private int NUM_SHOWVIEW = 1, NUM_NOTSHOWVIEW = 2;
    /**
     * Student uid sent in the last request. When it is 0, the response's first child becomes
     * mChild.
     */
    long stu_id = 0;
    /**
     * From the "student_ids" extra, 0 when absent. When non-zero it overrides the child picked in
     * the RadioGroup on every request.
     */
    private long student_search_uid;
    private MovingSelectDate mMove;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview, which reads mMove to choose the starting day, and before
        // getlistdate, which reads mData.
        getIntentData();
        setContentView(R.layout.activity_moving_attendance_praent);
        mChild = new AttMoveChild();
        initview();
        // Uses the label text that initview has just set, so the first request is for mMove's day
        // or for today.
        getlistdate(calendar.getText().toString(), NUM_SHOWVIEW);
        updateTitle();


    }

    /**
     * Picks the title by user type. Types 0 and 4 append a suffix to the "student_name" extra,
     * chosen by mData type 8 or 4. Types 1 and 2 use the selected child's name. Other user types,
     * and other mData types for users 0 and 4, leave the title unchanged.
     */
    private void updateTitle() {
        // A missing "IntentData" extra ends the activity here.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        String name = getIntent().getStringExtra("student_name");
        switch (BaseData.getInstance(this).getIdentity().user_type) {
            case 0:
            case 4:
                // For example, type 8 with student_name "A" gives "A" followed by the type-8
                // suffix. An empty name gives the suffix-only text.
                if (mData.getType() == 8) {
                    if (TextUtils.isEmpty(name)) {
                        name = "常规课考勤";
                    } else {
                        name += "的常规课考勤";
                    }
                    setTitleMiddle(name);
                    return;
                } else if (mData.getType() == 4) {
                    if (TextUtils.isEmpty(name)) {
                        name = "走班课课考勤";
                    } else {
                        name += "的走班课考勤";
                    }
                    setTitleMiddle(name);
                    return;
                }
                break;
            case 1:
            case 2:
                // mChild is set in onCreate, then replaced by the first child of a response or by
                // a RadioGroup pick, so the name shown follows the latest selection.
                if (mChild == null) {
                    setTitleMiddle("课程考勤");
                } else if (TextUtils.isEmpty(mChild.name)) {
                    setTitleMiddle("课程考勤");
                } else {
                    setTitleMiddle(mChild.name + "的课程考勤");
                }
                break;
        }


    }

    /**
     * Reads the three extras into fields. "IntentData" and "Move" are Serializable extras, and
     * "student_ids" is a long.
     */
    private void getIntentData() {
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("Move");
        student_search_uid = getIntent().getLongExtra("student_ids", 0);


    }

    private void initview() {
        calendar = (TextView) findViewById(R.id.attendance_date_text);
        nodate = (TextView) findViewById(R.id.attendance_nodata);
        left = (ImageView) findViewById(R.id.attendance_date_left);
        right = (ImageView) findViewById(R.id.attendance_date_right);
        recyclerView = (RecyclerView) findViewById(R.id.attendance_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        movingParentAdapter = new MovingParentAdapter();
        recyclerView.setAdapter(movingParentAdapter);
        horizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.attendance_student_layout);
        radioGroup = (RadioGroup) this.findViewById(R.id.attendance_student_group);
        calendar.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        // The stepping buttons start from mMove's date when one was supplied, and otherwise from
        // the current time.
        date = new Date(System.currentTimeMillis());
        if (mMove != null && mMove.mDate != null) {
            date = new Date(mMove.mDate.getTime());
            now_time = simpleDateFormat.format(mMove.mDate);
        } else {
            now_time = simpleDateFormat.format(date);
        }
        calendar.setText(now_time);
        // This local Calendar hides the calendar TextView field for the rest of the method.
        Calendar calendar = Calendar.getInstance();
        // Month 0 is January. Calendar.set leaves the milliseconds field as it was, so both bounds
        // keep the millisecond part of the current time.
        calendar.set(2101, 0, 1, 0, 0, 0);
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, 0, 1, 0, 0, 0);
        mLowerTimeInMillis = calendar.getTimeInMillis();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_date_left:
                // One day is 86,400,000 ms, which fits in an int. Stepping moves the time by
                // exactly that amount; it does not step calendar days, so daylight-saving changes
                // can shift the time of day.
                long mi = date.getTime() - 1000 * 60 * 60 * 24;
                if (mi < mLowerTimeInMillis) {
                    showMessage("超出日期选择范围");
                    return;
                }
                date.setTime(mi);
                calendar.setText(simpleDateFormat.format(date));
                // Dividing epoch milliseconds by the day length gives UTC day numbers. For
                // example, a date 86,400,000 ms after now_date has a day number one higher, so the
                // list is cleared and "no data" is shown without a request.
                if (date.getTime() / (1000 * 60 * 60 * 24) > now_date.getTime() / (1000 * 60 * 60 * 24)) {
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    movingParentAdapter.notifyDataSetChanged();
                    return;
                }
                getlistdate(calendar.getText().toString(), NUM_NOTSHOWVIEW);
                break;
            case R.id.attendance_date_right:
                // Same steps as the left arrow, but forward, checked against the upper bound.
                long max = date.getTime() + 1000 * 60 * 60 * 24;
                if (max > mUpperTimeInMillis) {
                    showMessage("超出日期选择范围");
                    return;
                }
                date.setTime(max);
                calendar.setText(simpleDateFormat.format(date));
                // A forward step past today hits this branch. Stepping back from a future day also
                // comes here until the day is no longer after today.
                if (date.getTime() / (1000 * 60 * 60 * 24) > now_date.getTime() / (1000 * 60 * 60 * 24)) {
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    movingParentAdapter.notifyDataSetChanged();
                    return;
                }
                getlistdate(calendar.getText().toString(), NUM_NOTSHOWVIEW);
                break;
            case R.id.attendance_date_text:
                // The panel is created once, and its listener and attendance type are set only
                // then.
                if (calendarPanl == null) {
                    calendarPanl = new CalendarPanl(this);
                    calendarPanl.setOnCalendarListener(this);
                    calendarPanl.setAttendanceType(mData.getAttendanceType());
                }
                // The student param is set again on each open. It always uses student_search_uid,
                // not the child picked in the RadioGroup.
                calendarPanl.setUserParam(new CalendarPanl.CalendarUserParam(student_search_uid));
                // Opens the panel on the currently selected day.
                calendarPanl.show(date.getTime());
                break;
        }
    }


    /**
     * Unlike the arrows, a day picked in the calendar is always fetched, with no future-day check.
     */
    @Override
    public void onCalendarClick(long time) {
        date.setTime(time);
        calendar.setText(simpleDateFormat.format(date));
        getlistdate(calendar.getText().toString(), NUM_NOTSHOWVIEW);
        movingParentAdapter.notifyDataSetChanged();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is a button id from getRadioButton, i + 1 for list index i. For example, with
        // three children, checking id 2 selects list_child.get(1). Ids outside 1..size are
        // ignored.
        int i = list_child.size();
        if (checkedId > 0 && checkedId <= list_child.size()) {
            int index = checkedId - 1;
            if (index >= 0 && index < i) {
                mChild = list_child.get(checkedId - 1);
                updateTitle();
            }
            // student_uids feeds the next request only when student_search_uid is 0.
            student_uids = list_child.get(checkedId - 1).student_uid;
            getlistdate(calendar.getText().toString(), NUM_NOTSHOWVIEW);
        }

    }

    /**
     * Builds the request from the current identity, the chosen student and the date, then sends
     * command 21/39. select_type is 3 for mData type 8 and 0 otherwise. showMode controls whether
     * the response may rebuild the child chooser.
     */
    private void getlistdate(String date, final int showMode) {
        JSONObject jsonObject = new JSONObject();
        identityBean = BaseData.getInstance(MovingAttendanceParentAdminActivity.this).getIdentity();
        try {
            // The loading indicator is dismissed in both result branches. If building the JSON
            // throws, it is not dismissed.
            showLoad();
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("school_id", identityBean.school_id);
            // Precedence: the uid from the intent wins, otherwise the child picked in the
            // RadioGroup. student_uids starts at 0, so the first request without an intent uid
            // sends 0.
            if (student_search_uid != 0L) {
                stu_id = student_search_uid;
            } else {
                stu_id = student_uids;
            }
            jsonObject.put("student_uid", stu_id);
            updateTime(jsonObject, date);
            if (mData.getType() == 8) {
                jsonObject.put("select_type", 3);
            } else {
                jsonObject.put("select_type", 0);
            }
            mHostInterface.startTcp(MovingAttendanceParentAdminActivity.this, 21, 39, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        dismissLoad();
                        // The list is cleared before res is inspected, and the adapter is notified
                        // at once.
                        list.clear();
                        movingParentAdapter.notifyDataSetChanged();
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            String reason = object.optString("reason");
                            JSONArray children_list = object.optJSONArray("children_list");
                            if (children_list != null) {
                                // list_child is replaced whenever a response carries
                                // children_list, so later RadioGroup ids index into the newest
                                // list.
                                list_child = new ArrayList<>();
                                for (int i = 0; i < children_list.length(); i++) {
                                    JSONObject obejct = children_list.optJSONObject(i);
                                    AttMoveChild child = new AttMoveChild(obejct);
                                    list_child.add(child);
                                    // Runs on each loop pass but always picks index 0. It applies
                                    // only while stu_id is 0, so a chosen student is never
                                    // overridden.
                                    if (list_child.size() > 0 && stu_id == 0) {
                                        mChild = list_child.get(0);
                                        updateTitle();
                                    }
                                }
                                // choice_children is read only on the first load. A missing key
                                // reads as 0, which hides the chooser.
                                if (showMode == NUM_SHOWVIEW) {
                                    int child = object.optInt("choice_children");
                                    childCanChoose(child);
                                }

                            }
                            // res -1 shows the no-data view, 0 shows the server's reason, and 1
                            // fills the list. Any other value leaves the list empty and the view
                            // visibility unchanged.
                            switch (res) {
                                case -1:
                                    nodate.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    movingParentAdapter.notifyDataSetChanged();
                                    break;
                                case 0:
                                    showMessage(reason);
                                    break;
                                case 1:
                                    nodate.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Rows are appended in server order. A missing "list" array
                                    // leaves the list empty after the earlier clear.
                                    JSONArray jsonArray = object.optJSONArray("list");
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                            AttMoveHomePagePar mAttendance = new AttMoveHomePagePar(jsonObject1);
                                            list.add(mAttendance);
                                        }
                                        movingParentAdapter.notifyDataSetChanged();
                                    }
                                    break;

                            }

                        } catch (JSONException e) {
                            // A parse failure here leaves the list already cleared, so only the
                            // header row remains.
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grey for 0 and red for every other value. setRead passes att_result, so any non-normal
     * result is red.
     */
    private void SetTextColor(int res, TextView item_state) {
        if (res == 0) {
            item_state.setTextColor(Color.parseColor("#787878"));
        } else {
            item_state.setTextColor(Color.parseColor("#FF0000"));
        }

    }


    /**
     * A null or empty time is sent as an empty "date" string rather than omitted.
     */
    private void updateTime(JSONObject jsonObject, String time) {
        try {
            if (TextUtils.isEmpty(time)) {
                jsonObject.put("date", "");
            } else {
                jsonObject.put("date", time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for both the header and the record rows, which share one layout; record rows hide the
     * four divider views after inflation.
     */
    private class MovingParentItem extends RecyclerView.ViewHolder {
        private TextView item_name, item_time, item_state, item_remark, item_pic, item_remark_pic;
        private ImageView item_studentpic;
        private View view1, view2, view3, view4;

        public MovingParentItem(View itemView) {
            super(itemView);
            item_remark_pic = (TextView) itemView.findViewById(R.id.item_remark_pic);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            item_time = (TextView) itemView.findViewById(R.id.item_time);
            item_state = (TextView) itemView.findViewById(R.id.item_state);
            item_remark = (TextView) itemView.findViewById(R.id.item_remark);
            item_pic = (TextView) itemView.findViewById(R.id.item_pic);
            item_studentpic = (ImageView) itemView.findViewById(R.id.student_pic);
            view1 = itemView.findViewById(R.id.view_line1);
            view2 = itemView.findViewById(R.id.view_line2);
            view3 = itemView.findViewById(R.id.view_line3);
            view4 = itemView.findViewById(R.id.view_line4);
        }


        /**
         * att_name must contain at least one '|'. Its first two parts are shown on two lines, e.g.
         * "X|Y" becomes "X" and "Y" on separate lines.
         */
        private void setItemData(final AttMoveHomePagePar attMoveHomePagePar) {
            String name = attMoveHomePagePar.att_name;
            for (int i = 0; i < 2; i++) {
                item_name.setText(name.split("\\|")[0] + "\n" + name.split("\\|")[1]);
            }
            // swing_time uses '|' as a separator, and every '|' becomes a line break.
            item_time.setText(attMoveHomePagePar.swing_time.replace("|", "\n"));
            // Unread records show a clickable "view" label that runs getNoPower. Read records show
            // their result.
            if (attMoveHomePagePar.is_read == 0) {
                item_state.setTextColor(Color.parseColor("#FF8000"));
                item_state.setText("查看");
                item_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getNoPower(attMoveHomePagePar, item_state);
                    }
                });
            } else {
                // The listener is cleared because holders are recycled and may still hold a
                // listener from an unread row.
                item_state.setOnClickListener(null);
                setRead(attMoveHomePagePar, item_state);
            }
            item_remark.setVisibility(View.GONE);
            item_remark_pic.setVisibility(View.VISIBLE);
            item_remark_pic.setText(attMoveHomePagePar.remark);
            // Opens the remark editor with request code 1, passing the shown remark and a new
            // AttendacneStuIntentData of this activity's type and the record id. onActivityResult
            // handles the returned edit.
            item_remark_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MovingAttendanceParentAdminActivity.this, MovingWritMassageActivity.class);
                    AttendacneStuIntentData data = new AttendacneStuIntentData(mData.getType(), attMoveHomePagePar.id);
                    intent.putExtra("writ_data", item_remark_pic.getText());
                    intent.putExtra("IntentData", data);
                    startActivityForResult(intent, 1);
                }
            });
            // img must be non-null. item_pic stays hidden in both branches, and the student
            // picture shows only when img is non-empty.
            if (attMoveHomePagePar.img.equals("")) {
                item_pic.setVisibility(View.GONE);
                item_studentpic.setVisibility(View.GONE);
            } else {
                item_pic.setVisibility(View.GONE);
                item_studentpic.setVisibility(View.VISIBLE);

            }
            // The overlap drawable is set with its intrinsic bounds. is_compatible values other
            // than 0 and 1 keep whatever drawable the recycled holder had.
            if (attMoveHomePagePar.is_compatible == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.overlap);
                item_name.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (attMoveHomePagePar.is_compatible == 0) {
                item_name.setCompoundDrawables(null, null, null, null);
            }
            // Colours are reset on every bind so a recycled holder does not keep an earlier
            // colour.
            SetTextColor(0, item_name);
            SetTextColor(0, item_remark);
            SetTextColor(0, item_time);


        }

    }

    private class MovingParentAdapter extends RecyclerView.Adapter<MovingParentItem> {

        @Override
        public MovingParentItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same layout. An unknown view type returns null.
            if (viewType == ITEM_HEAD) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_parent_head, parent, false);
                return new MovingParentItem(inflate);
            } else if (viewType == ITEM_LIST) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_parent_head, parent, false);
                MovingParentItem movingParentItem = new MovingParentItem(inflate);
                movingParentItem.view1.setVisibility(View.GONE);
                movingParentItem.view2.setVisibility(View.GONE);
                movingParentItem.view3.setVisibility(View.GONE);
                movingParentItem.view4.setVisibility(View.GONE);
                return movingParentItem;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(MovingParentItem holder, final int position) {
            // Position 0 is the header, so record rows read list at position - 1.
            if (position > 0) {
                holder.setItemData(list.get(position - 1));
                if (attMovingIntentData != null) {
                    // The edited remark is written into the list item too, so later rebinds and
                    // refetch-free redraws keep it.
                    if (list.get(position - 1).id == attMovingIntentData.getId()) {
                        list.get(position - 1).remark = attMovingIntentData.getRemark();
                        holder.item_remark_pic.setText(attMovingIntentData.getRemark());
                        holder.item_remark_pic.setVisibility(View.VISIBLE);
                        // setResult is called only when the edited record is also the last row,
                        // since position == list.size() only for the final row.
                        if (position == list.size()) {
                            Intent intent = new Intent();
                            intent.putExtra("IntentData", attMovingIntentData);
                            setResult(RESULT_OK, intent);
                        }
                    }
                }
            }
            // Set on every holder, including the header. A tap opens a dialog showing the picture
            // of the record at position - 1.
            holder.item_studentpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attMoveParentDialog = new AttMoveParentDialog(MovingAttendanceParentAdminActivity.this);
                    attMoveParentDialog.show();
                    attMoveParentDialog.setPic(list.get(position - 1));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the header, so an empty list still shows one row.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_HEAD;
            } else {
                return ITEM_LIST;
            }

        }
    }

    /**
     * Shows and rebuilds the child chooser when choose_children is 1. Any other value hides it and
     * removes its buttons. Returns 1 or 0 to match.
     */
    private int childCanChoose(int choose_children) {
        if (choose_children == 1) {
            horizontalScrollView.setVisibility(View.VISIBLE);
            ShowChild();
            return 1;
        } else {
            horizontalScrollView.setVisibility(View.GONE);
            radioGroup.removeAllViews();
            return 0;
        }
    }

    /**
     * Sizes everything from the screen width. For example, with width 1080 and margin 30,
     * left_padding is (1080 - 60) / 10.75 ≈ 94.88. That gives buttons 213 wide, a row 94 high,
     * outer and gap margins of 94 (or 56 with more than three children), a bottom padding of 17
     * and a text size of about 42.7 px.
     */
    private void ShowChild() {
        int child_size = list_child.size();
        radioGroup.removeAllViews();
        Resources resources = getResources();
        ColorStateList color = resources.getColorStateList(R.color.attendance_student_label_text_color);
        float margin = resources.getDimension(R.dimen.attendance_activity_padding_left_right);
        float left_padding = (ScreenlUtil.getScreenWidth(this) - margin * 2) / 10.75f;
        int size1 = (int) (2.25f * left_padding);
        int height = (int) left_padding;
        int size2 = height;
        if (child_size > 3) {
            size2 = (int) (0.6f * left_padding);
        }
        int pandding_bottom = (int) (0.18f * left_padding);
        float text_size = left_padding * 0.45f;
        // These params go on the scroll view, so the chooser's height and side margins come from
        // left_padding.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        layoutParams.setMargins(size2, 0, size2, 0);
        horizontalScrollView.setLayoutParams(layoutParams);
        for (int i = 0; i < child_size; i++) {
            RadioButton radioButton = getRadioButton(i + 1, size1, text_size, color);
            radioButton.setPadding(0, 0, 0, pandding_bottom);
            if (i != 0) {
                // Buttons after the first get a left gap of size2. The first relies on the outer
                // margin set on the scroll view.
                LinearLayout.LayoutParams radioParams = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
                radioParams.setMargins(size2, 0, 0, 0);
            }
            radioButton.setText(list_child.get(i).name);
            radioGroup.addView(radioButton);
        }
        // Requires at least one child. The first button is checked before the listener is
        // attached, so the initial check does not trigger a fetch.
        RadioButton check = (RadioButton) radioGroup.getChildAt(0);
        check.setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * The id is the 1-based child index that onCheckedChanged maps back into list_child.
     */
    private RadioButton getRadioButton(int id, int size, float text_size, ColorStateList color) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setId(id);
        RadioGroup.LayoutParams layoutParams1 = new RadioGroup.LayoutParams(size, RadioGroup.LayoutParams.MATCH_PARENT);
        radioButton.setLayoutParams(layoutParams1);
        radioButton.setBackgroundResource(R.drawable.selector_attendance_student_label_background);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setMaxLines(1);
        radioButton.setTextColor(color);
        // On KitKat and older, the radio circle is removed by nulling the superclass field
        // mButtonDrawable through reflection. If reflection fails, the stack trace is printed and
        // the default circle stays.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                Field temp = radioButton.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                temp.setAccessible(true);
                temp.set(radioButton, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            radioButton.setButtonDrawable(null);
        }
        return radioButton;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the remark editor. Storing the result and notifying makes
        // onBindViewHolder merge the new remark into the matching row.
        if (resultCode == RESULT_OK && data != null && requestCode == 1) {
            attMovingIntentData = (AttMovingIntentData) data.getSerializableExtra("IntentData");
            movingParentAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Asks the server (21/22) whether this record may be viewed. res 0 shows the result, 2 means
     * too few points, and 3 depends on res_user_pay_type. A failed request shows nothing.
     */
    private void getNoPower(final AttMoveHomePagePar attMoveHomePagePar, final TextView item_state) {
        JSONObject jsonObject = new JSONObject();
        identityBean = BaseData.getInstance(MovingAttendanceParentAdminActivity.this).getIdentity();
        try {
            jsonObject.put("mes_get_id", 0);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("uid_child", identityBean.uid_child);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("id", attMoveHomePagePar.id);
            // attendance_type is 3 for mData type 8 and 4 for type 4. Other types send no
            // attendance_type.
            switch (mData.getType()) {
                case 8:
                    jsonObject.put("attendance_type", 3);
                    break;
                case 4:
                    jsonObject.put("attendance_type", 4);
                    break;
            }
            mHostInterface.startTcp(MovingAttendanceParentAdminActivity.this, 21, 22, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    // mes_get_id from the response is what the pay request sends
                                    // as original_id.
                                    final int mes_get_id = object.optInt("mes_get_id");
                                    int res = object.optInt("res");
                                    switch (res) {
                                        case 0:
                                            setRead(attMoveHomePagePar, item_state);
                                            break;
                                        case 2:
                                            scoreNotEnough(object.optString("url"));
                                            break;
                                        case 3:
                                            // A missing res_user_pay_type defaults to 3, which
                                            // falls to the default dialog.
                                            int res_user_pay_type = object.optInt("res_user_pay_type", 3);
                                            switch (res_user_pay_type) {
                                                case 0:
                                                    setRead(attMoveHomePagePar, item_state);
                                                    break;
                                                case 1:
                                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage("没有班级包月服务").showclose();
                                                    break;
                                                case 2:
                                                    final double res_pay_score = object.optDouble("res_pay_score");
                                                    // Payment is requested only after the user confirms,
                                                    // with the price the server returned.
                                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage("是否支付积分查看？").setConfirm(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            requestPay(attMoveHomePagePar, item_state, mes_get_id, res_pay_score);
                                                        }
                                                    }).showconfirm();
                                                    break;
                                                default:
                                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage("无法查看pay:" + res).showclose();
                                                    break;
                                            }
                                            break;
                                        case 4:
                                            CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage("参数不足").showclose();
                                            break;
                                        case 5:
                                            CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage("消息已被删除").showclose();
                                            break;
                                        default:
                                            CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage("无法查看res:" + res).showclose();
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
     * Shows the attendance result text and its colour. att_result 0, 1, 3 and 4 have labels. Any
     * other value (such as 2) changes only the colour and keeps the previous text.
     */
    private void setRead(AttMoveHomePagePar attMoveHomePagePar, TextView item_state) {
        SetTextColor(attMoveHomePagePar.att_result, item_state);
        switch (attMoveHomePagePar.att_result) {
            case 0:
                item_state.setText("正常");
                break;
            case 1:
                item_state.setText("迟到");
                break;
            case 3:
                item_state.setText("请假");
                break;
            case 4:
                item_state.setText("缺卡");
                break;
        }
    }

    private void scoreNotEnough(String url) {
        showMessage("积分不足");//积分不足
        // optString gives "" for a missing url, so no page opens. The literal text "null" is also
        // skipped.
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            ActivityWebIntentData data = new ActivityWebIntentData();
            // The url is appended to the app's asset path, so the server is expected to send a
            // path beginning with '/'.
            data.url = "file:///android_asset" + url;
            data.title = "购买积分";
            WebViewActivity.webActivity(this, data);
        }
    }

    /**
     * Pays res_pay_score points for the record (21/23). res 1 marks it read, 2 goes to
     * scoreNotEnough, and 0 or any other value shows a failure dialog.
     */
    private void requestPay(final AttMoveHomePagePar attMoveHomePagePar, final TextView item_state, int mes_get_id, Double res_pay_score) {
        JSONObject jsonObject = new JSONObject();
        identityBean = BaseData.getInstance(MovingAttendanceParentAdminActivity.this).getIdentity();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("uid_child", identityBean.uid_child);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("pay_score", res_pay_score);
            jsonObject.put("original_id", mes_get_id);
            jsonObject.put("user_type", identityBean.user_type);

            switch (mData.getType()) {
                case 8:
                    jsonObject.put("attendance_type", 3);
                    break;
                case 4:
                    jsonObject.put("attendance_type", 4);
                    break;
            }
            // This call has no context argument, unlike the 21/39 and 21/22 requests.
            mHostInterface.startTcp(21, 23, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            switch (res) {
                                case 0:
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage("支付失败").showclose();//失败
                                    break;
                                case 1:
                                    showMessage("支付成功");
                                    setRead(attMoveHomePagePar, item_state);
                                    break;
                                case 2:
                                    //积分不足
                                    scoreNotEnough(object.optString("url"));
                                    break;
                                default:
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this).setMessage("支付失败" + res).showclose();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
