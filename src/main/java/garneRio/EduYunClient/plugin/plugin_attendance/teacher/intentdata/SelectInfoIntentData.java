/*
 * Carries the chosen attendance ids and teacher group ids, each with its display text, plus a date
 * string.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class SelectInfoIntentData extends EduYunIntentData {
    public String att_ids;
    public String att_content;
    public String teacher_group_content;
    public String teacher_group_ids;
    public String date;
}
