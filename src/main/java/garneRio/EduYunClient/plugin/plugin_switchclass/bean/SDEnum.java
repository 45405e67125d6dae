/*
 * Pairs an id with a name; the JSON constructor reads id as an int, 0 when absent, and leaves name
 * null when its key is absent or JSON null.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SDEnum implements Serializable {
    public long id;
    public String name;
    public SDEnum(){}
    public SDEnum(JSONObject jsonObject){
        id = jsonObject.optInt("id");
        if(!jsonObject.isNull("name")){
            name = jsonObject.optString("name");
        }
    }
}
