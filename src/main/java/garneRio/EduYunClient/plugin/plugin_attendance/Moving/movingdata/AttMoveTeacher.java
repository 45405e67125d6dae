/*
 * Holds one teacher's attendance record, built either from a server JSON object or rebuilt from a
 * Parcel. The JSON constructor also fills the nested student list, one AttMoveStudent per array
 * element. The Parcel path carries only the scalar fields, which writeToParcel writes and the
 * Parcel constructor reads back in one fixed order.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttMoveTeacher implements Parcelable, Serializable {

    public int attendance_result; //出勤结果
    public int subject_id; //科目id
    public String date;
    public int school_id;
    public String name; //姓名
    public int count; //是否出勤对应人数
    public int is_compatible; //是否兼容
    public long teacher_uid;
    public int class_hour;
    public List<AttMoveStudent> list = new ArrayList<>();

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must go at
     * the same position in the other, or every later field reads shifted values.
     */
    protected AttMoveTeacher(Parcel in) {
        attendance_result = in.readInt();
        subject_id = in.readInt();
        date = in.readString();
        school_id = in.readInt();
        name = in.readString();
        count = in.readInt();
        is_compatible = in.readInt();
        teacher_uid = in.readLong();
        class_hour = in.readInt();
    }
    /**
     * Missing keys fall back to 0 from optInt and optLong and to an empty string from optString,
     * so a sparse object still builds.
     */
    public AttMoveTeacher(JSONObject jo) {
        this.attendance_result = jo.optInt("attendance_result");
        this.subject_id = jo.optInt("subject_id");
        this.date = jo.optString("date");
        this.school_id = jo.optInt("school_id");
        this.name = jo.optString("name");
        this.count = jo.optInt("count");
        this.is_compatible = jo.optInt("is_compatible");
        JSONArray ja = jo.optJSONArray("list");
        // A missing or non-array list key leaves list empty rather than null.
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject mJo = ja.optJSONObject(i);
                AttMoveStudent move = new AttMoveStudent(mJo);
                list.add(move);
            }
        }
        this.teacher_uid = jo.optLong("teacher_uid");
        this.class_hour = jo.optInt("class_hour");
    }

    /**
     * Android's Parcelable contract needs this to rebuild single instances and arrays when the
     * object passes through a Parcel, for example inside a Bundle.
     */
    public static final Creator<AttMoveTeacher> CREATOR = new Creator<AttMoveTeacher>() {
        @Override
        public AttMoveTeacher createFromParcel(Parcel in) {
            return new AttMoveTeacher(in);
        }

        @Override
        public AttMoveTeacher[] newArray(int size) {
            return new AttMoveTeacher[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(attendance_result);
        parcel.writeInt(subject_id);
        parcel.writeString(date);
        parcel.writeInt(school_id);
        parcel.writeString(name);
        parcel.writeInt(count);
        parcel.writeInt(is_compatible);
        parcel.writeLong(teacher_uid);
        parcel.writeInt(class_hour);
    }
}
