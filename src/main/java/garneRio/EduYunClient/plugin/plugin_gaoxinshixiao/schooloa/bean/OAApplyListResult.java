/*
 * Requests one page of OA applications for the current user and parses it. getOAApplyListResult
 * builds the request from BaseData and sends it over a TcpClient. On a positive res it constructs
 * the result, whose constructor turns each list entry into an OAApplyList row stamped with the
 * requested type_id. The listener receives either the parsed result or null with a message.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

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
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * 已申请，已通过，待我审核等申请列表Bean
 */
public class OAApplyListResult implements Serializable {
    public long res;
    public String reason;
    public List<OAApplyList> list = new ArrayList<>();

    /**
     * type_id is not read from each row's JSON; it is passed in and copied to every row, so each
     * row tells which list type it was fetched for.
     */
    public OAApplyListResult(int type_id,JSONObject res) {
        this.res = res.optLong("res");
        this.reason = res.optString("reason");
        JSONArray list =res.optJSONArray("list");
        if (list != null){
            int size =list.length();
            for (int i =0;i<size;i++){
                JSONObject object = list.optJSONObject(i);
                OAApplyList oaApplyList = new OAApplyList(type_id,object);
                this.list.add(oaApplyList);
            }
        }
    }

    public static void getOAApplyListResult(final Context context, final int type_id, int last_order_id
            , final OnResultListener<OAApplyListResult> onResultListener) {
        JSONObject object = new JSONObject();
        try {
            // Identity values are read from BaseData at call time, so the request follows
            // whichever identity is current then.
            object.put("uid", BaseData.getInstance(context).uid);
            object.put("school_id", BaseData.getInstance(context).getIdentity().school_id);//	Int	学校id
            object.put("user_type", BaseData.getInstance(context).getIdentity().user_type);
            object.put("class_id", BaseData.getInstance(context).getIdentity().class_id);
            object.put("type_id", type_id);
            // last_order_id is sent unchanged, and the page size is fixed at 20.
            object.put("last_order_id", last_order_id);
            object.put("page_size", 20);
            TcpClient client = new TcpClient(context, 4, 53, object.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context msgContext, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject resobject = new JSONObject(result.getContent());
                                    int res = resobject.optInt("res");
                                    if (res > 0) {
                                        OAApplyListResult res1 = new OAApplyListResult(type_id,resobject);
                                        // On success the second argument is the raw reply text,
                                        // not null as in the other branches.
                                        onResultListener.onResult(res1, result.getContent());
                                    } else {
                                        String errorReason = resobject.optString("reason");
                                        // Server refusal: a null result with the reply's reason.
                                        onResultListener.onResult(null, errorReason);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Transport failure: a null result with the raw content as the
                                // message.
                                onResultListener.onResult(null, result.getContent());
                            }

                        }
                    });
            // The request is sent only here, after the client and its listener are built.
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Non-static inner class, so every row keeps a reference to the OAApplyListResult that built
     * it, and serializing a row also serializes that outer object.
     */
    public class OAApplyList implements Serializable{
        public int type_id;
        public String form_code;//表单加密队列
        public int order_id;//order_id
        public int form_id;//表单类型id
        public String form_name;//表单名称
        public int status;//审核状态：1，审核中，2，审核通过，3，审核不通过，4，转交 ，5，已取消
        public String status_mes;//	String	审核状态描述
        public String apply_name;//	String	申请人姓名
        public String apply_time;//	String	申请时间
        public OAApplyList(int type_id,JSONObject object) {
            this.type_id = type_id;
            this.form_code = object.optString("form_code");
            this.order_id = object.optInt("order_id");
            this.form_id = object.optInt("form_id");
            this.form_name = object.optString("form_name");
            this.status = object.optInt("status");
            this.status_mes = object.optString("status_mes");
            this.apply_name= object.optString("apply_name");
            this.apply_time= object.optString("apply_time");

        }
    }
}
