/*
 * Holds a student's uid and name parsed from a JSON object, and implements Parcelable and
 * Serializable so it can travel between screens.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttMoveChild implements Parcelable, Serializable {
    /**
     * Missing keys leave the defaults of optLong and optString: 0 for the uid and an empty string
     * for the name.
     */
    public AttMoveChild(JSONObject jsonObject){
        this.student_uid = jsonObject.optLong("student_uid");
        this.name = jsonObject.optString("name");
    }

    public AttMoveChild(){}

    /**
     * Reads the uid and then the name, which is the order writeToParcel writes them; both methods
     * must change together.
     */
    protected AttMoveChild(Parcel in) {
        this.student_uid = in.readLong();
        this.name = in.readString();
    }

    public static final Creator<AttMoveChild> CREATOR = new Creator<AttMoveChild>() {
        @Override
        public AttMoveChild createFromParcel(Parcel in) {
            return new AttMoveChild(in);
        }

        @Override
        public AttMoveChild[] newArray(int size) {
            return new AttMoveChild[size];
        }
    };

    public long student_uid;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.student_uid);
        dest.writeString(this.name);
    }
}
