/*
 * Parses an attendance entry (id, name and time_end) from JSON. It implements Parcelable and
 * Serializable, so it can be written to a Parcel or serialized.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttendanceBean implements Parcelable, Serializable {
    public int id,time_end;
    public String name;

    public AttendanceBean(JSONObject object) {
        id = object.optInt("id");
        if (!object.isNull("name")) {
            name = object.optString("name");
        }
        time_end = object.optInt("time_end");
    }

    /**
     * Reads the fields in the order writeToParcel writes them (id, name, time_end). Changing one
     * order without the other shifts every field of each unparceled object.
     */
    private AttendanceBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        time_end = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(time_end);
    }

    public static final Creator<AttendanceBean> CREATOR = new Creator<AttendanceBean>() {
        @Override
        public AttendanceBean createFromParcel(Parcel in) {
            return new AttendanceBean(in);
        }

        @Override
        public AttendanceBean[] newArray(int size) {
            return new AttendanceBean[size];
        }
    };
}
