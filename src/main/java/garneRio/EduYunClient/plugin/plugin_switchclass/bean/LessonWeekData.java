/*
 * Plain holder pairing a week's id with its display name.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

public class LessonWeekData {
    public int id;                       //周id 只有id=-1的时候表示当前周
    public String week_name;             //周名称

}
