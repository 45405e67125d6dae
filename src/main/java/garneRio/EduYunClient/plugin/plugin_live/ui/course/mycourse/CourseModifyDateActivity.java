/*
 * Lets the user move a one-to-one lesson to another time slot. It loads the teacher's available
 * slots per day, shows them on a calendar and a five-column grid, records one chosen slot, asks
 * for a reason in a dialog and then sends the change request. Slots arrive once through
 * teacherOTOCourses into datecourses, keyed by yyyy-MM-dd strings. Each day change copies that
 * day's list into courses, which the adapter reads. The selection is a day string plus a grid
 * index in selectKey, resolved back against datecourses both for the summary text and for the
 * request, which only goes out after the dialog confirms a non-empty reason.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherOTODateTime;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseModifyIntent;
import garneRio.EduYunClient.plugin.plugin_live.utils.SimpleGridItemDecoration;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 修改时间
 */
public class CourseModifyDateActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener,
        TeacherOTODateTime.onTeacherOTOCoursesListener, CourseModifyReasonDialog.onConfirmListener {

    /**
     * Produces the day keys for datecourses and selectKey; both sides must use this same format or
     * lookups miss.
     */
    private final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Short month-day label used only in the summary line built by updateModifyTime.
     */
    private final SimpleDateFormat simpM = new SimpleDateFormat("M月d日", Locale.getDefault());

    private CourseModifyIntent mIntentData;
    private MyCalendarView calendarView;
    private TextView mLionText;
    private CourseAdapter mAdapter;
    /**
     * Holds the slots of the currently shown day only; the adapter reads this list, so updateList
     * refills it in place rather than reassigning it.
     */
    private final List<TeacherOTODateTime> courses = new ArrayList<>();
    /**
     * Holds all of the teacher's slots per day key; teacherOTOCourses fills it, and day switches,
     * the selection summary and the modify request read it.
     */
    private final Map<String, List<TeacherOTODateTime>> datecourses = new HashMap<>();
    /**
     * Day whose slots the grid shows; starts at the lesson's current date, or today when there is
     * none.
     */
    private Date mSelectedDate;
    /**
     * Stays null until the first slot is tapped; afterwards it keeps the chosen day and index even
     * while another day is being viewed.
     */
    private SelectKey selectKey;
    private CourseModifyReasonDialog reasonDialog;
    /**
     * Last confirmed reason, kept so that reopening the dialog prefills it.
     */
    private String mModifyReason;
    private RelativeLayout modifyLayout;
    private TextView modifyTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must pass a CourseModifyIntent under the IntentData key; without it the
        // screen closes before any layout is set.
        mIntentData = (CourseModifyIntent) getIntent().getSerializableExtra("IntentData");
        if (mIntentData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_course_modify_date);
        initLayout();
        // Loading starts only after the views exist, because the callback writes into the calendar
        // and the adapter.
        requestTeacherCourses();
    }

    private void initLayout() {
        calendarView = findViewById(R.id.modify_calendar);
        calendarView.openEnable(true);
        Date day = new Date();//此方法表示可选择最近多少天
        calendarView.setStartDate(day, 60);
        mSelectedDate = mIntentData.courseDate;
        // With no lesson date the grid starts on today, but no date is explicitly selected on the
        // calendar.
        if (mSelectedDate == null) {
            mSelectedDate = new Date();
        } else {
            calendarView.selectDate(mSelectedDate);
        }
        calendarView.setOnDateChangeListener(this);

        RecyclerView mRecyclerView = findViewById(R.id.course_recycleview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        mRecyclerView.addItemDecoration(new SimpleGridItemDecoration(new ColorDrawable(getResources()
                .getColor(R.color.gray)), 1));
        // The adapter never overrides the view type, so type 0 is the only one in use.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);//最多5列*6行=30个
        mAdapter = new CourseAdapter();
        mRecyclerView.setAdapter(mAdapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off so that the payload-only selection updates repaint cells in
        // place.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        mLionText = findViewById(R.id.course_nodata);

        // The button only opens the reason dialog; the request itself is sent later from
        // onClickConfirm.
        findViewById(R.id.modify_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                editReason();
            }
        });

        modifyLayout = findViewById(R.id.modify_layout);
        modifyTime = findViewById(R.id.modify_time);
    }

    private void editReason() {
        // The dialog is created once and reused, with this activity as its confirm listener.
        if (reasonDialog == null) {
            reasonDialog = new CourseModifyReasonDialog(this, this);
        }
        reasonDialog.show(mModifyReason);
    }

    @Override
    public void onClickConfirm(String content) {
        // The reason is stored first because requestModity reads the field when building the
        // request.
        mModifyReason = content;
        requestModity();
    }

    private void requestModity() {
        // Nothing is sent, and no message is shown, if no slot was chosen or the stored index no
        // longer exists in that day's list.
        if (selectKey == null) {
            return;
        }
        List<TeacherOTODateTime> list = datecourses.get(selectKey.date);
        if (list == null || list.size() <= selectKey.index) {
            return;
        }
        TeacherOTODateTime data = list.get(selectKey.index);
        try {
            // Pairs the lesson's old slot id with the chosen slot's time_id, plus the current user
            // id and the reason.
            JSONObject data_input = new JSONObject();
            data_input.put("old_time_id", mIntentData.old_time_id);
            data_input.put("new_time_id", data.time_id);
            data_input.put("uid", BaseData.getInstance(this).uid);
            data_input.put("reason", mModifyReason);
            // A res of 1 means accepted: the activity returns result code 273 to its caller and
            // closes. Any other res shows the server's reason, falling back to a generic failure
            // text when it is null or empty. A failed transport shows the returned content
            // instead.
            mHostInterface.startTcp(this, 25, 52, data_input.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult data) {
                    dismissLoad();
                    if (data.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(data.getContent());
                            int res = json.optInt("res");
                            if (res == 1) {
                                showMessage("发送成功");
                                setResult(273);
                                finish();
                            } else {
                                String reason = null;
                                if (!json.isNull("reason")) {
                                    reason = json.getString("reason");
                                }
                                if (TextUtils.isEmpty(reason)) {
                                    reason = "修改失败";
                                }
                                showMessage(reason);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(data.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.york));
        setDefaultBack();
    }

    private void requestTeacherCourses() {
        // The loading indicator is dismissed in teacherOTOCourses when the slots arrive.
        showLoad();
        TeacherOTODateTime.requestTeacherOTOCourses(this, mIntentData.teacher_id,
                mIntentData.course_id, this);
    }

    /**
     * 教师有可用课程的日期和时间段，以及所有日期，方便创建日历时分开处理
     */
    @Override
    public void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> dates,
                                  List<java.util.Date> payDates, List<java.util.Date> allDates,
                                  String msg) {
        dismissLoad();
        // A null map marks a failed load, and msg carries the text to show. An empty map clears
        // datecourses but leaves the calendar marks and the grid as they were.
        if (dates == null) {
            showMessage(msg);
        } else {
            datecourses.clear();
            if (dates.size() > 0) {
                datecourses.putAll(dates);
                calendarView.clearDateImageC();
                calendarView.setDateImageC(allDates); //所有日期有标志
                calendarView.clearDateEnable();
                calendarView.setDateEnable(payDates);//所有教师有课日期可选
                // Refreshes the grid for the day already selected, so a preselected lesson date
                // shows its slots at once.
                updateDateCourse();
            }
        }
    }

    private class CourseAdapter extends RecyclerView.Adapter<CourseTimeHolder> {

        @Override
        public CourseTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CourseTimeHolder holder = new CourseTimeHolder(parent);
            // A tap with skip set, or on a holder that is already selected, is consumed without
            // change. Otherwise the holder marks itself and setSelect records its position.
            holder.setOnClickCourseListener(new CourseTimeHolder.onClickCourseListener() {
                @Override
                public boolean onClickCourse(CourseTimeHolder holder, boolean skip) {
                    if (skip) {
                        return true;
                    }
                    if (holder.isSelected()) {
                        return true;
                    }
                    holder.setSelected(true);
                    setSelect(holder.getLayoutPosition());
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position, List<Object> payloads) {
            // Only setSelect passes a payload, so a non-empty payload refreshes just the selected
            // state instead of a full rebind.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.setSelected(isSelect(position));
            }
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position) {
            TeacherOTODateTime node = courses.get(position);
            holder.setObject(node);
            holder.setTimeText(node.time);
            holder.setSelected(isSelect(position));
            // Bought slots take precedence and show a drawable mark, and sold-out slots use the
            // holder's default occupied look. Free slots pass 0 to clear any mark left on a
            // recycled holder.
            if (node.bought != 0) {
                holder.setOccupied(R.drawable.my);
            } else if (node.soldout != 0) {
                holder.setOccupied();
            } else {
                holder.setOccupied(0);
            }
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }

    /**
     * Records the tapped index for the shown day. On the same day the old cell is notified with a
     * payload before the index moves; that rebind runs later and reads the new index, so the old
     * cell turns off. For example, with index 2 stored, tapping 4 notifies 2 and stores 4. On a
     * new day the old cell is not on screen, so nothing is notified.
     */
    private void setSelect(int index) {
        String date = sp.format(mSelectedDate);
        if (selectKey == null) {
            selectKey = new SelectKey();
            selectKey.ddate = mSelectedDate;
            selectKey.date = date;
            selectKey.index = index;
        } else if (date.equals(selectKey.date)) {//同一天
            if (selectKey.index >= 0 && selectKey.index < mAdapter.getItemCount()) {
                mAdapter.notifyItemChanged(selectKey.index, 0);
            }
            selectKey.index = index;
        } else {//换了一天
            selectKey.ddate = mSelectedDate;
            selectKey.date = date;
            selectKey.index = index;
        }
        updateModifyTime();
    }

    private boolean isSelect(int index) {
        // A cell counts as selected only when the shown day matches the stored day and the
        // positions match, so the same index on another day stays unselected.
        return selectKey != null && sp.format(mSelectedDate).equals(selectKey.date) && index == selectKey.index;
    }

    private static class SelectKey {
        Date ddate;
        String date;
        int index;
    }

    /**
     * Replaces the shown slots and sends the narrowest notifications. Going from 8 slots to 5
     * removes positions 5 to 7 and rebinds 0 to 4, and going from 5 to 8 inserts 5 to 7 and
     * rebinds 0 to 4. A null list counts as empty and reveals the no-data text.
     */
    private void updateList(List<TeacherOTODateTime> list) {
        int count = courses.size();
        courses.clear();
        if (list != null) {
            courses.addAll(list);
        }
        int newCount = courses.size();
        if (count == 0) {
            if (newCount > 0) {
                mAdapter.notifyItemRangeInserted(0, newCount);
            }
        } else if (newCount == 0) {
            mAdapter.notifyItemRangeRemoved(0, count);
        } else {
            if (count > newCount) {
                mAdapter.notifyItemRangeRemoved(newCount, count - newCount);
                mAdapter.notifyItemRangeChanged(0, newCount);
            } else if (count < newCount) {
                mAdapter.notifyItemRangeInserted(count, newCount - count);
                mAdapter.notifyItemRangeChanged(0, count);
            } else {
                mAdapter.notifyItemRangeChanged(0, count);
            }
        }
        mLionText.setVisibility(newCount == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectedDayChange(Date date) {
        mSelectedDate = date;
        updateDateCourse();
    }

    private void updateDateCourse() {
        // Days with no entry in datecourses yield null, which updateList treats as an empty day.
        updateList(datecourses.get(sp.format(mSelectedDate)));
    }

    /**
     * Builds the summary from the stored day and index, not from the shown day, so it stays
     * correct after switching days. The first selection reveals the layout, and an out-of-range
     * index leaves the begin and end parts empty.
     */
    private void updateModifyTime() {
        if (selectKey == null) {
            return;
        }
        if (modifyLayout.getVisibility() != View.VISIBLE) {
            modifyLayout.setVisibility(View.VISIBLE);
        }
        String begin = "";
        String end = "";
        List<TeacherOTODateTime> list = datecourses.get(selectKey.date);
        if (list != null && selectKey.index >= 0 && selectKey.index < list.size()) {
            TeacherOTODateTime node = list.get(selectKey.index);
            begin = node.begin_time;
            end = node.end_time;
        }
        String txt = String.format(Locale.getDefault(),
                "修改为%s %s-%s", simpM.format(selectKey.ddate), begin, end);
        modifyTime.setText(txt);
    }
}
