/*
 * Response for a class roster: result pairs class info (name, teacher and head count) with an
 * array of students. Each student carries a long uid, a name, card and study numbers, a class and
 * phone numbers.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class ClassUserListResponse extends BaseResponse {
    public StudentListData result;

    public class StudentListData {
        public ClassInfo classinfo;
        public Student[] stulist;
    }

    public class ClassInfo {
        public String class_name;
        public String tearcher_name;
        public int student_count;
    }

    public class Student {
        public long student_uid;
        public String student_name;
        public String card_num;
        public String class_name;
        public String tels;
        public String study_num;
    }
}
