/*
 * Holds one online course-choice module, built either from just a name or from a JSON object. When
 * the JSON fills it, a missing id or index becomes 0. A string field stays null when its key is
 * missing or JSON null.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import org.json.JSONObject;

//选课线上模块
public class ChooseCourseOnlineModel {
    public int mod_id;
    public String mod_name;
    public int mod_index;
    public String mod_url;
    public String mod_name_pic;

    public ChooseCourseOnlineModel(String modName){
        mod_name = modName;
    }

    public ChooseCourseOnlineModel(JSONObject object) {
        mod_id = object.optInt("mod_id");
        mod_index = object.optInt("mod_index");
        if(!object.isNull("mod_name")) {
            mod_name = object.optString("mod_name");
        }
        if(!object.isNull("mod_url")) {
            mod_url = object.optString("mod_url");
        }
        if(!object.isNull("mod_name_pic")) {
            mod_name_pic = object.optString("mod_name_pic");
        }
    }
}
