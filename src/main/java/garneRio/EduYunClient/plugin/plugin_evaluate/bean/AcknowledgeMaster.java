/*
 * Holds one knowledge point's mastery result from a student's completed report, built from a
 * server JSON object and passed between Android components either as Serializable or as
 * Parcelable. The JSON constructor and the Parcel pair fill the same four fields. writeToParcel
 * and the Parcel constructor must keep the same int, String, int, String order, or values land in
 * the wrong fields.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 通过接口返回的学生完成报告的对知识点的掌握情况
 */
public class AcknowledgeMaster implements Serializable,Parcelable {

    public int knowledge_basic_id;
    public String knowledge_name;
    public int knowledge_question_num;
    public String master_level;

    /**
     * Missing keys give 0 for the ints and an empty string for the texts, so no key is required.
     */
    public AcknowledgeMaster(JSONObject json){
        knowledge_basic_id = json.optInt("knowledge_basic_id");
        knowledge_name = json.optString("knowledge_name");
        knowledge_question_num = json.optInt("knowledge_question_num");
        master_level = json.optString("master_level");
    }

    protected AcknowledgeMaster(Parcel in) {
        knowledge_basic_id = in.readInt();
        knowledge_name = in.readString();
        knowledge_question_num = in.readInt();
        master_level = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<AcknowledgeMaster> CREATOR = new Creator<AcknowledgeMaster>() {
        @Override
        public AcknowledgeMaster createFromParcel(Parcel in) {
            return new AcknowledgeMaster(in);
        }

        @Override
        public AcknowledgeMaster[] newArray(int size) {
            return new AcknowledgeMaster[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(knowledge_basic_id);
        parcel.writeString(knowledge_name);
        parcel.writeInt(knowledge_question_num);
        parcel.writeString(master_level);
    }
}
