/*
 * Holds one grade's id, name and count, built from JSON and passed between components as a
 * Parcelable. Parcel fields go in the order grade_id, name, count, and the reading constructor and
 * writeToParcel must keep that same order.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

//年级部分
public class AttMoveTeaDailyGrade implements Parcelable, Serializable {
    public int grade_id ;
    public String name;
    public int count ;

    /**
     * A missing grade_id or count becomes 0.
     */
    public AttMoveTeaDailyGrade(JSONObject json) {
        this.grade_id = json.optInt("grade_id");
        this.count = json.optInt("count");
        // isNull is true for a missing key or a JSON null, so name then stays null instead of
        // taking optString's fallback.
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }

    }

    protected AttMoveTeaDailyGrade(Parcel in) {
        grade_id = in.readInt();
        name = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(grade_id);
        dest.writeString(name);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttMoveTeaDailyGrade> CREATOR = new Creator<AttMoveTeaDailyGrade>() {
        @Override
        public AttMoveTeaDailyGrade createFromParcel(Parcel in) {
            return new AttMoveTeaDailyGrade(in);
        }

        @Override
        public AttMoveTeaDailyGrade[] newArray(int size) {
            return new AttMoveTeaDailyGrade[size];
        }
    };

}
