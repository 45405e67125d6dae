/*
 * Response for one paper's marking detail: result holds its question entries and mark records that
 * pair a picture id with a student uid.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class MarkPaperDetailResponse extends BaseResponse {

    public PaperDetailData result;

    public class PaperDetailData {
        public PaperQuestion[] data;
        public MarkRecord[] mark_record;
    }

    public class MarkRecord {
        public int exam_pager_pic_id;
        public long student_uid;
    }

    /**
     * total_count and finished_count together give marking progress, for example 12 of 40.
     * score_max is a float, so fractional maximum scores fit.
     */
    public class PaperQuestion {
        public int status;
        public int exam_pager_pic_id;
        public String title;
        public String name;
        public String small_num_str;
        public String exam_date;
        public float score_max;
        public int total_count;
        public int finished_count;
        public long current_student_uid;
        public int question_no_start;
        public int question_no_end;
    }

}
