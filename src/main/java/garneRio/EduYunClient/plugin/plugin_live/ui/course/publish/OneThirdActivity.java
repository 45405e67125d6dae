/*
 * Lets the user pick lesson time slots on calendar dates and publish them as one course request.
 * initData splits the day window carried by mEntity into fixed-length slots, and the slot's list
 * index is also its adapter position. The shared maps courseMap and occupiedMapSet key by
 * yyyy-MM-dd strings and drive both the slot grid and the calendar images. Multi-date mode copies
 * the current date's slots onto the other picked dates when it is switched off. Publishing tags
 * each slot with a random c_guid. Clashing guids returned by the server are mapped back through
 * occupiedMap into occupiedMapSet, which then blocks republishing until those slots are
 * deselected.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Context;
import android.content.Intent;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseTimeEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseOneSecondEntity;
import garneRio.EduYunClient.plugin.plugin_live.utils.SimpleGridItemDecoration;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 选择课时
 */

public class OneThirdActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener, MyCalendarView.onMultDateChangeListener, CourseTimeHolder.onSelectChangeListener, CourseTimeHolder.onClickCourseListener {
    /**
     * Supplies beginTime, endTime, classTime and restTime for slot generation and the course
     * fields sent by publishCourse; onCreate finishes the activity if it is absent.
     */
    private PublishCouseOneSecondEntity mEntity;//上个页面传递的数据
    private TimeAdapter mAdapter;
    /**
     * Day-level key format: every map below uses the formatted string, so two Dates on the same
     * day share one entry regardless of time of day.
     */
    private final SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Payload constants passed to notifyItemRangeChanged so onBindViewHolder refreshes only the
     * selection or only the clash state of each holder.
     */
    private final int UPDATE_SELECTED = 1;//date改变时的PayLod
    private final int UPDATE_OCCUPIED = 2;//占用状态更新的PayLod

