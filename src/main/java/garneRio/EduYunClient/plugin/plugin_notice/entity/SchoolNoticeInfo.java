/*
 * Parses school notice rows from server JSON and wraps two TCP requests, one fetching a page of
 * notices and one deleting notices by id. Each request builds a JSON body from the caller's
 * arguments and sends it through the host's startTcp. Results come back only through the listener,
 * with a state or reason string that tells whether the reply parsed. Rows are built only by the
 * private constructor inside the fetch callback, so all their public fields come from one list
 * element.
 */
package garneRio.EduYunClient.plugin.plugin_notice.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class SchoolNoticeInfo {

    public String gobuy;
    public int mes_send_id;
    /**
     * 发送人的名称
     */
    public String uid_send_name;
    public int status;
    public String class_ids;
    public int has_att;
    /**
     * 附件的个数
     */
    public int att_count;

    public int mes_status;

    public int school_id;

    public long id;
    /**
     * 消息类型名
     */
    public String message_type_name;
    /**
     * Milliseconds since the epoch from the parsed date; left at 0 when the date is absent or
     * getDate returns null.
     */
    public long get_date;
    public String title;

    public int uid_send;

    public int mes;

    public String context;

    public String mes_pic;

    public int real_send_id;
    /**
     * 消息类型id
     */
    public int message_type_id;

    public int _row;

    /**
     * res and reason are read from each row object itself, not from the reply wrapper.
     */
    public int res;

    public String reason;

    /**
     * The fetch request below sends a literal page size of 10 and does not read this field.
     */
    public static int PAGE_SIZE = 10;

    /**
     * A null object yields a row with every field at its default. Text fields are set only when
     * present and not JSON null; numeric fields fall back to 0.
     */
    private SchoolNoticeInfo(JSONObject jobj) {
        if (jobj == null)
            return;
        res = jobj.optInt("res");
        if (!jobj.isNull("reason"))
            reason = jobj.optString("reason");
        if (!jobj.isNull("gobuy"))
            gobuy = jobj.optString("gobuy");
        mes_send_id = jobj.optInt("mes_send_id");
        if (!jobj.isNull("uid_send_name"))
            uid_send_name = jobj.optString("uid_send_name");
        status = jobj.optInt("status");
        if (!jobj.isNull("class_ids"))
            class_ids = jobj.optString("class_ids");
        has_att = jobj.optInt("has_att");
        att_count = jobj.optInt("att_count");
        mes_status = jobj.optInt("mes_status");
        school_id = jobj.optInt("school_id");
        if (!jobj.isNull("message_type_name"))
            message_type_name = jobj.optString("message_type_name");
        id = jobj.optLong("id");

        Date temp = null;
        if (!jobj.isNull("get_date"))
            temp = StringFormatUtil.getDate(jobj.optString("get_date"));
        if (temp != null)
            get_date = temp.getTime();

        if (!jobj.isNull("title"))
            title = jobj.optString("title");
        uid_send = jobj.optInt("uid_send");
        mes = jobj.optInt("mes");

        if (!jobj.isNull("context"))
            context = jobj.optString("context");

        if (!jobj.isNull("mes_pic"))
            mes_pic = jobj.optString("mes_pic");
        real_send_id = jobj.optInt("real_send_id");
        message_type_id = jobj.optInt("message_type_id");
        _row = jobj.optInt("_row");
    }

    /**
     * 获取通知消息列表
     */
    public static void getNoticeMessageRequest(Activity activity, int from_id, String searchKey, IdentityBean bean, final onNoticeMessageListener listener) {
        // Nothing is sent without a listener, because results are delivered only through it. bean
        // must be non-null, since its fields are read before the request starts.
        if (listener == null)
            return;
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("uid", bean.uid);
            jsObj.put("user_type", bean.user_type);
            jsObj.put("class_id", bean.class_id);
            jsObj.put("school_id", bean.school_id);
            // message_type_id is fixed at 2 and pagesize at 10, whatever the caller passes;
            // pageindex comes from from_id.
            jsObj.put("message_type_id", 2);
            jsObj.put("txt", searchKey);
            jsObj.put("pageindex", from_id);
            jsObj.put("pagesize", 10);
            jsObj.put("has_class", bean.has_class);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 7, jsObj.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {

                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            String class_name = jsonObject.optString("class_name");
                            int count = jsonObject.optInt("count");
                            // has_unread and can_publish default to 0 when absent and are passed
                            // to the listener together with the rows.
                            int has_unread = jsonObject.optInt("has_unread");
                            int can_publish = jsonObject.optInt("can_publish");

                            // getJSONArray throws when "list" is missing or is not an array; that
                            // lands in the catch, which reports 'abnormal_json' with null rows. An
                            // empty array gives an empty list and 'ok_json'.
                            JSONArray jAry = new JSONObject(result.getContent()).getJSONArray("list");
                            List<SchoolNoticeInfo> datas = new ArrayList<>();
                            if (jAry != null) {
                                int length = jAry.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; ++i) {
                                        JSONObject jobj = jAry.getJSONObject(i);
                                        datas.add(new SchoolNoticeInfo(jobj));
                                    }
                                }
                            }
                            listener.onNoticeMessage(datas, has_unread, can_publish, "ok_json");
                        } catch (JSONException e) {
                            listener.onNoticeMessage(null, 0, 0, "abnormal_json");
                        }
                    } else {
                        // On a failed request, the reply content itself is passed as the state
                        // string.
                        listener.onNoticeMessage(null, 0, 0, result.getContent());
                    }

                }
            });
        } catch (JSONException e) {
            // If building the body throws, the error is only printed and the listener is never
            // called.
            e.printStackTrace();
        }
    }

    /**
     * state is 'ok_json' on success, 'abnormal_json' when the reply could not be parsed, or the
     * raw reply content when the request failed; datas is null in both failure cases.
     */
    public interface onNoticeMessageListener {
        void onNoticeMessage(List<SchoolNoticeInfo> datas, int has_unred, int can_publish, String state);
    }



    /**
     * 删除学校通知
     */
    public static void deleteSchoolNotice(final Activity activity, List<Long> ids_delete, long uid, int user_type, int school_id, int class_id, final onDeleteSchoolNoticeListener listener) {
        // Nothing is sent without a listener. A null or empty id list sends an empty ids string
        // instead of returning early.
        if (listener == null)
            return;
        try {
            JSONObject js = new JSONObject();
            StringBuilder sb = new StringBuilder();
            if (ids_delete == null || ids_delete.isEmpty()) {
                js.put("ids", "");
            } else {
                // Ids are joined with commas and the trailing comma is removed: [5, 9] builds
                // '5,9,' and then becomes '5,9'. The list is non-empty on this path, so there is
                // always a last character to delete.
                for (Long id : ids_delete) {
                    sb.append(id).append(',');
                }
                sb.deleteCharAt(sb.length() - 1);
                js.put("ids", sb.toString());
            }
            js.put("uid", uid);
            js.put("user_type", user_type);
            js.put("school_id", school_id);
            js.put("class_id", class_id);
            js.put("message_type_id", 2);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 13, js.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject ret = new JSONObject(result.getContent());
                            int res = ret.optInt("res");
                            // Only res equal to 1 counts as success; the listener then gets back
                            // the same list it passed in, with a null reason.
                            if (res == 1) {
                                listener.onDeleteSchoolNotice(ids_delete, null);
                            } else {
                                // Falls back to a fixed message when the server gives no reason.
                                if (ret.isNull("reason")) {
                                    listener.onDeleteSchoolNotice(null, "删除失败");
                                } else {
                                    listener.onDeleteSchoolNotice(null, ret.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            listener.onDeleteSchoolNotice(null, "abnormal_json");
                        }
                    } else {
                        listener.onDeleteSchoolNotice(null, result.getContent());
                    }

                }
            });

        } catch (JSONException e) {
            // Unlike the fetch request, a failure while building the body is reported to the
            // listener as 'abnormal_json'.
            listener.onDeleteSchoolNotice(null, "abnormal_json");
        }
    }

    /**
     * deleteMesIds is non-null only on success, and reason is null only then.
     */
    public interface onDeleteSchoolNoticeListener {
        void onDeleteSchoolNotice(List<Long> deleteMesIds, String reason);
    }

}
