/*
 * Holds one alarm clock of a device. It is built empty for a new alarm, from a JSON object in a
 * server reply, or from a Parcel, and the Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.clock;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ClockData implements Parcelable {
    public int id;
    public String imei;
    public String days;
    public String ring;
    public int limiter;
    public int alarm_time;

    /**
     * A new alarm starts with id 0, no days, time 0 and limiter 1, which the list shows as
     * switched on.
     */
    public ClockData() {
        id = 0;
        days = "";
        limiter = 1;
        alarm_time = 0;
    }

    public ClockData(JSONObject temp) {
        alarm_time = temp.optInt("alarm_time");
        // The isNull checks leave a string field null when its key is missing or JSON null,
        // instead of storing text. Numeric fields default to 0 through optInt.
        if (!temp.isNull("day")) days = temp.optString("day");
        if (!temp.isNull("imei")) imei = temp.optString("imei");
        limiter = temp.optInt("limiter");
        if (!temp.isNull("ring")) ring = temp.optString("ring");
        id = temp.optInt("id");
    }

    ClockData(Parcel in) {
        id = in.readInt();
        imei = in.readString();
        days = in.readString();
        ring = in.readString();
        limiter = in.readInt();
        alarm_time = in.readInt();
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
        dest.writeString(ring);
        dest.writeInt(limiter);
        dest.writeInt(alarm_time);
    }

    public static final Parcelable.Creator<ClockData> CREATOR = new Parcelable.Creator<ClockData>() {
        @Override
        public ClockData createFromParcel(Parcel in) {
            return new ClockData(in);
        }

        @Override
        public ClockData[] newArray(int size) {
            return new ClockData[size];
        }
    };
}
