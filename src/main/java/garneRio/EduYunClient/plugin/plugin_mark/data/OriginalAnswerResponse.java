/*
 * Response listing students' answer pictures with name and uid under result.data; score is an int
 * here, so fractional scores do not fit.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class OriginalAnswerResponse extends BaseResponse {

    public OriginalAnswerData result;

    public class OriginalAnswerData {
        public OriginalAnswer data[];
    }

    public class OriginalAnswer {
        public String student_name;
        public String answer_pic;
        public long student_uid;
        public int score;
    }
}
