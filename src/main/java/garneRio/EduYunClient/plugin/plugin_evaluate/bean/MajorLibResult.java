/*
 * Fetches one page of the base major library and parses it into a list of MajorLib entries with
 * id, name and order_id. The static request reads account fields from BaseData and the paging and
 * filter values (last_order_id, page_size, level_id, major_p_id, major_s_id) from a
 * MajorLibRequestData, then sends them through TcpClient. Only a reply whose res is above zero is
 * parsed and passed to the listener with the reason field; any other reply, or a transport
 * failure, sends null with the raw reply text.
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
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class MajorLibResult implements Serializable {
    /**
     * id : 2
     * name : 所有专业
     * list : [{"id":0,"name":"哲学","order_id":1},{"id":0,"name":"哲学","order_id":2}]
     */

    public long res;
    public String reason;
    /**
     * Created at declaration so that a reply without "list" gives an empty page rather than null.
     */
    public List<MajorLib> list = new ArrayList<>();

    /**
     * The res and reason fields are filled from the reply's "id" and "name" keys, not from "res"
     * and "reason".
     */
    public MajorLibResult(JSONObject jsonObject){
        this.res = jsonObject.optLong("id");
        this.reason = jsonObject.optString("name");

        // Entries are added in reply order; each one's order_id is parsed along with id and name.
        JSONArray arrayList = jsonObject.optJSONArray("list");
        if (arrayList != null){
            int length = arrayList.length();
            for (int i = 0; i < length ;i++){
                JSONObject item = arrayList.optJSONObject(i);
                MajorLib ml = new MajorLib(item);
                this.list.add(ml);
            }
        }
    }

    public class MajorLib implements Serializable {
        /**
         * id : 0
         * name : 哲学
         * order_id : 1
         */

        public long id;
        public String name;
        public int order_id;

        public MajorLib(JSONObject jsonObject){
            this.id = jsonObject.optLong("id");
            this.name = jsonObject.optString("name");
            this.order_id = jsonObject.optInt("order_id");
        }
    }

    /*专业库访问--基础专业库查询--通讯*/
    public static void getMajorLibResult(Context context, MajorLibRequestData major, OnResultListener<MajorLibResult> onResultListener){
        // The other filter fields of MajorLibRequestData (area_id, type_id, attribute_id) are not
        // sent by this call.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(context).uid);/*账号id*/
            json.put("school_id", BaseData.getInstance(context).id_schoolId);/*学校id*/
            json.put("user_type", BaseData.getInstance(context).id_userType);/*用户类型*/
            json.put("class_id", BaseData.getInstance(context).id_classId);/*班级id*/
            // With the defaults of MajorLibRequestData a first request sends last_order_id 0 and
            // page_size 10.
            json.put("last_order_id", major.last_order_id);/*末收到项的id*/

            json.put("page_size", major.page_size);/*每次请求条数*/
            json.put("level_id", major.level_id);/*专业等级id,为-1时表示所有等级*/
            json.put("major_p_id", major.major_p_id);/*专业一级id，为0时是所有一级*/
            json.put("major_s_id", major.major_s_id);/*专业二级id，为0时是所有二级*/

            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_MAJOR_LIB, json.toString(),new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // The gate reads "res" straight from the reply JSON, separately from
                            // the fields the constructor fills, so a reply needs a positive "res"
                            // to reach the parsed branch.
                            int requestResult = jsonObject.optInt("res");
                            if (requestResult > 0){
                                MajorLibResult queryResult = new MajorLibResult(jsonObject);
                                // The second argument is the parsed reason field rather than the
                                // raw reply text used on the failure branches.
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
