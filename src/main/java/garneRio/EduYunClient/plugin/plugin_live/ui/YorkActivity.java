/*
 * Lets the user pick a teacher's one-on-one time slots across several calendar dates and place a
 * single order for them. requestTeacherCourses loads every slot into datecourses keyed by
 * "yyyy-MM-dd", and choosing a date copies that day's list into courses, which backs a five-column
 * grid. Tapping a free slot toggles its position in coursesSet for the selected date and adjusts
 * mCourseCount and mAllPrise, which updatePrise shows in the pay bar. pay() turns the stored
 * positions back into slot objects and buyCourse sends the order. If the server reports some slots
 * taken, those are marked sold and deselected, and the user may still pay for the rest.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherOTODateTime;
import garneRio.EduYunClient.plugin.plugin_live.intent.YorkIntent;
import garneRio.EduYunClient.plugin.plugin_live.utils.SimpleGridItemDecoration;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class YorkActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener, TeacherOTODateTime.onTeacherOTOCoursesListener {
    /**
     * The date key format for datecourses and coursesSet, so any two Date values on the same
     * calendar day map to the same key.
     */
    private final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Up to two decimals with trailing zeros dropped: 120.5 prints as "120.5" and 100.0 as "100".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Starts as the current date, matching the date the calendar starts from.
     */
    private Date mSelectedDate = new Date();
    private MyCalendarView calendarView;
    private RelativeLayout payLayout;
    private TextView payPrise;
    private TextView mLionText;
    private YorkIntent mIntentData;
    /**
     * These two running totals change only in setSelect: each select adds one and the slot's
     * price, and each deselect takes them off again.
     */
    private double mAllPrise = 0;
    private int priseColor;
    private int mCourseCount = 0;
    private CourseAdapter mAdapter;
    //当前选中日期的课程
    private final List<TeacherOTODateTime> courses = new ArrayList<>();
    //自己老师的所有课程
    private final Map<String, List<TeacherOTODateTime>> datecourses = new HashMap<>();
    //被选中的所有日期及时间段
    private final Map<String, Set<Integer>> coursesSet = new HashMap<>();
    //有效的被选中的课程
    private final List<TeacherOTODateTime> selectCourses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this payload there is no teacher or course id to query, so the activity closes
        // before inflating its layout.
        mIntentData = (YorkIntent) getIntent().getSerializableExtra("IntentData");
        if (mIntentData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_york);

        // The layout must exist before the request, because the callback writes to calendarView
        // and mAdapter.
        initLayout();
        requestTeacherCourses();
    }

    private void initLayout() {
        priseColor = getResources().getColor(R.color.app_common_color);
        calendarView = findViewById(R.id.york_calendar);
        calendarView.openEnable(true);
        calendarView.setStartDate(new Date(), 60);
        calendarView.setOnDateChangeListener(this);

        RecyclerView recyclerView = findViewById(R.id.course_recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.addItemDecoration(new SimpleGridItemDecoration(new ColorDrawable(getResources().getColor(R.color.gray)), 1));
        // The adapter has a single view type, 0, so this pool can hold up to 30 slot cells for
        // reuse when switching dates.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        mAdapter = new CourseAdapter();
        recyclerView.setAdapter(mAdapter);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Turning off change animations keeps cells from cross-fading when only their selected or
        // occupied state is refreshed.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(defaultItemAnimator);

        mLionText = findViewById(R.id.course_nodata);

        findViewById(R.id.york_pay_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                pay();
            }
        });
        payLayout = findViewById(R.id.york_pay_layout);
        payPrise = findViewById(R.id.york_pay_prise);
    }

    private void pay() {
        // Uses the running counter from setSelect rather than recounting the stored positions.
        if (mCourseCount <= 0) {
            showMessage("请先选择课程");
            return;
        }
        // Rebuilt from scratch on each tap: each stored position indexes the list in datecourses
        // under the same date key, so positions {0, 3} on a date add that date's first and fourth
        // slots. The order across dates follows HashMap iteration, not the calendar.
        selectCourses.clear();
        for (Map.Entry<String, Set<Integer>> select : coursesSet.entrySet()) {
            List<TeacherOTODateTime> list = datecourses.get(select.getKey());
            for (int position : select.getValue()) {
                selectCourses.add(list.get(position));
            }
        }
        buyCourse();
    }

    //购买课程，生成订单
    private void buyCourse() {
        // A date entry can remain in coursesSet with an empty set, so an empty result here means
        // nothing to order.
        if (selectCourses.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("order_type", 2);
            jsonObject.put("course_name", mIntentData.course_name);
            jsonObject.put("teacher_id", mIntentData.teacher_id);
            jsonObject.put("lessoncount", mCourseCount);

            // unit_price is taken from the first selected slot, while both totals carry the summed
            // mAllPrise.
            jsonObject.put("unit_price", selectCourses.get(0).price);
            jsonObject.put("order_total", mAllPrise);
            jsonObject.put("dis_total", mAllPrise);

            JSONArray course_List = new JSONArray();
            JSONObject courselist;
            for (TeacherOTODateTime orderData : selectCourses) {
                courselist = new JSONObject();
                // Only to1_time_id differs between entries; both course fields carry the course id
                // from the intent.
                courselist.put("course_id", mIntentData.course_id);
                courselist.put("to1_course_id", mIntentData.course_id);
                courselist.put("to1_time_id", orderData.time_id);
                course_List.put(courselist);
            }
            jsonObject.put("course_List", course_List);

            // The callback dismisses this first, whatever the outcome.
            showLoad();
            mHostInterface.startTcp(this, 25, 26, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject response = new JSONObject(result.getContent());
                                    final OrderResultEntity orderResultEntity = new OrderResultEntity(response);
                                    // 1 goes straight to payment, -2 starts the partial-conflict
                                    // path, and any other value shows a failure message.
                                    if (orderResultEntity.res == 1) {
                                        goPay(orderResultEntity);
                                    } else if (orderResultEntity.res == -2) {  //-2:部分时间段已经被约了
                                        if (orderResultEntity.could_order_time_id != null) {
                                            // Selected slots the server no longer lists as
                                            // orderable count as taken: selected time ids {7, 8,
                                            // 9} with orderable {7, 9} give {8}.
                                            Set<Integer> bought = new HashSet<>();
                                            for (TeacherOTODateTime selectCourse : selectCourses) {
                                                if (!orderResultEntity.could_order_time_id.contains(selectCourse.time_id)) {
                                                    bought.add(selectCourse.time_id);
                                                }
                                            }
                                            // 去掉已删除的选择
                                            for (Map.Entry<String, List<TeacherOTODateTime>> datecourse : datecourses.entrySet()) {
                                                // Every date is scanned, since a selection can span
                                                // dates. Slots already owned or sold are skipped
                                                // because they cannot be selected. Each newly taken
                                                // slot is marked sold and deselected, which lowers
                                                // the count and the total before the price text is
                                                // redrawn.
                                                List<TeacherOTODateTime> teacherOTODateTimes = datecourse.getValue();
                                                int size = teacherOTODateTimes.size();
                                                for (int i = 0; i < size; i++) {
                                                    TeacherOTODateTime dateTime = teacherOTODateTimes.get(i);
                                                    if (dateTime.bought != 0) //我购买的
                                                        continue;
                                                    if (dateTime.soldout != 0) //已售出的
                                                        continue;
                                                    if (!bought.contains(dateTime.time_id)) //过滤后，未包含在内
                                                        continue;
                                                    dateTime.soldout = 1;
                                                    setSelect(datecourse.getKey(), false, dateTime, i);
                                                }
                                            }
                                            updatePrise();
                                            // Payload 1 sends every cell through the partial bind,
                                            // which refreshes only occupancy and selection.
                                            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), 1);
                                        }
                                        // The dialog appears even when no orderable list came
                                        // back; confirming opens payment with the same order
                                        // result.
                                        CommonDialog.Build(YorkActivity.this).setTitle(false).setMessage("已有部分课时被约，是否继续支付未被约的课时？")
                                                .setConfirm(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        goPay(orderResultEntity);
                                                    }
                                                }).showconfirm();
                                    } else {
                                        showMessage("生成订单失败!");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On a failed call the result content is shown as the message.
                                showMessage(result.getContent());
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goPay(OrderResultEntity orderResultEntity) {
        Intent intent = new Intent(YorkActivity.this, PayActivity.class);
        intent.putExtra("IntentData", orderResultEntity);
        intent.putExtra("type", orderResultEntity.order_type);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.york));
        setDefaultBack();
    }

    private void requestTeacherCourses() {
        showLoad();
        // This activity is its own listener, so the result arrives in teacherOTOCourses.
        TeacherOTODateTime.requestTeacherOTOCourses(this, mIntentData.teacher_id, mIntentData.course_id, this);
    }

    @Override
    public void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> mapCourses, List<Date> enableDates, List<Date> imageCDates, String error) {
        dismissLoad();
        // A null map signals failure. An empty map clears datecourses but leaves the calendar
        // marks as they were.
        if (mapCourses == null) {
            showMessage(error);
        } else {
            datecourses.clear();
            if (mapCourses.size() > 0) {
                datecourses.putAll(mapCourses);
                calendarView.clearDateImageC();
                calendarView.setDateImageC(imageCDates);
                calendarView.clearDateEnable();
                calendarView.setDateEnable(enableDates);
            }
            // Refreshes the grid for whatever date is currently selected.
            updateDateCourse();
        }
    }

    private void setSelect(boolean select, TeacherOTODateTime dateTime, int position) {
        // Keys the change by the currently selected date.
        setSelect(sp.format(mSelectedDate), select, dateTime, position);
    }

    /**
     * Adds or removes the position and adjusts the totals symmetrically: selecting slots priced 50
     * and 80 gives count 2 and total 130, and deselecting the 50 leaves 1 and 80. The date entry
     * stays in the map even when its set empties; pay() then adds nothing for it. The calendar
     * mark is cleared when the set is empty and shown otherwise.
     */
    private void setSelect(String date, boolean select, TeacherOTODateTime dateTime, int position) {
        Set<Integer> selectset = coursesSet.get(date);
        if (selectset == null) {
            selectset = new HashSet<>();
            coursesSet.put(date, selectset);
        }
        if (select) {
            selectset.add(position);
            mCourseCount++;
            mAllPrise += dateTime.price;
        } else {
            selectset.remove(position);
            mCourseCount--;
            mAllPrise -= dateTime.price;
        }
        if (selectset.size() == 0) {
            calendarView.setDateImageWithUpdate(mSelectedDate, 0);
        } else {
            calendarView.setDateImageWithUpdate(mSelectedDate);
        }
    }

    private boolean isSelect(int position) {
        // Positions are stored per date, so the lookup uses the selected date's key.
        Set<Integer> selectset = coursesSet.get(sp.format(mSelectedDate));
        return selectset != null && selectset.contains(position);
    }

    private void updateList(List<TeacherOTODateTime> list) {
        // Sends the smallest notification set by comparing the old and new sizes. Going from 8
        // slots to 5 removes items 5 to 7 and refreshes 0 to 4; going from 5 to 8 inserts 5 to 7
        // and refreshes 0 to 4. The empty text shows when the date has no slots or no entry at
        // all.
        int oldsize = courses.size();
        courses.clear();
        if (list != null) {
            courses.addAll(list);
        }
        int size = courses.size();
        if (oldsize == 0) {
            if (size > 0) {
                mAdapter.notifyItemRangeInserted(0, size);
            }
        } else if (size == 0) {
            mAdapter.notifyItemRangeRemoved(0, oldsize);
        } else if (oldsize > size) {
            mAdapter.notifyItemRangeRemoved(size, oldsize - size);
            mAdapter.notifyItemRangeChanged(0, size);
        } else if (oldsize < size) {
            mAdapter.notifyItemRangeInserted(oldsize, size - oldsize);
            mAdapter.notifyItemRangeChanged(0, oldsize);
        } else {
            mAdapter.notifyItemRangeChanged(0, oldsize);
        }
        mLionText.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectedDayChange(Date date) {
        mSelectedDate = date;
        updateDateCourse();
    }

    private void updateDateCourse() {
        updateList(datecourses.get(sp.format(mSelectedDate)));
    }

    private void updatePrise() {
        // The pay bar appears on the first price update and is never hidden again.
        if (payLayout.getVisibility() != View.VISIBLE) payLayout.setVisibility(View.VISIBLE);
        String courseCountText = String.valueOf(mCourseCount);
        Spannable str = new SpannableString(String.format(Locale.getDefault(), "共%s课时：\uffe5%s", courseCountText, df.format(mAllPrise)));
        int end = courseCountText.length() + 5;
        str.setSpan(new RelativeSizeSpan(0.5f), 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(priseColor), end - 1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        payPrise.setText(str);
    }

    /**
     * Reads courses and the selection state straight from the enclosing activity.
     */
    private class CourseAdapter extends RecyclerView.Adapter<CourseTimeHolder> {
        @Override
        public CourseTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CourseTimeHolder holder = new CourseTimeHolder(parent);
            holder.setOnClickCourseListener(new CourseTimeHolder.onClickCourseListener() {
                @Override
                public boolean onClickCourse(CourseTimeHolder holder, boolean outOfDate) {
                    // Expired slots swallow the tap without changing any selection.
                    if (outOfDate) return true;
                    boolean select = !holder.isSelected();
                    holder.setSelected(select);
                    // The layout position serves as the key in coursesSet; it equals the index in
                    // that date's datecourses list because courses is copied from it in the same
                    // order.
                    setSelect(select, (TeacherOTODateTime) holder.getObject(), holder.getLayoutPosition());
                    updatePrise();
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position, List<Object> payloads) {
            // An empty payload does a full bind. A non-empty one, such as the conflict refresh,
            // updates only occupancy and selection and keeps the bound object and time text.
            if (payloads.isEmpty()) onBindViewHolder(holder, position);
            else {
                TeacherOTODateTime courseTime = courses.get(position);
                if (courseTime.bought != 0) {//我购买的
                    holder.setOccupied(R.drawable.my);
                } else if (courseTime.soldout != 0) {//已售出的
                    holder.setOccupied();
                } else {
                    holder.setOccupied(0);
                    holder.setSelected(isSelect(position));
                }
            }
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position) {
            TeacherOTODateTime courseTime = courses.get(position);
            holder.setObject(courseTime);
            holder.setTimeText(courseTime.time);
            // Owned and sold slots get an occupied look and skip the selection state; only free
            // slots show whether they are selected.
            if (courseTime.bought != 0) {//我购买的
                holder.setOccupied(R.drawable.my);
            } else if (courseTime.soldout != 0) {//已售出的
                holder.setOccupied();
            } else {
                holder.setOccupied(0);
                holder.setSelected(isSelect(position));
            }
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }
}
