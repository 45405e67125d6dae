/*
 * Carries an admin attendance screen's inputs: a type, a school id and, with the second
 * constructor, a teacher uid. teacher_uid stays 0 with the first constructor. select_type is never
 * set here and is left for callers to fill in.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

public class AttendanceAdminIntentData extends AttendanceBaseIntentData{
    public static int TEACHER_GO_CLASS = 2;
    public static int STUDENT_GO_CLASS = 0;
    public static int ROUTINE = 1;
    public int select_type;
    public int mSchoolId;
    public long teacher_uid;
    public int type;

    public AttendanceAdminIntentData(int type,int school_id){
        super(type);
        this.type = type;
        mSchoolId=school_id;
    }

    public AttendanceAdminIntentData(int type,int school_id,long teacher_uid){
        super(type);
        this.type = type;
        mSchoolId = school_id;
        this.teacher_uid = teacher_uid;
    }

    public int getSchoolId(){
        return mSchoolId;
    }

    public int getType(){
        return type;
    }
}