    //日历控件
    private MyCalendarView calendarView;
    private final int OCCUPIED_IMAGE_RES = R.drawable.fork;//被占用日期的标志
    private final int SELECTED_IMAGE_RES = R.drawable.tick;//选中日期的标志
    private RelativeLayout multLayout;
    private TextView multSelect;
    /**
     * Filled once by initData and never changed, so an index stored in courseMap or occupiedMapSet
     * always refers to the same slot.
     */
    private final List<CourseTimeEntity> courseTimeEntities = new ArrayList<>();//课时列表数据
    //选择的课程列表：key为：date;courseMap的date对courseTimeEntities的position的引用
    private final Map<String, Set<Integer>> courseMap = new HashMap<>();
    private TextView mFailText;
    /**
     * c_guid对应的date和courseTimeEntities的position，用于失败后获取日期和列表位置
     */
    private final Map<String, DateCourse> occupiedMap = new HashMap<>();
    /**
     * 发布后被占用的date和courseTimeEntities的position
     */
    private final Map<String, Set<Integer>> occupiedMapSet = new HashMap<>();
    /**
     * Starts as now, so formatting it is valid before the calendar reports any selection.
     */
    private Date mSelectDate = new Date();
    private boolean bMult = false;//是否开启多日期选择
    /**
     * Once true, checkMultLayout switches from per-date selection logic to the
     * overlap-with-occupied logic.
     */
    private boolean bPublished = false;//是否已经发布成功过

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntity = (PublishCouseOneSecondEntity) getIntent().getSerializableExtra("IntentData");
        if (mEntity == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_one_third);
        initData();
        initLayout();
    }

    /**
     * Works in minutes from midnight; only the time of day of beginTime and endTime is used.
     * Example: begin 08:00 (480), end 10:00 (600), classTime 40, restTime 10 gives 480–520, then
     * the next start is 530; 530+40=570 ≤ 600, so 530–570 is added; the next start is 580 and 620
     * > 600, so it stops with two slots.
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(mEntity.beginTime);
        int beginVal = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
        //开始到结束是一个循环的过程，注意这里用beginVal变量的累加控制时间
        calendar.setTime(mEntity.endTime);
        int endVal = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // A do-while always adds the first slot, even when it would already end after endVal.
        do {
            CourseTimeEntity entity = new CourseTimeEntity();
            entity.begin_hour = (beginVal / 60);
            entity.begin_min = (beginVal % 60);
            //课堂结束
            int fixVal = beginVal + mEntity.classTime;
            entity.end_hour = (fixVal / 60);
            entity.end_min = (fixVal % 60);
            // The next slot starts after this slot's end plus the rest gap.
            beginVal = fixVal + mEntity.restTime;
            courseTimeEntities.add(entity);
        } while ((beginVal + mEntity.classTime) <= endVal);
    }

    /**
     * 判断某个date下index的item是否被选择，用于holder显示
     */
    private boolean isSelected(String date, int index) {
        // A missing or empty date key, or a date with no set, counts as not selected; isClash
        // below follows the same rule against occupiedMapSet.
        if (!TextUtils.isEmpty(date)) {
            Set<Integer> set = courseMap.get(date);
            return set != null && set.contains(index);
        }
        return false;
    }

    //判断某个date下index的item是否被occupied，用于holder显示
    private boolean isClash(String date, int index) {
        if (!TextUtils.isEmpty(date)) {
            Set<Integer> set = occupiedMapSet.get(date);
            return set != null && set.contains(index);
        }
        return false;
    }

    /**
     * 判断当前date是否存在occupied的情况
     */
    private boolean isDateClash(String date) {
        // True only when at least one slot selected on this date is also in its occupied set;
        // callers use it to choose the fork image over the tick.
        if (!TextUtils.isEmpty(date)) {
            Set<Integer> occupiedSet = occupiedMapSet.get(date);
            if (occupiedSet != null && occupiedSet.size() > 0) {
                Set<Integer> select = courseMap.get(date);
                if (select != null) {
                    for (int selected : select) {
                        if (occupiedSet.contains(selected)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * holder的选择改变时操作该方法进行数据【选择和取消】并改变日历图片的显示
     */
    @Override
    public void onSelectChange(CourseTimeHolder holder, boolean bSelect) {
        // The holder's layout position is the slot index; the set for the current date is created
        // lazily and stays in the map even after it becomes empty.
        if (mSelectDate != null) {
            String key = simple.format(mSelectDate);
            Set<Integer> set = courseMap.get(key);
            if (set == null) {
                set = new HashSet<>();
                courseMap.put(key, set);
            }
            int position = holder.getLayoutPosition();
            if (bSelect) {
                set.add(position);
                // After adding, the date shows the fork if any selected slot on it clashes,
                // otherwise the tick.
                calendarView.setDateImageWithUpdate(mSelectDate, isDateClash(key) ? OCCUPIED_IMAGE_RES : SELECTED_IMAGE_RES);
            } else {
                set.remove(position);
                //为0时，表示该日期没有选择的课时，清空image
                if (set.size() == 0) {
                    // An image resource of 0 clears the date's mark once no slot on it remains
                    // selected.
                    calendarView.setDateImageWithUpdate(mSelectDate, 0);
                } else {
                    calendarView.setDateImageWithUpdate(mSelectDate, isDateClash(key) ? OCCUPIED_IMAGE_RES : SELECTED_IMAGE_RES);
                }
            }
            checkMultLayout(key);
        }
    }

    /**
     * holder的选择事件触发时回调该方法进行判断：是否能进行选择
     */
    @Override
    public boolean onClickCourse(CourseTimeHolder holder, boolean bSelect) {
        // The holder receives bMult, so clicks are reported as blocked exactly while multi-date
        // mode is on, and a message explains why.
        if (bMult) {//多日期选择下，复制课时的模式不能选择课时
            showMessage("复制课时模式下，课时不可选择");
        }
        return bMult;
    }

    private void initLayout() {
        calendarView = (MyCalendarView) findViewById(R.id.york_calendar);
        calendarView.setOnDateChangeListener(this);
        calendarView.setOnMultDateChangeListener(this);
        calendarView.setStartDate(new Date(), 60);

        RecyclerView courseRecycler = (RecyclerView) findViewById(R.id.course_recycler);
        // Five slots per row; index order runs left to right, then down.
        courseRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        //RecyclerView的缓存声明
        courseRecycler.getRecycledViewPool().setMaxRecycledViews(0, 30);
        //设置RecyclerView的固定大小.如果Item的布局文件是固定不变的，或者不是用代码改变的，这个 时候可以设置成true
        courseRecycler.addItemDecoration(new SimpleGridItemDecoration(new ColorDrawable(getResources().getColor(R.color.gray)), 1));
        courseRecycler.setHasFixedSize(true);
        mAdapter = new TimeAdapter();
        courseRecycler.setAdapter(mAdapter);
        //关闭item改变时的动画
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Without change animations, the payload-based rebinds update holders in place instead of
        // cross-fading between copies.
        animator.setSupportsChangeAnimations(false);
        courseRecycler.setItemAnimator(animator);

        multLayout = (RelativeLayout) findViewById(R.id.mult_select_layout);
        multSelect = (TextView) findViewById(R.id.mult_selected_check);
        multSelect.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Enabling multi-date mode needs a slot on the current date, because applyMultData
                // later copies exactly that date's set; disabling is always allowed.
                if (!bMult) {//不是多选时必须有课时才能开启多选
                    String key = simple.format(mSelectDate);
                    Set<Integer> set = courseMap.get(key);
                    if (set == null || set.size() == 0) {
                        showMessage("请至少选择一个");
                        return;
                    }
                }
                setMultSelect(!bMult);
            }
        });
        mFailText = (TextView) findViewById(R.id.publish_fail);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("课程发布3/3");
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // Leaving multi-date mode first applies any pending copy, so the JSON below includes the
        // dates the user multi-selected.
        setMultSelect(false);

        final JSONArray json = new JSONArray();
        // setCourseJson returns -1 when a selected slot is already known to be occupied, otherwise
        // the number of slots written.
        int count = setCourseJson(json);
        if (count == -1) {
            showMessage("所选课程冲突");
            return;
        }
        if (count == 0) {
            showMessage("请选择课时");
            return;
        }

        // Publishing happens only after confirmation; json is final so the listener can send the
        // array built here.
        CommonDialog.Build(this)
                .setMessage("一旦发布后，课程内容将不可更改")
                .setTitle("确认发布？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishCourse(json);
                    }
                })
                .showconfirm();
    }

    //设置用于发布时的json,并且保存c_guid对应的日期和课时
    private int setCourseJson(JSONArray json) {
        // occupiedMap is cleared each call, so it only maps guids from the latest attempt, and
        // each slot gets a fresh UUID every time. HashMap iteration makes the date order in the
        // array unspecified. Example: slot 8:05–8:45 on key D becomes begin "D 08:05:00", end "D
        // 08:45:00".
        int publishCount = 0;
        try {
            Set<Map.Entry<String, Set<Integer>>> courseEntrySet = courseMap.entrySet();
            occupiedMap.clear();//本次保存的数据
            int count = 0;
            for (Map.Entry<String, Set<Integer>> entry : courseEntrySet) {
                Set<Integer> courseSet = entry.getValue();
                String date = entry.getKey();
                Set<Integer> clashSet = occupiedMapSet.get(date);
                for (int index : courseSet) {
                    if (clashSet != null && clashSet.contains(index)) {//如果存在冲突则不可以发送
                        // Aborts on the first known clash; the partly filled array is dropped by
                        // onClickRight.
                        return -1;
                    }
                    CourseTimeEntity timeEntity = courseTimeEntities.get(index);
                    JSONObject object = new JSONObject();
                    String uuid = UUID.randomUUID().toString();
                    occupiedMap.put(uuid, new DateCourse(date, index));
                    object.put("c_guid", uuid);
                    object.put("begin", String.format(Locale.getDefault(), "%s %02d:%02d:00", date, timeEntity.begin_hour, timeEntity.begin_min));
                    object.put("end", String.format(Locale.getDefault(), "%s %02d:%02d:00", date, timeEntity.end_hour, timeEntity.end_min));
                    json.put(object);
                    count++;
                }
            }
            // The count is stored only after the loop finishes, so a JSONException makes the
            // method return 0 and onClickRight reports that no slot was chosen.
            publishCount = count;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return publishCount;
    }

    /**
     * Wraps the slot array with the course fields from mEntity; the loading indicator shown here
     * is dismissed on every result.
     */
    private void publishCourse(JSONArray json) {
        try {
            JSONObject jsonHost = new JSONObject();
            jsonHost.put("grade_ids", mEntity.getGradeIds());
            jsonHost.put("subject_id", mEntity.subject_id);
            jsonHost.put("price", mEntity.coursePrise);
            jsonHost.put("name", mEntity.courseName);
            jsonHost.put("lessontime", mEntity.classTime);
            jsonHost.put("teacher_id", mEntity.teacher_id);
            jsonHost.put("times", json);
            showLoad();
            mHostInterface.startTcp(this, 25, 30, jsonHost.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // Set on any successful transport result, including a partial clash, which
                        // switches checkMultLayout to overlap mode.
                        bPublished = true;
                        //发布结果处理：成功或部分冲突
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int success = json.optInt("res", 0);
                            // res of 1 means everything was published: the earlier publish steps
                            // and this screen are closed, and the success screen opens.
                            if (success == 1) {
                                //发布成功跳转到发布成功的界面，finish SelectClasses、OneSecond和当前界面
                                ActivityListUtil.finishActivity(OneThirdActivity.this, SelectClassesActivity.class);
                                ActivityListUtil.finishActivity(OneThirdActivity.this, OneSecondActivity.class);
                                finish();
                                Intent intent = new Intent(OneThirdActivity.this, IssuePassActivity.class);
                                startActivity(intent);
                            } else {
                                //添加到被占用的数据，重新setDateImage
                                String message = null;
                                // The server message is used when present and non-empty; otherwise
                                // a generic conflict text is shown.
                                if (!json.isNull("message")) {
                                    message = json.getString("message");
                                }
                                String shownMessage = TextUtils.isEmpty(message) ? "部分课程冲突" : message;
                                showMessage(shownMessage);
                                // c_guids is a comma-separated list; the "null" check covers
                                // optString returning that text for a JSON null value.
                                String clashIds = json.optString("c_guids");
                                Set<String> changeDates = new HashSet<>();
                                if (!TextUtils.isEmpty(clashIds) && !clashIds.equals("null")) {
                                    String[] idArr = clashIds.split(",");
                                    if (idArr.length > 0) {
                                        for (String clashId : idArr) {
                                            if (!TextUtils.isEmpty(clashId)) {
                                                clashId = clashId.trim();
                                                if (!TextUtils.isEmpty(clashId)) {
                                                    // Each clashing guid is resolved through occupiedMap
                                                    // to its date and slot index, which join
                                                    // occupiedMapSet for that date.
                                                    DateCourse dateCourse = occupiedMap.get(clashId);
                                                    Set<Integer> forRecovery = occupiedMapSet.get(dateCourse.date);
                                                    if (forRecovery == null) {
                                                        forRecovery = new HashSet<>();
                                                        occupiedMapSet.put(dateCourse.date, forRecovery);
                                                    }
                                                    forRecovery.add(dateCourse.index);
                                                    changeDates.add(dateCourse.date);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Fork images are set per affected date first, and the calendar is
                                // redrawn once afterwards.
                                if (changeDates.size() > 0) {
                                    for (String date : changeDates) {
                                        calendarView.setDateImage(simple.parse(date), OCCUPIED_IMAGE_RES);
                                    }
                                    calendarView.updateDateImage();
                                }
                                //刷新课时的占用状态
                                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_OCCUPIED);
                                mFailText.setVisibility(View.VISIBLE);
                                // After a partial failure the multi-date toggle is hidden, and
                                // checkMultLayout in published mode shows the layout while any
                                // selected slot still overlaps an occupied one.
                                multSelect.setVisibility(View.GONE);
                                checkMultLayout(simple.format(mSelectDate));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //发布失败提示
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //日历控件Date选择回调
    @Override
    public void onSelectedDayChange(Date selectDate) {
        // The listener is registered in initLayout before mAdapter is created, so an early
        // callback only stores the date.
        mSelectDate = selectDate;
        if (mAdapter != null) {
            //更新课时的显示:select和occupied
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_SELECTED);
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_OCCUPIED);
            checkMultLayout(simple.format(mSelectDate));
        }

    }


    /**
     * 日期的多选改变回调：选中的日期显示SELECTED图片，取消时根据该日期是否有选择的课时决定图片
     */
    @Override
    public void onMultSelectedDayChange(Date multDate, boolean bSelected) {
        // A newly multi-picked date always gets the tick; on deselect the tick stays only if the
        // date still has its own selected slots.
        if (bSelected) {
            calendarView.setDateImageWithUpdate(multDate, SELECTED_IMAGE_RES);
        } else {
            String key = simple.format(multDate);
            Set<Integer> set = courseMap.get(key);
            //不存在选择的课时时清空图片
            if (set == null || set.size() == 0) {
                calendarView.setDateImageWithUpdate(multDate, 0);
            } else {
                //存在选择的数据时需要指定为SELECTED图片
                calendarView.setDateImageWithUpdate(multDate, SELECTED_IMAGE_RES);
            }
        }
    }

    //判断multLayout的显示或隐藏
    private void checkMultLayout(String dateKey) {
        // Before publishing, visibility depends only on dateKey having a selected slot. After
        // publishing, dateKey is ignored and the layout shows while any date has a selected slot
        // that is also occupied.
        boolean bShow = false;

        if (bPublished) {//已经发布过：只有选择的课时与occupied重合时才显示
            Set<Map.Entry<String, Set<Integer>>> selectEntry = courseMap.entrySet();
            bShow = false;
            out:
            for (Map.Entry<String, Set<Integer>> entry : selectEntry) {
                Set<Integer> selected = entry.getValue();
                if (selected != null && selected.size() > 0) {
                    //存在选择的课时的情况下
                    Set<Integer> occupied = occupiedMapSet.get(entry.getKey());
                    if (occupied != null && occupied.size() > 0) {
                        //如果有重叠的，那么显示
                        for (int select : selected) {
                            if (occupied.contains(select)) {
                                bShow = true;
                                break out;
                            }
                        }
                    }
                }
            }
        } else {//未发布过：根据当前日期的选择情况判断
            Set<Integer> set = courseMap.get(dateKey);
            //存在已经选择了的项时显示
            if (set != null && set.size() > 0) {
                bShow = true;
            }
        }
        if (bShow) {
            // Visibility is changed only when it differs, so repeated calls do not trigger extra
            // layout passes.
            if (multLayout.getVisibility() != View.VISIBLE) {
                multLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (multLayout.getVisibility() != View.GONE) {
                multLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setMultSelect(boolean bSelect) {
        // No effect when the mode is unchanged. On switching off, the copy is applied while the
        // calendar still holds its multi selection, and only then is the calendar told to leave
        // multi mode.
        if (bMult != bSelect) {
            bMult = bSelect;
            if (bMult) {//多日期选择
                multSelect.setText("取消日期多选");
                multSelect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_after, 0, 0, 0);
            } else {
                multSelect.setText("开启日期多选");
                multSelect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_cance, 0, 0, 0);
            }
            if (!bMult) {//在取消多选时，进行应用
                applyMultData(calendarView.getSelectDates());
            }
            calendarView.setMultSelected(bMult);
        }
    }

    //取消多选时，将当前日期选择的课时复制到多选的日期
    private void applyMultData(List<Date> datelist) {
        // One date or fewer means nothing to copy beyond the current date.
        if (datelist != null && datelist.size() > 1) {
            String key = simple.format(mSelectDate);
            Set<Integer> set = courseMap.get(key);
            // Nothing is copied when the current date has no set.
            if (set == null) return;
            //开始调整数据
            for (Date date : datelist) {
                String addKey = simple.format(date);
                // Merge is a union: the target's own slots stay and the current slots are added,
                // e.g. current {0,2} onto target {1} gives {0,1,2}.
                if (!addKey.equals(key)) {
                    Set<Integer> addSet = courseMap.get(addKey);
                    if (addSet == null) {
                        addSet = new HashSet<>();
                        courseMap.put(addKey, addSet);
                    }
                    for (int data : set) {
                        addSet.add(data);
                    }
                }
            }
        }
    }

    //课时列表的Adapter
    private class TimeAdapter extends RecyclerView.Adapter<CourseTimeHolder> {

        @Override
        public CourseTimeHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // The activity handles both holder callbacks, so selection state lives in courseMap
            // rather than in the holder.
            CourseTimeHolder holder = new CourseTimeHolder(parent);
            holder.setOnClickCourseListener(OneThirdActivity.this);
            holder.setOnSelectChangeListener(OneThirdActivity.this);
            return holder;
        }


        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position, List<Object> payloads) {
            //当没有payLoad的时候，进行全初始化
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {//当payloads非空时，进行部分初始化
                String date = simple.format(mSelectDate);
                for (Object payload : payloads) {
                    // Payloads are the boxed UPDATE_ constants; any other value is ignored.
                    switch ((int) payload) {
                        case UPDATE_SELECTED:
                            holder.setSelected(isSelected(date, position));
                            break;
                        case UPDATE_OCCUPIED:
                            if (isClash(date, position)) {
                                holder.clashState();
                            } else {
                                holder.normalState();
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position) {
            //设置当前项目的课时时间
            CourseTimeEntity timeEntity = courseTimeEntities.get(position);
            holder.setTime(timeEntity.begin_hour, timeEntity.begin_min, timeEntity.end_hour, timeEntity.end_min);
            //设置课时的选择状态
            String date = simple.format(mSelectDate);
            holder.setSelected(isSelected(date, position));
            //设置是否占用
            if (isClash(date, position)) {
                holder.clashState();
            } else {
                holder.normalState();
            }
        }

        @Override
        public int getItemCount() {
            // The count stays fixed after initData, since slots are never added or removed.
            return courseTimeEntities.size();
        }
    }

    /**
     * Pairs a date key with a slot index so a server c_guid can be traced back to one cell on one
     * date.
     */
    private class DateCourse {
        private String date;
        private int index;

        DateCourse(String d, int i) {
            date = d;
            index = i;
        }
    }
}
