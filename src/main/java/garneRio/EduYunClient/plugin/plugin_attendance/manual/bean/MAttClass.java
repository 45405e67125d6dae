/*
 * Maps one class or dorm-room row of attendance counts from a JSON object onto public fields;
 * MAttGrade builds one of these for each element of its class_list array.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MAttClass implements Serializable{
    /**  年组id */
    public int grade_id;
    /**  宿舍id */
    public int dorm_id;
    /**  房间id */
    public int room_id;
    /** 名称（年级名称、房间名称） */
    public String name;
    /**  班级id */
    public int class_id;
    /**  正常数量 */
    public int normal_count;
    /**  迟到数量 */
    public int late_count;
    /**  请假数量 */
    public int leave_count;
    /**  缺勤数量 */
    public int absent_count;
    /**  已考勤数量 */
    public int attendance_count;

    /**
     * optInt leaves an int field at 0 when its key is missing or not numeric, so a zero count can
     * mean either an absent key or a real zero.
     */
    public MAttClass(JSONObject object) {
        grade_id = object.optInt("grade_id");
        dorm_id = object.optInt("dorm_id");
        room_id = object.optInt("room_id");
        // isNull is true for a missing key and for JSON null, so name stays null in both cases
        // instead of becoming text.
        if(!object.isNull("name")){
            name = object.optString("name");
        }
        class_id = object.optInt("class_id");
        normal_count = object.optInt("normal_count");
        late_count = object.optInt("late_count");
        leave_count = object.optInt("leave_count");
        absent_count = object.optInt("absent_count");
        attendance_count = object.optInt("attendance_count");
    }
}
