/*
 * Parses the manual attendance home response: summary fields for one attendance (target, names,
 * creation time, expected count, class counts and per-result totals), flags telling whether result
 * data exists, and two nested lists. Each element of grade_list becomes an MAttGrade, which in
 * turn parses its classes, and each element of student_list becomes an MAttStudent, kept in array
 * order. Strings and the date stay null when missing; numbers default to 0.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class ManualAttHomeResult {
    /**
     * These display-mode codes are held as constants; the constructor stores the raw response
     * fields and does not choose among them.
     */
    public static final int RESULT_TYPE_NULL = 0;//无数据
    public static final int RESULT_TYPE_STATISTICS = 1;//有数据，展示统计
    public static final int RESULT_TYPE_LIST = 2;//有数据，展示数据，无重复
    public static final int RESULT_TYPE_LIST_ATT = 3;//有数据，展示数据列表+需要查看考勤结果

    /**  目标：1班级2宿舍 */
    public int target;
    /**  考勤id */
    public int manual_attendance_id;
    /** 考勤名称 */
    public String manual_attendance_name;
    /** 考勤信息名称 */
    public String att_name;
    /**  生成时间 */
    public java.util.Date create_time;

    /**  应到人数 */
    public int should_count;
    /**  生成记录班级总数（用于加权统计） */
    public int should_class_count;
    /**  实际生成记录班级数（用于加权统计） */
    public int actual_class_count;
    /**  正常数量 */
    public int normal_count;
    /**  迟到数量 */
    public int late_count;
    /**  请假数量 */
    public int leave_count;
    /**  缺勤数量 */
    public int absent_count;

    /** update_flag: 0老数据1新数据(1的话列表重复) */
    public int update_flag;
    /**  result_flag：是否有手动考勤数据: 0无 1有 */
    public int result_flag;
    /**  生成人姓名 */
    public String creator_name;

    /**
     * Both lists are final and start empty, so a response without grade_list or student_list
     * leaves them empty, never null.
     */
    public final List<MAttGrade> grade_list = new ArrayList<>();

    public final List<MAttStudent> student_list = new ArrayList<>();

    public ManualAttHomeResult(JSONObject object) {
        target = object.optInt("target");
        manual_attendance_id = object.optInt("manual_attendance_id");
        if(!object.isNull("manual_attendance_name")){
            manual_attendance_name = object.optString("manual_attendance_name");
        }
        if(!object.isNull("att_name")){
            att_name = object.optString("att_name");
        }
        if(!object.isNull("create_time")){
            create_time = StringFormatUtil.getDate(object.optString("create_time"));
        }
        should_count = object.optInt("should_count");
        should_class_count = object.optInt("should_class_count");
        actual_class_count = object.optInt("actual_class_count");
        normal_count = object.optInt("normal_count");
        late_count = object.optInt("late_count");
        leave_count = object.optInt("leave_count");
        absent_count = object.optInt("absent_count");
        // Both flags are kept as sent: per the field comments, update_flag 1 marks new data whose
        // list repeats, and result_flag 1 means manual data exists.
        update_flag = object.optInt("update_flag");
        result_flag = object.optInt("result_flag");
        if(!object.isNull("creator_name")){
            creator_name = object.optString("creator_name");
        }

        // The same local is reused for student_list below; each block checks for null first
        // because optJSONArray returns null for a missing or non-array key.
        JSONArray jsonArray = object.optJSONArray("grade_list");
        if(jsonArray != null){
            int size = jsonArray.length();
            if(size > 0){
                for(int i = 0; i < size; i++){
                    grade_list.add(new MAttGrade(jsonArray.optJSONObject(i)));
                }
            }
        }

        jsonArray = object.optJSONArray("student_list");
        if(jsonArray != null){
            int size = jsonArray.length();
            if(size > 0){
                for(int i = 0; i < size; i++) {
                    student_list.add(new MAttStudent(jsonArray.optJSONObject(i)));
                }
            }
        }
    }
}
