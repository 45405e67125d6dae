/*
 * Builds one course calendar entry from a JSON object, copying the ids and status flags and
 * turning the begin and end time strings into Date values through StringFormatUtil. dateStr is a
 * display date taken from begintime when present, otherwise from endtime.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class CourseCalendarResult {
    public long uid;
    public int coursetype;
    public String lesson_name;
    public int course_id;
    public int course_summary_id;
    public int to1_course_id;
    public int to1_time_id;
    public String dateStr;
    public Date begintime;
    public Date endtime;
    public int over_status;
    public int view_status;//是否显示
    public int valid_status;//是否能进入
    public CourseCalendarResult(JSONObject object) {
        uid = object.optLong("uid");
        coursetype = object.optInt("coursetype");
        // isNull is true both for an absent key and for JSON null, so lesson_name stays null in
        // either case instead of taking optString's result.
        if (!object.isNull("lesson_name"))
            lesson_name = object.optString("lesson_name");
        course_id = object.optInt("course_id");
        course_summary_id = object.optInt("course_summary_id");
        to1_course_id = object.optInt("to1_course_id");
        to1_time_id = object.optInt("to1_time_id");
        if (!object.isNull("begintime")) {
            begintime = StringFormatUtil.getDate(object.optString("begintime"));
            dateStr = StringFormatUtil.getDateString(begintime);
        }
        if (!object.isNull("endtime")) {
            endtime = StringFormatUtil.getDate(object.optString("endtime"));
            // endtime supplies dateStr only when begintime gave none, so an entry with only an
            // endtime still gets a date string.
            if(TextUtils.isEmpty(dateStr))
                dateStr = StringFormatUtil.getDateString(endtime);
        }
        over_status = object.optInt("over_status");
        view_status = object.optInt("view_status");
        valid_status = object.optInt("valid_status");
    }
}
