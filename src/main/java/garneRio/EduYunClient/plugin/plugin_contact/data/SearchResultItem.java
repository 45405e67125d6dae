/*
 * Builds one search hit from a JSON object, reading fields with opt* calls so missing keys fall
 * back to 0 or null instead of throwing, and turning the imgs array into Imgs objects.
 */
package garneRio.EduYunClient.plugin.plugin_contact.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.db.dbdata.group.base.Imgs;

public class SearchResultItem implements Serializable {
    // 目标id
    public long original_id;
    // 类型
    public int type;
    // 匹配结果
    public String name;
    public String real_name;
    // 是否关注
    public int is_related;
    // 图片（Imgs 对象列表）
    public ArrayList<Imgs> imgs;

    public SearchResultItem(JSONObject obj) {
        original_id = obj.optLong("original_id");
        type = obj.optInt("type");
        // A missing or JSON-null name or real_name leaves that field null.
        if (!obj.isNull("name")) {
            name = obj.optString("name");
        }
        if (!obj.isNull("real_name")) {
            real_name = obj.optString("real_name");
        }
        is_related = obj.optInt("is_related");
        JSONArray jarray = obj.optJSONArray("imgs");
        if (jarray != null) {
            int count = jarray.length();
            // imgs stays null, not an empty list, when the array is absent or has no entries.
            if (count > 0) {
                imgs = new ArrayList<>();
                for (int i = 0; i < count; ++i) {
                    imgs.add(new Imgs(jarray.optJSONObject(i)));
                }
            }
        }
    }
}
