/*
 * Fetches over one TCP request the teachers matching a grade, school, teacher group, date,
 * attendance id and attendance result. The reply's "res" field decides the outcome. A non-zero
 * value means the "list" array is parsed into the static list and handed to the callback with a
 * null reason. A zero value passes the reply's "reason" with a null list. Other failures report
 * the host's content, "no-json" for a reply that can't be parsed, or "abnormal-json" when the
 * request body can't be built.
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

//年级老师
public class AttMoveTeaDailyGradeEntity {
    public interface onTeaDailyGradeListener {
        void onTeaDailyGrade(List<AttMoveTeaDailyGradeEntity.AttMoveTeaDailyGradeTeacher> teacher, String reason);
    }

    /**
     * Replaced on every successful parse and left unchanged on any failure.
     */
    public static List<AttMoveTeaDailyGradeEntity.AttMoveTeaDailyGradeTeacher> list;
    public String reason;
    public long res;


    public static class AttMoveTeaDailyGradeTeacher {
        public long teacher_uid;
        public String name;
        public long tel;
    }


    /**
     * date goes into the request as the given string, with no format check.
     */
    public static void getTeaDailyGrade(final Activity activity, int grade_id, int school_id, int teacher_group_id, String date, int att_id, int att_result, final onTeaDailyGradeListener listener) {
        if (listener == null) {
            // Without a listener nothing is sent.
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("grade_id", grade_id);
            data.put("school_id", school_id);
            data.put("teacher_group_id", teacher_group_id);
            data.put("date", date);
            data.put("att_id", att_id);
            data.put("att_result", att_result);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 48, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject resp = new JSONObject(result.getContent());
                            // optLong gives 0 when "res" is missing, so such a reply is treated as
                            // a failure.
                            long res = resp.optLong("res");
                            if (res != 0) {
                                JSONObject json = new JSONObject(result.getContent());
                                // A reply with non-zero res but no "list" makes getJSONArray
                                // throw, which is reported as "no-json".
                                JSONArray array = json.getJSONArray("list");
                                if (array != null) {
                                    list = new ArrayList<>();
                                    int size = array.length();
                                    if (size > 0) {
                                        for (int i = 0; i < size; i++) {
                                            JSONObject item = array.getJSONObject(i);
                                            AttMoveTeaDailyGradeTeacher att = new AttMoveTeaDailyGradeTeacher();
                                            // teacher_uid is read as a long. tel is read
                                            // as a long, so any leading zeros in the number are
                                            // lost.
                                            att.teacher_uid = item.optLong("teacher_uid");
                                            att.name = item.optString("name");
                                            att.tel = item.optLong("tel");
                                            list.add(att);
                                        }
                                    }
                                }
                                // Example: res 1 with a two-entry list gives the callback a list
                                // of two teachers and a null reason.
                                listener.onTeaDailyGrade(list, null);
                            } else {
                                // optString gives an empty string if the reply has no "reason".
                                listener.onTeaDailyGrade(null, resp.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onTeaDailyGrade(null, "no-json");
                        }
                    } else {
                        // A failed request passes the host's result content as the reason.
                        listener.onTeaDailyGrade(null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onTeaDailyGrade(null, "abnormal-json");
            return;
        }
    }
}
