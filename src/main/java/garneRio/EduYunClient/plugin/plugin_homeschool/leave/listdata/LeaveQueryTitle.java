/*
 * Carries one leave entry's user, thumbnail, id, time, status, uid and remark. It is filled from
 * JSON or from a Parcel and written back with writeToParcel, so lists of entries can be passed
 * between Android components.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class LeaveQueryTitle implements Serializable,Parcelable {
    public String img_thumbnail;
    public String user_name;
    public int leave_id;
    public String leave_time;
    public int status;
    public long uid;
    public String leave_remark;

    /**
     * Leaves strings null and numbers 0, unlike the JSON constructor, which gives "" for missing
     * strings.
     */
    public LeaveQueryTitle() {    }

    public LeaveQueryTitle(JSONObject object) {
        img_thumbnail = object.optString("img_thumbnail");
        user_name = object.optString("user_name");
        leave_id = object.optInt("leave_id");
        leave_time = object.optString("leave_time");
        status = object.optInt("status");
        uid = object.optLong("uid");
        leave_remark = object.optString("leave_remark");
    }

    /**
     * Reads the seven fields in exactly the order writeToParcel writes them: string, string, int,
     * string, int, long, string. Changing one side without the other shifts every later field.
     */
    protected LeaveQueryTitle(Parcel in) {
        img_thumbnail = in.readString();
        user_name = in.readString();
        leave_id = in.readInt();
        leave_time = in.readString();
        status = in.readInt();
        uid = in.readLong();
        leave_remark = in.readString();
    }

    /**
     * Lets Parcelable lists and extras rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<LeaveQueryTitle> CREATOR = new Creator<LeaveQueryTitle>() {
        @Override
        public LeaveQueryTitle createFromParcel(Parcel in) {
            return new LeaveQueryTitle(in);
        }

        @Override
        public LeaveQueryTitle[] newArray(int size) {
            return new LeaveQueryTitle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img_thumbnail);
        dest.writeString(user_name);
        dest.writeInt(leave_id);
        dest.writeString(leave_time);
        dest.writeInt(status);
        dest.writeLong(uid);
        dest.writeString(leave_remark);
    }
}
