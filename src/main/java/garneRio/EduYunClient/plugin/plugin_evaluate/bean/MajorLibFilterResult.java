/*
 * Loads the filter options for the major library: the current selection (first and second level
 * major ids, major name, level id and name) plus a two-level major tree and a list of levels. The
 * static request takes account fields from BaseData and only the three filter ids from a
 * MajorLibRequestData, then sends them through TcpClient. A reply with res above zero is parsed
 * into this object and passed to the listener with its reason. Otherwise the listener receives
 * null and the raw reply text.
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

public class MajorLibFilterResult implements Serializable {
    /**
     * res : 结果码(大于0表示成功)
     * reason : 错误原因或success
     * major_p_id : 0
     * major_name : 所有专业
     * level_id : 0
     * level_name : 全部
     * major : [{"id":0,"name":"哲学","major_s":[{"id":0,"name":"所有哲学"},{"id":0,"name":"一级二级哲学"}]}]
     * level : [{"id":0,"name":"全部"},{"id":0,"name":"本科 "},{"id":0,"name":"专科"},{"id":0,"name":"高中"}]
     */

    public long res;
    public String reason;
    public int major_p_id;
    public int major_s_id;
    public String major_name;
    public int level_id;
    public String level_name;
    /**
     * Both option lists start empty, so a missing "major" or "level" array leaves an empty list.
     */
    public List<MajorEnum> major = new ArrayList<>();
    public List<SDEnum> level = new ArrayList<>();

    /**
     * Scalar keys that are missing fall back to 0 or an empty string, so the selection defaults to
     * ids of 0.
     */
    public MajorLibFilterResult(JSONObject jsonObject){
        this.res = jsonObject.optLong("res");
        this.reason = jsonObject.optString("reason");
        this.major_p_id = jsonObject.optInt("major_p_id");
        this.major_s_id = jsonObject.optInt("major_s_id");
        this.major_name = jsonObject.optString("major_name");
        this.level_id = jsonObject.optInt("level_id");
        this.level_name = jsonObject.optString("level_name");

        // Each "major" element becomes one MajorEnum, which in turn parses its own second-level
        // list.
        JSONArray arrayList = jsonObject.optJSONArray("major");
        if (arrayList != null){
            int length = arrayList.length();
            for (int i = 0; i < length ;i++){
                JSONObject item = arrayList.optJSONObject(i);
                MajorEnum el = new MajorEnum(item);
                this.major.add(el);
            }
        }
        // Levels are simple id and name pairs, parsed into SDEnum in reply order.
        JSONArray arrayList2 = jsonObject.optJSONArray("level");
        if (arrayList2 != null){
            int length = arrayList2.length();
            for (int i = 0; i < length ;i++){
                JSONObject item = arrayList2.optJSONObject(i);
                SDEnum el = new SDEnum(item);
                this.level.add(el);
            }
        }
    }

    /**
     * One first-level major with its second-level options held in major_s.
     */
    public class MajorEnum implements Serializable {
        /**
         * id : 0
         * name : 哲学
         * major_s : [{"id":0,"name":"所有哲学"},{"id":0,"name":"一级二级哲学"}]
         */
        public long id;
        public String name;
        public List<SDEnum> major_s = new ArrayList<>();

        public MajorEnum(JSONObject jsonObject){
            this.id = jsonObject.optLong("id");
            this.name = jsonObject.optString("name");

            // An absent "major_s" leaves this major with no second-level options.
            JSONArray arrayList = jsonObject.optJSONArray("major_s");
            if (arrayList != null){
                int length = arrayList.length();
                for (int i = 0; i < length ;i++){
                    JSONObject item = arrayList.optJSONObject(i);
                    SDEnum el = new SDEnum(item);
                    this.major_s.add(el);
                }
            }
        }
    }
    /*专业库--专业库筛选--通讯*/
    public static void getMajorLibResult(Context context, MajorLibRequestData major, OnResultListener<MajorLibFilterResult> onResultListener){
        // Apart from major_p_id, major_s_id and level_id, no field of the MajorLibRequestData is
        // read; uid, school, user type and class come from BaseData.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(context).uid);/*账号id*/
            json.put("school_id", BaseData.getInstance(context).id_schoolId);/*学校id*/
            json.put("user_type", BaseData.getInstance(context).id_userType);/*用户类型*/
            json.put("class_id", BaseData.getInstance(context).id_classId);/*班级id*/
            json.put("major_p_id", major.major_p_id);/*专业一级id:0表示所有一级专业*/
            json.put("major_s_id", major.major_s_id);/*专业二级id:0表示所有二级专业*/
            json.put("level_id", major.level_id);/*专业等级id:0表示所有专业等级*/

            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_MAJOR_LIB_FILTER, json.toString(),new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int requestResult = jsonObject.optInt("res");
                            // The listener receives the parsed object only when the reply's res is
                            // above zero; a reply with res 0 yields null and the raw text.
                            if (requestResult > 0){
                                MajorLibFilterResult queryResult = new MajorLibFilterResult(jsonObject);
                                onResultListener.onResult(queryResult, queryResult.reason);
                            } else {
                                onResultListener.onResult(null, result.getContent());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        onResultListener.onResult(null, result.getContent());
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
