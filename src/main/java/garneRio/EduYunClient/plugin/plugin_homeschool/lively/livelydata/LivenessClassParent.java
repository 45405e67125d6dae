/*
 * Holds one parent's entry in the class liveness list, built from a JSON object and passed between
 * Android components as a Parcelable. The JSON constructor uses the opt getters, so a missing key
 * gives a default value instead of throwing an exception. The Parcel constructor reads the fields
 * in exactly the order that writeToParcel writes them.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class LivenessClassParent implements Serializable, Parcelable {
    public String names_of_students;//学生姓名
    public long uid;//用户ID
    public String img;//	String	用户头像
    public String real_name;//	String	真实姓名
    public int liveness_count;//  int                  月活跃度
    public int is_login_app;  //0未登录，1已登录

    public LivenessClassParent(JSONObject obj) {
        this.uid = obj.optLong("uid");
        this.real_name = obj.optString("real_name");
        this.names_of_students = obj.optString("names_of_students");
        this.img = obj.optString("img");
        this.liveness_count = obj.optInt("liveness_count");
        this.is_login_app = obj.optInt("is_login_app");
    }

    /**
     * The read order must match writeToParcel: uid, real_name, names_of_students, img,
     * liveness_count, is_login_app. Reordering either side shifts every field that follows.
     */
    protected LivenessClassParent(Parcel in) {
        uid = in.readLong();
        real_name = in.readString();
        names_of_students = in.readString();
        img = in.readString();
        liveness_count = in.readInt();
        is_login_app = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(real_name);
        dest.writeString(names_of_students);
        dest.writeString(img);
        dest.writeInt(liveness_count);
        dest.writeInt(is_login_app);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Creator<LivenessClassParent> CREATOR = new Creator<LivenessClassParent>() {
        @Override
        public LivenessClassParent createFromParcel(Parcel in) {
            return new LivenessClassParent(in);
        }

        @Override
        public LivenessClassParent[] newArray(int size) {
            return new LivenessClassParent[size];
        }
    };
}
