/*
 * Carries the course and teacher a comment screen is for, and the current rating.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 课程评价（写评价/看评价）：course_type 1 班级课，2 一对一；comment_rate 为 -1 表示尚未评价
 */
public class CourseCommentIntentData extends EduYunIntentData {
    public int course_id;
    public int course_type;
    public int course_summary_id;
    public int to1_course_id;
    public int teacher_id;
    /**
     * Starts at -1, so a screen that gets no rating treats the course as not yet rated.
     */
    public float comment_rate = -1;
}
