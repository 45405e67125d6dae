/*
 * Holds one do-not-disturb period for a device, built either from a server JSON object or from a
 * Parcel so it can travel between activities in Intent extras. The Parcel constructor and
 * writeToParcel share one fixed field order.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.silence;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SilenceData implements Parcelable {

    public int id;//时段设置id
    public String imei;//设备imei号
    public String days;//设置星期，如"1234567"星期一到日
    public int limiter ;//是否开启免打扰时间段设置：0-不开启，1-开启
    public int time_begin;//开始分钟数，即0点0分到这个时间是时段的开始
    public int time_end;//结束分钟数，即0点0分到这个时间是时段的结束

    /**
     * Defaults for a new entry: switched on (limiter 1), empty day string and zero times; imei is
     * left null.
     */
    public SilenceData() {
        id = 0;
        days = "";
        limiter = 1;
        time_begin = 0;
        time_end = 0;
    }

    /**
     * Missing numeric keys read as 0 through optInt; day and imei stay null when absent or JSON
     * null, instead of becoming the text "null".
     */
    public SilenceData(JSONObject jsonObject) {
        time_begin = jsonObject.optInt("time_begin");
        time_end = jsonObject.optInt("time_end");
        if (!jsonObject.isNull("day")) {
            days = jsonObject.optString("day");
        }
        if (!jsonObject.isNull("imei")) {
            imei = jsonObject.optString("imei");
        }
        limiter = jsonObject.optInt("limiter");
        id = jsonObject.optInt("id");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both methods.
     */
    SilenceData(Parcel in){
        id = in.readInt();
        imei = in.readString();
        days = in.readString();
        limiter = in.readInt();
        time_begin = in.readInt();
        time_end = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imei);
        dest.writeString(days);
        dest.writeInt(limiter);
        dest.writeInt(time_begin);
        dest.writeInt(time_end);
    }

    public static final Creator<SilenceData> CREATOR = new Creator<SilenceData>(){

        @Override
        public SilenceData createFromParcel(Parcel source) {
            return new SilenceData(source);
        }

        @Override
        public SilenceData[] newArray(int size) {
            return new SilenceData[size];
        }
    };
}
