/*
 * Carries a student attendance screen's inputs: an attendance type plus either a student with a
 * date-time or a bare student id, depending on the constructor used. Fields the chosen constructor
 * skips keep Java defaults: null student, zero date-time, zero id.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;

public class AttendacneStuIntentData extends AttendanceBaseIntentData {
    private int type;
    private studentBean mStudent;
    private long mDateTime;
    private int id;

    /**
     * Delegates with a null student and zero date-time, so getStudent returns null and
     * getStudentid returns 0.
     */
    public AttendacneStuIntentData(int attendance_type) {
        this(attendance_type,null,0);
    }

    public AttendacneStuIntentData(int attendance_type,studentBean student,long datetime){
        super(attendance_type);
        this.type=attendance_type;
        mStudent=student;
        mDateTime=datetime;
    }

    public AttendacneStuIntentData(int attendance_type, int id) {
        super(attendance_type);
        this.type=attendance_type;
        this.id=id;
    }

    public studentBean getStudent(){
        return mStudent;
    }

    public long getDateTime(){
        return mDateTime;
    }

    public int getType(){
        return type;
    }


    public int getStudentid() {
        return id;
    }
}
