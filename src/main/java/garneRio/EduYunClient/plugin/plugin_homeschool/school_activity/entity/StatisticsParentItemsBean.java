/*
 * Holds one class row of the parent read statistics, in public fields that plain getters and
 * setters also expose; it is Serializable so it can travel inside StatisticsParentBean. Its
 * strings have no initial value, so they are null until set, and its numbers default to 0.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.io.Serializable;

/**
 * One class row of the parent read statistics (21/9 grade_class_list[].list[]): the class, its
 * grade, how many parents count towards it (cou) and the class remark.
 */
public class StatisticsParentItemsBean implements Serializable {
    public int class_id;
    public String class_name;
    /**
     * The number of parents counted for this class.
     */
    public int cou;
    /**
     * This repeats the grade of the row's parent StatisticsParentBean, so a single row can be
     * shown without its grade.
     */
    public int grade_id;
    public String grade_name;
    public int message_type_id;
    public String remark;

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getCou() {
        return cou;
    }

    public void setCou(int cou) {
        this.cou = cou;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public int getMessage_type_id() {
        return message_type_id;
    }

    public void setMessage_type_id(int message_type_id) {
        this.message_type_id = message_type_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
