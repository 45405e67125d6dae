/*
 * Extends the edit bundle with a report date, a report name, an old report id and four student
 * lists by status. The lists are final and start empty, so callers fill them rather than replace
 * them. The constructor copies only the base edit fields.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.ManualStudent;

public class AttendanceManualEditPreviewIntentData extends AttendanceManualEditIntentData {
    public Date mReportDate;
    public String mReportName;
    public final List<ManualStudent> absent_list = new ArrayList<>(),
            leave_list = new ArrayList<>(),
            late_list = new ArrayList<>(),
            normal_list = new ArrayList<>();
    /**
     * 旧报告id
     */
    public int mOldReportId = 0;

    public AttendanceManualEditPreviewIntentData(AttendanceManualEditIntentData data) {
        super(data);
    }
}
