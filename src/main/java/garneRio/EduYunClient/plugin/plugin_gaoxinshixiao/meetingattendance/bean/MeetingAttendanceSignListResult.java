/*
 * Requests one page of a meeting's sign-in list through the TCP client and parses the reply into
 * counts and a list of attendee rows. The static request method combines the stored identity (uid,
 * school, user type and class) with the entity's meeting id and select type and a paging cursor.
 * It asks for 20 rows per page. On a positive res the listener receives a parsed instance;
 * otherwise it receives null and the raw reply text. The inner class parses each element of the
 * list array into one row.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class MeetingAttendanceSignListResult implements Serializable {

    public long res;
    public String reason;
    public int sign_num;//	签到数量
    public String meeting_num;//	会议参加人数
    /**
     * Starts empty so callers can iterate over it even when the reply carries no list array.
     */
    public List<MeetingAttendanceSignList> list = new ArrayList<>();

    public MeetingAttendanceSignListResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        sign_num = json.optInt("sign_num");
        meeting_num = json.optString("meeting_num");
        JSONArray array = json.optJSONArray("list");
        // A missing list key, or one that is not an array, leaves the list empty instead of
        // throwing.
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                MeetingAttendanceSignList meetingAttendanceSignList = new MeetingAttendanceSignList(jsonObject);
                list.add(meetingAttendanceSignList);
            }
        }
    }

    /**
     * lastOrderId is sent unchanged as last_order_id. The page size is fixed at 20, so a caller
     * needs another call with a new cursor to get further rows.
     */
    public static void getMeetingAttendanceSignListResult(final Context context, MeetingAttendanceSignListEntity meetingAttendanceSignListEntity, int lastOrderId, final OnResultListener<MeetingAttendanceSignListResult> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            json.put("id", meetingAttendanceSignListEntity.id);
            json.put("select_type", meetingAttendanceSignListEntity.select_type);
            json.put("last_order_id", lastOrderId);
            json.put("page_size", 20);

            TcpClient tcp = new TcpClient(context, 4, 47, json.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    // Same success rule as the remark request: any res of 0 or
                                    // below yields null and the raw reply.
                                    if (json.optInt("res") > 0) {
                                        MeetingAttendanceSignListResult result1 = new MeetingAttendanceSignListResult(json);
                                        onResultListener.onResult(result1, result1.reason);
                                    } else {
                                        onResultListener.onResult(null, result.getContent());
                                    }
                                } catch (JSONException e) {
                                    // Unparsable reply text stops here with only a stack trace,
                                    // and the listener gets no callback.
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

    /**
     * A non-static inner class, so each row holds a reference to its enclosing result. Serialising
     * a row on its own also serialises that result.
     */
    public class MeetingAttendanceSignList implements Serializable {
        public int id;
        public int order_id;
        public long uid;
        public String img;
        public String img_thumbnail;
        public String attendee_name;
        public String booking_status;
        public int status;
        public String status_mes;
        public String sign_time;
        public int remark_status;
        public String remark_status_mes;

        /**
         * Each absent field takes the opt default, 0 or "", so a row missing order_id reports 0.
         */
        public MeetingAttendanceSignList(JSONObject json) {
            id = json.optInt("id");
            order_id = json.optInt("order_id");
            uid = json.optLong("uid");
            img = json.optString("img");
            img_thumbnail = json.optString("img_thumbnail");
            attendee_name = json.optString("attendee_name");
            booking_status = json.optString("booking_status");
            status = json.optInt("status");
            status_mes = json.optString("status_mes");
            sign_time = json.optString("sign_time");
            remark_status = json.optInt("remark_status");
            remark_status_mes = json.optString("remark_status_mes");
        }
    }
}
