/*
 * Maps one grade or dorm group from JSON, with its per-result totals, and turns each element of
 * its class_list array into an MAttClass in array order; ManualAttHomeResult builds these for its
 * grade_list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MAttGrade {
    /**  年组id */
    public int grade_id;
    /**  宿舍id */
    public int dorm_id;
    /** 名称（年级名称、房间名称） */
    public String name;
    /**  正常数量 */
    public int normal_count;
    /**  迟到数量 */
    public int late_count;
    /**  请假数量 */
    public int leave_count;
    /**  缺勤数量 */
    public int absent_count;
    /** 班级列表 */
    public final List<MAttClass> class_list = new ArrayList<>();

    public MAttGrade(JSONObject object) {
        grade_id = object.optInt("grade_id");
        dorm_id = object.optInt("dorm_id");
        if(!object.isNull("name")){
            name = object.optString("name");
        }
        normal_count = object.optInt("normal_count");
        late_count = object.optInt("late_count");
        leave_count = object.optInt("leave_count");
        absent_count = object.optInt("absent_count");

        // When class_list is missing or not an array, optJSONArray yields null and the final list
        // simply stays empty rather than null.
        JSONArray jsonArray = object.optJSONArray("class_list");
        if(jsonArray != null){
            int size = jsonArray.length();
            for(int i = 0; i < size; i++){
                class_list.add(new MAttClass(jsonArray.optJSONObject(i)));
            }
        }
    }
}
