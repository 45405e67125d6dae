/*
 * Holds a subject with its id, name, teacher count and teacher list, all parsed from one JSON
 * object. It implements Parcelable and Serializable; the parcel carries the id, name and count but
 * not the teachers.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttMoveSubject implements Parcelable,Serializable {
    public int subject_id;//科目id
    public String name;//科目名称
    public int count;//本科目教师数量
    public List<AttMoveTeacher> list = new ArrayList<>();//教师列表

    public AttMoveSubject(JSONObject jsonObject){
        this.subject_id = jsonObject.optInt("subject_id");
        if(!jsonObject.isNull("name")){
            this.name = jsonObject.optString("name");
        }
        // count is taken from the JSON as given and is not derived from the size of the teacher
        // list.
        this.count = jsonObject.optInt("count");
        JSONArray array = jsonObject.optJSONArray("list");
        // When "list" is absent, array is null and the teacher list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            AttMoveTeacher teacher = new AttMoveTeacher(object);
            list.add(teacher);
        }
    }

    /**
     * Only id, name and count are read back, so a subject rebuilt from a parcel has an empty
     * teacher list.
     */
    protected AttMoveSubject(Parcel in) {
        subject_id = in.readInt();
        name = in.readString();
        count = in.readInt();
    }

    public static final Creator<AttMoveSubject> CREATOR = new Creator<AttMoveSubject>() {
        @Override
        public AttMoveSubject createFromParcel(Parcel in) {
            return new AttMoveSubject(in);
        }

        @Override
        public AttMoveSubject[] newArray(int size) {
            return new AttMoveSubject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name and count in the order the Parcel constructor reads them.
        dest.writeInt(subject_id);
        dest.writeString(name);
        dest.writeInt(count);
    }

    /**
     * Returns the field itself rather than a copy, so a caller's changes to the returned list also
     * change this subject.
     */
    public List<AttMoveTeacher> getList() {
        return list;
    }
}
