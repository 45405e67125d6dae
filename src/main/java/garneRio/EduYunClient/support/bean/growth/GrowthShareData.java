/*
 * Carries the data for sharing a growth record (a share type, an id, a title, a body and a picture
 * URL) and passes it between Android components as a Parcelable. INTENT_DATA_GROWTH_SHARE is the
 * key string for placing it in an Intent extra. The Parcel constructor reads the fields in the
 * same order writeToParcel writes them.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 成长记录分享数据
 */

public class GrowthShareData implements Parcelable {
    /**
     * Set by the public constructor; the default of 0 only remains when the caller passes 0.
     */
    public int share_type = 0;
    public int id;
    public String title;
    public String body;
    public String pic_url;

    public static final String INTENT_DATA_GROWTH_SHARE = "intent_data_growth_share";

    public GrowthShareData(int type) {
        this.share_type = type;
    }

    /**
     * Read order must mirror writeToParcel; changing one without the other shifts every later
     * field.
     */
    private GrowthShareData(Parcel in) {
        share_type = in.readInt();
        id = in.readInt();
        title = in.readString();
        body = in.readString();
        pic_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(share_type);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(pic_url);
    }

    public static final Parcelable.Creator<GrowthShareData> CREATOR = new Parcelable.Creator<GrowthShareData>() {
        /**
         * 从 Parcel中读取出 数据。
         * @param in  读取的包。
         * @return 返回读取出值的 GrowthShareData对象。
         */
        public GrowthShareData createFromParcel(Parcel in) {
            return new GrowthShareData(in);
        }

        // Array factory the Parcelable contract requires; its slots start out null.
        public GrowthShareData[] newArray(int size) {
            return new GrowthShareData[size];
        }
    };
}
