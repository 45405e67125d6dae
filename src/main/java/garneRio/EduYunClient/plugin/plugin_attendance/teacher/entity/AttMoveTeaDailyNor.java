/*
 * Holds one attendance record (its name, swipe time, result code and picture), read from JSON and
 * moved between components as a Parcelable.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttMoveTeaDailyNor implements Parcelable, Serializable {
    public String att_name;
    public String swing_time;
    public int att_result;
    public String pic;

    /**
     * Missing string keys become empty strings through optString, and a missing result becomes 0
     * through optInt.
     */
    public AttMoveTeaDailyNor(JSONObject json) {
        this.att_name = json.optString("att_name");
        this.swing_time = json.optString("swing_time");
        this.att_result = json.optInt("att_result");
        this.pic = json.optString("pic");
    }

    /**
     * Reads in the order writeToParcel writes: att_name, swing_time, att_result, pic; the two must
     * always change together.
     */
    protected AttMoveTeaDailyNor(Parcel in) {
        att_name = in.readString();
        swing_time = in.readString();
        att_result = in.readInt();
        pic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(att_name);
        dest.writeString(swing_time);
        dest.writeInt(att_result);
        dest.writeString(pic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttMoveTeaDailyNor> CREATOR = new Creator<AttMoveTeaDailyNor>() {
        @Override
        public AttMoveTeaDailyNor createFromParcel(Parcel in) {
            return new AttMoveTeaDailyNor(in);
        }

        @Override
        public AttMoveTeaDailyNor[] newArray(int size) {
            return new AttMoveTeaDailyNor[size];
        }
    };
}
