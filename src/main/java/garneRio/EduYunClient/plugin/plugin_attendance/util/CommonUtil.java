/*
 * Keeps process-wide static lists of manual sign-in options and class-check classrooms, plus a
 * selected date, shared between screens. They persist until clearData empties every list and
 * resets the date to the current time.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;

public class CommonUtil {
    public static List<AttMoveGetEnum> SignTypeList = new ArrayList<>(); //for 手动签到 类型
    public static List<AttMoveGetEnum> SubjectList = new ArrayList<>();//for 手动签到 科目
    public static List<AttMoveGetEnum> TeacherList = new ArrayList<>(); // for 手动签到 老师
    public static List<AttMoveGetType> CouseTypeList = new ArrayList<>();//for 手动签到考勤课程
    public static List<AttMoveGetType> AttDuringList = new ArrayList<>();//for 手动签到考勤时段
    public static List<ClassCheckFilterEntity.ClassCheckClassroom> CheckClassList = new ArrayList<>();//for 班级考勤 选择班级
    /**
     * Set when the class loads, so it holds that moment until it is assigned or reset.
     */
    public static Date Select_Date = new Date();

    public static void clearData() {
        SignTypeList.clear();
        SubjectList.clear();
        TeacherList.clear();
        CouseTypeList.clear();
        AttDuringList.clear();
        CheckClassList.clear();
        Select_Date = new Date();
    }
}
