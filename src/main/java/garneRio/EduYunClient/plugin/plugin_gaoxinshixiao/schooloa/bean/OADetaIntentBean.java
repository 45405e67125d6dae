/*
 * Carries an approval action between screens; OAPassEntity sends all four fields, with audits
 * starting as an empty list.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 传递的数据bean
 */
public class OADetaIntentBean implements Serializable {

    public int operate_type = 0;//0审批通过或取消  1修改操作(可以修改值时)
    public String form_code;
    public List<OAAuditSend> audits= new ArrayList<>();
    public String remark;
}
