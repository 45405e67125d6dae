/*
 * Holds one buddy entry of a device and carries it between Android components as a Parcelable. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them: friendid,
 * phone, relation, uid, img, nick_name, real_name, birth, gender.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.buddy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BuddyData implements Parcelable {
    public String friendid;//好友id
    public String phone;
    public String relation;//与我关系
    public long uid;
    public String img;
    public String nick_name;//昵称
    public Date birth;
    public String real_name;
    public int gender;

    public BuddyData() {

    }

    BuddyData(Parcel in) {
        friendid = in.readString();
        phone = in.readString();
        relation = in.readString();
        uid = in.readLong();
        img = in.readString();
        nick_name = in.readString();
        real_name = in.readString();
        // The birth date travels as epoch milliseconds, with 0 standing for no date, so a 0 read
        // here leaves birth null.
        long value = in.readLong();
        if (value != 0)
            birth = new Date(value);
        gender = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friendid);
        dest.writeString(phone);
        dest.writeString(relation);
        dest.writeLong(uid);
        dest.writeString(img);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        // A null birth is written as 0, matching the check in the Parcel constructor.
        if (birth == null)
            dest.writeLong(0);
        else
            dest.writeLong(birth.getTime());
        dest.writeInt(gender);
    }

    /**
     * Used by Parcel and Intent extras to rebuild instances and arrays of this type.
     */
    public static final Parcelable.Creator<BuddyData> CREATOR = new Parcelable.Creator<BuddyData>() {
        @Override
        public BuddyData createFromParcel(Parcel in) {
            return new BuddyData(in);
        }

        @Override
        public BuddyData[] newArray(int size) {
            return new BuddyData[size];
        }
    };

}
