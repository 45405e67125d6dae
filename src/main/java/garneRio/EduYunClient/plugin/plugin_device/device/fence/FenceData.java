/*
 * Holds one geofence record. It is built empty for a new fence, from a server JSON object, or from
 * a Parcel when passed between screens as an Intent extra. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so both must change together.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FenceData implements Parcelable{
    public int id;
    public int radius=100;
    public String name;
    public String addr;
    public  String day=null;
    public boolean alarm=true;
    public double lat;
    public double lon;
    /**
     * A new fence starts at 4, outside the four named modes 0 to 3, while the JSON constructor
     * falls back to 3 when "alarm_mode" is absent.
     */
    public int alarm_mode=ALAEM_MODE_ERROR;
    public static final int ALAEM_MODE_NONE=0;//无提醒
    public static final int ALAEM_MODE_ENTER=1;//进入
    public static final int ALAEM_MODE_LEAVE=2;//离开
    public static final int ALAEM_MODE_TWO=3;//进出
    public static final int ALAEM_MODE_ERROR=4;
    /**
     * 1000 is outside every valid latitude and longitude range, so a fresh fence carries
     * coordinates no real place can have.
     */
    public static final int LAT_LON_ERROR=1000;
    public FenceData() {
        lat=LAT_LON_ERROR;
        lon=LAT_LON_ERROR;
    }
    /**
     * The server key "lng" maps to lon. String keys that are missing or null stay null rather than
     * becoming text. A missing radius becomes 0, overriding the default 100, and missing
     * coordinates become NaN.
     */
    public FenceData(JSONObject jsonObject) {
        id=jsonObject.optInt("id");
        if(!jsonObject.isNull("name"))  name=jsonObject.optString("name");
        if(!jsonObject.isNull("addr"))addr=jsonObject.optString("addr");
        alarm=jsonObject.optBoolean("alarm");
        lon=jsonObject.optDouble("lng");
        lat=jsonObject.optDouble("lat");
        radius=jsonObject.optInt("radius");
        if(!jsonObject.isNull("day"))day=jsonObject.optString("day");
        alarm_mode=jsonObject.optInt("alarm_mode",3);
    }
    /**
     * Mirrors writeToParcel field by field, and alarm is rebuilt from its single byte, where any
     * nonzero value means true.
     */
    private FenceData(Parcel in) {
        id=in.readInt();
        name=in.readString();
        addr=in.readString();
        radius=in.readInt();
        day=in.readString();
        lat=in.readDouble();
        lon=in.readDouble();
        alarm=in.readByte()!=0;
        alarm_mode=in.readInt();
    }

    public static final Parcelable.Creator<FenceData> CREATOR = new Parcelable.Creator<FenceData>() {
        public FenceData createFromParcel(Parcel source) {
           return new FenceData(source);
        }

        public FenceData[] newArray(int size) {
            return new FenceData[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(addr);
        dest.writeInt(radius);
        dest.writeString(day);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeByte((byte)(alarm ? 1 : 0));
        dest.writeInt(alarm_mode);
    }
}
