/*
 * Describes one class taking part in an exam and loads the per-class list for that exam.
 * getExamTeacherMutiClass posts exam_id under command 21/54. On success it fills an
 * ExamTeacherMutiInfoEntity with the share title, text and link, plus one
 * ExamTeacherMutiClassEntity per element of the reply's list.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ExamTeacherMutiClassEntity {
    public int class_id;
    public String class_name;
    public int count;
    public String request;

    /**
     * A missing class_id or count becomes 0.
     */
    public ExamTeacherMutiClassEntity(JSONObject json) {
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        count = json.optInt("count");
        request = json.optString("request");
    }

    /**
     * The listener receives the wrapper type rather than this class. The listener may be null, in
     * which case the reply is still parsed and then discarded.
     */
    public static void getExamTeacherMutiClass(Context context, int examid, final OnNetRequestListener<ExamTeacherMutiInfoEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("exam_id", examid);
            TcpClient client = new TcpClient(context, 21,
                    54, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result == null)
                        return;
                    // Replies for a command pair other than 21/54 are ignored.
                    if (result.getMaincommond() == 21
                            && result.getSubcommond() == 54) {
                        if (result.isSuccessed()) { //服务器返回数据成功
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result.getContent());
                                ExamTeacherMutiInfoEntity info = new ExamTeacherMutiInfoEntity();
                                info.share_content = json.optString("share_content");
                                info.share_title = json.optString("share_title");
                                info.share_url = json.optString("share_url");
                                JSONArray array = json.optJSONArray("list");
                                // Always created, so a reply without list gives an empty list
                                // rather than null.
                                info.list = new ArrayList<>();
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.optJSONObject(i);
                                        info.list.add(new ExamTeacherMutiClassEntity(item));
                                    }
                                }
                                if (listener != null) {
                                    listener.onRequest(info, null);
                                }
                            } catch (JSONException e) {
                                // A JSONException is only printed, and the listener is not called.
                                e.printStackTrace();
                            }
                        } else {
                            //服务器返回出错
                            if (listener != null) {
                                listener.onRequest(null, result.getContent());
                            }
                        }
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
