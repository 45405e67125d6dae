/*
 * Serializable root holding one attendance type code, set directly or copied from another
 * instance, so every subclass carries it when serialized.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

public class AttendanceBaseIntentData implements Serializable {
    private int mAttendanceType;

    public AttendanceBaseIntentData(int attendance_type){
        mAttendanceType=attendance_type;
    }

    public AttendanceBaseIntentData(AttendanceBaseIntentData copy) {
        mAttendanceType=copy.mAttendanceType;
    }

    public int getAttendanceType(){
        return mAttendanceType;
    }
}
