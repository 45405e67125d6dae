/*
 * Request parameters for getChooseCourseList, copied one to one into the JSON body.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

public class ChooseListRequestEntity
{

    public long uid;
    public int school_id;
    public int user_type;
    public int class_id;
    public long student_uid;
    public long year_id;
    public long term_id;
    public String txt;
}
