/*
 * Parses a student's course-choice detail, meaning overall limits and status plus groups of
 * choosable items, and sends the two requests that return it. getChooseDetail fetches the detail
 * for an arrangement and student. publishDataily submits one choice and receives a refreshed
 * detail in the same shape. Both build a JSON body and send it through TcpClient under main
 * command 29. They parse the reply into a new ChooseDetailEntity only when its res is above 0, and
 * otherwise hand the listener a reason string.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ChooseDetailEntity {

    /**
     * The request callbacks treat a value above 0 as success.
     */
    public long res;
    public String reason;
    public String stu_name;
    public String class_name;
    public List<CourseGroup> group_list;//分组信息
    public String choose_reason;
    /**
     * Overall choice limits and the current count. Like the other numbers here, they are 0 when
     * the key is missing.
     */
    public int min_choose_count;
    public int max_choose_count;
    public int choose_count;

    public int status;
    public int rechose;

    /**
     * Missing numeric keys become 0 and missing strings become "". group_list stays null when the
     * reply has no group_list array, so callers must check for null before looping.
     */
    public ChooseDetailEntity(JSONObject object) {
        res = object.optInt("res");
        reason = object.optString("reason");
        stu_name = object.optString("stu_name");
        choose_reason = object.optString("choose_reason");
        min_choose_count = object.optInt("min_choose_count");
        max_choose_count = object.optInt("max_choose_count");
        status  = object.optInt("status");
        rechose  = object.optInt("rechose");
        choose_count = object.optInt("choose_count");
        JSONArray array = object.optJSONArray("group_list");
        if(array != null){
            group_list = new ArrayList<>();
            for(int i = 0;i < array.length();i ++){
                JSONObject jsonObject = array.optJSONObject(i);
                CourseGroup courseGroup = new CourseGroup(jsonObject);
                group_list.add(courseGroup);
            }
        }
    }

    //分组信息
    public class CourseGroup{
        public int group_id;
        public String  group_name;
        public int  min_group_choose_count;
        public int  max_group_choose_count;

        /**
         * Null when the group JSON has no gourp_info_list array; the key is spelled this way in
         * the reply too.
         */
        public List<CourseGroupDtl>  gourp_info_list;

        /**
         * Two groups are equal when the id, name, both limits and every item in the list match.
         * The list comparison uses CourseGroupDtl.equals element by element and in order.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof CourseGroup)) {
                return false;
            } else {
                CourseGroup oc = (CourseGroup) o;
                return group_id == oc.group_id
                        && group_name.equals(oc.group_name)
                        && gourp_info_list.equals(oc.gourp_info_list)
                        && min_group_choose_count == oc.min_group_choose_count
                        && max_group_choose_count == oc.max_group_choose_count;
            }
        }

        public CourseGroup(JSONObject object) {
            group_id = object.optInt("group_id");
            group_name = object.optString("group_name");
            min_group_choose_count = object.optInt("min_group_choose_count");
            max_group_choose_count = object.optInt("max_group_choose_count");
            JSONArray array = object.optJSONArray("gourp_info_list");
            if(array != null){
                gourp_info_list = new ArrayList<>();
                for(int i = 0;i < array.length();i ++){
                    JSONObject jsonObject = array.optJSONObject(i);
                    CourseGroupDtl courseGroupDtl = new CourseGroupDtl(jsonObject);
                    gourp_info_list.add(courseGroupDtl);
                }
            }
        }
    }

    //分组内项目信息
    public class CourseGroupDtl{
        public int now_choose_count;
        public String study_name;
        public int study_id;
        public int is_choose;
        public int enum_level;
        public int max_choose_count;
        public int can_choose;

        /**
         * Compares all seven fields, so an item whose only change is now_choose_count is no longer
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof CourseGroupDtl)) {
                return false;
            } else {
                CourseGroupDtl oc = (CourseGroupDtl) o;
                return now_choose_count == oc.now_choose_count
                        && study_id == oc.study_id
                        && study_name.equals(oc.study_name)
                        && is_choose == oc.is_choose
                        && enum_level == oc.enum_level
                        && max_choose_count == oc.max_choose_count
                        && can_choose == oc.can_choose;
            }
        }

        public CourseGroupDtl(JSONObject object) {
            now_choose_count = object.optInt("now_choose_count");
            study_name = object.optString("study_name");
            study_id = object.optInt("study_id");
            is_choose = object.optInt("is_choose");
            enum_level = object.optInt("enum_level");
            max_choose_count = object.optInt("max_choose_count");
            can_choose = object.optInt("can_choose");
        }
    }

    //获取选课信息
    public static void getChooseDetail(Context context, int arrange_id, long student_uid, OnNetRequestListener<ChooseDetailEntity> listener){
        JSONObject object = new JSONObject();
        try {
            object.put("arrange_id", arrange_id);
            object.put("student_uid", student_uid);
            new TcpClient(context,
                    29,
                    Sub_Evaluation.SUB_CHOOSE_DETIAL,
                    object.toString(),
                    new onTcpListener(){
                        @Override
                        public void onResult(Context context, TcpResult result){
                            if(result == null){
                                return;
                            }
                            // A reply carrying a different command pair belongs to another request
                            // and is dropped without calling the listener.
                            if(result.getMaincommond()!= 29|| result.getSubcommond()!=Sub_Evaluation.SUB_CHOOSE_DETIAL){
                                return;
                            }
                            if(result.isSuccessed()){
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    // The reply is checked before an entity is built, so the
                                    // listener never receives an entity whose res is 0 or below.
                                    if(object.optLong("res") > 0) {
                                        //成功
                                        listener.onRequest(new ChooseDetailEntity(object), null);
                                    }else{
                                        listener.onRequest(null, object.optString("reason"));
                                    }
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

    //保存提交数据
    public static void publishDataily(Context context, PublishBean bean, OnNetRequestListener<ChooseDetailEntity> listener){
        JSONObject object = new JSONObject();
        try {
            object.put("arrange_id", bean.arrange_id);
            object.put("uid", bean.uid);
            object.put("student_uid", bean.student_uid);
            object.put("group_id", bean.group_id);
            object.put("study_id", bean.study_id);
            object.put("enum_level", bean.enum_level);
            object.put("type", bean.type);
            new TcpClient(context,
                    29,
                    Sub_Evaluation.SUB_SAVE_AND_REFRESH,
                    object.toString(),
                    new onTcpListener(){
                        @Override
                        public void onResult(Context context, TcpResult result){
                            if(result == null){
                                return ;
                            }
                            if(result.isSuccessed()){
                                try {
                                    // Same handling as getChooseDetail: res above 0 gives an
                                    // entity, otherwise the reply's reason; a parse failure is
                                    // only printed.
                                    JSONObject json = new JSONObject(result.getContent());
                                    if(json.optLong("res") > 0) {
                                        //成功
                                        listener.onRequest(new ChooseDetailEntity(json), null);
                                    }else{
                                        listener.onRequest(null, json.optString("reason"));
                                    }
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
