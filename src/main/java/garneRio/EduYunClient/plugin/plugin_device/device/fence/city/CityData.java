/*
 * Holds one row of the area table (code, parent code, name, grade, type) so it can be passed
 * between Android components as a Parcelable.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence.city;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市信息
 *
 */
public class CityData implements Parcelable {
    public int code;
    public int grade;//省级：1
    public String type;//市
    public int fathercode;
    public String name;

    public CityData() {

    }

    /**
     * Reads in the same order writeToParcel writes: code, fathercode, name, grade, type. Changing
     * one order without the other shifts every field onto the wrong value.
     */
    CityData(Parcel src) {
        code = src.readInt();
        fathercode = src.readInt();
        name = src.readString();
        grade = src.readInt();
        type = src.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(fathercode);
        dest.writeString(name);
        dest.writeInt(grade);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityData> CREATOR = new Creator<CityData>() {

        @Override
        public CityData createFromParcel(Parcel source) {
            return new CityData(source);
        }

        @Override
        public CityData[] newArray(int size) {
            return new CityData[size];
        }
    };
}
