/*
 * Shows a teacher's course calendar: a calendar view that starts on January 1 of the current year,
 * above a list of the courses on the selected day. On creation it splits the calendar's date span
 * into ranges of about 60 days and sends one TCP request per range. The range that holds the
 * selected day is sent first. Each response is grouped by date string into mCache, and the dates
 * that have courses get a tick on the calendar. The list is rebuilt from mCache when the selected
 * day changes or when a response covering that day arrives. Tapping a course opens its detail
 * activity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCalendarSection;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherCourseCalendarResult;
import garneRio.EduYunClient.plugin.plugin_live.intent.TeachingCalendarIntent;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeachingCalendarActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener {

    private MyCalendarView calendarView;
    /**
     * Formats dates as yyyy-MM-dd. Its output is the key into mCache and the string compared
     * against each section's range, so lookups hit only when the server's dateStr values use the
     * same form.
     */
    private final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Formats the course start and end times shown in the list rows.
     */
    private final SimpleDateFormat sptime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private TeachingCalendarIntent mIntentData;
    /**
     * Starts as the current moment, so the range holding today is requested first. It is replaced
     * by each day picked on the calendar.
     */
    private Date mSelectedDate = new Date();
    private CourseAdapter mAdapter;
    /**
     * Backing list of the adapter. Only updateList replaces its contents, which keeps the adapter
     * notifications in step with the data.
     */
    private final List<TeacherCourseCalendarResult> courses = new ArrayList<>();
    /**
     * Courses per day, keyed by the server's dateStr. Each successful response adds to it, and it
     * is read whenever the list is rebuilt.
     */
    private final Map<String, List<TeacherCourseCalendarResult>> mCache = new HashMap<>();
    private TextView mLionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request needs teacher_id from this extra, so without the extra the activity shows
        // a message and closes at once.
        mIntentData = (TeachingCalendarIntent) getIntent().getSerializableExtra("IntentData");
        if (mIntentData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_teaching_calendar);
        initLayout();
        requestDate();
    }

    private void initLayout() {
        calendarView = (MyCalendarView) findViewById(R.id.course_calendar);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
        // The calendar begins on January 1 of the current year. Its first and last dates later
        // bound the ranges that requestDate asks for.
        calendarView.setStartDate(calendar.getTime(), 427);
        calendarView.setOnDateChangeListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.course_recycleview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The adapter uses only the default view type 0, so this pool keeps up to 10 spare rows
        // for it.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        mAdapter = new CourseAdapter();
        recyclerView.setAdapter(mAdapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off, so the notifyItemRangeChanged calls in updateList redraw rows
        // in place without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        mLionText = (TextView) findViewById(R.id.course_nodata);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("授课日历");
        setDefaultBack();
        setTitleRight("今天");
    }

    @Override
    public void onClickRight() {
        // Moves the calendar's selection back to today.
        calendarView.selectDate(new Date());
    }

    private class CourseHolder extends RecyclerView.ViewHolder {
        /**
         * The row's current course. The click handler reads it to decide which ids to send.
         */
        private TeacherCourseCalendarResult result;
        private TextView time, remark;

        CourseHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.course_time);
            remark = (TextView) view.findViewById(R.id.course_remark);

            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(TeachingCalendarActivity.this, EduCenterCourseDetailActivity.class);
                    boolean is_class_course;
                    // course_type 1 sends course_id and course_summary_id. Every other type sends
                    // the to1 ids under the same extra keys, and is_class_course tells the detail
                    // screen which kind it got.
                    if (result.course_type == 1) {
                        is_class_course = true;
                        intent.putExtra("courseId", result.course_id);
                        intent.putExtra("course_summary_id", result.course_summary_id);
                    } else {
                        is_class_course = false;
                        intent.putExtra("courseId", result.to1_course_id);
                        intent.putExtra("course_summary_id", result.to1_time_id);
                    }
                    intent.putExtra("is_class_course", is_class_course);
                    startActivity(intent);
                }
            });
        }

        void setData(TeacherCourseCalendarResult info) {
            // The identity check skips redrawing when the holder is rebound to the same object, as
            // happens after notifyItemRangeChanged for unchanged rows. A null info clears result
            // but leaves the old texts in place.
            if (result != info) {
                result = info;
                if (result != null) {
                    // A missing time leaves its side empty. For example, a begin of 09:00 with no
                    // end shows "09:00--".
                    String begin = result.begin_time != null ? sptime.format(result.begin_time) : "";
                    String end = result.end_time != null ? sptime.format(result.end_time) : "";
                    time.setText(String.format(Locale.getDefault(), "%s--%s", begin, end));
                    remark.setText(result.display_name);
                }
            }
        }
    }

    private class CourseAdapter extends RecyclerView.Adapter<CourseHolder> {
        @Override
        public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CourseHolder(LayoutInflater.from(TeachingCalendarActivity.this)
                    .inflate(R.layout.view_course_calendar_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CourseHolder holder, int position) {
            holder.setData(courses.get(position));
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }

    /**
     * Walks from the calendar's first date to its last in steps of 60 days (5184000000 ms). Each
     * section ends no later than the last date, and the next one starts one day (86400000 ms)
     * after the previous end. For example, a start of January 1 gives a first section ending March
     * 2 in a non-leap year and a second one starting March 3.
     */
    private void requestDate() {
        long startDate = calendarView.getCalendarFirstDate().getTime();
        long endDate = calendarView.getCalendarLastDate().getTime();
        final long currDate = mSelectedDate.getTime();
        showLoad();
        for (long sectionBegin = startDate; sectionBegin < endDate; ) {
            final CourseCalendarSection section = new CourseCalendarSection();
            section.beginMillis = sectionBegin;
            //60天5184000000L
            long sectionEnd = sectionBegin + 5184000000L;
            if (sectionEnd > endDate) {
                sectionEnd = endDate;
            }
            section.endMillis = sectionEnd;
            sectionBegin = sectionEnd + 86400000L;

            // The section that contains the selected moment is sent now. All others are posted 10
            // ms later, so the visible day's data is requested first.
            if (currDate >= section.beginMillis && currDate <= section.endMillis) {
                requestCourses(section);
            } else {
                calendarView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestCourses(section);
                    }
                }, 10);
            }
        }
    }

    /**
     * Sends one range request and handles its reply. The section travels as the TCP extra, so the
     * reply and any retry know which range they belong to.
     */
    private void requestCourses(final CourseCalendarSection section) {
        try {
            JSONObject object = new JSONObject();
            object.put("teacher_id", mIntentData.teacher_id);
            // This local formatter produces the yyyy-MM-dd day strings for the two range bounds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            object.put("begin_time", format.format(new Date(section.beginMillis)));
            object.put("end_time", format.format(new Date(section.endMillis)));
            // Counts attempts for this section, including the first one. The retry rule below
            // reads this count.
            section.count++;
            showLoad();
            mHostInterface.startTcp(this, 25, 48, object.toString(), section, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    final CourseCalendarSection extra = (CourseCalendarSection) tcpResult.getExtend();
                    if (tcpResult.isSuccessed()) {//请求成功了
                        try {
                            List<Date> list = new ArrayList<>();
                            JSONArray array = new JSONArray(tcpResult.getContent());
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                TeacherCourseCalendarResult data = new TeacherCourseCalendarResult(array.getJSONObject(i));
                                if (!TextUtils.isEmpty(data.dateStr)) {
                                    // A date seen for the first time gets a new cache list, and
                                    // its first course's begin_time goes into the tick list. A
                                    // date is therefore marked at most once, even when it has
                                    // several courses.
                                    List<TeacherCourseCalendarResult> list1 = mCache.get(data.dateStr);
                                    if (list1 == null) {
                                        list1 = new ArrayList<>();
                                        mCache.put(data.dateStr, list1);
                                        list.add(data.begin_time);
                                    }
                                    list1.add(data);
                                }
                            }

                            String currDay = sp.format(mSelectedDate);
                            // The visible list is refreshed only when this section's days as sent
                            // hold the selected day. Results for other ranges only add calendar markers.
                            if (currDay.compareTo(sp.format(new Date(extra.beginMillis))) >= 0
                                    && currDay.compareTo(sp.format(new Date(extra.endMillis))) <= 0) {
                                updateDateCourse();
                            }
                            // Ticks the dates first seen in this response, whether or not the
                            // visible list changed.
                            calendarView.setDateImage(list, R.drawable.tick);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {//请求失败了
                        // Shows the server's message only while the loading indicator is up.
                        if (isloading()) {//是打开页面直接加载的，需要提示信息
                            showMessage(tcpResult.getContent());
                        }
                        // count is raised before each send, so a retry follows a failure at counts
                        // 1, 2 and 3, each a second later. That gives at most four attempts per
                        // section.
                        if (extra.count <= 3) {
                            calendarView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestCourses(extra);
                                }
                            }, 1000);
                        }
                    }
                    // Hides the loading indicator after every reply, whether the request
                    // succeeded, failed, or its content failed to parse.
                    dismissLoad();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shown courses with list (null counts as empty) and reports the size change to
     * the adapter in ranges instead of a full reset. For example, old 5 and new 3 removes
     * positions 3–4 and marks 0–2 changed. Old 2 and new 4 inserts at 2–3 and marks 0–1 changed.
     */
    private void updateList(List<TeacherCourseCalendarResult> list) {
        int oldLen = courses.size();
        courses.clear();
        if (list != null) {
            courses.addAll(list);
        }
        int newLen = courses.size();
        if (oldLen == 0) {
            if (newLen > 0) {
                mAdapter.notifyItemRangeInserted(0, newLen);
            }
        } else if (newLen == 0) {
            mAdapter.notifyItemRangeRemoved(0, oldLen);
        } else if (oldLen > newLen) {
            mAdapter.notifyItemRangeRemoved(newLen, oldLen - newLen);
            mAdapter.notifyItemRangeChanged(0, newLen);
        } else if (oldLen < newLen) {
            mAdapter.notifyItemRangeInserted(oldLen, newLen - oldLen);
            mAdapter.notifyItemRangeChanged(0, oldLen);
        } else {
            mAdapter.notifyItemRangeChanged(0, oldLen);
        }
        // The no-data text is visible exactly when the new list is empty.
        mLionText.setVisibility(newLen == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectedDayChange(Date calendar) {
        mSelectedDate = calendar;
        updateDateCourse();
    }

    private void updateDateCourse() {
        // A day with no cache entry gives null, which updateList treats as an empty list.
        updateList(mCache.get(sp.format(mSelectedDate)));
    }

}
