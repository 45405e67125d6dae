/*
 * Holds the parameters of the appraisal-form request; getAppraiseForm copies every field into the
 * JSON body, and report_id is sent as 0 when unset.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

public class AppraiseFormRequest {
    public long stu_uid;
    public int class_id;
    public int report_id = 0;
    public long login_uid;//登录用户uid
    public long user_type;
    public int operation_type;//操作类型，1、获取左边欄目，2、点击左边栏目带出右边内容
    public int term_id;
    public long type_id;
}
