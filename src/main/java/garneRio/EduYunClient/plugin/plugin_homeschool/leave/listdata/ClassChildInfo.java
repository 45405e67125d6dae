/*
 * Holds one child's name, image and child and parent ids, built either from a JSON object or from
 * a Parcel so it can travel in Intents and Bundles. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 获取本班级的所有小孩信息
 */
public class ClassChildInfo implements Serializable,Parcelable {
    public String child_name;
    public String img;
    public long uid_child;
    public long uid_parent;
    /**
     * Missing keys give "" for the strings and 0 for the ids, as the org.json opt methods do.
     */
    public ClassChildInfo(JSONObject object){
        child_name=object.optString("child_name");
        img=object.optString("img");
        uid_child=object.optLong("uid_child");
        uid_parent=object.optLong("uid_parent");
    }


    protected ClassChildInfo(Parcel in) {
        child_name = in.readString();
        img = in.readString();
        uid_child = in.readLong();
        uid_parent = in.readLong();
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<ClassChildInfo> CREATOR = new Creator<ClassChildInfo>() {
        @Override
        public ClassChildInfo createFromParcel(Parcel in) {
            return new ClassChildInfo(in);
        }

        @Override
        public ClassChildInfo[] newArray(int size) {
            return new ClassChildInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(child_name);
        dest.writeString(img);
        dest.writeLong(uid_child);
        dest.writeLong(uid_parent);
    }
}
