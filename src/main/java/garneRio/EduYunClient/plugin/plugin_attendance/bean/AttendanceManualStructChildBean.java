/*
 * Parses one child entry of a manual-attendance structure from JSON and keeps a reference to the
 * parent entry it was built under. Both the child and its parent can be written to a Parcel.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AttendanceManualStructChildBean implements Parcelable {
    public AttendanceManualStructParentBean parent;
    public int s_id,type;
    public String name;
    public AttendanceManualStructChildBean(AttendanceManualStructParentBean parent, JSONObject object){
        this.parent = parent;
        s_id = object.optInt("s_id");
        type = object.optInt("type");
        if(!object.isNull("name")){
            name = object.optString("name");
        }
    }

    /**
     * readParcelable needs the parent class's loader to find its CREATOR. The fields are read in
     * the same order writeToParcel writes them.
     */
    private AttendanceManualStructChildBean(Parcel in) {
        parent = in.readParcelable(AttendanceManualStructParentBean.class.getClassLoader());
        s_id = in.readInt();
        type = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent is written in full inside each child, so after unparceling, sibling children
        // get separate parent copies rather than one shared object.
        dest.writeParcelable(parent,flags);
        dest.writeInt(s_id);
        dest.writeInt(type);
        dest.writeString(name);
    }
    public static final Creator<AttendanceManualStructChildBean> CREATOR = new Creator<AttendanceManualStructChildBean>() {
        @Override
        public AttendanceManualStructChildBean createFromParcel(Parcel in) {
            return new AttendanceManualStructChildBean(in);
        }

        @Override
        public AttendanceManualStructChildBean[] newArray(int size) {
            return new AttendanceManualStructChildBean[size];
        }
    };
}
