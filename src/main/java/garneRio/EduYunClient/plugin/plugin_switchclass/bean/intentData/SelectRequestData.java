/*
 * Serializable bundle of lesson-change request settings, either filled field by field or copied
 * from a LessonChangeApplyDetail. When copied, the detail's nested now record supplies the current
 * lesson's moving, study, teacher, date and class-hour values.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;

public class SelectRequestData implements Serializable {
    public int request_id = 0;
    public int CHANGE_CLASS_TYPE;
    /**
     * Defaults to 1 when the no-arg constructor is used; the copy constructor overwrites it with
     * the detail's value.
     */
    public int begin_time = 1;
    public int sep_week;
    public long original_id;

    public ArrayList<ChoseTimeTable> choseTimeTables = new ArrayList<>();
    public SDEnum changeSdEnum_sepWeek;
    public SDEnum changeSdEnum_classdata;
    public int table_num;
    public int moving_id;
    public int study_id;
    public String date;
    public long teacher_uid;
    public int class_hour;

    public SelectRequestData() {
    }

    public SelectRequestData(LessonChangeApplyDetail bean) {
        CHANGE_CLASS_TYPE = bean.request_type;
        begin_time = bean.begin_time;
        sep_week = bean.sep_week;
        original_id = bean.original_id;
        request_id = bean.request_id;
        // When now is null, the five lesson fields keep their Java defaults: 0, and null for date.
        if (bean.now != null) {
            moving_id = bean.now.moving_id;
            study_id = bean.now.study_id;
            teacher_uid = bean.now.teacher_uid;
            date = bean.now.date;
            class_hour = bean.now.class_hour;
        }
    }
}
