/*
 * Fetches a teacher's bookable time slots for a course and hands them to a listener grouped by
 * day. requestTeacherOTOCourses sends teacher_id and cource_id over TCP, then parses a dates array
 * whose entries carry year, month, day and a times array; each time becomes an instance through
 * the private constructor. The listener receives a map from a yyyy-MM-dd key to that day's slots,
 * the days that have slots, and the days where any slot was bought. Every outcome goes through
 * courseResult on the main thread.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 1对1老师课程时间
 */
public class TeacherOTODateTime {
    /**
     * Begin, a newline, then end, so with the HH:mm pattern a slot shows as two lines such as
     * 09:00 and 10:00.
     */
    public String time;//1对1课程时间字符串 begin_time + "\n" + end_time
    /**
     * Starts as "" so a missing begin key still gives usable text; end_time gets the same default
     * in the constructor.
     */
    public String begin_time = "";
    public String end_time;
    public double price;
    public int soldout;
    public int bought;
    public int time_id;

    /**
     * The caller picks the time pattern. price becomes NaN and the int fields 0 when their keys
     * are missing.
     */
    private TeacherOTODateTime(JSONObject json, SimpleDateFormat dateFormat) {
        if (!json.isNull("begin")) {
            begin_time = dateFormat.format(StringFormatUtil.getDate(json.optString("begin")));
        }
        end_time = "";
        if (!json.isNull("end")) {
            end_time = dateFormat.format(StringFormatUtil.getDate(json.optString("end")));
        }
        time = String.format(Locale.getDefault(), "%s\n%s", begin_time, end_time);
        price = json.optDouble("price");
        soldout = json.optInt("soldout");
        bought = json.optInt("bought");
        time_id = json.optInt("time_id");
    }

    /**
     * Returns at once; the result or error arrives later through the listener, including when the
     * request body cannot be built.
     */
    public static void requestTeacherOTOCourses(Context context, int teacherId, int courseId, final onTeacherOTOCoursesListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("teacher_id", teacherId);
            object.put("cource_id", courseId);
            HostImpl.getHostInterface(context).startTcp(25, 42, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray dates = object.optJSONArray("dates");
                            Map<String, List<TeacherOTODateTime>> datecourses = new HashMap<>();
                            List<Date> orderDates = new ArrayList<>();
                            List<Date> buyDates = new ArrayList<>();
                            // A successful reply without dates still reports an empty map and
                            // empty lists with a null error.
                            if (dates != null) {
                                SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                JSONArray times;

                                int dateCount = dates.length();
                                int timeCount;
                                int year;
                                int month;
                                int day;
                                // A set, so a day with several bought slots is counted once;
                                // buyDates built from it has no fixed order, unlike orderDates,
                                // which follows the reply.
                                Set<String> alreadyBuyDates = new HashSet<>();
                                for (int i = 0; i < dateCount; i++) {
                                    JSONObject dateObject = dates.getJSONObject(i);
                                    times = dateObject.optJSONArray("times");
                                    // Days with a missing or empty times array are left out of all
                                    // three results.
                                    if (times == null) {
                                        continue;
                                    }
                                    timeCount = times.length();
                                    if (timeCount > 0) {
                                        year = dateObject.optInt("year");
                                        month = dateObject.optInt("month");
                                        day = dateObject.optInt("day");
                                        // Zero-padded to match dateSdf's yyyy-MM-dd, so the same
                                        // string serves as the map key and parses back into a Date
                                        // below.
                                        String dateStr = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
                                        List<TeacherOTODateTime> teacherCourses = new ArrayList<>();
                                        for (int j = 0; j < timeCount; j++) {
                                            TeacherOTODateTime course = new TeacherOTODateTime(times.getJSONObject(j), timeSdf);
                                            teacherCourses.add(course);
                                            if (course.bought != 0) {
                                                //该时间段有被买过
                                                alreadyBuyDates.add(dateStr);
                                            }
                                        }
                                        // A day repeated in the reply replaces its earlier slot
                                        // list here, while orderDates receives a second entry.
                                        datecourses.put(dateStr, teacherCourses);
                                        orderDates.add(dateSdf.parse(dateStr));
                                    }
                                }

                                if (alreadyBuyDates.size() > 0) {
                                    for (String buyDate : alreadyBuyDates) {
                                        buyDates.add(dateSdf.parse(buyDate));
                                    }
                                }

                            }
                            courseResult(listener, datecourses, orderDates, buyDates, null);
                        } catch (Exception e) {
                            // Any parsing failure, such as a non-object element or an unparsable
                            // date, discards everything collected so far and reports only an error
                            // message.
                            e.printStackTrace();
                            courseResult(listener, null, null, null, "json解析异常");
                        }
                    } else {
                        // On failure the reply content itself becomes the error message.
                        courseResult(listener, null, null, null, result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when putting a key into the request JSON or starting the TCP call throws.
            courseResult(listener, null, null, null, "json");
        }
    }

    /**
     * Posts to the main looper so the listener can touch UI whatever thread delivered the TCP
     * result; with a null listener the results are discarded.
     */
    private static void courseResult(final onTeacherOTOCoursesListener listener, final Map<String, List<TeacherOTODateTime>> datecourses, final List<Date> orderDates, final List<Date> buyDates, final String result) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.teacherOTOCourses(datecourses, orderDates, buyDates, result);
                }
            });
        }
    }

    /**
     * On success errorMsg is null and the other three arguments are non-null; on any failure those
     * three are null.
     */
    public interface onTeacherOTOCoursesListener {
        void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> datecourses, List<Date> orderDates, List<Date> buyDates, String errorMsg);
    }
}
