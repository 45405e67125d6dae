/*
 * Holds one teacher's entry in the class liveness list, parsed from JSON with opt getters so that
 * missing keys fall back to default values, and carried between components as a Parcelable. The
 * adapter shows the nickname and avatar and turns user_identity into a role badge.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class LivenessClassTeacher implements Serializable, Parcelable {
    public long uid;
    public String img;
    public String nickname;
    /**
     * The adapter gives values 0, 1 and 2 each a colored badge and shows no badge for any other
     * value.
     */
    public int user_identity;
    // 0 代表创建者
    // 1表示一级管理员
    // 2表示二级管理员

    public String user_identity_str;

    public LivenessClassTeacher(JSONObject data) {
        this.uid = data.optLong("uid");
        this.img = data.optString("img");
        this.nickname = data.optString("nickname");
        this.user_identity = data.optInt("user_identity");
        this.user_identity_str = data.optString("user_identity_str");
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: uid, img, nickname,
     * user_identity, user_identity_str. Changing either side alone breaks every field that
     * follows.
     */
    protected LivenessClassTeacher(Parcel in) {
        uid = in.readLong();
        img = in.readString();
        nickname = in.readString();
        user_identity = in.readInt();
        user_identity_str = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(img);
        dest.writeString(nickname);
        dest.writeInt(user_identity);
        dest.writeString(user_identity_str);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor, and builds empty arrays
     * of the requested size.
     */
    public static final Creator<LivenessClassTeacher> CREATOR = new Creator<LivenessClassTeacher>() {
        @Override
        public LivenessClassTeacher createFromParcel(Parcel in) {
            return new LivenessClassTeacher(in);
        }

        @Override
        public LivenessClassTeacher[] newArray(int size) {
            return new LivenessClassTeacher[size];
        }
    };

}
