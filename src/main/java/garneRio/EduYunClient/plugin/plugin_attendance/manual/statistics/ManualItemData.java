/*
 * Wraps a grade, class or student bean together with a list level, so one adapter can hold a tree
 * of mixed rows. The id getters check the runtime type of the wrapped bean and return 0 when it
 * does not match, so callers can compare ids without casting.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttClass;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttStudent;

public class ManualItemData {
    public static final int LEVEL_1 = 0;
    public static final int LEVEL_2 = 1;
    public static final int LEVEL_STU = 2;
    protected int mLevel;
    public Object mObject;

    public ManualItemData(int level, Object object) {
        this.mLevel = level;
        mObject = object;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * A grade falls back to dorm_id, and a class to room_id, when the primary id is 0. For
     * example, a MAttGrade with grade_id 0 and dorm_id 7 yields 7. Students and other types give
     * 0.
     */
    public int getCurId() {
        if (mObject != null) {
            if (mObject instanceof MAttGrade) {
                MAttGrade grade = (MAttGrade) mObject;
                if (grade.grade_id != 0) {
                    return grade.grade_id;
                }
                return grade.dorm_id;
            } else if (mObject instanceof MAttClass) {
                MAttClass mattClass = (MAttClass) mObject;
                if (mattClass.class_id != 0) {
                    return mattClass.class_id;
                }
                return mattClass.room_id;
            }
        }
        return 0;
    }

    /**
     * Only class rows have a parent: grade_id when it is non-zero, otherwise dorm_id.
     */
    public int getParentId() {
        if (mObject != null && mObject instanceof MAttClass) {
            MAttClass mattClass = (MAttClass) mObject;
            if (mattClass.grade_id != 0) {
                return mattClass.grade_id;
            }
            return mattClass.dorm_id;
        }
        return 0;
    }

    /**
     * Student rows return uid as a long; all other rows, and a null object, return 0.
     */
    public long getUID() {
        if (mObject != null && mObject instanceof MAttStudent) {
            MAttStudent mattStudent = (MAttStudent) mObject;
            return mattStudent.uid;
        }
        return 0;
    }

}
