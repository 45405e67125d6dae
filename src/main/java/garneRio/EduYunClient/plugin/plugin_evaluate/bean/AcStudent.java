/*
 * Holds one student's id, name and two image strings, filled from a JSON object or rebuilt from a
 * Parcel so it can travel between Android components.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AcStudent implements Serializable, Parcelable {

    public long stu_uid;
    public String stu_name;
    public String img;
    public String img_thumbnail;

    /**
     * Missing keys do not throw: optLong gives 0 and optString gives an empty string.
     */
    public AcStudent(JSONObject array){
        stu_uid = array.optLong("stu_uid");
        stu_name = array.optString("stu_name");
        img = array.optString("img");
        img_thumbnail = array.optString("img_thumbnail");
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; swapping the two image
     * reads would silently exchange img and img_thumbnail.
     */
    protected AcStudent(Parcel in) {
        stu_uid = in.readLong();
        stu_name = in.readString();
        img = in.readString();
        img_thumbnail = in.readString();
    }

    public static final Creator<AcStudent> CREATOR = new Creator<AcStudent>() {
        @Override
        public AcStudent createFromParcel(Parcel in) {
            return new AcStudent(in);
        }

        @Override
        public AcStudent[] newArray(int size) {
            return new AcStudent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(stu_uid);
        dest.writeString(stu_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
    }
}
