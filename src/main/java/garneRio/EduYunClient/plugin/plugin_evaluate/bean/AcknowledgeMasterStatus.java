/*
 * Holds one subject's id, name, question count and a list of AcknowledgeMaster entries, built from
 * a JSON object or passed through a Parcel. The JSON constructor turns each element of the "list"
 * array into an entry, while writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcknowledgeMasterStatus implements Serializable, Parcelable {

    public int subject_id;
    public String subject_name;
    public int question_num;
    /**
     * Initialized at declaration so both constructors start with an empty list; the Parcel
     * constructor's readList fills this instance rather than replacing it.
     */
    public List<AcknowledgeMaster> list = new ArrayList<>();

    /**
     * Rebuilds the three scalar fields and the entry list, in writeToParcel order.
     */
    protected AcknowledgeMasterStatus(Parcel in) {
        subject_id = in.readInt();
        subject_name = in.readString();
        question_num = in.readInt();
        in.readList(list, AcknowledgeMaster.class.getClassLoader());
    }

    public AcknowledgeMasterStatus(JSONObject array) {
        subject_id = array.optInt("subject_id");
        subject_name = array.optString("subject_name");
        question_num = array.optInt("question_num");
        JSONArray jsonArray = array.optJSONArray("list");
        // An absent or non-array "list" key leaves the list empty instead of failing.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                AcknowledgeMaster master = new AcknowledgeMaster(object);
                list.add(master);
            }
        }
    }

    public static final Creator<AcknowledgeMasterStatus> CREATOR = new Creator<AcknowledgeMasterStatus>() {
        @Override
        public AcknowledgeMasterStatus createFromParcel(Parcel in) {
            return new AcknowledgeMasterStatus(in);
        }

        @Override
        public AcknowledgeMasterStatus[] newArray(int size) {
            return new AcknowledgeMasterStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subject_id);
        dest.writeString(subject_name);
        dest.writeInt(question_num);
        // The list goes last, matching the final readList in the Parcel constructor.
        dest.writeList(list);
    }
}
