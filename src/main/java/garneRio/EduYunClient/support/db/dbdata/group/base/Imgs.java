/*
 * One avatar entry, a user id and image string, read from a JSON object; an absent or JSON-null
 * img stays null.
 */
package garneRio.EduYunClient.support.db.dbdata.group.base;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 作用：班级头像
 */

public class Imgs implements Serializable {
    public long uid;//用户id
    public String img;//用户头像

    public Imgs(JSONObject js) {
        uid = js.optLong("uid");
        if(!js.isNull("img")){
            img = js.optString("img");
        }
    }
}
