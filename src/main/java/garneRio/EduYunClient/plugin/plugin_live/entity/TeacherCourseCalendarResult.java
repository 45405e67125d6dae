/*
 * Builds one teacher calendar entry from JSON. Ids and the type and status numbers come from
 * optInt and are 0 when missing. Text fields stay null when missing or JSON null, and begin and
 * end are parsed into Dates. dateStr is a day label taken from begin_time or, failing that, from
 * end_time.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class TeacherCourseCalendarResult {
    public String dateStr;
    public int course_id;
    public int to1_course_id;
    public int course_summary_id;
    public int to1_time_id;
    public String subject_name;
    public String phase_name;
    public String grade_name;
    public String display_name;
    public int course_type;
    public int course_status;
    public Date begin_time;
    public Date end_time;

    public TeacherCourseCalendarResult(JSONObject json) {
        course_id = json.optInt("course_id");
        to1_course_id = json.optInt("to1_course_id");
        course_summary_id = json.optInt("course_summary_id");
        to1_time_id = json.optInt("to1_time_id");
        if (!json.isNull("subject_name")) {
            subject_name = json.optString("subject_name");
        }
        if (!json.isNull("phase_name")) {
            phase_name = json.optString("phase_name");
        }
        if (!json.isNull("grade_name")) {
            grade_name = json.optString("grade_name");
        }
        if (!json.isNull("display_name")) {
            display_name = json.optString("display_name");
        }
        course_type = json.optInt("course_type");
        course_status = json.optInt("course_status");
        if (!json.isNull("begin_time")) {
            begin_time = StringFormatUtil.getDate(json.optString("begin_time"));
            dateStr = StringFormatUtil.getDateString(begin_time);
        }
        if (!json.isNull("end_time")) {
            end_time = StringFormatUtil.getDate(json.optString("end_time"));
            // Falls back to the end time only when begin_time was absent or gave an empty label,
            // so this block must stay after the begin_time block.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = StringFormatUtil.getDateString(end_time);
            }
        }
    }
}
