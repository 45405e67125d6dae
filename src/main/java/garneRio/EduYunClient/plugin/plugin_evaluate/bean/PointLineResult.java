/*
 * Fetches point-line data for the current user over TCP and parses the JSON reply into a
 * PointLineResult. getPointLine takes uid from BaseData and school, user type and class from its
 * identity. It adds id, province_id and type_id from the PointLineRequest and starts a TcpClient
 * with main command 29 and SUB_POINT_LINE. On a successful reply the constructor builds the
 * PointLine rows and the province and type SDEnum lists, and the listener gets the result with its
 * res and reason. On a failed request the listener gets null, 0 and the raw content.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.PointLineRequest;

public class PointLineResult {
    @SuppressWarnings("unused")
    public PointLineResult() {
    }

    /**
     * A missing list, province or type array leaves that list empty, never null, so callers can
     * iterate without checks. Missing scalar keys fall back to the optLong/optInt zero and the
     * optString default.
     */
    PointLineResult(JSONObject object) {

        res = object.optLong("res");
        reason = object.optString("reason");
        JSONArray list_arr = object.optJSONArray("list");

        list = new ArrayList<>();
        if (list_arr != null) {
            for (int i = 0; i < list_arr.length(); i++) {
                JSONObject list_obj = list_arr.optJSONObject(i);
                // PointLine is a non-static inner class, so each row is created through this
                // instance and keeps a reference to it.
                PointLine pointLine = new PointLine(list_obj);
                list.add(pointLine);
            }
        }

        // province_id and province_name are read on their own; nothing here checks that the id
        // appears in the province list that follows.
        province_id = object.optInt("province_id");
        province_name =object.optString("province_name");
    JSONArray province_arr = object.optJSONArray("province");
    province = new ArrayList<>();
        if (province_arr != null) {
            for (int i = 0; i <province_arr.length(); i++) {
                JSONObject province_obj = province_arr.optJSONObject(i);
                SDEnum sdEnum = new SDEnum(province_obj);
                province.add(sdEnum);
            }
        }

        type_id = object.optInt("type_id");
        type_name =object.optString("type_name");
        JSONArray type_arr = object.optJSONArray("type");
        type = new ArrayList<>();
        if (type_arr != null) {
            for (int i = 0; i <type_arr.length(); i++) {
                JSONObject type_obj = type_arr.optJSONObject(i);
                SDEnum sdEnum = new SDEnum(type_obj);
                type.add(sdEnum);
            }
        }


    }

    public long res;
    public String reason;
    public List<PointLine> list;

    public int province_id;
    public String province_name;
    public List<SDEnum> province;
    public int type_id;
    public String type_name;
    public List<SDEnum> type;


    /**
     * One row of the list. Each field is set only when its key is present and not JSON null;
     * otherwise it stays null instead of taking an optString default.
     */
    public class PointLine{

        PointLine(JSONObject list_obj){

            if(!list_obj.isNull("year"))
                year = list_obj.optString("year");
            if(!list_obj.isNull("avg_point"))
                avg_point = list_obj.optString("avg_point");
            if(!list_obj.isNull("avg_position"))
                avg_position = list_obj.optString("avg_position");
            if(!list_obj.isNull("type"))
                type = list_obj.optString("type");
            if(!list_obj.isNull("level"))
                level = list_obj.optString("level");

        }

        public String year;
        public String avg_point;
        public String avg_position;
        public String type;
        public String level;

    }

    /**
     * Callback for getPointLine. On a failed request result is null, res is 0 and reason holds the
     * reply content.
     */
    public interface onPointLineListener {
        void onPointLine(PointLineResult result, long res, String reason);
    }

    /**
     * The reply reaches the caller only through the listener, once TcpClient calls onResult.
     */
    public static void getPointLine(final Context context, PointLineRequest request, final onPointLineListener onResultListener) {
        JSONObject object = new JSONObject();
        try {
            BaseData baseData = BaseData.getInstance(context);
            IdentityBean identityBean = baseData.getIdentity();
            object.put("uid", baseData.uid);
            object.put("school_id", identityBean.school_id);
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            object.put("id",request.id);
            object.put("province_id",request.province_id);
            object.put("type_id",request.type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_POINT_LINE, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result.getContent());

                        PointLineResult pointLine = new PointLineResult(object);
                        onResultListener.onPointLine(pointLine, pointLine.res, pointLine.reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    onResultListener.onPointLine(null, 0, result.getContent());
                }
            }
        });
        client.start();
    }

}
