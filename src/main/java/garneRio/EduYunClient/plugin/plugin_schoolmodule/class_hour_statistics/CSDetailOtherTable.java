/*
 * Holds one row of the "others" group: beyond the base fields it reads six more strings from the
 * row's JSON and keeps each twice, a committed value and an _e working copy that the edit helpers
 * read, revert and compare.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import org.json.JSONObject;

public class CSDetailOtherTable extends CSDetailTable{
    public String test_time,second_course,overtimer,substitute,leave;
    public String test_time_e,second_course_e,overtimer_e,substitute_e,leave_e;
    public String remark;
    public String remark_e;

    public CSDetailOtherTable(JSONObject table,int id,int type) {
        super(table,id,type);
        test_time=table.optString("test_time");
        second_course=table.optString("second_course");
        overtimer=table.optString("overtimer");
        substitute=table.optString("substitute");
        leave=table.optString("leave");
        remark=table.optString("remark");
        // Each _e copy starts equal to its committed value, so a freshly parsed row reports no
        // pending change.
        test_time_e=test_time;
        second_course_e=second_course;
        overtimer_e=overtimer;
        substitute_e=substitute;
        leave_e=leave;
        remark_e=remark;
    }
}
