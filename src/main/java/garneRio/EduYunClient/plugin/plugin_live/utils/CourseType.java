/*
 * Integer codes for the three course kinds: one-to-many class, special education, and one-to-one.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

public class CourseType {
    /**
     * 申请或开设1对多
     */
    public static final int COURSE_CLASS = 1;
    /**
     * 申请或开设特殊教育
     */
    public static final int COURSE_SPECIAL = 2;
    /**
     * 申请或开设1对1
     */
    public static final int COURSE_OTO = 3;
}
