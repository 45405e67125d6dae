/*
 * Plain field holder with no behaviour or JSON mapping of its own.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

public class PublishBean {
    public long uid;
    public int type;
    public long student_uid;//孩子
    public int group_id;
    public int enum_level;
    public int study_id;
    public int arrange_id;
}
