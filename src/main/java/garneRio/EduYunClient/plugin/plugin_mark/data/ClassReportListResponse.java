/*
 * Response shape for a list of class reports: result wraps an array of reports, each giving an
 * exam subject id, row, title, subject, class and date.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class ClassReportListResponse extends BaseResponse {

    public ReportListData result;

    public class ReportListData {
        public Report data[];
    }

    public class Report {
        public int exam_subject_id;
        public int row_index;
        public String title;
        public String subject_name;
        public String class_name;
        public String exam_date;
    }
}
