/*
 * Response listing each student's original paper picture and name under result.data; totalscore is
 * a string rather than a number.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class OriginalPicResponse extends BaseResponse {

    public OriginalPicData result;

    public class OriginalPicData {
        public OriginalPic data[];
    }

    public class OriginalPic {
        public long student_uid;
        public String student_name;
        public String answer_pic;
        public String totalscore;
    }

}
