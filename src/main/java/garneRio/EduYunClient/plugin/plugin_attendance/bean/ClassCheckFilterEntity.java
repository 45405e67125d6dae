/*
 * Fetches the options a user can filter class attendance by: grades with their classrooms,
 * attendance types, lesson periods, course types, subjects and teachers. getClassCheckFilter sends
 * the current filter state of a ClassCheckHomepageEntity as JSON through TcpClient. It parses the
 * matching reply with the JSONObject constructor and passes the result to the listener only when
 * res is positive. Grades and classrooms are non-static inner classes, so each one keeps a
 * reference to the ClassCheckFilterEntity that built it, and serializing one of them also
 * serializes that entity.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ClassCheckFilterEntity implements Serializable {
    /**
     * Reply status. Values above 0 mean success in getClassCheckFilter, and a missing res reads as
     * 0, which takes the failure branch.
     */
    public long res;
    public String reason;
    public List<ClassCheckClassroomGrade> grade_list; //年级列表
    public List<AttMoveGetType> select_type_list; //考勤类型
    public List<AttMoveGetType> class_hour_list; //第几节课
    public List<AttMoveGetEnum> sign_type_list; //课程类型
    public List<AttMoveGetEnum> subjects; //科目列表
    public List<AttMoveGetEnum> teachers; //老师列表

    public ClassCheckFilterEntity(){}
    public ClassCheckFilterEntity(JSONObject jsonObject){
        res = jsonObject.optInt("res");
        reason = jsonObject.optString("reason");


        // A list key that is missing makes optJSONArray return null, and that list is left
        // empty.
        JSONArray jsonArray = jsonObject.optJSONArray("grade_list");
        grade_list = new ArrayList<>();
        for(int i = 0;jsonArray != null && i<jsonArray.length();i++){
            // The grade is created inside this constructor, so this entity becomes its enclosing
            // instance.
            ClassCheckClassroomGrade data = new ClassCheckClassroomGrade(jsonArray.optJSONObject(i));
            grade_list.add(data);
        }

        //考勤类型
        select_type_list = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("select_type_list");
        for(int i = 0;jsonArray != null && i<jsonArray.length();i++){
            AttMoveGetType data = new AttMoveGetType(jsonArray.optJSONObject(i));
            select_type_list.add(data);
        }

        //第几节课
        class_hour_list = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("class_hour_list");
        for(int i = 0;jsonArray != null && i<jsonArray.length();i++){
            AttMoveGetType data = new AttMoveGetType(jsonArray.optJSONObject(i));
            class_hour_list.add(data);
        }

        //课程类型
        sign_type_list = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("sign_type_list");
        for(int i = 0;jsonArray != null && i<jsonArray.length();i++){
            AttMoveGetEnum data = new AttMoveGetEnum(jsonArray.optJSONObject(i));
            sign_type_list.add(data);
        }

        //科目列表
        subjects = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("subjects");
        for(int i = 0;jsonArray != null && i<jsonArray.length();i++){
            AttMoveGetEnum data = new AttMoveGetEnum(jsonArray.optJSONObject(i));
            subjects.add(data);
        }

        //老师列表
        teachers = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("teachers");
        for(int i = 0;jsonArray != null && i<jsonArray.length();i++){
            AttMoveGetEnum data = new AttMoveGetEnum(jsonArray.optJSONObject(i));
            teachers.add(data);
        }
    }


    //获取筛选条件
    public static void getClassCheckFilter(final Context context, final ClassCheckHomepageEntity entity, final OnNetRequestListener<ClassCheckFilterEntity> listener) {

        // Sends the full filter state, including the selected classroom, subject and teacher ID
        // strings, so the options match the current selection. org.json's put removes the key when
        // the value is null, so a null ID string leaves that key out of the request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", entity.uid);  //用户id
            jsonObject.put("school_id", entity.school_id);  //用户所属学校
            jsonObject.put("class_id", entity.class_id);   //班级id
            jsonObject.put("user_type", entity.user_type);  //用户身份
            jsonObject.put("date", entity.date);  //考勤日期
            jsonObject.put("classroom_ids", entity.classroom_ids);  //班级ids
            jsonObject.put("select_type", entity.select_type);  //考勤类型id
            jsonObject.put("class_hour", entity.class_hour);  //第几节课
            jsonObject.put("sign_type", entity.sign_type);  //课程类型id
            jsonObject.put("subject_ids", entity.subject_ids);  //科目id
            jsonObject.put("teacher_uids", entity.teacher_uids);   //老师id

            // Command pair 21/88 addresses this request; the callback accepts only replies that
            // carry the same pair.
            new TcpClient(context, (short) 21, (short) 88, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context tcpContext, TcpResult tcpResult) {
                    // A null result ends the callback with no listener call.
                    if (tcpResult == null) return;
                    if (tcpResult.getMaincommond() == 21 && tcpResult.getSubcommond() == 88) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                // The constructor stores res and reason, and the branch below uses
                                // them: a positive res passes the entity, anything else passes
                                // null plus the reason.
                                ClassCheckFilterEntity entity = new ClassCheckFilterEntity(jsonObject);
                                if (entity.res>0){
                                    listener.onRequest(entity, null);
                                }else {
                                    listener.onRequest(null, entity.reason);
                                }

                            } catch (JSONException e) {

                            }
                        } else {
                            // A transport failure forwards the raw content string as the error
                            // text.
                            listener.onRequest(null, tcpResult.getContent());
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {

        }
    }

    //年级班级列表
    public class ClassCheckClassroomGrade implements Serializable {
        public int grade_id; //年级id
        public String grade_name; //年级名称
        public List<ClassCheckClassroom> classrooms; //班级列表

        public ClassCheckClassroomGrade(JSONObject jsonObject){
            grade_id = jsonObject.optInt("grade_id");
            grade_name = jsonObject.optString("grade_name");

            JSONArray jsonArray = jsonObject.optJSONArray("classrooms");
            classrooms = new ArrayList<>();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                // The grade id is passed in, not read from the classroom JSON. For example,
                // grade_id 3 with two classrooms gives both classrooms grade_id 3, so a classroom
                // taken out of its grade still knows which grade it belongs to.
                ClassCheckClassroom data = new ClassCheckClassroom(jsonArray.optJSONObject(i), grade_id);
                classrooms.add(data);
            }

        }
    }

    //班级列表实体类
    public class ClassCheckClassroom implements Serializable {
        public int classroom_id; //班级id
        public String classroom_name;//班级名称
        public int grade_id;//年级id
        /**
         * Not read from JSON: it starts false on every parse, and this class never sets it to
         * true.
         */
        public boolean isSelected = false;

        public ClassCheckClassroom(JSONObject jsonObject,int grade_id){
            classroom_id = jsonObject.optInt("classroom_id");
            classroom_name = jsonObject.optString("classroom_name");
            this.grade_id = grade_id;
        }
    }
}
