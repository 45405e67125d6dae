/*
 * Fetches parent comments about students for one term type and parses the reply into a comment
 * list plus a list of selectable terms. The static query builds its request from the signed-in
 * account in BaseData (uid, user type, class id) plus the caller's type_id, then sends it through
 * TcpClient. On transport success the reply body goes through the constructor, which fills both
 * lists from their JSON arrays. The listener receives the parsed object and the raw reply text, or
 * null and the reply text when the transport fails.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class GenearchAppraiseQueryResult implements Serializable {

    public String type_name;

    /**
     * Both lists are created at declaration, so a reply without either array still yields empty
     * lists rather than null.
     */
    public List<GenearchAppraiseInfo> genearchappeaise_list = new ArrayList<>();
    public List<SDEnum> type_list = new ArrayList<>();//学期列表


    public GenearchAppraiseQueryResult(JSONObject jsonObject) {
        this.type_name = jsonObject.optString("type_name");/*学期列表名称*/
        // Each array element becomes one GenearchAppraiseInfo in reply order; an absent or
        // non-array key adds nothing.
        JSONArray jarAppre = jsonObject.optJSONArray("genearchappeaise_list");//学生家长评语列表
        if (jarAppre != null) {
            int length = jarAppre.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = jarAppre.optJSONObject(i);
                GenearchAppraiseInfo typeArea = new GenearchAppraiseInfo(item);
                this.genearchappeaise_list.add(typeArea);
            }
        }
        JSONArray jarType = jsonObject.optJSONArray("type_list");
        if (jarType != null) {
            int length = jarType.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = jarType.optJSONObject(i);
                SDEnum typeArea = new SDEnum(item);
                this.type_list.add(typeArea);
            }
        }
    }

    public class GenearchAppraiseInfo implements Serializable {
        /**
         * child_uid : 1
         * child_name : 学生2
         * term_name : 一学期
         * genearch_appraise_context : 我倔强抵抗我要去哪里？？！！！！
         */

        public long child_uid;
        public String child_name;
        public int report_id;
        public String term_name;
        public String genearch_appraise_context;

        /**
         * Missing keys fall back to zero for the ids and an empty string for the texts.
         */
        public GenearchAppraiseInfo(JSONObject jsonObject) {
            this.child_uid = jsonObject.optLong("child_uid");/*学生用户id*/
            this.child_name = jsonObject.optString("child_name");/*学生名称*/
            this.report_id = jsonObject.optInt("report_id");/*报告id*/
            this.term_name = jsonObject.optString("term_name");/*学期名称*/
            this.genearch_appraise_context = jsonObject.optString("genearch_appraise_context");/*家长评语内容*/
        }
    }

    /*获取--学生--家长评语--查询--通讯*/
    public static void getStudentAppraiseSelfQueryResult(Context context, int type_id, OnResultListener<GenearchAppraiseQueryResult> onResultListener) {
        // Any JSONException while filling the request is only printed, and the request is then
        // never sent.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(context).uid);
            json.put("user_type", BaseData.getInstance(context).getIdentity().user_type);
            json.put("class_id", BaseData.getInstance(context).getIdentity().class_id);
            json.put("type_id", type_id);

            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_QUERY, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // No res check is made here; every successfully parsed reply reaches the
                    // listener.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            GenearchAppraiseQueryResult requestResult = new GenearchAppraiseQueryResult(jsonObject);
                            onResultListener.onResult(requestResult, result.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        onResultListener.onResult(null, result.getContent());
                }
            });
            // The request is built fully before start, so the listener only sees replies to this
            // exact payload.
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
