/*
 * Holds one attendance record parsed from a JSON object: name, swipe time, result code, remark,
 * image, id and read flag. It implements Parcelable and Serializable so it can be passed between
 * screens.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttMoveHomePagePar implements Parcelable, Serializable {
    public String att_name;
    public String swing_time;
    public int att_result;
    public String remark;
    public String img;
    public int is_compatible;
    public int id;
    public int is_read;

    /**
     * Absent keys give 0 or an empty string. is_compatible is not read from JSON and stays 0 here;
     * only the Parcel constructor sets it.
     */
    public AttMoveHomePagePar(JSONObject jsonObject) {
        this.att_name = jsonObject.optString("att_name");
        this.swing_time = jsonObject.optString("swing_time");
        this.att_result = jsonObject.optInt("att_result");
        this.remark = jsonObject.optString("remark");
        this.img = jsonObject.optString("img");
        this.id = jsonObject.optInt("id");
        this.is_read = jsonObject.optInt("is_read");


    }

    /**
     * Reads eight fields in exactly the order writeToParcel writes them, so adding or moving a
     * field means editing both methods.
     */
    protected AttMoveHomePagePar(Parcel in) {
        att_name = in.readString();
        swing_time = in.readString();
        att_result = in.readInt();
        remark = in.readString();
        img = in.readString();
        is_compatible = in.readInt();
        id = in.readInt();
        is_read = in.readInt();
    }

    public static final Creator<AttMoveHomePagePar> CREATOR = new Creator<AttMoveHomePagePar>() {
        @Override
        public AttMoveHomePagePar createFromParcel(Parcel in) {
            return new AttMoveHomePagePar(in);
        }

        @Override
        public AttMoveHomePagePar[] newArray(int size) {
            return new AttMoveHomePagePar[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(att_name);
        dest.writeString(swing_time);
        dest.writeInt(att_result);
        dest.writeString(remark);
        dest.writeString(img);
        dest.writeInt(is_compatible);
        dest.writeInt(id);
        dest.writeInt(is_read);
    }
}
