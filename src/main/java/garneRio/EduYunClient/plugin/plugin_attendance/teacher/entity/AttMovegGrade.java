/*
 * Holds a teacher group with its id, name, count and the grades under it, built from JSON, where
 * each "list" element becomes an AttMoveTeaDailyGrade. The nested list travels through the parcel
 * as a typed list after the three plain fields.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttMovegGrade implements Parcelable, Serializable {
    public int teacher_group_id;
    public String name;
    public int count ;
    /**
     * Initialised here, before either constructor body runs, so readTypedList in the parcel
     * constructor has a list to fill.
     */
    public List<AttMoveTeaDailyGrade> list = new ArrayList<>();

    public AttMovegGrade(JSONObject json) {
        this.teacher_group_id = json.optInt("teacher_group_id");
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        this.count = json.optInt("count");
        // The JSON must carry "list" as an array; optJSONArray returns null otherwise, and the
        // length call then throws.
        JSONArray array = json.optJSONArray("list");
        int size = array.length();
        for (int i = 0; i < size; i++) {
            // Each element must be an object, since a non-object element yields null, and the
            // grade constructor reads from it.
            JSONObject item = array.optJSONObject(i);
            AttMoveTeaDailyGrade grade = new AttMoveTeaDailyGrade(item);
            this.list.add(grade);
        }
    }

    /**
     * The parcel carries id, name, count and then the per-grade list, in the order writeToParcel
     * writes them.
     */
    protected AttMovegGrade(Parcel in) {
        teacher_group_id = in.readInt();
        name = in.readString();
        count = in.readInt();
        in.readTypedList(list, AttMoveTeaDailyGrade.CREATOR);
    }

    public static final Creator<AttMovegGrade> CREATOR = new Creator<AttMovegGrade>() {
        @Override
        public AttMovegGrade createFromParcel(Parcel in) {
            return new AttMovegGrade(in);
        }

        @Override
        public AttMovegGrade[] newArray(int size) {
            return new AttMovegGrade[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(teacher_group_id);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change this object.
     */
    public List<AttMoveTeaDailyGrade> getList() {
        return list;
    }
}
