/*
 * Holds a user's id, real name, nickname and avatar URLs, and converts them to and from JSON and a
 * Parcel. The JSON constructor leaves a string null when its key is absent or JSON null. toJSON
 * always writes uid but drops null or empty strings, so an empty string comes back as null after a
 * round trip. The Parcel order is uid, nick_name, real_name, img, img_thumbnail, which puts the
 * nickname before the real name, unlike the fields.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazingData implements Parcelable {
    public long uid;
    public String real_name; // 用户真实姓名
    public String nick_name; // 用户昵称
    public String img;//本人图片
    public String img_thumbnail; //头像图片缩略图的URL

    public AmazingData() {

    }

    public AmazingData(JSONObject object) {
        // A null object yields a default instance with uid 0 and every string null.
        if (object == null) {
            return;
        }
        // A missing key gives 0.
        uid = object.optLong("uid");
        // isNull is true for both a missing key and a JSON null. Guarding with it keeps such
        // entries null instead of letting optString return a text fallback.
        if (!object.isNull("real_name")) {
            real_name = object.optString("real_name");
        }
        if (!object.isNull("nick_name")) {
            nick_name = object.optString("nick_name");
        }
        if (!object.isNull("img")) {
            img = object.optString("img");
        }
        if (!object.isNull("img_thumbnail")) {
            img_thumbnail = object.optString("img_thumbnail");
        }
    }

    /**
     * Throws JSONException only from put. uid is written even when it is 0.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uid", uid);
        // TextUtils.isEmpty treats null and "" alike, so neither produces a key.
        if (!TextUtils.isEmpty(real_name)) {
            object.put("real_name", real_name);
        }
        if (!TextUtils.isEmpty(nick_name)) {
            object.put("nick_name", nick_name);
        }
        if (!TextUtils.isEmpty(img)) {
            object.put("img", img);
        }
        if (!TextUtils.isEmpty(img_thumbnail)) {
            object.put("img_thumbnail", img_thumbnail);
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private and reached through CREATOR. It reads nick_name before real_name, matching
     * writeToParcel.
     */
    private AmazingData(Parcel parcel) {
        uid = parcel.readLong();
        nick_name = parcel.readString();
        real_name = parcel.readString();
        img = parcel.readString();
        img_thumbnail = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must be made in the private Parcel constructor as well.
        dest.writeLong(uid);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
    }

    public static final Parcelable.Creator<AmazingData> CREATOR =
            new Parcelable.Creator<AmazingData>() {
                @Override
                public AmazingData createFromParcel(Parcel parcel) {
                    return new AmazingData(parcel);
                }

                @Override
                public AmazingData[] newArray(int i) {
                    return new AmazingData[i];
                }
            };
}
