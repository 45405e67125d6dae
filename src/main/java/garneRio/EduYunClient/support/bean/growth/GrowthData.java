/*
 * Holds one growth record and converts it between three forms: a JSON object (the constructor
 * taking JSONObject and toJSON), an Android Parcel (writeToParcel with the private Parcel
 * constructor behind CREATOR), and another instance (copy). Multi-value fields such as picture
 * URLs, thumbnails and related ids travel in JSON as comma-joined strings and are split into lists
 * or a set on parsing. Nested comments and amazing entries are parsed and serialised by their own
 * classes. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * getDay, getMonthString, getVideoUrl and the picture helpers derive display values from the
 * parsed fields.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长记录对象
 */
public class GrowthData implements Parcelable {
    /**
     * Record id; getVideoUrl returns a URL only when this is greater than zero.
     */
    public int id;
    /**
     * Epoch milliseconds taken from the parsed create_time date; stays 0 when the key is missing
     * or the date cannot be parsed, and getDay and getMonthString then fall back to their
     * defaults.
     */
    public long create_time;
    public int giftCount;
    public String real_name;
    public String nick_name;
    public String context;
    public int commentCount;
    public int amazeCount;
    public boolean is_amaze;

    //代表缩略图
    public String img_thumbnail;
    //显示的大图
    public String img;

    /**
     * Picture URLs split from the comma-joined pic_url value; null when the key is missing or
     * blank, and for video records the first entry is the video address.
     */
    public List<String> pic_url_s;
    public List<String> pic_thumbnail_s;

    public long uid_send;
    public String remark;
    public long lng;
    public long lat;
    public String addr;
    public String personal_signature;

    public List<garneRio.EduYunClient.support.bean.growth.CommentData> commentDatas;
    public List<AmazingData> amazingDatas;

    /**
     * Ids split from the comma-joined about_me_ids value; as a set, repeated ids collapse to one
     * entry.
     */
    public Set<Long> about_me_ids;

    /**
     * One of the Type constants; the JSON constructor falls back to the normal type when the key
     * is absent.
     */
    public int grow_up_type = Type.GROWTH_TYPE_NORMAL;
    public int web_share_id;
    public String web_share_title;
    public String web_share_body;
    public String web_share_pic_url;
    public String old_version_context;

    public int is_all;
    public String topic_ids;

