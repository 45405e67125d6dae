/*
 * Holds one reminder: its id, the device imei, the reminder time and its text. It is built from a
 * server JSON object, passed between the list and the editor as a Parcelable, and read field by
 * field when the activities build save and delete requests.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class RemindData implements Parcelable {
    public int id;
    public String imei;
    public Date date;
    public String context;

    /**
     * An id of 0 marks a reminder not yet stored; RemindEditActivity.Save picks the create request
     * for it.
     */
    public RemindData() {
        id = 0;
    }

    RemindData(Parcel in) {
        id = in.readInt();
        imei = in.readString();
        // 0 is how writeToParcel encodes a null date, so a date of exactly epoch 0 would come back
        // as null.
        long millis = in.readLong();
        if (millis != 0)
            date = new Date(millis);
        context = in.readString();
    }
    /**
     * A null object leaves every field at its default: id 0, with imei, date and context null.
     */
    public RemindData(JSONObject object){
        if(object==null)
            return;
        id=object.optInt("id");
        date= StringFormatUtil.getDate(object.optString("remind_time"));
        imei=object.optString("imei");
        // The isNull check leaves context null when the key is absent or holds JSON null.
        if(!object.isNull("context"))
            context=object.optString("context");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in the same order the Parcel constructor reads them.
        dest.writeInt(id);
        dest.writeString(imei);
        dest.writeLong(date==null?0:date.getTime());
        dest.writeString(context);
    }

    public static final Creator<RemindData> CREATOR = new Creator<RemindData>() {
        @Override
        public RemindData createFromParcel(Parcel in) {
            return new RemindData(in);
        }
        @Override
        public RemindData[] newArray(int size) {
            return new RemindData[size];
        }
    };
}
