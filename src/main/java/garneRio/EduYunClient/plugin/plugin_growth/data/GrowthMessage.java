/*
 * Holds one growth-circle message parsed from a JSON object. String fields are set only when the
 * key is present and not JSON null, so otherwise they stay null. optInt and optLong leave the
 * numeric fields at 0 when a key is missing. Picture urls are cut at their last comma.
 */
package garneRio.EduYunClient.plugin.plugin_growth.data;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

//消息类
public class GrowthMessage {
    public int id;//消息id
    public String title;//消息标题
    public int school_id;//学校id
    public String mes_push_context;//提醒消息内容
    // 成长圈消息内容
    public String grow_up_context;
    public int grow_up_id;//成长圈id
    public long img_uid;//头像uid
    public int message_type_id;//消息类型
    public String pic_url;//图片
    public String pic_thumbnail;//缩略图
    public String img;//头像
    public String img_thumbnail;//头像
    public String real_name;//消息发布人名称
    public Date do_time;//时间
    public int gift_id;
    public String gift_url;
    public int grow_up_type = 0;//成长圈内容类型
    public GrowthMessage() {
    }

    public GrowthMessage(JSONObject data) {
        id = data.optInt("id");
        if(!data.isNull("title"))
            title = data.optString("title");
        school_id = data.optInt("school_id");
        if(!data.isNull("mes_push_context"))
            mes_push_context = data.optString("mes_push_context");
        if(!data.isNull("grow_up_context"))
            grow_up_context = data.optString("grow_up_context");
        grow_up_id = data.optInt("grow_up_id");
        img_uid = data.optLong("img_uid");
        message_type_id = data.optInt("message_type_id");
        // Everything from the last comma on is dropped. For example, "a.jpg,b.jpg," becomes
        // "a.jpg,b.jpg", and "a,b" becomes "a".
        if (!data.isNull("pic_url")) {
            pic_url = data.optString("pic_url");
            if (pic_url.lastIndexOf(',') >= 0)
                pic_url = pic_url.substring(0, pic_url.lastIndexOf(','));
        }
        if (!data.isNull("pic_thumbnail")) {
            pic_thumbnail = data.optString("pic_thumbnail");
            if (pic_thumbnail.lastIndexOf(',') >= 0)
                pic_thumbnail = pic_thumbnail.substring(0, pic_thumbnail.lastIndexOf(','));
        }
        if(!data.isNull("img"))
            img = data.optString("img");
        if(!data.isNull("img_thumbnail"))
            img_thumbnail = data.optString("img_thumbnail");
        if(!data.isNull("real_name"))
            real_name = data.optString("real_name");
        // A missing do_time key passes an empty string to getDate.
        do_time = StringFormatUtil.getDate(data.optString("do_time"));
        gift_id = data.optInt("gift_id");
        if(!data.isNull("gift_url"))
            gift_url = data.optString("gift_url");
        // Defaults to 0, the same as the field initializer.
        grow_up_type = data.optInt("grow_up_type",0);
    }
}
