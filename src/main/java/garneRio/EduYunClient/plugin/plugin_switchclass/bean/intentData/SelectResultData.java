/*
 * Serializable result of a selection: the chosen timetable entries, a list of integer positions,
 * the picked subject table, two SDEnum choices and a class-hour timetable. All fields are public
 * and mutable; the two lists start empty and the rest start null.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;

public class SelectResultData implements Serializable {
    public ArrayList<ChoseTimeTable> choseTimeTables = new ArrayList<>();
    public List<Integer> list_porsition = new ArrayList<>();
    public LessonChangeTimeTableBean.LessonChangeTable ChangeTable_subject;

    public SDEnum changeSdEnum_sepWeek;
    public SDEnum changeSdEnum_classdata;
    public LessonChangeTimeTableBean.LessonChangeTimeTable changeTimeTable_class_hour;
}
