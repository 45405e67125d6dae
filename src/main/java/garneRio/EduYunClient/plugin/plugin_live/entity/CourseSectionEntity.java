/*
 * Serializable record of one course section, filled by the CourseEntity parsers from each
 * course_section_list element.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

public class CourseSectionEntity implements Serializable {

    public int course_id;
    public int course_summary_id;
    public int lesson_order;
    public String lesson_title;
    public int lesson_type;
    public int teacher_id;
    /**
     * price and disprice are floats; the parsers narrow JSON doubles into them, with a default of
     * 0.
     */
    public float price;
    public float disprice;
    public String disreason;
    public String begintime;
    public String endtime;
    public int timechanged;
    public int live_status;
    public int over_status;
    public String createtime;
    public int isdel;
    public int live_id;
    public int coursetype;
    public long uid;

    /**
     * course_name through change_status are assigned only by CourseEntity.parseJsonObject;
     * sections from parseJson leave them null or 0.
     */
    public String course_name;
    public String teacher_img;
    public String teacher_img_thumbnail;
    public int member_count;
    public int time_span;
    public int live_type;
    public double rate;
    public String teacher_name;
    public String grade_name;
    public int undo_course;
    public int change_status;
    public int bought;
}
