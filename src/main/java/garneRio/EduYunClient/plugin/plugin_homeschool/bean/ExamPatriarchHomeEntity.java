/*
 * Models a home page listing children and exams, and fetches it over TCP. getExamInfo posts the
 * user, school, class, child name, child id and paging values under command 21/57. When the
 * reply's res is non-zero, the whole reply is parsed into an ExamPatriarchHomeEntity, whose
 * constructor builds the child list and the exam list from their JSON arrays. The entity and both
 * inner classes implement Serializable.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The inner classes are non-static, so serializing a child or exam item also writes its enclosing
 * entity through the hidden outer reference.
 */
public class ExamPatriarchHomeEntity implements Serializable {
    public List<ExamParentsHomepageChild> children;
    public int has_muti_children;//1多子女
    public List<ExamParentsHomepageExam> list;
    public int bought_service;//1是已经购买，0是没有购买
    public String student_name;//学生姓名
    public String service;
    public String classservicerule;

    /**
     * Leaves every field at its Java default: the lists and strings are null and the ints are 0.
     */
    public ExamPatriarchHomeEntity() {

    }

    /**
     * Unlike the lists in ExamGetRecordEntity, children and list are created only when the
     * matching array is present. Either one may therefore stay null, and callers must check.
     */
    public ExamPatriarchHomeEntity(JSONObject obj) {
        this.has_muti_children = obj.optInt("has_muti_children");
        JSONArray childrenList = obj.optJSONArray("children");
        if (childrenList != null) {
            children = new ArrayList<>();
            for (int i = 0; i < childrenList.length(); i++) {
                JSONObject item = childrenList.optJSONObject(i);
                ExamParentsHomepageChild child = new ExamParentsHomepageChild(item);
                children.add(child);
            }
        }
        JSONArray array = obj.optJSONArray("list");
        if (array != null) {
            this.list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ExamParentsHomepageExam epbean = new ExamParentsHomepageExam(array.optJSONObject(i));
                list.add(epbean);
            }
        }
        this.bought_service = obj.optInt("bought_service");
        this.student_name = obj.optString("student_name");
        this.service = obj.optString("service");
        this.classservicerule = obj.optString("classservicerule");
    }

    /**
     * Created for each element of the children array. Missing keys fall back to the org.json
     * defaults, with student_uid becoming 0.
     */
    public class ExamParentsHomepageChild implements Serializable {
        public long student_uid;
        public String name;
        public String img;
        public String img_thumbnail;
        public String service;
        public String gobuy;

        public ExamParentsHomepageChild(JSONObject obj) {
            this.student_uid = obj.optLong("student_uid");
            this.name = obj.optString("name");
            this.img = obj.optString("img");
            this.img_thumbnail = obj.optString("img_thumbnail");
            this.service = obj.optString("service");
            this.gobuy = obj.optString("gobuy");
        }
    }

    public class ExamParentsHomepageExam implements Serializable {
        public int exam_id;
        public String name;
        public String date;
        public int read_status;//1查阅，0未查阅
        public String request;
        public String share_content;
        public String share_title;
        public String share_url;
        public int source_type;
        public String source_name;

        public ExamParentsHomepageExam(JSONObject obj) {
            this.exam_id = obj.optInt("exam_id");
            this.name = obj.optString("name");
            this.date = obj.optString("date");
            this.read_status = obj.optInt("read_status");
            this.request = obj.optString("request");
            this.share_content = obj.optString("share_content");
            this.share_title = obj.optString("share_title");
            this.share_url = obj.optString("share_url");
            this.source_type = obj.optInt("source_type");
            this.source_name = obj.optString("source_name");
        }

    }

    /**
     * student_name is sent as txt and last_order_id as last_id. The listener receives either the
     * parsed entity or a reason string.
     */
    public static void getExamInfo(Context mContext, long uid, int school_id, int class_id, String student_name, long student_uid, int last_order_id, int page_size, final OnNetRequestListener<ExamPatriarchHomeEntity> onNetRequestListener) {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("school_id", school_id);
            json.put("class_id", class_id);
            json.put("txt", student_name);
            json.put("student_uid", student_uid);
            json.put("last_id", last_order_id);
            json.put("page_size", page_size);
            TcpClient client = new TcpClient(mContext, 21, 57, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result == null)
                        return;
                    // Replies for any command pair other than 21/57 are dropped without a
                    // callback.
                    if (result.getMaincommond() == 21 &&
                            result.getSubcommond() == 57) {
                        if (result.isSuccessed()) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result.getContent());
                                // A res of 0, or a missing res, sends reason as the error. Any
                                // other value parses the same JSON object into the entity. A
                                // JSONException from the reply is only printed, so the listener is
                                // not called.
                                if (json.optLong("res") == 0) {
                                    onNetRequestListener.onRequest(null, json.optString("reason"));
                                } else {
                                    onNetRequestListener.onRequest(new ExamPatriarchHomeEntity(json), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //服务器返回出错
                            onNetRequestListener.onRequest(null, result.getContent());
                        }
                    }
                }

            });
            // Starts the request; the callback above runs when the reply arrives.
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
