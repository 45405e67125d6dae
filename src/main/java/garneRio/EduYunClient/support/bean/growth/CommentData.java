/*
 * Holds one comment: its id and text, the commenter's id, names, remark and avatar, its time, and
 * the id, names and remark of the person it answers. The same data moves through JSON and through
 * a Parcel. comment_time is kept as milliseconds in memory and in the Parcel, but as a date-time
 * string in JSON, converted by StringFormatUtil.getDate on input and getDateTimeString on output.
 * Strings that are absent, JSON null or empty are left out in both JSON directions, while id,
 * comment_uid and uid2 are always present.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class CommentData implements Parcelable {
    public int id;
    public String comment;//评论内容
    public long comment_uid; // 评论人id
    public String nick_name; // 评论人昵称
    public String real_name; // 评论人姓名
    public String remark;//备注名
    public long comment_time; // 时间毫秒
    public String img;//评论人头像
    public String img_thumbnail; //评论人头像缩略图的URL
    public String nick_name2; //被评论人昵称
    public String real_name2; // 被评论人姓名
    public String remark2;//被评论人备注
    /**
     * The JSON constructor overwrites this default with optLong, which also gives 0 when the key
     * is missing.
     */
    public long uid2=0;//被评论人id

    public CommentData() {

    }

    public CommentData(JSONObject object) {
        // A null object leaves every number 0 and every string null.
        if (object == null) {
            return;
        }
        // Each isNull guard keeps a missing or JSON-null string field null instead of taking
        // optString's text fallback.
        if (!object.isNull("comment")) {
            comment = object.optString("comment");
        }
        comment_uid = object.optLong("comment_uid");
        if (!object.isNull("nick_name")) {
            nick_name = object.optString("nick_name");
        }
        if (!object.isNull("real_name")) {
            real_name = object.optString("real_name");
        }
        // optString gives "" for a missing key, and that value is handed to getDate unchanged.
        Date date = StringFormatUtil.getDate(object.optString("comment_time"));
        // A null Date from getDate stores 0. For example, an unparseable time leaves comment_time
        // at 0.
        comment_time = date == null ? 0 : date.getTime();
        // optInt gives 0 when the key is missing.
        id = object.optInt("id");
        if (!object.isNull("img")) {
            img = object.optString("img");
        }
        if (!object.isNull("img_thumbnail")) {
            img_thumbnail = object.optString("img_thumbnail");
        }
        if (!object.isNull("nick_name2")) {
            nick_name2 = object.optString("nick_name2");
        }
        if (!object.isNull("real_name2")) {
            real_name2 = object.optString("real_name2");
        }
        // Always assigned, so a missing key resets uid2 to 0 rather than keeping an earlier value.
        uid2 = object.optLong("uid2");
        if (!object.isNull("remark")){
            remark=object.optString("remark");
        }
        if (!object.isNull("remark2")){
            remark2=object.optString("remark2");
        }
    }

    /**
     * Throws JSONException only from put. The output keys mirror those the JSON constructor reads,
     * so the result can be fed back into it.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        if (!TextUtils.isEmpty(comment)) {
            object.put("comment", comment);
        }
        // comment_uid, id and uid2 are written even when 0, so they always appear in the output.
        object.put("comment_uid", comment_uid);
        if (!TextUtils.isEmpty(nick_name)) {
            object.put("nick_name", nick_name);
        }
        if (!TextUtils.isEmpty(real_name)) {
            object.put("real_name", real_name);
        }
        // The key is written only when getDateTimeString returns a non-empty string; what it
        // returns for a comment_time of 0 is decided by that method.
        String time = StringFormatUtil.getDateTimeString(comment_time);
        if (!TextUtils.isEmpty(time))
            object.put("comment_time", time);
        object.put("id", id);
        if (!TextUtils.isEmpty(img)) {
            object.put("img", img);
        }
        if (!TextUtils.isEmpty(img_thumbnail)) {
            object.put("img_thumbnail", img_thumbnail);
        }
        if (!TextUtils.isEmpty(nick_name2)) {
            object.put("nick_name2", nick_name2);
        }
        if (!TextUtils.isEmpty(real_name2)) {
            object.put("real_name2", real_name2);
        }
        object.put("uid2", uid2);
        if (!TextUtils.isEmpty(remark)){
            object.put("remark",remark);
        }
        if (!TextUtils.isEmpty(remark2)){
            object.put("remark2",remark2);
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private and reached through CREATOR. It reads the values in writeToParcel's sequence, with
     * the two remarks last. Inserting a field in one method but not the other would misalign every
     * value after it.
     */
    private CommentData(Parcel parcel) {
        id = parcel.readInt();
        comment = parcel.readString();
        comment_uid = parcel.readLong();
        nick_name = parcel.readString();
        real_name = parcel.readString();
        // The time travels as raw milliseconds here, with no string conversion as in the JSON
        // path.
        comment_time = parcel.readLong();
        img = parcel.readString();
        img_thumbnail = parcel.readString();
        nick_name2 = parcel.readString();
        real_name2 = parcel.readString();
        uid2 = parcel.readLong();
        remark=parcel.readString();
        remark2=parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, comment, comment_uid, nick_name, real_name, comment_time, img,
        // img_thumbnail, nick_name2, real_name2, uid2, remark, remark2. The Parcel constructor
        // reads them back in this exact sequence.
        dest.writeInt(id);
        dest.writeString(comment);
        dest.writeLong(comment_uid);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        dest.writeLong(comment_time);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeString(nick_name2);
        dest.writeString(real_name2);
        dest.writeLong(uid2);
        dest.writeString(remark);
        dest.writeString(remark2);
    }

    public static final Parcelable.Creator<CommentData> CREATOR =
            new Parcelable.Creator<CommentData>() {
                @Override
                public CommentData createFromParcel(Parcel parcel) {
                    return new CommentData(parcel);
                }

                @Override
                public CommentData[] newArray(int i) {
                    return new CommentData[i];
                }
            };
}
