/*
 * Shows teacher and parent activity lists for one class over a date range, and reloads them when
 * the adapter reports a month change. onCreate reads the class id, and initView sets the first
 * range from day 1 of the current month through today. getListData sends that range and the class
 * id through mHostInterface.startTcp, then refills list_teacher and list_student for
 * LivelyDataAdapter. calendar is shared state: getFirstDay creates it and the two month helpers
 * reuse and mutate it, so getFirstDay must have run before any month callback.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivelyDataAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivenessClassParent;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivenessClassTeacher;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class LivelyDataActivity extends BaseTitleActivity {
    private int class_id;

    private LivelyDataAdapter livelyDataAdapter;
    /**
     * These are the same list instances handed to LivelyDataAdapter's constructor. Results are
     * cleared and refilled in place rather than reassigned.
     */
    private List<LivenessClassTeacher> list_teacher = new ArrayList<>();
    private List<LivenessClassParent> list_student = new ArrayList<>();
    private RecyclerView livelydata;
    private TextView nodata;
    private String now_time;
    private String first_time;
    private Date now = new Date(System.currentTimeMillis());
    /**
     * Dates are sent to the server as yyyy-MM-dd strings, so the time of day is dropped.
     */
    private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private Calendar calendar;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("活跃度");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields class_id 0, which is still sent in the request.
        class_id = getIntent().getIntExtra("IntentData", 0);
        setContentView(R.layout.activity_homeschool_leave_studentdata);
        initView();
        getListData(false);
    }

    private void initView() {
        nodata = (TextView) findViewById(R.id.nodata_student);
        nodata.setText("哦~暂时没有数据哦~");
        livelydata = (RecyclerView) findViewById(R.id.student_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        livelydata.setLayoutManager(layoutManager);

        livelyDataAdapter = new LivelyDataAdapter(this, list_teacher, list_student);
        livelydata.setAdapter(livelyDataAdapter);
        now_time = sd.format(now);
        // getFirstDay also creates calendar, so this call must come before the month listener
        // below can fire.
        first_time = sd.format(getFirstDay());
        livelyDataAdapter.setOnMonthListener(new LivelyDataAdapter.onMonthListener() {
            @Override
            public void onMonth(int year, int month) {
                // The begin day is computed before the end day because it leaves the calendar's
                // day at 1. When the end helper then changes the month, getActualMaximum is not
                // thrown off by a day such as 31 rolling over into the following month.
                first_time = sd.format(getSupportBeginDayofMonth(year, month));
                now_time = sd.format(getSupportEndDayofMonth(year, month));
                getListData(true);
            }
        });
    }

    /**
     * 指定月份第一天
     */
    private Date getSupportBeginDayofMonth(int year, int month) {
        // month is applied as Calendar.MONTH, which counts January as 0.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 指定月份最后一天
     */
    public Date getSupportEndDayofMonth(int year, int month) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // Reads the length of the month just set, for example 29 for month 1 in a leap year and 28
        // otherwise.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 本月第一天
     */
    private Date getFirstDay() {
        // This is the only place calendar is assigned; the other date helpers assume it already
        // exists.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * monthChanged is false for the first load and true for a month change; either way the whole
     * adapter is refreshed.
     */
    private void getListData(final boolean monthChanged) {
        JSONObject data = new JSONObject();
        try {
            // The loading indicator is shown before the request and dismissed first thing in the
            // callback, whatever the result.
            showLoad();
            data.put("time_begin", first_time);
            data.put("time_end", now_time);
            data.put("class_id", class_id);
            mHostInterface.startTcp(LivelyDataActivity.this, 21, 71,
                    data.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    // Old rows are cleared only after a successful response, so a
                                    // failed request leaves the previous data on screen.
                                    if (list_teacher != null)
                                        list_teacher.clear();
                                    if (list_student != null)
                                        list_student.clear();
                                    JSONObject content = new JSONObject(result.getContent());
                                    // teacher_list is optional. parent_list below uses
                                    // getJSONArray, which throws JSONException when the key is
                                    // absent. That sends control to the catch after the teacher
                                    // rows have already been added.
                                    JSONArray jsonArray1 = content.optJSONArray("teacher_list");
                                    if (jsonArray1 != null) {
                                        int length = jsonArray1.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject json = jsonArray1.getJSONObject(i);
                                            LivenessClassTeacher livenessClassTeacher = new LivenessClassTeacher(json);
                                            list_teacher.add(livenessClassTeacher);
                                        }
                                    }
                                    JSONArray jsonArray = content.getJSONArray("parent_list");
                                    if (jsonArray != null) {
                                        int length = jsonArray.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject json = jsonArray.getJSONObject(i);
                                            LivenessClassParent livenessClassParent = new LivenessClassParent(json);
                                            list_student.add(livenessClassParent);
                                        }
                                        // The number of rows may change with the month, so the
                                        // whole data set is refreshed.
                                        if (!monthChanged)
                                            livelyDataAdapter.notifyDataSetChanged();
                                        else
                                            livelyDataAdapter.notifyDataSetChanged();
                                    }
                                    // The empty message and the list swap visibility based on both
                                    // lists together, after parsing.
                                    if (ListUtil.isEmpty(list_teacher) && ListUtil.isEmpty(list_student)) {
                                        nodata.setVisibility(View.VISIBLE);
                                        livelydata.setVisibility(View.GONE);
                                    } else {
                                        nodata.setVisibility(View.GONE);
                                        livelydata.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On failure, the response content itself is shown as the message.
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
