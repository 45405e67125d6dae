/*
 * Holds one person returned by a search: uid, name, school and class ids, class name and card
 * number. It is built from a JSON object and carried between screens as Serializable or
 * Parcelable. writeToParcel and the Parcel constructor move the six fields in the same order, and
 * that order must stay in step for unparcelling to work.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttSearch implements Serializable , Parcelable {
    public long uid;
    public String real_name;
    public int school_id;
    public int class_id;
    public String class_name;
    public String card_num;

    /**
     * Missing keys do not throw, because the opt getters fall back to their defaults, such as 0
     * for the numeric ids.
     */
    public AttSearch(JSONObject object) {
            uid = object.optLong("uid");
            real_name = object.optString("real_name");
            school_id = object.optInt("school_id");
            class_id = object.optInt("class_id");
            class_name = object.optString("class_name");
            card_num = object.optString("card_num");
    }

    protected AttSearch(Parcel in) {
        uid = in.readLong();
        real_name = in.readString();
        school_id = in.readInt();
        class_id = in.readInt();
        class_name = in.readString();
        card_num = in.readString();
    }

    /**
     * Static factory that Android uses to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Creator<AttSearch> CREATOR = new Creator<AttSearch>() {
        @Override
        public AttSearch createFromParcel(Parcel in) {
            return new AttSearch(in);
        }

        @Override
        public AttSearch[] newArray(int size) {
            return new AttSearch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(real_name);
        dest.writeInt(school_id);
        dest.writeInt(class_id);
        dest.writeString(class_name);
        dest.writeString(card_num);
    }
}
