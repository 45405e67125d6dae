/*
 * Holds one class entry parsed from JSON: id, name, grade id and count. grade_name is never read,
 * so it stays null until assigned.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

public class classBean {
    public String grade_name;
    public int class_id;
    public String class_name;
    public int grade_id;
    public int count;

    public classBean(JSONObject jsonObject) {
        class_id = jsonObject.optInt("class_id");
        if(!jsonObject.isNull("class_name")){
            class_name = jsonObject.optString("class_name");
        }
        grade_id = jsonObject.optInt("grade_id");

        count = jsonObject.optInt("count");
    }
}
