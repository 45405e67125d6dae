/*
 * Fetches one page of the schools that offer a given major, each school carrying coloured
 * attribute tags. The static request combines account fields from BaseData with the major ids,
 * last_order_id and page_size, and sends them through TcpClient. A reply with res above zero is
 * parsed by the constructor, which builds one MajorSchool per "list" element and one Attribute per
 * element of each school's "ats" array. The listener gets the parsed page and its reason, or null
 * and the raw reply text when res is not positive or the transport fails.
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

public class MajorDetailSchoolListResult implements Serializable {
    /**
     * res : 结果码(大于0表示成功)
     * reason : 错误原因或success
     * list : [{"id":0,"name":"大连理工大学","order_id":107,"rank":0,"ats":[{"id":1,"name":"退役大学","r":0,"g":120,"b":234},{"id":1,"name":"双一流大学","r":105,"g":120,"b":34}]}]
     */

    public long res;
    public String reason;
    /**
     * Created at declaration so that a reply without "list" gives an empty page rather than null.
     */
    public List<MajorSchool> list = new ArrayList<>();

    public MajorDetailSchoolListResult(JSONObject jsonObject){
        this.res = jsonObject.optLong("res");
        this.reason = jsonObject.optString("reason");
        // Schools are added in reply order, which is the order the caller will display them in.
        JSONArray arrayList = jsonObject.optJSONArray("list");
        if (arrayList != null){
            int length = arrayList.length();
            for (int i = 0; i < length; i++){
                JSONObject item = arrayList.optJSONObject(i);
                MajorSchool majorSchool = new MajorSchool(item);
                this.list.add(majorSchool);
            }
        }
    }

    /**
     * Each school keeps its own tag list, filled from "ats" the same way the outer list is filled.
     */
    public class MajorSchool implements Serializable{
        /**
         * id : 0
         * name : 大连理工大学
         * order_id : 107
         * rank : 0
         * ats : [{"id":1,"name":"退役大学","r":0,"g":120,"b":234},{"id":1,"name":"双一流大学","r":105,"g":120,"b":34}]
         */

        public long id;
        public String name;
        public int order_id;
        public int rank;
        /**
         * Empty by default, so a school with no "ats" key has no tags instead of a null list.
         */
        public List<Attribute> ats = new ArrayList<>();

        public MajorSchool(JSONObject jsonObject){
            this.id = jsonObject.optLong("id");
            this.name = jsonObject.optString("name");
            this.order_id = jsonObject.optInt("order_id");
            this.rank = jsonObject.optInt("rank");
            JSONArray arrayList = jsonObject.optJSONArray("ats");
            if (arrayList != null){
                int length = arrayList.length();
                for (int i = 0; i < length; i++){
                    JSONObject item = arrayList.optJSONObject(i);
                    Attribute majorSchool = new Attribute(item);
                    this.ats.add(majorSchool);
                }
            }
        }
    }

    /**
     * One tag on a school; the reply's lowercase r, g and b keys go into the upper-case R, G and B
     * fields.
     */
    public class Attribute implements Serializable{
        /**
         * id : 1
         * name : 退役大学
         * r : 0
         * g : 120
         * b : 234
         */

        public long id;
        public String name;
        public int R;
        public int B;
        public int G;

        /**
         * A missing colour channel reads as 0, so a tag such as {"id":1,"name":"x"} ends up with
         * R, G and B all 0.
         */
        public Attribute(JSONObject jsonObject){
            this.id = jsonObject.optLong("id");
            this.name = jsonObject.optString("name");
            this.R = jsonObject.optInt("r");
            this.G = jsonObject.optInt("g");
            this.B = jsonObject.optInt("b");
        }
    }

    /*专业库--专业详情（开设学校列表）--通讯*/
    public static void getMajorDetailSchoolList(Context context, int major_p_id, int major_s_id,int last_order_id, int major_id, int school_lib_id, int page_size,OnResultListener<MajorDetailSchoolListResult> onResultListener) {
        // The parameters come in the order major_p_id, major_s_id, last_order_id, major_id,
        // school_lib_id, page_size, which is not the order they are put into the JSON, so callers
        // must follow the signature.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(context).uid);/*账号ID*/
            // Account fields come from BaseData's id_ fields here, not from getIdentity() as in
            // the major detail request.
            json.put("school_id", BaseData.getInstance(context).id_schoolId);/*学校id*/
            json.put("user_type", BaseData.getInstance(context).id_userType);/*用户类型*/
            json.put("class_id", BaseData.getInstance(context).id_classId);/*班级id*/
            json.put("major_p_id", major_p_id);/*专业一级博id*/
            json.put("major_s_id", major_s_id);/*专业二级id*/
            json.put("school_lib_id", school_lib_id);
            json.put("major_id", major_id);/* 专业id，和上面个id不能同时为0 */
            // last_order_id and page_size are sent exactly as passed; nothing here checks their
            // range.
            json.put("last_order_id", last_order_id);
            json.put("page_size", page_size);

            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_MAJOR_SCHOOL_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // Only a positive res builds the result; for a reply such as
                            // {"res":0,"reason":"..."} the listener gets null and the whole reply
                            // text.
                            int requestResult = jsonObject.optInt("res");
                            if (requestResult > 0) {
                                MajorDetailSchoolListResult queryResult = new MajorDetailSchoolListResult(jsonObject);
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
