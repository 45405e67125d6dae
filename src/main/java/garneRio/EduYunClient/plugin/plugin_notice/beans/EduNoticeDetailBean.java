/*
 * Builds one notice's detail from a server JSON object, filling public fields in the constructor
 * only. Text fields are copied only when their key is present and not JSON null, so absent ones
 * stay null, while numeric fields default to 0. The date text is converted through
 * StringFormatUtil. The at_list array becomes one Attachment per element, while attachments keeps
 * its own raw string form.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_notice.entity.Attachment;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class EduNoticeDetailBean implements Serializable {

    /**
     * Expects a non-null object. Each isNull guard treats a missing key and an explicit JSON null
     * alike, so the field stays null instead of taking the text optString would return for it.
     */
    public EduNoticeDetailBean(JSONObject jobj) {
        if (!jobj.isNull("gobuy")) {
            this.gobuy = jobj.optString("gobuy");
        }
        if (!jobj.isNull("title")) {
            this.title = jobj.optString("title");
        }
        if (!jobj.isNull("context")) {
            this.context = jobj.optString("context");
        }
        if (!jobj.isNull("get_date")) {
            // get_date holds whatever StringFormatUtil.getDate returns for the text; this
            // constructor does not check that value.
            this.get_date = StringFormatUtil.getDate(jobj.optString("get_date"));
        }
        if (!jobj.isNull("mes_pic")) {
            this.mes_pic = jobj.optString("mes_pic");
        }
        if (!jobj.isNull("attachments")) {
            this.attachments = jobj.optString("attachments");
        }
        if (!jobj.isNull("publisher")) {
            this.publisher = jobj.optString("publisher");
        }
        // Numbers are read without guards: optInt gives 0 when the key is missing or not numeric,
        // so a 0 here cannot be told apart from an absent value.
        this.status = jobj.optInt("status");
        this.id = jobj.optInt("id");
        this.message_type_id = jobj.optInt("message_type_id");
        this.school_id = jobj.optInt("school_id");
        if (!jobj.isNull("school_name")) {
            this.school_name = jobj.optString("school_name");
        }
        if (!jobj.isNull("class_ids")) {
            this.class_ids = jobj.optString("class_ids");
        }
        if (!jobj.isNull("group_ids")) {
            this.group_ids = jobj.optString("group_ids");
        }

        if (!jobj.isNull("class_names")) {
            this.class_names = jobj.optString("class_names");
        }
        this.group_count = jobj.optInt("group_count");
        if (!jobj.isNull("group_names")) {
            this.group_names = jobj.optString("group_names");
        }
        this.mes = jobj.optInt("mes");
        this.object_type = jobj.optInt("object_type");
        // uid_send is read as a long, so sender ids wider than an int are kept whole.
        this.uid_send = jobj.optLong("uid_send");
        if (!jobj.isNull("url")) {
            this.url = jobj.optString("url");
        }

        if (!jobj.isNull("receive_uid")) {
            this.receive_uid = jobj.optString("receive_uid");
        }
        // at_list stays null, not empty, when the array is absent or has no elements, so readers
        // must check for null. Each element must be a JSON object, because Attachment calls isNull
        // on whatever optJSONObject returns.
        JSONArray jArray = jobj.optJSONArray("at_list");
        if (jArray != null) {
            int length = jArray.length();
            if (length > 0) {
                at_list = new ArrayList<>();
                for (int i = 0; i < length; ++i) {
                    JSONObject item = jArray.optJSONObject(i);
                    at_list.add(new Attachment(item));
                }
            }
        }

        if (!jobj.isNull("share_title")) {
            this.share_title = jobj.optString("share_title");
        }
        if (!jobj.isNull("share_content")) {
            this.share_content = jobj.optString("share_content");
        }
        if (!jobj.isNull("share_url")) {
            this.share_url = jobj.optString("share_url");
        }
        if (!jobj.isNull("modify_group_name")) {
            modify_group_name = jobj.optString("modify_group_name");
        }
        teacher_group_id = jobj.optInt("teacher_group_id");

    }

    public String gobuy;
    public String title;
    public String context;
    public Date get_date;
    public String mes_pic;
    public String attachments;
    public String publisher;

    public int status;
    public int id;
    public int message_type_id;
    public int school_id;
    public String school_name;
    public String class_ids;
    public String group_ids;

    public String class_names;
    public int group_count;
    public String group_names;
    public int mes;
    public int object_type;
    public long uid_send;
    public String url;

    public String receive_uid;
    public List<Attachment> at_list;
    public String share_title;
    public String share_content;
    public String share_url;
    public String modify_group_name;

    public int teacher_group_id;
}
