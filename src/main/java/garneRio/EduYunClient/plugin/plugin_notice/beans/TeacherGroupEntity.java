/*
 * Holds a teacher group's name and id; from JSON, name stays null if absent or JSON null, and id
 * falls back to 0.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class TeacherGroupEntity implements Serializable {

    public TeacherGroupEntity() {
    }

    public TeacherGroupEntity(JSONObject object) {
        if (!object.isNull("name"))
            name = object.optString("name");
        id = object.optInt("id");

    }

    public String name;
    public int id;


}
