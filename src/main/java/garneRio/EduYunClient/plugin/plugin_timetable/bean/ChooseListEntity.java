/*
 * Parses the course-choice list screen's reply: the parent's children, the selected student, that
 * student's choice arrangements, and the year and term options with the current ones.
 * getChooseCourseList serializes a ChooseListRequestEntity, sends it under main command 29 and sub
 * command SUB_CHOOSE_LIST, and builds this entity from a successful reply. That reply reaches the
 * listener whatever its res value, so callers read res and reason themselves.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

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
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

//选课列表
public class ChooseListEntity {

    /**
     * Read with optInt and widened to long; 0 when missing.
     */
    public long res;
    public String reason;

    /**
     * Fed to the child picker adapter as its list of children. It is null when the reply has no
     * children_list array, as are the other three lists when their arrays are missing.
     */
    public List<MoveChild> children_list;
    public long student_uid;
    public List<MoveChooseItem> list;
    public List<SDEnum> school_term_list;
    public List<SDEnum> school_year_list;
    public int year_id;
    public String year_name;
    public int term_id;
    public String term_name;

    /**
     * One choice arrangement; its arrange_id is what getChooseDetail takes to load that
     * arrangement's groups.
     */
    public static class MoveChooseItem{
        public int arrange_id;
        public String arrange_name;
        public String view_time;
        public String choose_time;
        public int status;

        public MoveChooseItem(JSONObject object){
            arrange_id = object.optInt("arrange_id");
            arrange_name = object.optString("arrange_name");
            view_time = object.optString("view_time");
            choose_time = object.optString("choose_time");
            status = object.optInt("status");
        }
    }

    /**
     * Parses the four arrays in a fixed order, each into a fresh list only if present. The scalar
     * fields default to 0 or "" when missing.
     */
    public  ChooseListEntity(JSONObject object){
        res = object.optInt("res");
        reason = object.optString("reason");
        JSONArray array = object.optJSONArray("children_list");
        if(array != null){
            children_list = new ArrayList<>();
            for(int i = 0;i < array.length();i ++){
                JSONObject data = array.optJSONObject(i);
                MoveChild model = new MoveChild(data);
                children_list.add(model);
            }
        }
        student_uid = object.optLong("student_uid");
        JSONArray array1 = object.optJSONArray("list");
        if(array1 != null){
            list = new ArrayList<>();
            for(int i = 0;i < array1.length();i ++){
                JSONObject data = array1.optJSONObject(i);
                MoveChooseItem model = new MoveChooseItem(data);
                list.add(model);
            }
        }
        JSONArray array2 = object.optJSONArray("school_year_list");
        if(array2 != null){
            school_year_list = new ArrayList<>();
            for(int i = 0;i < array2.length();i ++){
                JSONObject data = array2.optJSONObject(i);
                SDEnum model = new SDEnum(data);
                school_year_list.add(model);
            }
        }
        JSONArray array3 = object.optJSONArray("school_term_list");
        if(array3 != null){
            school_term_list = new ArrayList<>();
            for(int i = 0;i < array3.length();i ++){
                JSONObject data = array3.optJSONObject(i);
                SDEnum model = new SDEnum(data);
                school_term_list.add(model);
            }
        }
        year_id = object.optInt("year_id");
        year_name = object.optString("year_name");
        term_id = object.optInt("term_id");
        term_name = object.optString("term_name");
    }

    //获取选课列表
    public static void getChooseCourseList(Context context,  ChooseListRequestEntity entity,  OnNetRequestListener<ChooseListEntity> listener){
        JSONObject object = new JSONObject();
        try {
            object.put("uid", entity.uid);
            object.put("school_id", entity.school_id);
            object.put("user_type", entity.user_type);
            object.put("class_id", entity.class_id);
            object.put("student_uid", entity.student_uid);
            object.put("year_id", entity.year_id);
            object.put("term_id", entity.term_id);
            object.put("txt", entity.txt);
            new TcpClient(context,
                    29,
                    Sub_Evaluation.SUB_CHOOSE_LIST,
                    object.toString(),
                    new onTcpListener(){
                        @Override
                        public void onResult(Context context, TcpResult result){
                            if(result == null){
                                return ;
                            }
                            // Replies for any other command pair are ignored.
                            if(result.getMaincommond()!= 29|| result.getSubcommond()!=Sub_Evaluation.SUB_CHOOSE_LIST){
                                return;
                            }
                            if(result.isSuccessed()){
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    listener.onRequest(new ChooseListEntity(object), null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                listener.onRequest(null, result.getContent());
                            }
                        }
                    }
            ).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
