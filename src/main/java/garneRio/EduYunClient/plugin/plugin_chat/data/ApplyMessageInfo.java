/*
 * Builds one chat application message from a server JSON object, copying every field in the
 * constructor, so the object is complete once constructed. Missing numeric keys become 0 through
 * optInt and optLong. message falls back to an empty string. from_name, child_ids, class_name and
 * childs_name stay null when their key is absent or JSON null. Only type 5 messages fill the image
 * URL list.
 */
package garneRio.EduYunClient.plugin.plugin_chat.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

//申请消息详细信息
public class ApplyMessageInfo {
    public int mess_type;//申请类型
    public int id;//申请记录ID
    public long from;//申请人用户ID
    public String from_name;//申请人用户名
    public int class_id;//班级ID
    public String message;//申请原因
    public Date create_date;//申请时间
    public int status;//状态
    public String child_ids;//孩子id
    public String class_name;//班级名称
    public int is_from_admin;//是否为管理员发起
    public int head_type;//发起人头像类型
    public String img;//发起人头像图片
    public String img_thumbnail;
    public String childs_name;//孩子名称
    /**
     * Final and created empty, so it is never null; it gets entries only when mess_type is 5 and
     * the JSON carries an imgs array.
     */
    public final List<String> imgs = new ArrayList<String>();

    public ApplyMessageInfo(JSONObject jsonObject) {
        mess_type = jsonObject.optInt("mess_type");
        id = jsonObject.optInt("id");
        from = jsonObject.optLong("from");
        if (!jsonObject.isNull("from_name")) {
            from_name = jsonObject.optString("from_name");
        }
        class_id = jsonObject.optInt("class_id");
        if (!jsonObject.isNull("message")) {
            message = jsonObject.optString("message");
        } else {
            message = "";
        }
        // optString gives an empty string for a missing key, so in that case
        // StringFormatUtil.getDate alone decides what create_date becomes.
        create_date = StringFormatUtil.getDate(jsonObject.optString("create_date"));
        status = jsonObject.optInt("status");
        if (!jsonObject.isNull("child_ids")) {
            child_ids = jsonObject.optString("child_ids");
        }
        if (!jsonObject.isNull("class_name")) {
            class_name = jsonObject.optString("class_name");
        }
        is_from_admin = jsonObject.optInt("is_from_admin");
        head_type = jsonObject.optInt("head_type");
        //类型5带有图片列表
        if (mess_type == 5) {
            final JSONArray imgsArray = jsonObject.optJSONArray("imgs");
            if (imgsArray != null) {
                for (int i = 0; i < imgsArray.length(); i++) {
                    imgs.add(imgsArray.optJSONObject(i).optString("img"));
                }
            }
        }
        this.img = jsonObject.optString("img");
        this.img_thumbnail = jsonObject.optString("img_thumbnail");
        if (!jsonObject.isNull("childs_name")) {
            childs_name = jsonObject.optString("childs_name");
        }
    }
}
