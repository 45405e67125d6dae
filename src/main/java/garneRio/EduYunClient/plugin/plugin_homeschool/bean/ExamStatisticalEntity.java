/*
 * Loads read counts for an exam and sends read reminders. getExamStatisical posts class and exam
 * under command 21/62 and builds an ExamStatisticalEntity holding the totals and one
 * ExamStatistics per entry. The two public remindCheck forms, one taking a single entry and one
 * sending zero user ids, both call a private method. That method posts command 21/63 and reports a
 * boolean outcome plus a message.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind.RemindSampleBean;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;

/**
 * count, read and unread are copied straight from the reply. list is always non-null once the
 * reply parses.
 */
public class ExamStatisticalEntity {
    public int count;
    public int read;
    public int unread;
    public List<ExamStatistics> list;


    /**
     * Static nested class, so it holds no reference to an outer instance. Its RemindSampleBean
     * getters return cou, status, real_name and child_name.
     */
    public static class ExamStatistics implements RemindSampleBean {
        public int exam_id;
        public long uid;
        public long uid_child;
        public int school_id;
        public int class_id;
        public String real_name;//用户名
        public String child_name;//小孩姓名
        public int status;//0未查阅，1已查阅
        public int cou;//未查阅数量

        /**
         * Private, so within this code the only source of items is the parsed list built in
         * getExamStatisical.
         */
        private ExamStatistics(JSONObject json) {
            exam_id = json.optInt("exam_id");
            uid = json.optLong("uid");
            uid_child = json.optLong("uid_child");
            school_id = json.optInt("school_id");
            class_id = json.optInt("class_id");
            real_name = json.optString("real_name");
            child_name = json.optString("child_name");
            status = json.optInt("status");
            cou = json.optInt("cou");
        }

        @Override
        public int getRemindCount() {
            return cou;
        }

        @Override
        public int getRemindStatus() {
            return status;
        }

        @Override
        public String getUserName() {
            return real_name;
        }

        @Override
        public String getChildName() {
            return child_name;
        }
    }

    /**
     * A null listener makes the method return before any request is built or sent.
     */
    public static void getExamStatisical(Activity activity, int class_id, int exam_id, final OnNetRequestListener<ExamStatisticalEntity> listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", class_id);
            json.put("exam_id", exam_id);
            TcpClient client = new TcpClient(activity, 21,
                    62, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On success the reply is parsed, and a JSONException is only printed, leaving
                    // the listener uncalled. On a server error the raw content is passed as the
                    // error.
                    if (result.isSuccessed()) { //服务器返回数据成功
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            ExamStatisticalEntity statis = new ExamStatisticalEntity();
                            statis.count = json.optInt("count");
                            statis.read = json.optInt("read");
                            statis.unread = json.optInt("unread");
                            JSONArray array = json.optJSONArray("list");
                            // Created before the array is checked, so a reply without list yields
                            // an empty list.
                            statis.list = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject child = array.optJSONObject(i);
                                    statis.list.add(new ExamStatistics(child));
                                }
                            }
                            listener.onRequest(statis, null);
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
     * 用于家长端考试提示查阅
     */
    public static void remindCheck(Activity context, ExamStatistics item, onRequestBooleanListener listener) {
        // Copies the entry's uid, uid_child, exam_id, class_id and school_id into the request.
        remindCheck(context, item.uid, item.uid_child, item.exam_id, item.class_id, item.school_id, listener);
    }

    /**
     * 用于老师提醒家长查阅
     */
    public static void remindCheck(Activity context, int exam_id, int class_id, int schoolId, onRequestBooleanListener listener) {
        // Passes 0 for both uid and uid_child, so only exam, class and school carry values in this
        // request.
        remindCheck(context, 0, 0, exam_id, class_id, schoolId, listener);
    }

    /**
     * Unlike getExamStatisical, a null listener does not stop the request here. It is still sent,
     * and only the callbacks are skipped.
     */
    private static void remindCheck(Activity context, long uid, long uid_child, int exam_id, int class_id, int school_id, onRequestBooleanListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("uid_child", uid_child);
            json.put("exam_id", exam_id);
            json.put("class_id", class_id);
            json.put("school_id", school_id);
            TcpClient client = new TcpClient(context, 21,
                    63, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        if (listener != null) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result.getContent());
                                int res = json.optInt("res");
                                // Any non-zero res counts as success, while res 0 or a missing res
                                // reports false. reason is the message in both cases.
                                listener.onRequestBooleanResult(res != 0, json.optString("reason"));//0失败，非0成功
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON is reported as failure with the
                                // fixed message json.
                                listener.onRequestBooleanResult(false, "json");
                            }

                        }
                    } else {
                        //服务器返回出错
                        if (listener != null) {
                            // A server error reports false with the raw content as the message.
                            listener.onRequestBooleanResult(false, result.getContent());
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
