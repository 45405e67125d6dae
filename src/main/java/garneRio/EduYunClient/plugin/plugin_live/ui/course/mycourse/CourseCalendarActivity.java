/*
 * Shows a course calendar: a calendar view starting on January 1 of the current year and a list of
 * the courses on the selected day. On creation the calendar's span is cut into windows of 61 days,
 * each fetched by a TCP request; the window holding the selected date is sent at once and the
 * others are posted 10 ms later. Each response is grouped by date string into a shared cache, days
 * seen for the first time get a calendar marker, and the list is refreshed from the cache when the
 * selected day lies in that window. Failed requests are retried after one second while their
 * counter allows.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCalendarResult;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCalendarSection;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//上课日历
public class CourseCalendarActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener {
    /**
     * Gives the "yyyy-MM-dd" keys of mCache, so every lookup and insert must format through this
     * same pattern.
     */
    private final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat sptime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private MyCalendarView calendarView;
    private TextView mLionText;
    /**
     * Starts at today, so the window that contains today is requested first.
     */
    private Date mSelectedDate = new Date();//选中的日期
    private CourseAdapter mAdapter;
    /**
     * Backing list of the adapter; updateList replaces its contents in place and sends matching
     * notifications.
     */
    private final List<CourseCalendarResult> courses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_calendar);
        initLayout();
        requestDate();
    }

    private void initLayout() {
        calendarView = findViewById(R.id.course_calendar);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Month 0 is January; the time of day is kept from now, so the first calendar date carries
        // the current clock time.
        calendar.set(calendar.get(Calendar.YEAR), 0, 1);
        calendarView.setStartDate(calendar.getTime(), 427);
        calendarView.setOnDateChangeListener(this);
        RecyclerView recyclerView = findViewById(R.id.course_recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter uses only the default view type 0, so this lets up to 10 course rows be kept
        // for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        mAdapter = new CourseAdapter();
        recyclerView.setAdapter(mAdapter);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Without change animations, the range-changed notifications from updateList rebind rows
        // in place without a crossfade.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(defaultItemAnimator);
        mLionText = (TextView) findViewById(R.id.course_nodata);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("上课日历");
        setDefaultBack();
        setTitleRight("今天");
    }

    @Override
    public void onClickRight() {
        calendarView.selectDate(new Date());
    }

    /**
     * Maps a day string to that day's courses; lists are only appended to, and days with no
     * courses have no entry.
     */
    private final Map<String, List<CourseCalendarResult>> mCache = new HashMap<>();

    private void requestDate() {
        long firstMillis = calendarView.getCalendarFirstDate().getTime();
        long lastMillis = calendarView.getCalendarLastDate().getTime();
        long selectedMillis = mSelectedDate.getTime();
        showLoad();
        // Example: a first date of Jan 1 gives a window of Jan 1 to Mar 2 (60 days later, in a
        // non-leap year); the next window starts Mar 3, one day after, so windows do not overlap.
        // The last window is clipped to the calendar's last date.
        while (firstMillis < lastMillis) {//分段加载日期
            final CourseCalendarSection section = new CourseCalendarSection();
            section.beginMillis = firstMillis;
            firstMillis += 60 * 24 * 60 * 60 * 1000L;
            section.endMillis = firstMillis > lastMillis ? lastMillis : firstMillis;
            firstMillis += 24 * 60 * 60 * 1000L;
            // Other windows are posted with a 10 ms delay so that the selected window's request is
            // sent ahead of them.
            if (selectedMillis >= section.beginMillis && selectedMillis <= section.endMillis) {
                requestCourses(section);//优先加载选中分页
            } else {
                calendarView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestCourses(section);
                    }
                }, 10L);
            }
        }
    }

    private void requestCourses(final CourseCalendarSection section) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            jsonObject.put("begin_time", sp.format(new Date(section.beginMillis)));
            jsonObject.put("end_time", sp.format(new Date(section.endMillis)));
            // Counts attempts for this window; the failure branch below retries only while this
            // count is at most 3.
            section.count++;
            showLoad();
            // The section travels with the request as its extend value and is read back from the
            // result, so the callback knows which window it answers.
            mHostInterface.startTcp(this, 25, 40, jsonObject.toString(), section, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mResult) {
                    CourseCalendarSection section = (CourseCalendarSection) mResult.getExtend();
                    if (mResult.isSuccessed()) {
                        try {
                            List<Date> list = new ArrayList<>();
                            JSONArray array = new JSONArray(mResult.getContent());
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                CourseCalendarResult r = new CourseCalendarResult(array.getJSONObject(i));
                                // Items with no date string cannot be keyed and are dropped.
                                if (TextUtils.isEmpty(r.dateStr)) {
                                    continue;
                                }
                                List<CourseCalendarResult> cs = mCache.get(r.dateStr);
                                // A marker date is added only for the first course of a day, so
                                // each day is marked once per response.
                                if (cs == null) {
                                    cs = new ArrayList<>();
                                    mCache.put(r.dateStr, cs);
                                    list.add(r.begintime);
                                }
                                cs.add(r);
                            }
                            // Zero-padded "yyyy-MM-dd" strings sort in date order, so these string
                            // comparisons test the day alone and ignore the clock times held in
                            // the window bounds.
                            String selectDay = sp.format(mSelectedDate);
                            // The course list is refreshed only when the selected day falls inside
                            // this window's days as sent; other windows just add calendar markers.
                            if (selectDay.compareTo(sp.format(new Date(section.beginMillis))) >= 0
                                    && selectDay.compareTo(sp.format(new Date(section.endMillis))) <= 0) {
                                updateDateCourse();
                            }
                            // Only days that were new to the cache in this response are passed for
                            // marking.
                            calendarView.setDateImageC(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //加载失败，再次请求
                        if (isloading()) {
                            // The server's message is shown only while the loading indicator is
                            // up.
                            showMessage(mResult.getContent());
                        }
                        if (section.count <= 3) {
                            calendarView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestCourses(section);
                                }
                            }, 1000);
                        }
                    }
                    // Runs for both success and failure, pairing with the showLoad made before the
                    // request.
                    dismissLoad();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the narrowest notifications for the swap. Example: 5 old rows and 3 new ones remove
     * positions 3 and 4, then mark 0 to 2 as changed; 0 old and 4 new insert positions 0 to 3.
     */
    private void updateList(List<CourseCalendarResult> list) {
        int olds = courses.size();
        courses.clear();
        // A null list, which is what a day without a cache entry yields, empties the rows just as
        // an empty list does.
        if (null != list && !list.isEmpty()) {
            courses.addAll(list);
        }
        int news = courses.size();
        if (olds == 0) {
            if (news > 0) {
                mAdapter.notifyItemRangeInserted(0, news);
            }
        } else {
            if (news == 0) {
                mAdapter.notifyItemRangeRemoved(0, olds);
            } else {
                if (olds > news) {
                    mAdapter.notifyItemRangeRemoved(news, olds - news);
                    mAdapter.notifyItemRangeChanged(0, news);
                } else if (olds < news) {
                    mAdapter.notifyItemRangeInserted(olds, news - olds);
                    mAdapter.notifyItemRangeChanged(0, olds);
                } else {
                    mAdapter.notifyItemRangeChanged(0, olds);
                }
            }
        }
        // The no-data text shows exactly when the selected day has no courses.
        mLionText.setVisibility(news == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectedDayChange(Date day) {
        // Selecting a day reads only the cache and sends no request; a day in a window whose
        // response has not yet arrived shows as empty until that response covers it.
        mSelectedDate = day;
        updateDateCourse();
    }

    private void updateDateCourse() {
        updateList(mCache.get(sp.format(mSelectedDate)));
    }

    private class CourseAdapter extends RecyclerView.Adapter<CourseHolder> {

        @Override
        public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CourseHolder(LayoutInflater.from(CourseCalendarActivity.this).inflate(R.layout.view_course_calendar_item, parent, false));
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

    private class CourseHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView remark;
        private CourseCalendarResult result;

        CourseHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.course_time);
            remark = itemView.findViewById(R.id.course_remark);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    //单课详情
                    Intent intent = new Intent(CourseCalendarActivity.this, CourseDetailsActivity.class);
                    // Course type 3 opens the detail screen with its to1 course and time ids and
                    // is flagged as not a class course; every other type uses the summary and
                    // course ids.
                    if (result.coursetype == 3) {
                        intent.putExtra("courseId", result.to1_course_id);
                        intent.putExtra("course_summary_id", result.to1_time_id);
                        intent.putExtra("is_class_course", false);
                    } else {
                        intent.putExtra("course_summary_id", result.course_summary_id);
                        intent.putExtra("courseId", result.course_id);
                        intent.putExtra("is_class_course", true);
                    }
                    startActivity(intent);
                }
            });
        }

        void setData(CourseCalendarResult cs) {
            // Rebinding the same result object is skipped, so the range-changed calls in
            // updateList cost little when a row keeps its item.
            if (result == cs) {
                return;
            }
            result = cs;
            // A null result keeps the texts already on the row.
            if (null == result) {
                return;
            }
            // Missing times become empty text, so a course with only an end time of 10:30 shows
            // "--10:30".
            String begintime = cs.begintime == null ? "" : sptime.format(cs.begintime);
            String endtime = cs.endtime == null ? "" : sptime.format(cs.endtime);
            time.setText(String.format(Locale.getDefault(), "%s--%s", begintime, endtime));
            // Types 1, 2 and 3 each append their own label to the lesson name; any other type
            // leaves the remark blank.
            switch (cs.coursetype) {
                case 1:
                    remark.setText(String.format(Locale.getDefault(), "%s（班课）", cs.lesson_name));
                    break;
                case 2:
                    remark.setText(String.format(Locale.getDefault(), "%s（专业课）", cs.lesson_name));
                    break;
                case 3:
                    remark.setText(String.format(Locale.getDefault(), "%s1对1辅导", cs.lesson_name));
                    break;
                default:
                    remark.setText("");
                    break;
            }
        }
    }
}
