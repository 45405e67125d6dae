/*
 * Loads both the teacher groups and the attendance types of a school in one TCP request, each
 * stored as an id and name pair. A parsed reply fills the two static lists, which
 * SelectDailyTimeAdapter reads by position, and the callback receives both lists with a null
 * reason. Failures give null lists and a reason: the host's content when the request fails,
 * "no-json" when the reply can't be parsed, and "abnormal-json" when the request body can't be
 * built.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Only the static lists hold data, and static fields are not part of Java serialization, so a
 * serialized instance carries none of them.
 */
public class AttMoveTeaDailyEntity implements Serializable {
    public interface onSelectDailyListener {
        void onSelectDaily(List<AttMoveTeaDailyType> teacher_group_list, List<AttMoveTeaDailyType> att_list, String reason);
    }

    public static List<AttMoveTeaDailyType> teacher_group_list; //老师分组
    public static List<AttMoveTeaDailyType> att_list; //考勤类型

    /**
     * The id is the value SelectDailyTimeAdapter stores in its selection set.
     */
    public static class AttMoveTeaDailyType implements Serializable {
        public int id;
        public String name;
    }

    public static void getAttMoveTeaDaily(final Activity activity, int school_id, final onSelectDailyListener listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("school_id", school_id);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 50, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // getJSONArray throws when the key is absent, which is reported as
                            // "no-json".
                            JSONArray array = new JSONObject(result.getContent()).getJSONArray("teacher_group_list");
                            if (array != null) {
                                teacher_group_list = new ArrayList<>();
                                int size = array.length();
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        AttMoveTeaDailyType attgrade = new AttMoveTeaDailyType();
                                        // A missing id reads as 0.
                                        attgrade.id = item.optInt("id");
                                        attgrade.name = item.optString("name");
                                        teacher_group_list.add(attgrade);
                                    }
                                }
                            }
                            // The reply text is parsed a second time here; if "att_list" is
                            // missing, teacher_group_list has already been replaced, yet the
                            // callback still gets null lists.
                            JSONArray attArray = new JSONObject(result.getContent()).getJSONArray("att_list");
                            if (attArray != null) {
                                att_list = new ArrayList<>();
                                int size = attArray.length();
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        JSONObject item = attArray.getJSONObject(i);
                                        AttMoveTeaDailyType atttea = new AttMoveTeaDailyType();
                                        atttea.id = item.optInt("id");
                                        atttea.name = item.optString("name");
                                        att_list.add(atttea);
                                    }
                                }
                            }
                            // A null reason marks success here, while AttMoveGetTeacherEntity uses
                            // an empty string.
                            listener.onSelectDaily(teacher_group_list, att_list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onSelectDaily(null, null, "no-json");
                        }
                    } else {
                        listener.onSelectDaily(null, null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onSelectDaily(null, null, "abnormal-json");
            return;
        }
    }

}
