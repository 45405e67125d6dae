/*
 * Loads a school's detail over TCP and maps the JSON reply into the Serializable SchoolDetailBean.
 * getCollegeDatail copies uid, school_id, user_type, class_id and id from a SchoolLibRequest. It
 * starts a TcpClient with main command 29 and SUB_SCHOOL_DETAIL. The constructor builds one
 * MajorEnum per major entry, each with its own SDEnum sub-list. The listener gets the bean and
 * null on success, or null and the reply content on failure.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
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

public class SchoolDetailBean implements Serializable {
    public long res;
    public String reason;
    public String strength;//学校实力
    public String situation;//就业形势
    public String location;//地理位置
    /**
     * Created at declaration, so it exists before the constructor body adds to it, and it stays
     * empty when the reply has no major array.
     */
    public List<MajorEnum> major = new ArrayList<>();

    SchoolDetailBean(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");
        strength = object.optString("strength");
        situation = object.optString("situation");
        location = object.optString("location");
        JSONArray majorArray = object.optJSONArray("major");
        if(majorArray != null){
            for(int i = 0 , length = majorArray.length() ; i < length ; i++){
                JSONObject majorObj = majorArray.optJSONObject(i);
                MajorEnum majorEnum = new MajorEnum(majorObj);
                major.add(majorEnum);
            }
        }
    }

    /**
     * As a non-static inner class, each MajorEnum holds a reference to its enclosing
     * SchoolDetailBean, so serializing a MajorEnum also writes out that bean.
     */
    public class MajorEnum implements Serializable{

        MajorEnum(JSONObject object){
            id=object.optLong("id");
            name=object.optString("name");
            JSONArray major_sList = object.optJSONArray("major_s");
            if(major_sList != null){
                for(int i = 0 , length = major_sList.length() ; i < length ; i++){
                    JSONObject major_sObj = major_sList.optJSONObject(i);
                    SDEnum sdEnum = new SDEnum(major_sObj);
                    major_s.add(sdEnum);
                }
            }
        }

        public long id;
        public String name;
        /**
         * Field initializers run before the constructor body, so this list is ready for the
         * constructor even though it is declared below it.
         */
        public List<SDEnum> major_s = new ArrayList<>();//专业
    }

    public static void getCollegeDatail(Context context, SchoolLibRequest request, final OnResultListener<SchoolDetailBean> onResultListener){
        JSONObject object = new JSONObject();
        try {
            object.put("uid",request.uid);
            object.put("school_id",request.school_id);
            object.put("user_type",request.user_type);
            object.put("class_id",request.class_id);
            object.put("id",request.id);

            // The client is built inside the try, so if any put fails no request is sent and the
            // listener is never called.
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_SCHOOL_DETAIL, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        JSONObject object;
                        try {
                            object = new JSONObject(result.getContent());
                            SchoolDetailBean schoolDetailBean = new SchoolDetailBean(object);
                            // The server's res and reason stay inside the bean; on a parsed reply
                            // the second argument is null.
                            onResultListener.onResult(schoolDetailBean,null);
                        } catch (JSONException e) {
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