    /**
     * Indexed directly by the zero-based Calendar.MONTH value, so January maps to index 0 and
     * December to index 11.
     */
    private static final String[] monStrings = {"一月", "二月", "三月", "四月", "五月",
            "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};

    public GrowthData() {
    }

    public static class Type {
        public static final int GROWTH_TYPE_NORMAL = 0;
        public static final int GROWTH_TYPE_VIDEO = 1;
        public static final int GROWTH_TYPE_WEB_SHARE = 2;
        public static final int GROWTH_TYPE_ARTICLE_SHARE = 3;
        public static final int GROWTH_TYPE_SHOW_SHARE = 4;
    }

    /**
     * Returns the first picture URL only for a video-type record with a positive id and at least
     * one picture; any other combination yields null.
     */
    public String getVideoUrl(){
        if (grow_up_type == Type.GROWTH_TYPE_VIDEO && id > 0){
            if (pic_url_s != null && pic_url_s.size() > 0){
                return pic_url_s.get(0);
            }
        }
        return null;
    }

    public GrowthData(JSONObject object) {
        id = object.optInt("id");
        // The isNull guards throughout leave a field null when its key is missing or holds JSON
        // null, rather than storing a string in its place.
        if (!object.isNull("create_time")) {
            Date date = garneRio.EduYunClient.support.util.StringFormatUtil.getDate(object.optString("create_time"));
            if (date != null) {
                create_time = date.getTime();
            }
        }
        giftCount = object.optInt("giftCount");
        if (!object.isNull("real_name")) {
            real_name = object.optString("real_name");
        }
        if (!object.isNull("nick_name")) {
            nick_name = object.optString("nick_name");
        }
        if (!object.isNull("context")) {
            context = object.optString("context");
        }
        commentCount = object.optInt("commentCount");
        amazeCount = object.optInt("amazeCount");
        // Any nonzero integer counts as true; toJSON writes it back as 1 or 0.
        is_amaze = object.optInt("is_amaze") != 0;
        if (!object.isNull("img_thumbnail")) {
            img_thumbnail = object.optString("img_thumbnail");
        }

        if (!object.isNull("img")) {
            img = object.optString("img");
        }

        if (!object.isNull("pic_url")) {
            String pic_url = object.optString("pic_url");
            if (!TextUtils.isEmpty(pic_url)) {
                // For example "a.jpg,b.jpg" becomes the list [a.jpg, b.jpg]; String.split drops
                // trailing empty pieces but keeps empty ones in the middle.
                String[] urls = pic_url.split(",");
                pic_url_s = new ArrayList<>();
                Collections.addAll(pic_url_s, urls);
            }
        }

        if (!object.isNull("pic_thumbnail")) {
            String pic_thumbnail = object.optString("pic_thumbnail");
            if (!TextUtils.isEmpty(pic_thumbnail)) {
                String[] thumbnails = pic_thumbnail.split(",");
                pic_thumbnail_s = new ArrayList<>();
                Collections.addAll(pic_thumbnail_s, thumbnails);
            }
        }

        uid_send = object.optLong("uid_send");

        if (!object.isNull("remark")) {
            remark = object.optString("remark");
        }
        lng = object.optLong("lng");
        lat = object.optLong("lat");
        if (!object.isNull("addr")) {
            addr = object.optString("addr");
        }

        if (!object.isNull("personal_signature")) {
            personal_signature = object.optString("personal_signature");
        }

        JSONArray commentArray = object.optJSONArray("commentList");
        if (commentArray != null && commentArray.length() > 0) {
            commentDatas = new ArrayList<>();
            for (int i = 0; i < commentArray.length(); i++) {
                commentDatas.add(new garneRio.EduYunClient.support.bean.growth.CommentData(commentArray.optJSONObject(i)));
            }
        }

        JSONArray amazingArray = object.optJSONArray("amazingList");
        if (amazingArray != null && amazingArray.length() > 0) {
            amazingDatas = new ArrayList<>();
            for (int i = 0; i < amazingArray.length(); i++) {
                amazingDatas.add(new AmazingData(amazingArray.optJSONObject(i)));
            }
        }

        // A present but empty about_me_ids value yields an empty set rather than null; empty
        // pieces are skipped, and a piece that is not a number makes Long.parseLong throw out of
        // this constructor.
        if (!object.isNull("about_me_ids")) {
            about_me_ids = new HashSet<>();
            String about_ids = object.optString("about_me_ids");
            if (!TextUtils.isEmpty(about_ids)){
                String[] ids = about_ids.split(",");
                for (String s : ids){
                    if (!TextUtils.isEmpty(s)){
                        about_me_ids.add(Long.parseLong(s));
                    }
                }
            }
        }

        gift_status = object.optInt("gift_status");
        // Missing key means a normal record, matching the field's default.
        grow_up_type = object.optInt("grow_up_type",
                Type.GROWTH_TYPE_NORMAL);

        web_share_id = object.optInt("web_share_id");
        if (!object.isNull("web_share_title")) {
            web_share_title = object.optString("web_share_title");
        }

        if (!object.isNull("web_share_body")) {
            web_share_body = object.optString("web_share_body");
        }

        if (!object.isNull("web_share_pic_url")) {
            web_share_pic_url = object.optString("web_share_pic_url");
        }

        if (!object.isNull("old_version_context")){
            old_version_context = object.optString("old_version_context");
        }

        is_all = object.optInt("is_all",0);
        if (!object.isNull("topic_ids")){
            topic_ids = object.optString("topic_ids");
        }
    }

    /**
     * Builds a copy through copy(); a null argument leaves every field at its default.
     */
    public GrowthData(garneRio.EduYunClient.support.bean.growth.GrowthData growthData) {
        copy(growthData);
    }


    /**
     * Omits string fields that are null or empty and list fields that are null or empty, so the
     * JSON constructor reads them back as null; any exception during building makes the whole
     * method return null.
     */
    public JSONObject toJSON() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            String createTimeString = garneRio.EduYunClient.support.util.StringFormatUtil.getDateTimeString(create_time);
            if (!TextUtils.isEmpty(createTimeString)) {
                object.put("create_time", createTimeString);
            }
            object.put("giftCount", giftCount);
            if (!TextUtils.isEmpty(real_name)) {
                object.put("real_name", real_name);
            }
            if (!TextUtils.isEmpty(nick_name)) {
                object.put("nick_name", nick_name);
            }
            if (!TextUtils.isEmpty(context)) {
                object.put("context", context);
            }
            object.put("commentCount", commentCount);
            object.put("amazeCount", amazeCount);
            object.put("is_amaze", is_amaze ? 1 : 0);

            if (!TextUtils.isEmpty(img_thumbnail)) {
                object.put("img_thumbnail", img_thumbnail);
            }

            if (!TextUtils.isEmpty(img)) {
                object.put("img", img);
            }

            if (pic_url_s != null && !pic_url_s.isEmpty()) {
                String pic_url = "";
                for (String url : pic_url_s) {
                    pic_url += url + ",";
                }
                // Drops the final comma added by the loop, so [a, b] is written as "a,b", the form
                // the JSON constructor splits back.
                object.put("pic_url", pic_url.substring(0, pic_url.length() - 1));
            }

            if (pic_thumbnail_s != null && !pic_thumbnail_s.isEmpty()) {
                String pic_thumbnail = "";
                for (String thumbnail : pic_thumbnail_s) {
                    pic_thumbnail += thumbnail + ",";
                }
                object.put("pic_thumbnail", pic_thumbnail.substring(0, pic_thumbnail.length() - 1));
            }

            object.put("uid_send", uid_send);
            if (!TextUtils.isEmpty(remark)) {
                object.put("remark", remark);
            }
            object.put("lng", lng);
            object.put("lat", lat);
            if (!TextUtils.isEmpty(addr)) {
                object.put("addr", addr);
            }
            if (!TextUtils.isEmpty(personal_signature)) {
                object.put("personal_signature", personal_signature);
            }

            if (commentDatas != null && !commentDatas.isEmpty()) {
                JSONArray commentArray = new JSONArray();
                for (garneRio.EduYunClient.support.bean.growth.CommentData commentData : commentDatas) {
                    commentArray.put(commentData.toJSON());
                }
                object.put("commentList", commentArray);
            }
            if (amazingDatas != null && !amazingDatas.isEmpty()) {
                JSONArray amazingArray = new JSONArray();
                for (AmazingData amazingData : amazingDatas) {
                    amazingArray.put(amazingData.toJSON());
                }
                object.put("amazingList", amazingArray);
            }
            // Keeps a trailing comma, e.g. ids {3, 5} become "3,5," in HashSet iteration order;
            // the parser skips the empty last piece, so the ids round-trip.
            if (about_me_ids != null && about_me_ids.size() > 0){
                StringBuilder sb = new StringBuilder();
                for (long about_id : about_me_ids){
                    sb.append(about_id).append(',');
                }
                object.put("about_me_ids",sb.toString());
            }

            object.put("gift_status", gift_status);

            object.put("grow_up_type", grow_up_type);
            object.put("web_share_id", web_share_id);
            if (!TextUtils.isEmpty(web_share_title)) {
                object.put("web_share_title", web_share_title);
            }

            if (!TextUtils.isEmpty(web_share_body)) {
                object.put("web_share_body", web_share_body);
            }

            if (!TextUtils.isEmpty(web_share_pic_url)) {
                object.put("web_share_pic_url", web_share_pic_url);
            }

            if (!TextUtils.isEmpty(old_version_context)){
                object.put("old_version_context",old_version_context);
            }

            object.put("is_all",is_all);

            if (!TextUtils.isEmpty(topic_ids)) {
                object.put("topic_ids", topic_ids);
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Day of month of create_time as two digits in the device's default time zone, e.g. the 5th
     * gives "05"; returns "01" when create_time is not positive.
     */
    public String getDay() {
        String string = "01";
        if (create_time > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(create_time);
            string = String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        }
        return string;
    }

    /**
     * Month name for create_time in the default time zone, e.g. a March timestamp gives
     * Calendar.MONTH 2 and the third array entry; returns the first entry when create_time is not
     * positive.
     */
    public String getMonthString() {
        String string = "一月";
        if (create_time > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(create_time);
            string = monStrings[calendar.get(Calendar.MONTH)];
        }
        return string;
    }

    public boolean hasPic() {
        return pic_url_s != null && pic_url_s.size() > 0;
    }

    /**
     * Returns the record's own list, not a copy, so changes made by the caller change this record;
     * only a null field gives a fresh empty list.
     */
    public List<String> getPicsList() {
        if (pic_url_s != null) {
            return pic_url_s;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order here is the read order of the Parcel constructor; adding, removing or reordering
     * a field means changing both in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(create_time);
        dest.writeInt(giftCount);
        dest.writeString(real_name);
        dest.writeString(nick_name);
        dest.writeString(context);
        dest.writeInt(commentCount);
        dest.writeInt(amazeCount);
        dest.writeByte((byte) (is_amaze ? 1 : 0));
        dest.writeString(img_thumbnail);
        dest.writeString(img);

        dest.writeStringList(pic_url_s);
        dest.writeStringList(pic_thumbnail_s);

        dest.writeLong(uid_send);
        dest.writeString(remark);
        dest.writeLong(lng);
        dest.writeLong(lat);
        dest.writeString(addr);
        dest.writeString(personal_signature);

        dest.writeTypedList(commentDatas);
        dest.writeTypedList(amazingDatas);

        // Writes a count followed by that many longs; null and empty sets both write a count of 0.
        if (about_me_ids != null && about_me_ids.size() != 0){
            dest.writeInt(about_me_ids.size());
            for (long l : about_me_ids){
                dest.writeLong(l);
            }
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(gift_status);

        dest.writeInt(grow_up_type);
        dest.writeInt(web_share_id);
        dest.writeString(web_share_title);
        dest.writeString(web_share_body);
        dest.writeString(web_share_pic_url);

        dest.writeString(old_version_context);

        dest.writeInt(is_all);
        dest.writeString(topic_ids);
    }

    /**
     * Rebuilds instances from a Parcel through the private constructor below.
     */
    public static final Creator<garneRio.EduYunClient.support.bean.growth.GrowthData> CREATOR = new Creator<garneRio.EduYunClient.support.bean.growth.GrowthData>() {
        public garneRio.EduYunClient.support.bean.growth.GrowthData createFromParcel(Parcel in) {
            return new garneRio.EduYunClient.support.bean.growth.GrowthData(in);
        }

        public garneRio.EduYunClient.support.bean.growth.GrowthData[] newArray(int size) {
            return new garneRio.EduYunClient.support.bean.growth.GrowthData[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    private GrowthData(Parcel in) {
        id = in.readInt();
        create_time = in.readLong();
        giftCount = in.readInt();
        real_name = in.readString();
        nick_name = in.readString();
        context = in.readString();
        commentCount = in.readInt();
        amazeCount = in.readInt();
        is_amaze = in.readByte() != 0;
        img_thumbnail = in.readString();
        img = in.readString();

        // These lists are always allocated here, so an unparcelled record holds empty lists where
        // the original held null; hasPic still reports false for them.
        pic_url_s = new ArrayList<>();
        in.readStringList(pic_url_s);
        pic_thumbnail_s = new ArrayList<>();
        in.readStringList(pic_thumbnail_s);

        uid_send = in.readLong();
        remark = in.readString();
        lng = in.readLong();
        lat = in.readLong();
        addr = in.readString();
        personal_signature = in.readString();

        commentDatas = new ArrayList<>();
        in.readTypedList(commentDatas, garneRio.EduYunClient.support.bean.growth.CommentData.CREATOR);
        amazingDatas = new ArrayList<>();
        in.readTypedList(amazingDatas, AmazingData.CREATOR);

        // Reads the count written by writeToParcel; a count of 0 leaves about_me_ids null.
        int about_size = in.readInt();
        if (about_size > 0){
            about_me_ids = new HashSet<>();
            while (about_size > 0){
                about_me_ids.add(in.readLong());
                about_size--;
            }
        }

        gift_status = in.readInt();

        grow_up_type = in.readInt();
        web_share_id = in.readInt();
        web_share_title = in.readString();
        web_share_body = in.readString();
        web_share_pic_url = in.readString();

        old_version_context = in.readString();

        is_all = in.readInt();
        topic_ids = in.readString();
    }

    /**
     * Declared after the constructors yet set by all three of them; the JSON form reads and writes
     * it under the key gift_status.
     */
    public int gift_status = 0;

    /**
     * Overwrites every field from data; a null argument returns without changing anything.
     */
    public void copy(garneRio.EduYunClient.support.bean.growth.GrowthData data) {
        if (data == null) {
            return;
        }
        this.id = data.id;
        this.create_time = data.create_time;
        this.giftCount = data.giftCount;
        this.real_name = data.real_name;
        this.nick_name = data.nick_name;
        this.context = data.context;
        this.commentCount = data.commentCount;
        this.amazeCount = data.amazeCount;
        this.is_amaze = data.is_amaze;
        this.img_thumbnail = data.img_thumbnail;
        this.img = data.img;

        // Each list and the set are copied into a new container, so adding or removing entries
        // does not affect the source, but the elements themselves are shared; empty sources become
        // null here.
        if (data.pic_url_s != null && !data.pic_url_s.isEmpty()) {
            this.pic_url_s = new ArrayList<>(data.pic_url_s);
        } else {
            this.pic_url_s = null;
        }
        if (data.pic_thumbnail_s != null && !data.pic_thumbnail_s.isEmpty()) {
            this.pic_thumbnail_s = new ArrayList<>(data.pic_thumbnail_s);
        } else {
            this.pic_thumbnail_s = null;
        }

        this.uid_send = data.uid_send;
        this.remark = data.remark;
        this.lng = data.lng;
        this.lat = data.lat;
        this.addr = data.addr;
        this.personal_signature = data.personal_signature;

        if (data.commentDatas != null && !data.commentDatas.isEmpty()) {
            this.commentDatas = new ArrayList<>(data.commentDatas);
        } else {
            this.commentDatas = null;
        }
        if (data.amazingDatas != null && !data.amazingDatas.isEmpty()) {
            this.amazingDatas = new ArrayList<>(data.amazingDatas);
        } else {
            this.amazingDatas = null;
        }

        if (data.about_me_ids != null && data.about_me_ids.size() != 0){
            this.about_me_ids = new HashSet<>(data.about_me_ids);
        } else {
            this.about_me_ids = null;
        }

        this.gift_status = data.gift_status;

        this.grow_up_type = data.grow_up_type;
        this.web_share_id = data.web_share_id;
        this.web_share_title = data.web_share_title;
        this.web_share_body = data.web_share_body;
        this.web_share_pic_url = data.web_share_pic_url;

        this.old_version_context = data.old_version_context;

        this.is_all = data.is_all;
        this.topic_ids = data.topic_ids;
    }

}
