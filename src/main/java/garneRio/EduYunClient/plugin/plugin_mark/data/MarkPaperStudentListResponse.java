/*
 * Per-student marking results for a paper: each student has a status, row, isgood flag and float
 * score, plus per-question answers with scores and picture paths.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class MarkPaperStudentListResponse extends BaseResponse {

    public PaperDetailData result;

    public class PaperDetailData {
        public Student[] data;
    }

    public class Student {
        public long student_uid;
        public int status;
        public int row_index;
        public int isgood;
        public float score;
        public Answer[] answer_list;
    }

    public class Answer {
        public String mark_pic_addr;
        /**
         * question_no is a string here, unlike the float used in ActivityOriginalAnswerIntentData.
         */
        public String question_no;
        public float max_score;
        public float score;
        public String answer_pic;
        public String answer_path;
        public int isright;
    }

}
