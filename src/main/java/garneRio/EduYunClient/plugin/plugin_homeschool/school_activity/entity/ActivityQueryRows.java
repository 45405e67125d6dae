/*
 * Turns one row of an activity list response into a serializable object that a screen can hold and
 * display. Each text field is copied only when its key is present and not JSON null. Numeric
 * fields fall back to optInt or optLong defaults. The date text is converted to epoch milliseconds
 * through StringFormatUtil. The publish-power flag is not read from the row; the caller supplies
 * it from the enclosing list response.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class ActivityQueryRows implements Serializable {
    public int res;
    public String reason; // 审核不通过原因
    /**
     * 按钮链接地址
     */
    public String gobuy;
    public String message_type_name; // 活动类型
    public String img; // 活动封面图片 站外路径
    public String title; // 活动标题
    public long id; // 活动编号
    public long get_date; // 活动日期时间
    /**
     * 活动时间字符串，直接显示的内容
     */
    public String get_date_str;
    public int is_read; // 1已读 0未读
    public String share_title;
    public String share_content;
    public String share_url; // 复制链接
    /**
     * 0待审核 1审核通过 -1未通过
     */
    public int status;
    public int has_publish_power;

    /**
     * has_publish_power comes from the page-level response, so every row of one page carries the
     * same value.
     */
    public ActivityQueryRows(JSONObject jsonObject, int has_publish_power) {
        this.has_publish_power = has_publish_power;
        res = jsonObject.optInt("res");
        // The isNull guard leaves the field null when the key is missing or JSON null, instead of
        // storing optString's fallback text; the other text fields below follow the same rule.
        if (!jsonObject.isNull("reason"))
            this.reason = jsonObject.optString("reason");
        if (!jsonObject.isNull("gobuy"))
            this.gobuy = jsonObject.optString("gobuy");
        if (!jsonObject.isNull("message_type_name"))
            this.message_type_name = jsonObject.optString("message_type_name");
        if (!jsonObject.isNull("img"))
            this.img = jsonObject.optString("img");
        if (!jsonObject.isNull("title"))
            this.title = jsonObject.optString("title");
        // optLong gives 0 when "id" is missing or not numeric, so 0 also means the row had no
        // usable id.
        id = jsonObject.optLong("id");
        // get_date stays 0 unless the key is present and StringFormatUtil.getDate returns a
        // non-null Date; get_date_str is kept separately as ready-to-show text.
        Date date = null;
        if (!jsonObject.isNull("get_date"))
            date = StringFormatUtil.getDate(jsonObject.optString("get_date"));
        if (date != null)
            get_date = date.getTime();
        if (!jsonObject.isNull("get_date_str"))
            this.get_date_str = jsonObject.optString("get_date_str");
        // optInt gives 0 when the key is absent, so a row without "is_read" counts as unread.
        is_read = jsonObject.optInt("is_read");
        if (!jsonObject.isNull("share_title"))
            this.share_title = jsonObject.optString("share_title");
        if (!jsonObject.isNull("share_content"))
            this.share_content = jsonObject.optString("share_content");
        if (!jsonObject.isNull("share_url"))
            this.share_url = jsonObject.optString("share_url");
        // A missing "status" becomes 0, the same value as "awaiting review" in the field's own
        // codes.
        this.status = jsonObject.optInt("status");
    }
}
