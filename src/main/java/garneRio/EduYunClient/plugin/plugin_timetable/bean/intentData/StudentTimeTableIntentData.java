/*
 * Extends EduYunIntentData with a name and the user, class, school, time and term ids of one
 * timetable.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class StudentTimeTableIntentData extends EduYunIntentData {
    public String name;
    public long uid;
    public int user_type;
    public int class_id;
    public int school_id;
    public int time_id;
    public int term_id;
}
