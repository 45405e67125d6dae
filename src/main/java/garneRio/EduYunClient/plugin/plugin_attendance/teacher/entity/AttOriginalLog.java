/*
 * Holds one raw attendance log entry from a machine (its ids, machine name, io value, picture and
 * time), read from JSON and moved as a Parcelable.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttOriginalLog implements Parcelable, Serializable {
    public int id;
    public int machine_id;
    public String io;

    /**
     * 打卡照片
     */
    public String pic;
    /**
     * 打卡时间
     */
    public String swing_date;

    /**
     * Filled from the JSON key "paper", not "pager".
     */
    public int pager;

    public String machine_name;

    /**
     * Missing ints become 0 and missing strings become empty strings.
     */
    public AttOriginalLog(JSONObject json) {
        this.id = json.optInt("id");
        this.machine_id = json.optInt("machine_id");
        this.machine_name = json.optString("machine_name");
        this.io = json.optString("io");
        this.pager = json.optInt("paper");
        this.pic = json.optString("pic");
        this.swing_date = json.optString("swing_date");
    }

    /**
     * Reads id, machine_id, machine_name, io, pager, pic, swing_date; this order differs from the
     * field declarations but must match writeToParcel exactly.
     */
    protected AttOriginalLog(Parcel in) {
        id = in.readInt();
        machine_id = in.readInt();
        machine_name = in.readString();
        io = in.readString();
        pager = in.readInt();
        pic = in.readString();
        swing_date = in.readString();
    }

    /**
     * Any new field must go at the same position here and in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(machine_id);
        dest.writeString(machine_name);
        dest.writeString(io);
        dest.writeInt(pager);
        dest.writeString(pic);
        dest.writeString(swing_date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttOriginalLog> CREATOR = new Creator<AttOriginalLog>() {
        @Override
        public AttOriginalLog createFromParcel(Parcel in) {
            return new AttOriginalLog(in);
        }

        @Override
        public AttOriginalLog[] newArray(int size) {
            return new AttOriginalLog[size];
        }
    };
}
