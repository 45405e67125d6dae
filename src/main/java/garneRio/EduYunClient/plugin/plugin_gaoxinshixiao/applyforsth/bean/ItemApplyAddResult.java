/*
 * Sends a new item application over TcpClient and passes the reply to an OnResultListener.
 * getItemApplyAddResult builds a JSON body from the current identity's uid, school_id, user_type
 * and class_id plus the five request fields. It sends the body with the codes 4 and 21, and the
 * reply arrives later in the onTcpListener callback. The constructor keeps only res and reason
 * from that reply.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class ItemApplyAddResult implements Serializable {
    public String reason;
    public long res;

    public ItemApplyAddResult(JSONObject jsonObject) {
        this.res = jsonObject.optLong("res");
        this.reason = jsonObject.optString("reason");
    }

    /**
     * The listener receives the result and its reason when res is positive, or null and a message
     * otherwise. The item must be non-null, since each of its fields is read while building the
     * body.
     */
    public static void getItemApplyAddResult(final Context mContext, ItemApplyAddRequest item, final OnResultListener<ItemApplyAddResult> onResultListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // These four identity puts are the same keys that UserDateBean.updateAlldate writes.
            // Keep them in step with it if the identity payload changes.
            IdentityBean identity = BaseData.getInstance(mContext).getIdentity();
            jsonObject.put("uid", identity.uid);
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
            jsonObject.put("item_name", item.item_name);
            jsonObject.put("addr", item.addr);
            jsonObject.put("apply_from", item.apply_from);
            jsonObject.put("tel", item.tel);
            jsonObject.put("apply_reason", item.apply_reason);
            TcpClient tcpClient = new TcpClient(mContext, 4, 21, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject resultObject = new JSONObject(tcpResult.getContent());
                            // Only a positive res counts as success; 0, a negative or a missing
                            // res passes null and the server's reason as the message.
                            if (resultObject.optInt("res") > 0) {
                                ItemApplyAddResult itemApplyAddResult = new ItemApplyAddResult(resultObject);
                                onResultListener.onResult(itemApplyAddResult, itemApplyAddResult.reason);
                            } else {
                                onResultListener.onResult(null, resultObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            // If the reply is not valid JSON, the trace is printed and the
                            // listener is never called.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed transport, the raw content is passed as the error message,
                        // with no result object.
                        onResultListener.onResult(null, tcpResult.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            // A JSONException while building the body means no request is sent and the listener is
            // never called.
            e.printStackTrace();
        }
    }
}
