/*
 * Loads the school-library filter options over TCP and parses them into SchoolLibFilterEntity.
 * getSchoolList sends uid, school, user type and class from a SchoolLibRequest. It also sends the
 * area, type, level and attribute ids, using main command 29 and SUB_SCHOOL_LIB_FILTER. The
 * constructor reads an id and name for each of the four dimensions and fills four SDEnum option
 * lists from the matching arrays. The listener receives the entity and null on success, or null
 * and the reply content on failure.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * 院校库筛选数据类
 */

public class SchoolLibFilterEntity {
    /**
     * The four lists are declared below with initializers, and Java runs those before this body,
     * so they are non-null and empty when the arrays are read here. Missing scalar keys give 0 for
     * ids and the optString default for names.
     */
    public SchoolLibFilterEntity(JSONObject object){
        res = object.optLong("res");
        reason = object.optString("reason");
        area_id = object.optInt("area_id");
        area_name = object.optString("area_name");
        type_id = object.optInt("type_id");
        type_name =  object.optString("type_name");
        level_id =object.optInt("level_id");
        level_name =  object.optString("level_name");
        attribute_id =object.optInt("attribute_id");
        attribute_name =  object.optString("attribute_name");

        if(area != null && area.size() > 0){
            area.clear();
        }
        if(type != null && type.size() > 0){
            type.clear();
        }
        if(attribute != null && attribute.size() > 0){
            attribute.clear();
        }
        if(level != null && level.size() > 0){
            level.clear();
        }


        // Each dimension is filled on its own: a missing array leaves only that list empty, and
        // entries keep the order of the reply.
        JSONArray areaArray = object.optJSONArray("area");
        if(areaArray != null){
            for(int i = 0 , length = areaArray.length() ; i < length ; i++){
                JSONObject areaObj = areaArray.optJSONObject(i);
                SDEnum s = new SDEnum(areaObj);
            area.add(s);
            }
        }

        JSONArray typeArray = object.optJSONArray("type");
        if(typeArray != null){
            for(int i = 0 , length = typeArray.length() ; i < length ; i++){
                JSONObject typeObj = typeArray.optJSONObject(i);
                SDEnum s = new SDEnum(typeObj);
                type.add(s);
            }
        }
        JSONArray levelArray = object.optJSONArray("level");
        if(levelArray != null){
            for(int i = 0 , length = levelArray.length() ; i < length ; i++){
                JSONObject levelObj = levelArray.optJSONObject(i);
                SDEnum s = new SDEnum(levelObj);
                level.add(s);
            }
        }

        JSONArray attributeArray = object.optJSONArray("attribute");
        if(attributeArray != null){
            for(int i = 0 , length = attributeArray.length() ; i < length ; i++){
                JSONObject attributeObj = attributeArray.optJSONObject(i);
                SDEnum s = new SDEnum(attributeObj);
                attribute.add(s);
            }
        }
    }
    public long res;
    public String reason;
    public List<SDEnum> area = new ArrayList<>();
    public List<SDEnum> type = new ArrayList<>();
    public List<SDEnum> level = new ArrayList<>();
    public List<SDEnum> attribute = new ArrayList<>();
    public int area_id;
    public String area_name;
    public int type_id;
    public String type_name;
    public int level_id;
    public String level_name;
    public int attribute_id;
    public String attribute_name;


    /**
     * Sends SUB_SCHOOL_LIB_FILTER and parses the reply into the four option lists. The paged
     * school list itself comes from SchoolListResult.getCollegeListData.
     */
    public static void getSchoolList(Context context, SchoolLibRequest request, final OnResultListener<SchoolLibFilterEntity> onResultListener){
        JSONObject object = new JSONObject();
        try {
            object.put("uid",request.uid);
            object.put("school_id",request.school_id);
            object.put("user_type",request.user_type);
            object.put("class_id",request.class_id);
            object.put("area_id",request.area_id);
            object.put("type_id",request.type_id);
            object.put("level_id",request.level_id);
            object.put("attribute_id",request.attribute_id);

            // Built inside the try, so if any put fails no request goes out and the listener gets
            // no call.
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_SCHOOL_LIB_FILTER, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        JSONObject object;
                        try {
                            object = new JSONObject(result.getContent());
                            SchoolLibFilterEntity entity = new SchoolLibFilterEntity(object);
                            onResultListener.onResult(entity,null);
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; the listener is not
                            // called.
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null,result.getContent());
                    }
                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
