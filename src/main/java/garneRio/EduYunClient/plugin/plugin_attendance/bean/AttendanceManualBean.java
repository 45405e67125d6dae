/*
 * Describes a manual attendance task parsed from JSON: target kind, school, class, merge flag,
 * creator and creation time. It can also travel in a Parcel. The target constants are 0, 2 and 3.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor reads them
 * back in that same order.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class AttendanceManualBean implements Parcelable {
    public static final int TARGET_TEACHER = 0;
    public static final int TARGET_CLASS = 2;
    public static final int TARGET_DORM = 3;
    public int id,target,school_id,class_id,is_merge;
    public long create_uid;
    public String name;
    public Date create_time;
    public AttendanceManualBean(JSONObject object){
        id = object.optInt("id");
        if(!object.isNull("name")){
            name = object.optString("name");
        }
        target = object.optInt("target");
        school_id = object.optInt("school_id");
        class_id = object.optInt("class_id");
        is_merge = object.optInt("is_merge");
        create_uid = object.optLong("create_uid");
        // Unlike AttOriginalLogBean, this parse has no try block, so any exception from
        // StringFormatUtil.getDate propagates out of the constructor.
        if(!object.isNull("create_time")){
            create_time = StringFormatUtil.getDate(object.optString("create_time"));
        }
    }

    private AttendanceManualBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        target = in.readInt();
        school_id = in.readInt();
        class_id = in.readInt();
        is_merge = in.readInt();
        create_uid = in.readLong();
        // 0 marks a missing create_time, so a Date whose millisecond value is exactly 0 also comes
        // back null.
        long time = in.readLong();
        if(time != 0){
            create_time = new Date(time);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(target);
        dest.writeInt(school_id);
        dest.writeInt(class_id);
        dest.writeInt(is_merge);
        dest.writeLong(create_uid);
        // Written last, as epoch milliseconds, to match the read order in the Parcel constructor.
        dest.writeLong(create_time != null ? create_time.getTime() : 0);
    }
    public static final Creator<AttendanceManualBean> CREATOR = new Creator<AttendanceManualBean>() {
        @Override
        public AttendanceManualBean createFromParcel(Parcel in) {
            return new AttendanceManualBean(in);
        }

        @Override
        public AttendanceManualBean[] newArray(int size) {
            return new AttendanceManualBean[size];
        }
    };
}
