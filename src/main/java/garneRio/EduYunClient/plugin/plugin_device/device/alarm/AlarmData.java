/*
 * Holds one detach alarm for a device: its imei, its id, an open flag, a week value, and begin and
 * end times stored as ints. It is built from a server JSON object or from a Parcel. Being
 * Parcelable lets it travel in Intent extras between the list and the edit screen, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AlarmData implements Parcelable {
    public String imei = null;
    public String detach_id = null;
    /**
     * The default of 1 applies only to the no-argument constructor; the JSON constructor
     * overwrites it.
     */
    public int is_open = 1;
    public String week = null;
    public int begin_time = 0;
    public int end_time = 0;

    public AlarmData() {
    }

    public AlarmData(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // The isNull checks keep a string field null when its key is absent or JSON null, instead
        // of taking optString's text for that case.
        if (!jsonObject.isNull("imei")) {
            imei = jsonObject.optString("imei");
        }
        if (!jsonObject.isNull("detach_id")) {
            detach_id = jsonObject.optString("detach_id");
        }
        // optInt yields 0 for a missing or non-numeric value, so a record without is_open is read
        // as switched off.
        is_open = jsonObject.optInt("is_open");
        if (!jsonObject.isNull("week")) {
            week = jsonObject.optString("week");
        }
        begin_time = jsonObject.optInt("begin_time");
        end_time = jsonObject.optInt("end_time");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other would mix up values.
     */
    AlarmData(Parcel in) {
        imei = in.readString();
        detach_id = in.readString();
        is_open = in.readInt();
        week = in.readString();
        begin_time = in.readInt();
        end_time = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(detach_id);
        dest.writeInt(is_open);
        dest.writeString(week);
        dest.writeInt(begin_time);
        dest.writeInt(end_time);
    }

    public static final Creator<AlarmData> CREATOR = new Creator<AlarmData>() {
        @Override
        public AlarmData createFromParcel(Parcel in) {
            return new AlarmData(in);
        }

        @Override
        public AlarmData[] newArray(int size) {
            return new AlarmData[size];
        }
    };
}
