/*
 * Asks the host over TCP for the teachers of a school that match a text filter and returns the
 * parsed list through a callback. On success each entry of the reply's "list" array becomes an
 * AttMoveGetTeacher in the static list, which the callback also receives with an empty reason.
 * Failures give a null list and a reason: the host's content when the request fails, "no-json"
 * when the reply can't be parsed, and "abnormal-json" when the request body can't be built.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

//获取老师
public class AttMoveGetTeacherEntity {
    public interface onGetTeacherListener {
        void onGetTeacher(List<AttMoveGetTeacherEntity.AttMoveGetTeacher> grade, String reason);
    }

    /**
     * Replaced by a new list on each parsed reply; failures leave the previous value in place.
     */
    public static List<AttMoveGetTeacher> list; //老师

    public static class AttMoveGetTeacher {
        public long teacher_uid;
        public String name;
    }

    public static void getAttMoveGetTeacher(final Activity activity, int school_id, String text, final onGetTeacherListener listener) {
        // With no listener the request is never sent.
        if (listener == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("school_id", school_id);
            data.put("text", text);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 46, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // getJSONArray throws when "list" is absent, which lands in the catch
                            // and reports "no-json".
                            JSONArray array = json.getJSONArray("list");
                            if (array != null) {
                                list = new ArrayList<>();
                                int size = array.length();
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        AttMoveGetTeacher attgrade = new AttMoveGetTeacher();
                                        // Read with optLong, so a missing uid becomes 0.
                                        attgrade.teacher_uid = item.optLong("teacher_uid");
                                        // optString gives an empty string when "name" is missing.
                                        attgrade.name = item.optString("name");
                                        list.add(attgrade);
                                    }
                                }
                            }
                            // The reason is an empty string on success, and an empty array gives
                            // an empty list, not null.
                            listener.onGetTeacher(list, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onGetTeacher(null, "no-json");
                        }
                    } else {
                        listener.onGetTeacher(null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onGetTeacher(null, "abnormal-json");
            return;
        }
    }
}
