/*
 * Holds one student with phone, class names, record id, remark and a list of contacts, parsed from
 * a JSON object. It implements Parcelable and Serializable; the parcel form carries the scalar
 * fields but not the contacts.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.util.ListUtil;

public class AttMoveStudent implements Parcelable, Serializable {
    public long student_uid;
    public long tel;//电话号码
    /**
     * Filled only by the JSON constructor. A copy rebuilt from a parcel gets this empty list,
     * because writeToParcel does not write it.
     */
    public List<AttMoveStudentContacts> list = new ArrayList<>();
    public String name;
    public String class_names;//班级名称
    public int id;
    public String remark;

    /**
     * Reads six fields in the order writeToParcel writes them; the contact list is not part of the
     * parcel.
     */
    protected AttMoveStudent(Parcel in) {
        student_uid = in.readLong();
        tel = in.readLong();
        name = in.readString();
        class_names = in.readString();
        id = in.readInt();
        remark = in.readString();
    }

    public AttMoveStudent(JSONObject jsonObject) {
        // The uid is read with optLong, like tel, so it keeps its full long range.
        student_uid = jsonObject.optLong("student_uid");
        tel = jsonObject.optLong("tel");
        id = jsonObject.optInt("id");
        remark = jsonObject.optString("remark");

        class_names = jsonObject.optString("class_names");
        // An absent or JSON-null name leaves the field null, while the other strings default to
        // empty.
        if (!jsonObject.isNull("name")) {
            this.name = jsonObject.optString("name");
        }

        JSONArray array = jsonObject.optJSONArray("list");
        if (array != null) {
            if (!ListUtil.isEmpty(list)) {
                list.clear();
            }
            int size = array.length();
            for (int i = 0; i < size; i++) {
                try {
                    // getJSONObject throws for an element that is not an object. The catch skips
                    // that element and the loop goes on, so the list holds only the well-formed
                    // contacts.
                    JSONObject obj = array.getJSONObject(i);
                    AttMoveStudentContacts contacts = new AttMoveStudentContacts(obj);
                    list.add(contacts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final Creator<AttMoveStudent> CREATOR = new Creator<AttMoveStudent>() {
        @Override
        public AttMoveStudent createFromParcel(Parcel in) {
            return new AttMoveStudent(in);
        }

        @Override
        public AttMoveStudent[] newArray(int size) {
            return new AttMoveStudent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.student_uid);
        dest.writeLong(this.tel);
        dest.writeString(this.name);
        dest.writeString(this.class_names);
        dest.writeInt(this.id);
        dest.writeString(this.remark);
    }
}
