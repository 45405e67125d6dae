/*
 * Sends switch-class and teacher-comment requests over the app's TCP layer as JSON built from the
 * user's identity, and turns each JSON reply into one listener call. Each method packs uid and
 * user_type, and the first three also pack school and class ids. Each sends its JSON with a fixed
 * pair of numbers and, in the reply callback, parses res, reason or a list. When the transport
 * fails, the reply content goes to the listener as the error text. The methods share no state and
 * can be called in any order.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onRequestListener;

public class SwitchClassRequestUtils {
    /**
     * 换课审批
     */
    public static void requestSwitchClassCheck(Activity activity, LessonChangeApplyDetail detail, boolean isPass, String auditRemark, final onRequestListener listener) {
        // With no listener there is nothing to report to, so no request is built or sent.
        if (listener == null)
            return;
        try {
            // uid is taken from BaseData itself, while school, user type and class come from its
            // identity; the other methods take an IdentityBean from the caller instead.
            BaseData baseData = BaseData.getInstance(activity);
            IdentityBean identityBean = baseData.getIdentity();
            JSONObject object = new JSONObject();
            object.put("uid", baseData.uid);
            object.put("school_id", identityBean.school_id);
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            object.put("request_id", detail.request_id);
            // audit_status is 1 for approval and 2 for rejection.
            object.put("audit_status", isPass ? 1 : 2);
            object.put("audit_remark", auditRemark);
            // detail.putJson is handed the same object after the audit fields are set and before
            // it is serialised, so whatever it adds goes out in the same request.
            detail.putJson(object);
            // This request goes through the host interface's startTcp, not a TcpClient like the
            // other methods, with 21 and 97 as the command pair.
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 97, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // optInt yields 0 when res is missing, so a missing res counts as
                            // failure; any positive res counts as success.
                            int res = object.optInt("res");
                            String reason = null;
                            // reason stays null when the key is absent or JSON null, so callers
                            // get null rather than a string in that case.
                            if (!object.isNull("reason"))
                                reason = object.optString("reason");
                            listener.onResult(res > 0, reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable reply is reported as a failure with the fixed text
                            // "json erro".
                            listener.onResult(false, "json erro");
                        }
                    } else {
                        listener.onResult(false, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 换课申请科目
     *
     */
    public static void getLessonChangeSubject(Activity activity, IdentityBean identityBean, final OnNetRequestListener<List<SDEnum>> listener) {
        // listener must not be null, because the reply callback calls it with no check.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", identityBean.uid);
            object.put("school_id", identityBean.school_id);
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            // The client is built first and only sends once start() is called below.
            TcpClient client = new TcpClient(activity, 21, 101, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // A reply without a list array yields an empty list, not null; each
                            // array element is wrapped in an SDEnum, keeping the server's order.
                            JSONArray arr = object.optJSONArray("list");
                            List<SDEnum> list = new ArrayList<>();
                            if (arr != null) {
                                int length = arr.length();

                                for (int i = 0; i < length; i++) {
                                    // The outer object variable is reused for each element and is
                                    // not read again after the loop.
                                    object = arr.optJSONObject(i);
                                    SDEnum enum1 = new SDEnum(object);
                                    list.add(enum1);
                                }
                            }
                            listener.onRequest(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure gives a null list with the fixed error text "json".
                            listener.onRequest(null, "json");
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取换课申请班级
     *
     */
    public static void getLessonChangeClass(Activity activity, IdentityBean identityBean, OnNetRequestListener<List<SDEnum>> rll) {
        // Same flow as getLessonChangeSubject with command pair 21 and 102; rll must not be null,
        // since every outcome except a request-building failure calls it.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identityBean.uid);
            object.put("school_id", identityBean.school_id);
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            TcpClient client = new TcpClient(activity, 21, 102, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray arr = object.optJSONArray("list");
                            List<SDEnum> list = new ArrayList<>();
                            if (arr != null) {
                                int length = arr.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject object1 = arr.optJSONObject(i);
                                    SDEnum bean = new SDEnum(object1);
                                    list.add(bean);
                                }
                            }
                            rll.onRequest(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rll.onRequest(null, "json");
                        }
                    } else {
                        rll.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 教师评语提交
     */
    public static void getMarkCommit(Activity activity, IdentityBean identityBean, int mes_get_id, String content, String mes_pic, int isOnlySave, final OnNetRequestListener<Integer> rll) {
        // With no listener the comment is not submitted.
        if (rll == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identityBean.uid);
            object.put("user_type", identityBean.user_type);
            object.put("mes_get_id", mes_get_id);
            object.put("content", content);
            object.put("mes_pic", mes_pic);
            // isOnlySave is sent as given; the server's meaning for its values is not decided
            // here.
            object.put("is_only_save", isOnlySave);
            TcpClient client = new TcpClient(activity, 21, 85, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            // res goes to the listener as the result and reason as the message;
                            // optString gives an empty string when reason is missing.
                            rll.onRequest(res, object.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Transport failure gives a null result with the reply content as the
                        // message.
                        rll.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
