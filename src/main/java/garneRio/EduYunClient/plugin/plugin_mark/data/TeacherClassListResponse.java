/*
 * Response for a teacher's classes: result carries separate arrays of classes, grades and
 * subjects, linked through grade_id and class_id.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class TeacherClassListResponse extends BaseResponse {

    public ClassListData result;

    public class ClassListData {
        public Class[] classlist;
        public Grade[] gradelist;
        public Subject[] subjectlist;
    }

    /**
     * Within this type, the name Class refers to this inner class, not to java.lang.Class.
     */
    public class Class {
        public int class_id;
        public String class_name;
        public int grade_id;
    }

    public class Grade {
        public int grade_id;
        public String grade_name;
    }

    public class Subject {
        public int class_id;
        public int subject_id;
        public String subject_name;
    }
}
