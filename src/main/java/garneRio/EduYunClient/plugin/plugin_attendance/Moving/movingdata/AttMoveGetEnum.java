/*
 * Holds one selectable enumeration entry (id, name, can_chose) parsed from JSON, plus two UI
 * flags. It implements Parcelable and Serializable for passing between screens.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class AttMoveGetEnum implements Parcelable, Serializable {
    public int id;
    public String name;
    public int can_chose;
    /**
     * Set to true by the JSON constructor only when can_chose is 1; otherwise it stays false.
     */
    public Boolean isSelect = false;//接送枚举需要展示的状态 1展示0不展示
    private List<AttMoveGetEnum> list;
    public boolean isSelected = false;//选中状态

    /**
     * Only id, name and can_chose are restored, in write order. isSelect and isSelected come back
     * at their initial false, so an entry with can_chose 1 returns with isSelect false.
     */
    protected AttMoveGetEnum(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.can_chose = in.readInt();
    }

    public AttMoveGetEnum(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");

        // isNull is true for both an absent key and a JSON null, and in either case name stays
        // null instead of becoming optString's empty string.
        if (!jsonObject.isNull("name")) {
            this.name = jsonObject.optString("name");
        }

        this.can_chose = jsonObject.optInt("can_chose");

        if ( this.can_chose == 1){
            this.isSelect = true;
        }
    }

    public static final Creator<AttMoveGetEnum> CREATOR = new Creator<AttMoveGetEnum>() {
        @Override
        public AttMoveGetEnum createFromParcel(Parcel in) {
            return new AttMoveGetEnum(in);
        }

        @Override
        public AttMoveGetEnum[] newArray(int size) {
            return new AttMoveGetEnum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name, then can_chose, which must match the order the Parcel constructor reads
        // them.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(can_chose);
    }
}
