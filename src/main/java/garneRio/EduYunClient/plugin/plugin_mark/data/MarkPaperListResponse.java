/*
 * Paged list of papers to mark. total sits beside result rather than inside it, and the array
 * gives each paper's id, status, title, row and progress counts.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class MarkPaperListResponse extends BaseResponse {
    public PaperListData result;
    public int total;

    public class PaperListData {
        public Paper[] data;
    }

    public class Paper {
        public int id;//试卷编号
        public String name;
        public int status;//1、图片上传中，2、上传完成，3、批改中，4、已批改，6、ocr识别中，7、原卷已批改，8、转换失败
        public String title;//试卷标题
        public int row_index;//行号
        public int finished_count;//已阅卷
        public String exam_date;
        public int total_count;//总人数
    }
}
