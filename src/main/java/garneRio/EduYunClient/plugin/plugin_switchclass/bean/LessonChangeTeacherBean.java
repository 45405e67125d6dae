/*
 * Searches teachers for a lesson change and parses the reply into a teacher list plus the studys
 * and grades option lists of SDEnum entries. getLessonChangeTeacher builds the request from the
 * caller's identity values, a search text and a SelectTeacherIntentData, then sends it with
 * TcpClient. It hands the parsed bean to an OnResultListener with a null error, or passes null and
 * an error text when the transport fails.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class LessonChangeTeacherBean implements Serializable {
    public List<LessonChangeTeacher> teachers;
    public List<SDEnum> studys;
    public List<SDEnum> grades;

    /**
     * A null object leaves all three lists null. Otherwise each list is created and stays empty
     * when its array key is missing.
     */
    public LessonChangeTeacherBean(JSONObject object) {
        if (object != null) {
            teachers = new ArrayList<>();
            studys = new ArrayList<>();
            grades = new ArrayList<>();

            // The same array variable is reused for the three keys in turn, each one parsed with
            // the same loop shape.
            JSONArray array = object.optJSONArray("teachers");
            if (array != null) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    LessonChangeTeacher teacher = new LessonChangeTeacher(jsonObject);
                    teachers.add(teacher);
                }
            }

            array = object.optJSONArray("studys");
            if (array != null) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    SDEnum sdEnum = new SDEnum(jsonObject);
                    studys.add(sdEnum);
                }
            }

            array = object.optJSONArray("grades");
            if (array != null) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    SDEnum sdEnum = new SDEnum(jsonObject);
                    grades.add(sdEnum);
                }
            }
        }
    }

    /**
     * One teacher row, whose missing keys become 0 or an empty string. The constructor is
     * package-private, so rows come from parsing within this package.
     */
    public static class LessonChangeTeacher implements Serializable {
        public long id;
        public String name;
        public int study_id;
        public String study_name;

        LessonChangeTeacher(JSONObject object) {
            id = object.optLong("id");
            name = object.optString("name");
            study_id = object.optInt("study_id");
            study_name = object.optString("study_name");
        }
    }

    /**
     * A null or empty txt is sent as an empty string, so the key is always present. selectData
     * must be non-null; its putJSON runs after the fixed keys are set and receives that same
     * request object.
     */
    public static void getLessonChangeTeacher(Context context, long uid, int school_id, int user_type, int class_id, SelectTeacherIntentData selectData, String txt, final OnResultListener<LessonChangeTeacherBean> onResultListener) {
        JSONObject js = new JSONObject();
        try {
            js.put("uid", uid);
            js.put("school_id", school_id);
            js.put("user_type", user_type);
            js.put("class_id", class_id);
            js.put("txt", TextUtils.isEmpty(txt) ? "" : txt);
            selectData.putJSON(js);

            TcpClient client = new TcpClient(context, 21, 99, js.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // There is no res check here: any successful transport reply is parsed into a
                    // bean. A reply that is not JSON only prints a stack trace, and the listener
                    // is not called.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            onResultListener.onResult(new LessonChangeTeacherBean(object), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The failure text here is result.toString(), while the other requests in
                        // this package pass getContent().
                        onResultListener.onResult(null, result.toString());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
