/*
 * Static helpers for the OA application form. They send a filled form to the server, turn form
 * fields into request entries and check whether a field still needs input. getOAAddApplys prepares
 * the list that addOAApply sends, using the upload results map for file fields. The server reply
 * reaches the caller as a boolean and a reason through onRequestBooleanListener.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAddApply;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditSend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;

public class SchoolOAUtils {
    public static void addOAApply(final Activity activity, IdentityBean identity, int form_id, List<OAAddApply> form, List<OAAuditSend> audits, final onRequestBooleanListener listener) {
        // Without a listener, nothing is sent at all.
        if (listener == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", identity.uid);
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
            jsonObject.put("form_id", form_id);
            JSONArray formArray = new JSONArray();
            // A null form or audits list is sent as an empty array, not left out.
            if (form != null) for (OAAddApply oaAddApply : form) {
                formArray.put(oaAddApply.toJSON());
            }
            jsonObject.put("form", formArray);
            JSONArray auditArray = new JSONArray();
            if (audits != null) for (OAAuditSend oaAuditSend : audits) {
                auditArray.put(oaAuditSend.toJSON());
            }
            jsonObject.put("audits", auditArray);
            // Sent with the codes 4 and 51 through the host's TCP channel, and the reply is
            // handled in onResult.
            HostImpl.getHostInterface(activity).startTcp(activity, 4, 51, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    String msg = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            int res = jsonObject.optInt("res");
                            // Any positive res counts as success. Zero, a negative value or a
                            // missing res is failure, and the reply's reason text is passed on in
                            // both cases.
                            if (res > 0) {//成功
                                listener.onRequestBooleanResult(true, jsonObject.optString("reason"));
                            } else {
                                listener.onRequestBooleanResult(false, jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is reported as a failure with the
                            // fixed reason "json-error". A transport failure instead passes the
                            // raw content as the reason.
                            listener.onRequestBooleanResult(false, "json-error");
                        }
                    } else {
                        listener.onRequestBooleanResult(false, msg);
                    }
                }
            });
        } catch (Exception e) {
            // If building the request throws, the stack trace is printed and the listener is never
            // called.
            e.printStackTrace();
        }
    }


    /**
     * 转换成请求List
     *
     * @param map 文件上传结果map
     * @return 适用于提交请求的list
     */
    public static List<OAAddApply> getOAAddApplys(OAApplyDetailResult applyDetailResult, @NonNull Map<String, String> map) {
        // Produces one entry per form field, in the same order, keyed by fd_id.
        List<OAAddApply> oaAddApplies = new ArrayList<>();
        for (OAForm form : applyDetailResult.form) {
            OAAddApply addApply = new OAAddApply();
            addApply.fd_id = form.fd_id;
            // An empty value is sent as an empty string. For types 12 and 13, value holds a local
            // path and is replaced by its upload result from map, so a value p with map {p: r}
            // sends r. Every other type sends value unchanged.
            if (TextUtils.isEmpty(form.value)) {
                addApply.value = "";
            } else {
                switch (form.ctl_type) {
                    case 12:
                    case 13:
                        addApply.value = map.get(form.value);
                        break;
                    default:
                        addApply.value = form.value;
                }
            }
            oaAddApplies.add(addApply);
        }
        return oaAddApplies;
    }

    /**
     * 检查某一项是否必填 并且已经填写
     */
    public static boolean isFormInputComplete(@NonNull OAForm form) {
        switch (form.ctl_type) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 22:
            case 24:
            case 25:
            case 26:
                // For these types, a field that cannot be edited always counts as complete. An
                // editable one falls through to the required check below.
                if (form.can_edit == 0) {//不可编辑的直接返回true
                    return true;
                }
                // fall through to the required-value check
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // A field with is_ness 0 is complete. A required type-11 field needs at least one
                // entry in enums, and any other required field needs a non-empty value. For
                // example, an editable type-6 field with is_ness 1 and an empty value gives false.
                return form.is_ness == 0 || (form.ctl_type == 11 ? form.enums.size() > 0 : !TextUtils.isEmpty(form.value));
        }
        // Types not listed in the switch are not checked and always count as complete.
        return true;
    }
}
