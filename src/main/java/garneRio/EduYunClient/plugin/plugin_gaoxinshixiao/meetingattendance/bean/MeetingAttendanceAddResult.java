/*
 * Sends a create-meeting request on a new TcpClient and turns the reply into this result, which
 * keeps only res and reason. The request combines the given identity (uid, school, user type) with
 * the meeting fields from the bean. Inside the reply callback, each path calls the listener once.
 * The listener gets null on transport failure, on an unparseable reply, or when res is not above
 * zero.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * Reply of creating a meeting (4/43); on success res is the new meeting's id.
 */
public class MeetingAttendanceAddResult implements Serializable {
    public long res;
    public String reason;

    /**
     * Missing keys give res 0 and an empty reason through optLong and optString.
     */
    public MeetingAttendanceAddResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
    }

    /**
     * Creates the meeting of bean for the identity; bean.uid holds the attendees' uids joined by
     * commas. The listener gets the result when "res" is above zero, else null and the reason.
     */
    public static void addMeetingAttendance(Context context, IdentityBean identity, MeettingIntentBean bean, final OnResultListener<MeetingAttendanceAddResult> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("name", bean.name);
            json.put("start_time", bean.start_time);
            json.put("end_time", bean.end_time);
            json.put("place", bean.place);
            json.put("is_choose", bean.is_choose);
            json.put("can_choose", bean.can_choose);
            json.put("attendee_uids", bean.uid);
            TcpClient tcp = new TcpClient(context, 4, 43, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            MeetingAttendanceAddResult result1 = new MeetingAttendanceAddResult(json);
                            // A res of zero or below counts as failure, but the server's reason is
                            // still passed on.
                            if (result1.res > 0) {
                                onResultListener.onResult(result1, result1.reason);
                            } else {
                                onResultListener.onResult(null, result1.reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The raw content becomes the message when the reply is not JSON.
                            onResultListener.onResult(null, result.getContent());
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            // The request is sent only here, after the callback is attached.
            tcp.start();
        } catch (JSONException e) {
            // If building the request fails, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }
}
