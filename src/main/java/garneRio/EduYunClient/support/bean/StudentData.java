/*
 * Holds a parent and child pair (ids, names, remark, avatar URLs, the child's birth date and
 * gender) as a Parcelable. writeToParcel and the Parcel constructor share one fixed order that
 * differs from the field declarations. A null birth date is encoded as the long 0 and decoded back
 * to null.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class StudentData implements Parcelable {
    public long uid_parent;//家长id
    public long uid_child;//孩子id

    public String nick_name;//家长昵称
    public String parent_name;//家长姓名
    public String child_name;//孩子姓名

    public String remark_name;//家长备注

    public String img, img_thumbnail; //家长头像
    /**
     * Stays null when the Parcel carried 0, so a Date whose time is exactly 0 ms would also come
     * back as null.
     */
    public Date birth;//孩子生日
    public int gender;//孩子性别 0男 1女

    public StudentData() {

    }

    /**
     * The order is two longs, then the child name, remark, parent name, image and thumbnail
     * strings, then gender, then the birth time. This matches writeToParcel, not the order in
     * which the fields are declared.
     */
    StudentData(Parcel parcel) {
        uid_parent = parcel.readLong();
        uid_child = parcel.readLong();
        nick_name = parcel.readString();
        child_name = parcel.readString();
        remark_name = parcel.readString();
        parent_name = parcel.readString();
        img = parcel.readString();
        img_thumbnail = parcel.readString();
        gender = parcel.readInt();
        long time = parcel.readLong();
        // A stored 0 means no birth date was set, so birth keeps its null default.
        if (time != 0) {
            birth = new Date(time);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid_parent);
        dest.writeLong(uid_child);
        dest.writeString(nick_name);
        dest.writeString(child_name);
        dest.writeString(remark_name);
        dest.writeString(parent_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeInt(gender);
        // Writing 0 for a missing date keeps the slot in place, so the reader always consumes
        // exactly one long here.
        if (birth != null) {
            dest.writeLong(birth.getTime());
        } else {
            dest.writeLong(0);
        }
    }

    public static final Parcelable.Creator<StudentData> CREATOR =
            new Parcelable.Creator<StudentData>() {
                @Override
                public StudentData createFromParcel(Parcel source) {
                    return new StudentData(source);
                }

                @Override
                public StudentData[] newArray(int size) {
                    return new StudentData[size];
                }
            };
}
