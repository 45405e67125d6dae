/*
 * Parses one manual attendance record from JSON. It flattens the task, its grade, class, dorm room
 * or teacher group, the attendance tallies and the creator into public fields. Ints and the
 * creator id default to 0 when absent. Strings stay null when missing or JSON null. The two dates
 * are parsed with StringFormatUtil.getDate only when present.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class AttendanceManualMyBean {
    public int id,manual_attendance_id,manual_attendance_target,school_id,grade_type_id,grade_id,is_merge;
    public int class_id,dorm_id,room_id,teacher_group_id;
    /**
     * The tallies are copied as they arrive; nothing here checks that they add up or relate to
     * each other.
     */
    public int should_count,actual_count,normal_count,late_count,leave_count,absent_count;
    public long create_uid;
    public String manual_attendance_name,attendance_name,grade_name,class_name,class_remark,dorm_name,room_name;
    public String teacher_group_name,creator_name;
    public Date check_attendance_time,create_time;
    public AttendanceManualMyBean(JSONObject object){
        id = object.optInt("id");
        manual_attendance_id = object.optInt("manual_attendance_id");
        if(!object.isNull("manual_attendance_name")){
            manual_attendance_name = object.optString("manual_attendance_name");
        }
        is_merge = object.optInt("is_merge");
        manual_attendance_target = object.optInt("manual_attendance_target");
        if(!object.isNull("attendance_name")){
            attendance_name = object.optString("attendance_name");
        }
        school_id = object.optInt("school_id");
        grade_type_id = object.optInt("grade_type_id");
        grade_id = object.optInt("grade_id");
        if(!object.isNull("grade_name")){
            grade_name = object.optString("grade_name");
        }
        class_id = object.optInt("class_id");
        if(!object.isNull("class_name")){
            class_name = object.optString("class_name");
        }
        if(!object.isNull("class_remark")){
            class_remark = object.optString("class_remark");
        }
        // Dorm, room and teacher-group ids are read for every record. Any id not present in the
        // JSON stays 0, so a missing id cannot be told apart from an id of 0.
        dorm_id = object.optInt("dorm_id");
        if(!object.isNull("dorm_name")){
            dorm_name = object.optString("dorm_name");
        }
        room_id = object.optInt("room_id");
        if(!object.isNull("room_name")){
            room_name = object.optString("room_name");
        }
        teacher_group_id = object.optInt("teacher_group_id");
        if(!object.isNull("teacher_group_name")){
            teacher_group_name = object.optString("teacher_group_name");
        }
        should_count = object.optInt("should_count");
        actual_count = object.optInt("actual_count");
        normal_count = object.optInt("normal_count");
        late_count = object.optInt("late_count");
        leave_count = object.optInt("leave_count");
        absent_count = object.optInt("absent_count");

        // Neither date parse is wrapped in a try block, so any exception thrown by getDate
        // propagates out of the constructor.
        if(!object.isNull("check_attendance_time")){
            check_attendance_time = StringFormatUtil.getDate(object.optString("check_attendance_time"));
        }
        if(!object.isNull("create_time")){
            create_time = StringFormatUtil.getDate(object.optString("create_time"));
        }
        create_uid = object.optLong("create_uid");
        if(!object.isNull("creator_name")){
            creator_name = object.optString("creator_name");
        }
    }
}
