/*
 * Parses a parent entry of a manual-attendance structure (an id and a name) from JSON. It
 * implements Parcelable, so child entries can carry it in a Parcel.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AttendanceManualStructParentBean implements Parcelable {
    public int p_id;
    public String name;
    public AttendanceManualStructParentBean(JSONObject object){
        // p_id defaults to 0 when absent; name stays null when missing or JSON null.
        p_id = object.optInt("p_id");
        if(!object.isNull("name")){
            name = object.optString("name");
        }
    }
    /**
     * Reads p_id then name, the order writeToParcel uses. The two must change together or the
     * fields shift.
     */
    private AttendanceManualStructParentBean(Parcel in) {
        p_id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(p_id);
        dest.writeString(name);
    }

    public static final Creator<AttendanceManualStructParentBean> CREATOR = new Creator<AttendanceManualStructParentBean>() {
        @Override
        public AttendanceManualStructParentBean createFromParcel(Parcel in) {
            return new AttendanceManualStructParentBean(in);
        }

        @Override
        public AttendanceManualStructParentBean[] newArray(int size) {
            return new AttendanceManualStructParentBean[size];
        }
    };
}
