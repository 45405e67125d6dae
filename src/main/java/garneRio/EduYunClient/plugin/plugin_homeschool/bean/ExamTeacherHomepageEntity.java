/*
 * Models one row of an exam list and fetches a page of such rows over TCP with command 21/52. Both
 * getExamTeacherHomePage overloads send the same school, user, cursor, page size and search text.
 * They differ in where school and user come from and in the listener type. The private constructor
 * is used only by those overloads, so rows come only from parsed replies.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;

public class ExamTeacherHomepageEntity implements Serializable {
    /**
     * Fixed page size written into every request as page_size; neither overload accepts a
     * different value.
     */
    public static final int EXAM_PAGE_SIZE = 20;
    public int can_publish;
    public String date;//日期
    public int exam_id;//考试id
    public String name;//考试名称
    public int result_published;//1已发布，0未发布
    public int is_muti_class;//1多班，0，单班
    public String request;
    public int class_id;//班级id

    /**
     * Missing integer keys become 0, and missing strings take the org.json default.
     */
    private ExamTeacherHomepageEntity(JSONObject json) {
        can_publish = json.optInt("can_publish");
        date = json.optString("date");
        exam_id = json.optInt("exam_id");
        name = json.optString("name");
        result_published = json.optInt("result_published");
        is_muti_class = json.optInt("is_muti_class");
        request = json.optString("request");
        class_id = json.optInt("class_id");
    }

    /**
     * 获取老师版考试首页
     */
    public static void getExamTeacherHomePage(Context context, int school_id, long uid, int last_order_id, String exam_txt, final OnNetRequestListener<List<ExamTeacherHomepageEntity>> listener) {
        // A null listener makes the method return before anything is built or sent.
        if (listener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", school_id);
            json.put("uid", uid);
            // The cursor key here is last_order_id, whereas the other exam requests in this
            // package send theirs as last_id.
            json.put("last_order_id", last_order_id);
            json.put("page_size", EXAM_PAGE_SIZE);
            json.put("txt", exam_txt);
            TcpClient client = new TcpClient(context, 21,
                    52, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    // The parsed rows go to the listener, and a reply with no list array gives an
                    // empty list. A JSONException is only printed, and a server error passes the
                    // raw content as the error.
                    if (result.isSuccessed()) { //服务器返回数据成功
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray header = json.optJSONArray("list");
                            List<ExamTeacherHomepageEntity> list = new ArrayList<>();
                            if (header != null) {
                                for (int i = 0; i < header.length(); i++) {
                                    JSONObject item = header.optJSONObject(i);
                                    list.add(new ExamTeacherHomepageEntity(item));
                                }
                            }
                            listener.onRequest(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //服务器返回出错
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取老师版考试首页
     */
    public static void getExamTeacherHomePage(Context context, final IdentityBean identity, final int last_order_id, String exam_txt, final onNetRequestListListener<ExamTeacherHomepageEntity> listener) {
        // Sends the same request as the overload above, with school_id and uid taken from the
        // identity.
        if (listener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", identity.school_id);
            json.put("uid", identity.uid);
            json.put("last_order_id", last_order_id);
            json.put("page_size", EXAM_PAGE_SIZE);
            json.put("txt", exam_txt);
            TcpClient client = new TcpClient(context, 21,
                    52, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result.isSuccessed()) { //服务器返回数据成功
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray header = json.optJSONArray("list");
                            List<ExamTeacherHomepageEntity> list = new ArrayList<>();
                            if (header != null) {
                                for (int i = 0; i < header.length(); i++) {
                                    JSONObject item = header.optJSONObject(i);
                                    list.add(new ExamTeacherHomepageEntity(item));
                                }
                            }
                            // Returns the cursor that was sent alongside the rows. On a server
                            // error the cursor is reported as 0 instead.
                            listener.onNetRequestList(list, last_order_id, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //服务器返回出错
                        listener.onNetRequestList(null, 0, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
