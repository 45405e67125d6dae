/*
 * Serializable holder for a course rating: one overall score as a double and three tick counts.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

public class CourseCommentEntity implements Serializable {

    public double appraise_rate;//综合评分
    public int appraise_me_ticks;//教学能力
    public int appraise_ex_ticks;//专业性
    public int appraise_po_ticks;//适合您
}
