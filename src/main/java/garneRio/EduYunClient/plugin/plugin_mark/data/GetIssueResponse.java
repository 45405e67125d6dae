/*
 * Response listing issue types as id and name pairs, nested under result.data.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class GetIssueResponse extends BaseResponse {

    public IssueTypeData result;

    public class IssueTypeData {
        public IssueType data[];
    }

    public class IssueType {
        public int id;
        public String name;
    }
}
