/*
 * Holds a place's name, address, city and coordinates, and passes them across Android components
 * as a Parcelable. The three strings are written first and the two doubles after them, and the
 * Parcel constructor reads them back in that order.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiInfo implements Parcelable {
    public String name;//地点名字
    public String address;//详细地址
    public String city;//城市
    public double latitude;//纬度
    public double longitude;//经度

    public PoiInfo() {
    }

    /**
     * Used by CREATOR. The three readString calls must stay ahead of the two readDouble calls, as
     * in writeToParcel.
     */
    protected PoiInfo(Parcel in) {
        name = in.readString();
        address = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
        // Latitude comes before longitude, and the constructor reads them in that same order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            return new PoiInfo(in);
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
