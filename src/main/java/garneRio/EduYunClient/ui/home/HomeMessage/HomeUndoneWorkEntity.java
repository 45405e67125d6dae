/*
 * Fetches unfinished tasks for a child (command pair 3/48) and builds one HomeUndoneWorkEntity per
 * element of the "list" array in the reply object. getHomeUndoWork sends the child id, starts a
 * TcpClient, and its callback parses the reply and reports to an optional listener. On success the
 * listener gets the list and null; on failure it gets null and a failure text. The listener may be
 * null, and every call to it is guarded.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 获取未完成任务
 */
public class HomeUndoneWorkEntity {
    public int consolidation_id;
    public String consolidation_name;
    public int consolidation_type;
    public String subject_name;
    public Date create_time;
    public String request;

    /**
     * Unlike the home-page requests, a null listener does not stop the request; only the reporting
     * is skipped.
     */
    public static void getHomeUndoWork(final Context context, long uid_child, final onHomeUndoResultsListener listener) {
        try {
            JSONObject obj = new JSONObject();
            // The child's id is sent under the key "uid".
            obj.put("uid", uid_child);
            TcpClient client = new TcpClient(context, 3, 48, obj.toString(), new onTcpListener() {
                public void onResult(Context context, TcpResult result) {
                    // Responses for other commands are dropped silently without calling the
                    // listener; unsuccessful ones are reported to it as a failure.
                    if (result == null) return;
                    // This brace-less if governs the whole success/failure chain below it.
                    if (result.getMaincommond() == 3 && result.getSubcommond() == 48)
                        if (result.isSuccessed()) {
                            try {
                                JSONObject contentObject = new JSONObject(result.getContent());
                                // If the reply has no "list" array, optJSONArray returns null and
                                // the length call throws. That exception is reported as "数据解析异常".
                                JSONArray array = contentObject.optJSONArray("list");
                                List<HomeUndoneWorkEntity> arrayList = new ArrayList<>();
                                int size = array.length();
                                HomeUndoneWorkEntity entity;
                                for (int i = 0; i < size; i++) {
                                    entity = new HomeUndoneWorkEntity();
                                    JSONObject tempObj = array.getJSONObject(i);
                                    entity.consolidation_id = tempObj.optInt("consolidation_id");
                                    entity.consolidation_name = tempObj.optString("consolidation_name");
                                    entity.consolidation_type = tempObj.optInt("consolidation_type");
                                    entity.subject_name = tempObj.optString("subject_name");
                                    // An absent create_time passes an empty string to
                                    // StringFormatUtil.getDate.
                                    entity.create_time = StringFormatUtil.getDate(tempObj.optString("create_time"));
                                    entity.request = tempObj.optString("request");
                                    arrayList.add(entity);
                                }
                                if (listener != null) {
                                    listener.result(arrayList, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.result(null, "数据解析异常");
                                }
                            }
                        } else if (listener != null) {
                            listener.result(null, result.getContent());
                        }
                }
            });
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.result(null, "json异常");
            }
        }
    }

    public interface onHomeUndoResultsListener {
        void result(List<HomeUndoneWorkEntity> results, String fail);
    }
}
