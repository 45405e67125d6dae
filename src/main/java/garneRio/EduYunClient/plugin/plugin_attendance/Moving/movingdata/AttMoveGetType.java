/*
 * Holds one type entry (id and name) parsed from JSON, with a UI selection flag. It implements
 * Parcelable and Serializable for passing between screens.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttMoveGetType implements Parcelable, Serializable {
    public int id;
    public String name;
    /**
     * Starts true for every new object, including one rebuilt from a parcel, because the parcel
     * carries only id and name.
     */
    public boolean isSelected = true;//选中状态
    private AttMoveGetType(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public AttMoveGetType(JSONObject jsonObject){
        this.id = jsonObject.optInt("id");
        // An absent or JSON-null name stays null rather than the empty string.
        if (!jsonObject.isNull("name")) {
            this.name = jsonObject.optString("name");
        }

    }

    public static final Creator<AttMoveGetType> CREATOR = new Creator<AttMoveGetType>() {
        @Override
        public AttMoveGetType createFromParcel(Parcel in) {
            return new AttMoveGetType(in);
        }

        @Override
        public AttMoveGetType[] newArray(int size) {
            return new AttMoveGetType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
