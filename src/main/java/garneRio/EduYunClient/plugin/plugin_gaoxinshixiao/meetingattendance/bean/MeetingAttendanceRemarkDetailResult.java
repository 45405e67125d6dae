/*
 * Fetches the remark detail for one attendee of one meeting through the TCP client and parses the
 * reply into this object. The static request method builds a JSON body from the given uid and id
 * and the school id of the stored identity. It sends the body with the fixed arguments 4 and 59.
 * The listener builds an instance only when the reply's res is positive. A failed transport or a
 * non-positive res passes null and the raw reply text to the caller's listener.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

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

public class MeetingAttendanceRemarkDetailResult implements Serializable {

    public long res;
    public String reason;
    public int remark_status;
    public String remark_mes;

    /**
     * Missing keys fall back to the opt defaults: 0 for the numbers and an empty string for the
     * texts. A reply without remark_mes therefore gives "" here, not null.
     */
    public MeetingAttendanceRemarkDetailResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        remark_status = json.optInt("remark_status");
        remark_mes = json.optString("remark_mes");
    }

    /**
     * The uid comes from the argument, while school_id comes from the stored identity of the
     * logged-in user.
     */
    public static void getMeetingAttendanceRemarkDetailResult(final Context context, long uid,int id, final OnResultListener<MeetingAttendanceRemarkDetailResult> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            json.put("uid", uid);
            json.put("school_id", identity.school_id);
            json.put("id", id);

            TcpClient tcp = new TcpClient(context, 4, 59, json.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    // Only a positive res counts as success. A reply with res 0 or
                                    // -1 gives a null result, with the whole reply string passed
                                    // as the reason.
                                    if (json.optInt("res") > 0) {
                                        MeetingAttendanceRemarkDetailResult result1 = new MeetingAttendanceRemarkDetailResult(json);
                                        onResultListener.onResult(result1, result1.reason);
                                    } else {
                                        onResultListener.onResult(null, result.getContent());
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON ends here after the stack
                                    // trace, with no call to the listener.
                                    e.printStackTrace();
                                }
                            } else {
                                onResultListener.onResult(null, result.getContent());
                            }
                        }
                    });
            tcp.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
