/*
 * Static helpers that write identity fields into a request JSON object in place. Each one catches
 * and prints its JSONException, so callers never see it. updateAlldate writes four keys, while
 * updateSchoolId writes only school_id.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;

public class UserDateBean {
    /**
     * @param jsonObject
     * @param identity
     * 身份User基础类
     */
    public static void updateAlldate(JSONObject jsonObject, IdentityBean identity){
        try {
            // put replaces any existing value under the same key, so calling this after setting
            // uid or school_id overwrites them.
            jsonObject.put("uid", identity.uid);
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * @param jsonObject
     * @param identity
     * 身份User学校id
     */
    public static void updateSchoolId(JSONObject jsonObject, IdentityBean identity){
        try {
            // The same overwrite rule applies to a school_id that is already set.
            jsonObject.put("school_id", identity.school_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
