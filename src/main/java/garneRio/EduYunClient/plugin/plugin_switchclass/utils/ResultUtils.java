/*
 * Holds shared integer codes: seven result kinds, numbered 1 to 7, such as begin date, class,
 * classroom, subject and teacher, and three hexadecimal request codes for teacher and class-list
 * requests.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.utils;

public class ResultUtils {
    public final static int RESULT_BEGINDATE = 1;
    public final static int RESULT_CLASS = 2;
    public final static int RESULT_CLASSROOM = 3;
    public final static int RESULT_SUBJECT = 4;
    public final static int RESULT_TEACHER = 5;
    public final static int RESULT_SWITCHCLASS_CLASSROOMDATA = 6;
    public final static int IS_UPDATA = 7;

    public final static int REQUEST_OLD_TEACHER = 0x1111;
    public final static int REQUEST_TEACHER = 0x1112;
    public final static int REQUEST_CLASSLIST = 0x1113;
}
