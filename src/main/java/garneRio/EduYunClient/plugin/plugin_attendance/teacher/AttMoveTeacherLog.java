/*
 * Holds one entry of a teacher's attendance log, built from a server JSON object and passable
 * between components either as a Parcelable or as a Serializable.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttMoveTeacherLog implements Parcelable, Serializable {
    public int day;//天
    public int class_hour;//第几节课
    public String subject_name;//科目名
    public String classroom_name;
    public int attendance_result;

    public AttMoveTeacherLog(JSONObject object) {
        // optInt yields 0 for a missing or non-numeric key, so absent day, class_hour or
        // attendance_result read as 0.
        day = object.optInt("day");
        class_hour = object.optInt("class_hour");
        // Checking isNull first keeps a missing or JSON-null value as a Java null instead of the
        // text optString would return for it.
        if (!object.isNull("subject_name")) {//这里的判断一定要做，否则下面会出问题
            subject_name = object.optString("subject_name");
        }
        if (!object.isNull("classroom_name")) {
            classroom_name = object.optString("classroom_name");
        }
        attendance_result = object.optInt("attendance_result");

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts values into the wrong fields.
     */
    protected AttMoveTeacherLog(Parcel in) {
        day = in.readInt();
        class_hour = in.readInt();
        subject_name = in.readString();
        classroom_name = in.readString();
        attendance_result = in.readInt();
    }

    public static final Creator<AttMoveTeacherLog> CREATOR = new Creator<AttMoveTeacherLog>() {
        @Override
        public AttMoveTeacherLog createFromParcel(Parcel in) {
            return new AttMoveTeacherLog(in);
        }

        @Override
        public AttMoveTeacherLog[] newArray(int size) {
            return new AttMoveTeacherLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeInt(class_hour);
        dest.writeString(subject_name);
        dest.writeString(classroom_name);
        dest.writeInt(attendance_result);
    }
}
