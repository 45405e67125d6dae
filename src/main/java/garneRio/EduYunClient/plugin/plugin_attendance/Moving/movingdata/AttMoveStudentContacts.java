package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Holds one contact entry (type code, name, numeric value) parsed from JSON, and implements
 * Serializable and Parcelable for passing between screens.
 */
public class AttMoveStudentContacts implements Serializable,Parcelable {
    public int type;
    public String name;
    public long value;

    /**
     * Absent keys leave 0 for type and value and an empty string for name.
     */
    public AttMoveStudentContacts(JSONObject jsonObject) {
        this.type = jsonObject.optInt("type");
        this.name = jsonObject.optString("name");
        this.value = jsonObject.optLong("value");

    }

    /**
     * Reads type, name, value in the same order writeToParcel writes them.
     */
    protected AttMoveStudentContacts(Parcel in) {
        type = in.readInt();
        name = in.readString();
        value = in.readLong();
    }

    public static final Creator<AttMoveStudentContacts> CREATOR = new Creator<AttMoveStudentContacts>() {
        @Override
        public AttMoveStudentContacts createFromParcel(Parcel in) {
            return new AttMoveStudentContacts(in);
        }

        @Override
        public AttMoveStudentContacts[] newArray(int size) {
            return new AttMoveStudentContacts[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeLong(this.value);
    }
}
