/*
 * Fetches and parses the detail of one OA form or application. The two convenience entry points
 * fill in defaults and call the full getApplyDetial. That method sends a TCP request through the
 * host interface and, on a positive res, builds an instance with the private JSON constructor. The
 * constructor fills the form fields, the audit history and the non-empty audit groups. Results
 * reach the caller only through the listener, as a detail with a null message or as null with a
 * message.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;

public class OAApplyDetailResult implements Serializable {

    public String form_name;
    // 表单id加密字符
    public String form_code;
    /**
     * Filled in reply order; entries with ctl_type 11 may have had their enums cleared.
     */
    public final ArrayList<OAForm> form = new ArrayList<>();
    public long apply_uid;
    public String apply_name;
    public String img;
    public String apply_time;
    public final ArrayList<AuditDetail> audits = new ArrayList<>();
    public String suffix;//审批描述内容
    public String audit_name;//审核人的姓名
    public final ArrayList<OAAuditGroup> groups = new ArrayList<>();

    /**
     * 流程审批状态：
     * 0，审批中
     * 1，审批通过
     * 2，审批不通过
     * 3，已取消
     * <p>
     * 审批权限对照表：
     * OA流程状态和审批权限对照表：
     * 0：审批中：
     * 工作流程负责人：通过、不通过、转交；
     * 工作流程经办人：提交（如果是退回到流程经办人节点可以看到）；
     * 其他人：无权限
     * 1：审批通过流程经办人可以取消审批
     */
    public int status;
    /*控制下一步状态的list集合
     * select_type:
     * 0 只显示取消
     * 1 显示审批
     * 2 什么都不显示
     * 4 修改选中经办人
     */
    public int select_type;

    /**
     * Only the response handler below calls this, so each instance comes from a server reply.
     */
    private OAApplyDetailResult(JSONObject object) {
        form_name = object.optString("form_name");
        form_code = object.optString("form_code");
        JSONArray forms = object.optJSONArray("form");
        if (forms != null) {
            int size = forms.length();
            for (int i = 0; i < size; i++) {
                OAForm oaForm = new OAForm(forms.optJSONObject(i));
                //如果审批查看详情时，不需要用enum字段展示数据
                if (TextUtils.isEmpty(form_code)) {
                    if (oaForm.ctl_type == 11) {
                        oaForm.enums.clear();
                    }
                }
                form.add(oaForm);
            }
        }
        apply_uid = object.optLong("apply_uid");
        apply_name = object.optString("apply_name");
        img = object.optString("img");
        apply_time = object.optString("apply_time");

        JSONArray audits_ = object.optJSONArray("audits");
        if (audits_ != null) {
            int size = audits_.length();
            for (int i = 0; i < size; i++) {
                audits.add(new AuditDetail(audits_.optJSONObject(i)));
            }
        }
        suffix = object.optString("suffix");
        audit_name = object.optString("audit_name");
        select_type = object.optInt("select_type");

        JSONArray listForgroups = object.optJSONArray("groups");
        if (listForgroups != null) {
            int size = listForgroups.length();
            for (int i = 0; i < size; i++) {
                OAAuditGroup group = new OAAuditGroup(listForgroups.optJSONObject(i));
                // Groups with an empty list are dropped, so groups holds only groups with at least
                // one entry.
                if (group.list.size() > 0) {
                    groups.add(group);
                }
            }
        }
        status = object.optInt("status");
    }

    public static void getFormDetial(Activity activity, IdentityBean identity,
                                     int form_id, onRequestObjectListener<OAApplyDetailResult> listener) {
        // Form-only lookup: no form_code and type_id 0.
        getApplyDetial(activity, identity, form_id, null, 0, listener);
    }

    public static void getApplyDetial(Activity activity, PushInfoEntity push
            , onRequestObjectListener<OAApplyDetailResult> listener) {
        // Push entry: builds the identity from the push and sends its msgID as form_code, with
        // form_id 0 and type_id 1.
        getApplyDetial(activity, new IdentityBean(push), 0, String.valueOf(push.msgID), 1, listener);
    }

    /**
     * 获取申请详情
     */
    public static void getApplyDetial(final Activity activity, IdentityBean identity,
                                       int form_id, final String form_code, int type_id,
                                       final onRequestObjectListener<OAApplyDetailResult> listener) {
        // Without a listener no request is sent at all, since the reply would have nowhere to go.
        if (listener == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("user_type", identity.user_type);
            object.put("class_id", identity.class_id);
            object.put("form_id", form_id);
            // form_code is sent only when non-empty, so the form-only lookup omits the key.
            if (!TextUtils.isEmpty(form_code)) {
                object.put("form_code", form_code);
            }
            object.put("type_id", type_id);
            HostImpl.getHostInterface(activity).startTcp(activity, 4, 54, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(content);
                            int res = object.optInt("res");
                            if (res > 0) {
                                OAApplyDetailResult detail = new OAApplyDetailResult(object);
                                // Keeps the code the caller asked with when the reply carries
                                // none, so later actions on this detail still have a form_code.
                                if (TextUtils.isEmpty(detail.form_code) && !TextUtils.isEmpty(form_code)) {
                                    detail.form_code = form_code;
                                }
                                listener.onRequestObject(detail, null);
                            } else {
                                // content is reused to carry the server's reason text.
                                content = object.optString("reason");
                                listener.onRequestObject(null, content);
                            }
                        } catch (JSONException e) {
                            // An unparseable reply reaches the listener as the fixed message
                            // json-error.
                            listener.onRequestObject(null, "json-error");
                        }
                    } else {
                        // Transport failure passes the raw result content as the message.
                        listener.onRequestObject(null, content);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
