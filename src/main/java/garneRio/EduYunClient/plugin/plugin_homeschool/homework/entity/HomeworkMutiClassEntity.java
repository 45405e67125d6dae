/*
 * Parses the per-grade, per-class statistics of a homework sent to several classes and fetches
 * them. getMutiClass builds a body from the logged-in account, sends it through TcpClient and,
 * when a listener is set, turns a successful reply into the entity tree: totals at the top, then
 * HomeworkGrade entries, each holding HomeworkGradeClass entries.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 发给多个班级的作业，按年级、班级统计（21/83 切换班级作业详情）
 */
public class HomeworkMutiClassEntity {
    /**
     * Totals over every class the homework went to; a missing key reads as 0.
     */
    public int need_commit;//1 需提交答题结果
    public int all;
    public int did;
    public int didnot;
    public int marked;
    /**
     * Never null after construction; it is empty when the reply has no grade_list array.
     */
    public List<HomeworkGrade> grade_list;

    public HomeworkMutiClassEntity(JSONObject json) {
        need_commit = json.optInt("need_commit");
        all = json.optInt("all");
        did = json.optInt("did");
        didnot = json.optInt("didnot");
        marked = json.optInt("marked");
        // Entries of grade_list that are not JSON objects are skipped, so the list can be shorter
        // than the array.
        grade_list = new ArrayList<>();
        JSONArray array = json.optJSONArray("grade_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    grade_list.add(new HomeworkGrade(item));
                }
            }
        }
    }

    /**
     * 年级：count 为该年级的统计人数
     */
    public static class HomeworkGrade {
        public int grade_id;
        public String grade_name = "";
        public int count;
        public List<HomeworkGradeClass> class_list;

        /**
         * Same pattern one level down: missing class_list gives an empty list, and non-object
         * entries are dropped.
         */
        public HomeworkGrade(JSONObject json) {
            grade_id = json.optInt("grade_id");
            // A missing or JSON-null grade_name becomes an empty string instead of the text
            // "null".
            grade_name = json.isNull("grade_name") ? "" : json.optString("grade_name");
            count = json.optInt("count");
            class_list = new ArrayList<>();
            JSONArray array = json.optJSONArray("class_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        class_list.add(new HomeworkGradeClass(item));
                    }
                }
            }
        }
    }

    /**
     * 班级：count 为该班的统计人数
     */
    public static class HomeworkGradeClass {
        public int class_id;
        public String class_name = "";
        public int count;

        public HomeworkGradeClass(JSONObject json) {
            class_id = json.optInt("class_id");
            // Same null handling as grade_name, so class_name is never null.
            class_name = json.isNull("class_name") ? "" : json.optString("class_name");
            count = json.optInt("count");
        }
    }

    /**
     * 21/83；失败时 listener 得到 null 与原因。
     */
    public static void getMutiClass(Activity activity, int mes_send_id, final OnNetRequestListener<HomeworkMutiClassEntity> listener) {
        // The uid and identity always come from the logged-in account; only the homework id is
        // taken from the caller.
        IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("user_type", identity.user_type);
            json.put("school_id", identity.school_id);
            json.put("mes_send_id", mes_send_id);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the body returns without a network call and without calling
            // the listener.
            return;
        }
        new TcpClient(activity, 21, Sub_HomeSchool.HOMEWORK_MUTI_CLASS, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // With no listener the request still runs, but its reply is ignored.
                if (listener == null) {
                    return;
                }
                if (result.isSuccessed()) {
                    try {
                        listener.onRequest(new HomeworkMutiClassEntity(new JSONObject(result.getContent())), "暂无数据");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not a JSON object reaches the listener as a null entity
                        // with a data error text.
                        listener.onRequest(null, "数据异常");
                    }
                } else {
                    // A failed request passes the reply content on as the reason, with a null
                    // entity.
                    listener.onRequest(null, result.getContent());
                }
            }
        }).start();
    }
}
