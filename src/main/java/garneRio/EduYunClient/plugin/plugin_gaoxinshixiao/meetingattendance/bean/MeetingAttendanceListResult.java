/*
 * Fetches one page of meetings on a new TcpClient and parses the reply into res, reason and a list
 * of MeetingAttendanceList items. The request carries the current identity from BaseData (uid,
 * school, user type, class), the select_type filter, the last_order_id passed in, and a fixed page
 * size. Inside the reply callback, each path calls the listener once. Items compare by id alone,
 * so a caller merging pages can detect a meeting it already holds.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * One page (4/44) of the meeting list of the current identity, filtered by select_type and paged
 * by the order_id of the last meeting already held.
 */
public class MeetingAttendanceListResult implements Serializable {
    /**
     * Sent as page_size on every request; nothing here checks the reply's length against it.
     */
    public static final int PAGE_SIZE = 20;

    public long res;
    public String reason;
    /**
     * Starts empty and is never null, so a reply without "list" yields an empty page.
     */
    public List<MeetingAttendanceList> list = new ArrayList<>();

    public MeetingAttendanceListResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array; an array of three with one null gives two items.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new MeetingAttendanceList(item));
                }
            }
        }
    }

    /**
     * The listener gets the page when "res" is above zero, else null and the raw reply.
     */
    public static void getMeetingAttendanceList(Context context, int select_type, int last_order_id, final OnResultListener<MeetingAttendanceListResult> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            json.put("select_type", select_type);
            json.put("last_order_id", last_order_id);
            json.put("page_size", PAGE_SIZE);
            TcpClient tcp = new TcpClient(context, 4, 44, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // res is checked before parsing, so a failed reply never builds an
                            // instance.
                            if (json.optInt("res") > 0) {
                                MeetingAttendanceListResult result1 = new MeetingAttendanceListResult(json);
                                // On success the server's reason goes with the page as the
                                // message.
                                onResultListener.onResult(result1, result1.reason);
                            } else {
                                onResultListener.onResult(null, result.getContent());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onResultListener.onResult(null, result.getContent());
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            tcp.start();
        } catch (JSONException e) {
            // If building the request fails, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * One meeting. Two entries are the same meeting when their ids match, so a page already held
     * is recognised.
     */
    public static class MeetingAttendanceList implements Serializable {
        public int id;
        public int order_id;
        public String name;//会议名称
        public String start_time;//开始时间
        public String end_time;//结束时间
        public String place;//地点

        /**
         * Missing keys give 0 for the numbers and an empty string for the texts.
         */
        public MeetingAttendanceList(JSONObject json) {
            id = json.optInt("id");
            order_id = json.optInt("order_id");
            name = json.optString("name");
            start_time = json.optString("start_time");
            end_time = json.optString("end_time");
            place = json.optString("place");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // Only id is compared, so a meeting whose name or time changed still equals its older
            // copy.
            return obj instanceof MeetingAttendanceList && ((MeetingAttendanceList) obj).id == id;
        }

        @Override
        public int hashCode() {
            // Returns id to stay consistent with equals, so hashed collections and contains match
            // by id.
            return id;
        }
    }
}
