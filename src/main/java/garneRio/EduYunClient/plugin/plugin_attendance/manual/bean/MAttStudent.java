/*
 * Maps one student's manual attendance record from JSON onto public fields: who the student is,
 * where they belong (grade, class, dorm room, teacher group), the attendance result and its times,
 * and who created the record. String fields are assigned only when the key holds a non-null value,
 * so absent or JSON-null strings stay null; numeric fields fall back to 0 through optInt and
 * optLong. ManualAttHomeResult builds one of these for each element of its student_list array.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class MAttStudent {
    /** 姓名 */
    public String name;
    /**  考勤结果记录id */
    public int manual_attendance_report_id;
    /**  考勤目标:1年级2宿舍 */
    public int manual_attendance_target;
    /**  学校id */
    public int school_id;
    /**  学龄段id */
    public int grade_type_id;
    /**  年级id */
    public int grade_id;
    /** 年级名称 */
    public String grade_name;
    /**  班级id */
    public int class_id;
    /** 班级名称 */
    public String class_name;
    /** 班级remark */
    public String class_remark;
    /** 宿舍名称 */
    public String dorm_name;
    /**  房间id */
    public int room_id;
    /** 房间名称 */
    public String room_name;
    /**  教研组id */
    public int teacher_group_id;
    /** 教研组名称 */
    public String teacher_group_name;
    /**  学生uid */
    public long uid;
    /**  考勤结果:1迟到3请假4缺勤 */
    public int attendance_result;
    /**  考勤时间 */
    public java.util.Date check_attendance_time;
    /**  生成时间 */
    public java.util.Date create_time;
    /**  生成人uid */
    public long create_uid;
    /**  生成人名称 */
    public String create_name;
    /**  头像 */
    public String img;
    /**  备注信息 */
    public String message;
    /**  联络号 */
    public long tel;
    /**  应到人数 */
    public int should_count;
    /**  实到人数 */
    public int actual_count;

    /** 跨组id */
    public int id;
    /** 手动考勤id */
    public int manual_attendance_id;
    /** 手动考勤名称 */
    public String manual_attendance_name;
    /** 1表示班级下是否有合班数据 */
    public int is_merge;
    /** 亲子卡id */
    public long genearch_uid;
    /** 是否是班级管理员 */
    public int is_class_admin;
    /** 是否有班级通知权限 */
    public int has_class_role;
    /** 是否是好友 */
    public int is_friend;
    /** 用户身份：1学生认证0非学生认证 */
    public int user_identity;

    public MAttStudent(JSONObject object) {
        // isNull is true both for a missing key and for JSON null, so this guard keeps name null
        // in either case; the same pattern repeats for every string and date below.
        if(!object.isNull("name")){
            name = object.optString("name");
        }
        manual_attendance_report_id = object.optInt("manual_attendance_report_id");
        manual_attendance_target = object.optInt("manual_attendance_target");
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
        // uid, create_uid, tel and genearch_uid use optLong, so values beyond the int range are
        // kept whole.
        uid = object.optLong("uid");
        // Per the field comment, 1 is late, 3 leave and 4 absent; a missing key gives 0, which
        // matches none of those codes.
        attendance_result = object.optInt("attendance_result");
        // Both timestamps are parsed from their string form by StringFormatUtil.getDate and stay
        // null when the key is missing or null.
        if(!object.isNull("check_attendance_time")){
            check_attendance_time = StringFormatUtil.getDate(object.optString("check_attendance_time"));
        }
        if(!object.isNull("create_time")){
            create_time = StringFormatUtil.getDate(object.optString("create_time"));
        }
        create_uid = object.optLong("create_uid");
        if(!object.isNull("create_name")){
            create_name = object.optString("create_name");
        }
        if(!object.isNull("img")){
            img = object.optString("img");
        }
        if(!object.isNull("message")){
            message = object.optString("message");
        }
        tel = object.optLong("tel");
        should_count = object.optInt("should_count");
        actual_count = object.optInt("actual_count");

        id = object.optInt("id");
        manual_attendance_id = object.optInt("manual_attendance_id");
        if(!object.isNull("manual_attendance_name")){
            manual_attendance_name = object.optString("manual_attendance_name");
        }
        // is_merge and the flag fields after it are plain ints, 0 when absent; per their comments,
        // 1 means the flag is set.
        is_merge = object.optInt("is_merge");
        genearch_uid = object.optLong("genearch_uid");
        is_class_admin = object.optInt("is_class_admin");
        has_class_role = object.optInt("has_class_role");
        is_friend = object.optInt("is_friend");
        user_identity = object.optInt("user_identity");
    }
}
