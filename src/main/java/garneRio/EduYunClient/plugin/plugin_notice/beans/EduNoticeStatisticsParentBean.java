/*
 * Holds one grade of parent read statistics: its id, its name and the per-class rows in list; the
 * public fields and their getter and setter pairs give the same data both ways.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One grade of the parent read statistics (21/9 grade_class_list[]) with its classes.
 */
public class EduNoticeStatisticsParentBean implements Serializable {
    public int grade_id;
    public String grade_name;
    /**
     * Null until set; no empty list is created here.
     */
    public ArrayList<EduNoticeStatisticsParentItemsBean> list;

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

    public ArrayList<EduNoticeStatisticsParentItemsBean> getList() {
        return list;
    }

    public void setList(ArrayList<EduNoticeStatisticsParentItemsBean> list) {
        this.list = list;
    }
}
