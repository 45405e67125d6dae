/*
 * Holds a grade's id, name and count; the constructor delegates to decodeJson, which can also
 * refill an existing instance.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

public class gradeBean {
    public int grade_id;
    public String grade_name;
    public int count;

    public gradeBean(JSONObject jsonObject) {
        decodeJson(jsonObject);
    }

    /**
     * On a refill, grade_name keeps its old value when the new JSON lacks it, while grade_id and
     * count reset to 0.
     */
    public void decodeJson(JSONObject jsonObject) {
        grade_id = jsonObject.optInt("grade_id");
        if(!jsonObject.isNull("grade_name")){
            grade_name = jsonObject.optString("grade_name");
        }

        count = jsonObject.optInt("count");
    }
}
