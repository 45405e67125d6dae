/*
 * Wraps one bean shown in the statistics list together with a level value. It answers key, parent
 * id, name, group name, count, uid and card queries by testing the bean's runtime type against
 * gradeBean, classBean, AttendanceCountBean and classMemberBean. For a null object, or a type a
 * getter does not handle, the getter returns 0 or an empty string, so callers never cast the bean
 * themselves.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceCountBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classMemberBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.gradeBean;

public class StatisticsItemData {
    /**
     * These values are stored in mLevel; within this class only getLevel reads them.
     */
    public static final int LEVEL_1 = 0;
    public static final int LEVEL_2 = 1;
    protected int mLevel;
    public Object mObject;

    public StatisticsItemData(int level, Object object) {
        mLevel = level;
        mObject = object;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Ids of different bean kinds share one int space, so a grade and a class with the same id
     * give the same key. Member rows give 0.
     */
    public int getDataKey() {
        if (mObject != null) {
            if (mObject instanceof gradeBean) {
                return ((gradeBean) mObject).grade_id;
            } else if (mObject instanceof classBean) {
                return ((classBean) mObject).class_id;
            }else if (mObject instanceof AttendanceCountBean) {
                return ((AttendanceCountBean) mObject).attendance_id;
            }
        }
        return 0;
    }
    /**
     * Links a class to its grade and a member to its class; grade and attendance rows return 0.
     */
    public int getParentId() {
        if (mObject != null) {
            if (mObject instanceof classBean) {
                return ((classBean) mObject).grade_id;
            } else if (mObject instanceof classMemberBean) {
                return ((classMemberBean) mObject).class_id;
            }
        }
        return 0;
    }
    /**
     * Member rows return real_name as it is, without the uid fallback that StatisticsItem uses for
     * the row label.
     */
    public String getShowName() {
        if (mObject != null) {
            if (mObject instanceof gradeBean) {
                return ((gradeBean) mObject).grade_name;
            } else if (mObject instanceof classBean) {
                return ((classBean) mObject).class_name;
            }else if (mObject instanceof AttendanceCountBean) {
                return ((AttendanceCountBean) mObject).attendance_name;
            }else if (mObject instanceof classMemberBean) {
                return ((classMemberBean) mObject).real_name;
            }
        }
        return "";
    }

    public String getGroupName() {
        if (mObject != null) {
            if (mObject instanceof gradeBean) {
                return ((gradeBean) mObject).grade_name;
            } else if (mObject instanceof classBean) {
                // The two names are joined with no separator; for example, "Grade 1" and "Class 3"
                // give "Grade 1Class 3".
                return ((classBean) mObject).grade_name + ((classBean) mObject).class_name;
            }
        }
        return "";
    }

    public int getShowCount(){
        if (mObject != null) {
            if (mObject instanceof gradeBean) {
                return ((gradeBean) mObject).count;
            } else if (mObject instanceof classBean) {
                return ((classBean) mObject).count;
            }else if (mObject instanceof AttendanceCountBean) {
                return ((AttendanceCountBean) mObject).stu_count;
            }
        }
        return 0;
    }

    /**
     * Only member rows carry a uid and card number; every other row gives 0 or an empty string.
     */
    public long getUID() {
        if (mObject != null && mObject instanceof classMemberBean) {
            return ((classMemberBean) mObject).uid;
        }
        return 0;
    }

    public String getCard() {
        if (mObject != null && mObject instanceof classMemberBean) {
            return ((classMemberBean) mObject).card_num;
        }
        return "";
    }
}
