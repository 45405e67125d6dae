/*
 * Parses the classes a user can pick for homework, grouped by grade, and fetches them.
 * getScreenClasses sends the logged-in account's identity and the is_publish flag through
 * TcpClient, and the reply becomes a list of HomeworkGrade entries, each holding HomeworkClass
 * entries. Both levels carry a check flag that the server does not send; it lives only on the
 * client and starts as false.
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
 * 作业可选的班级，按年级分组（21/78 获取班级）
 */
public class ScreenClassesEntity {
    /**
     * Never null after construction; it is empty when the reply has no grade_list array.
     */
    public List<HomeworkGrade> grade_list;

    public ScreenClassesEntity(JSONObject json) {
        grade_list = new ArrayList<>();
        JSONArray array = json.optJSONArray("grade_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Array entries that are not JSON objects are skipped.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    grade_list.add(new HomeworkGrade(item));
                }
            }
        }
    }

    /**
     * 年级，带勾选状态；childCheckList 每有一个已勾选的班级就多一个 true。
     */
    public static class HomeworkGrade {
        public int grade_id;
        public String grade_name = "";
        public List<HomeworkClass> class_list;
        /**
         * Client-only selection state; the constructor never sets it, so every grade starts
         * unchecked.
         */
        private boolean check;
        /**
         * Created empty with each grade and never replaced, so callers keep track of checked
         * classes by adding and removing entries in this one list.
         */
        private final List<Boolean> childCheckList = new ArrayList<>();

        public HomeworkGrade(JSONObject json) {
            grade_id = json.optInt("grade_id");
            grade_name = json.isNull("grade_name") ? "" : json.optString("grade_name");
            class_list = new ArrayList<>();
            // A missing class_list gives an empty list, and non-object entries are dropped.
            JSONArray array = json.optJSONArray("class_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        class_list.add(new HomeworkClass(item));
                    }
                }
            }
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        /**
         * Returns the list itself, so changes made through it change this grade's state.
         */
        public List<Boolean> getChildCheckList() {
            return childCheckList;
        }
    }

    /**
     * 班级，带勾选状态
     */
    public static class HomeworkClass {
        public int class_id;
        public String class_name = "";
        /**
         * Like the grade flag, it starts false and is only changed through setCheck.
         */
        private boolean check;

        public HomeworkClass(JSONObject json) {
            class_id = json.optInt("class_id");
            // A missing or JSON-null class_name becomes an empty string.
            class_name = json.isNull("class_name") ? "" : json.optString("class_name");
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    /**
     * 21/78
     *
     * @param is_publish 1 只要可发布作业的班级，0 为可筛选的全部班级
     */
    public static void getScreenClasses(Activity activity, int is_publish, final OnNetRequestListener<ScreenClassesEntity> listener) {
        // The uid and identity always come from the logged-in account.
        IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("user_type", identity.user_type);
            json.put("school_id", identity.school_id);
            json.put("is_publish", is_publish);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the body fails, nothing is sent and the listener is never called.
            return;
        }
        new TcpClient(activity, 21, Sub_HomeSchool.HOMEWORK_GET_CLASSES, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Without a listener the reply is ignored.
                if (listener == null) {
                    return;
                }
                if (result.isSuccessed()) {
                    try {
                        // On success the error text is null; a reply that is not a JSON object
                        // gives a null entity and a data error text.
                        listener.onRequest(new ScreenClassesEntity(new JSONObject(result.getContent())), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRequest(null, "数据异常");
                    }
                } else {
                    // A failed request passes the reply content on as the message.
                    listener.onRequest(null, result.getContent());
                }
            }
        }).start();
    }
}
