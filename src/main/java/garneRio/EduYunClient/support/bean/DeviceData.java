/*
 * Record for a bound terminal device: a DeviceData table row keyed by imei, filled from a server
 * JSON object or rebuilt from a Parcel. The JSON constructor reads numbers with opt defaults of 0
 * and leaves strings null when their keys are absent or JSON null. writeToParcel and the Parcel
 * constructor share one fixed field order that CREATOR relies on. The nested DeviceType holds
 * named integer constants.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "DeviceData")
public class DeviceData implements Parcelable {
    @db_primarykey
    @db_column(name = "imei")
    public String imei;//设备号
    @db_column(name = "tel")
    public String tel;//手机号码
    @db_column(name = "terminal_name")
    public String terminal_name;//设备名称
    @db_column(name = "type")
    public int type;//设备型号
    @db_column(name = "bat")
    public int bat;//电量
    @db_column(name = "bind_child_uid")
    public long bind_child_uid;//绑定孩子编号
    @db_column(name = "bind_child_name")
    public String bind_child_name;//绑定孩子名字
    @db_column(name = "img")
    public String img;//头像图片名
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;//头像缩略图名
    @db_column(name = "main_user")
    public int main_user;//用户身份，1为主控用户
    @db_column(name = "status")
    public int status;//设备状态 0:表示正常 1：表示锁定 2：表示等待 3：表示拒绝 4：表示音频通信中
    @db_column(name = "lock_reason")
    public String lock_reason;//设备锁定理由，status为1时有值
    @db_column(name = "rest_hfl_time")
    public int rest_hfl_time;
    @db_column(name = "standard_hfl_time_lenth")
    public int standard_hfl_time_lenth;
    @db_column(name = "is_hfl_button_on")
    public int is_hfl_button_on;

    public DeviceData() {
    }

    /**
     * object must not be null: there is no guard, so a null object throws NullPointerException on
     * the first read.
     */
    public DeviceData(JSONObject object) {
        // type is read from the key product_type_id, not from a key named type.
        type = object.optInt("product_type_id");
        bat = object.optInt("bat");
        if (!object.isNull("imei")) {
            imei = object.optString("imei");
        }
        if (!object.isNull("terminal_name")) {
            terminal_name = object.optString("terminal_name");
        }
        if (!object.isNull("tel")) {
            tel = object.optString("tel");
        }
        // optLong and optInt return 0 for keys that are absent or cannot be converted, so a 0 in
        // these numeric fields may mean either a real zero or missing data.
        bind_child_uid = object.optLong("bind_child_uid");
        if (!object.isNull("bind_child_name")) {
            bind_child_name = object.optString("bind_child_name");
        }
        if (!object.isNull("img")) {
            img = object.optString("img");
        }
        if (!object.isNull("img_thumbnail")) {
            img_thumbnail = object.optString("img_thumbnail");
        }
        main_user = object.optInt("main_user");
        status = object.optInt("status");
        if (!object.isNull("lock_reason")) {
            lock_reason = object.optString("lock_reason");
        }
        rest_hfl_time = object.optInt("rest_hfl_time");
        standard_hfl_time_lenth = object.optInt("standard_hfl_time_lenth");
        is_hfl_button_on = object.optInt("is_hfl_button_on");
    }

    /**
     * Package-private and reached through CREATOR. The reads must mirror writeToParcel slot for
     * slot: imei, tel and terminal_name are strings, then type and bat are ints, then
     * bind_child_uid is a long, and so on.
     */
    DeviceData(Parcel parcel) {
        imei = parcel.readString();
        tel = parcel.readString();
        terminal_name = parcel.readString();
        type = parcel.readInt();
        bat = parcel.readInt();
        bind_child_uid = parcel.readLong();
        bind_child_name = parcel.readString();
        img = parcel.readString();
        img_thumbnail = parcel.readString();
        main_user = parcel.readInt();
        status = parcel.readInt();
        lock_reason = parcel.readString();
        rest_hfl_time = parcel.readInt();
        standard_hfl_time_lenth = parcel.readInt();
        is_hfl_button_on = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(tel);
        dest.writeString(terminal_name);
        dest.writeInt(type);
        dest.writeInt(bat);
        dest.writeLong(bind_child_uid);
        dest.writeString(bind_child_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeInt(main_user);
        dest.writeInt(status);
        dest.writeString(lock_reason);
        dest.writeInt(rest_hfl_time);
        dest.writeInt(standard_hfl_time_lenth);
        dest.writeInt(is_hfl_button_on);
    }

    public static final Parcelable.Creator<DeviceData> CREATOR
            = new Parcelable.Creator<DeviceData>() {
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };

    /**
     * The values are not contiguous: 7 is skipped, and the last constant is 99999.
     */
    public static class DeviceType {
        public static final int DEVICE_G_T7 = 1;
        public static final int DEVICE_N_WATCH = 2;
        public static final int DEVICE_G_WATCH = 3;
        public static final int DEVICE_G_BADGE = 4;
        public static final int DEVICE_G_SHOES = 5;
        public static final int DEVICE_C_T7 = 6;
        public static final int DEVICE_C_WATCH = 8;
        public static final int DEVICE_C_SHOES = 99999;
    }
}
