/*
 * Holds one class entry (class id, name and grade id) read from a JSON object, and can move
 * between Android components either through Java serialization or as a Parcelable.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassAppraiseBean implements Serializable,Parcelable{

    /**
     * class_id : 1
     * class_name : 三年级1班
     * grade_id : 3
     */

    public int class_id;
    public String class_name;
    public int grade_id;

    public ClassAppraiseBean(JSONObject jsonObject) {
        this.class_id = jsonObject.optInt("class_id");
        this.class_name = jsonObject.optString("class_name");
        this.grade_id = jsonObject.optInt("grade_id");/*年级id*/
    }

    /**
     * Fields are read in the same order writeToParcel writes them (int, string, int); changing one
     * order without the other shifts every later value.
     */
    protected ClassAppraiseBean(Parcel in) {
        class_id = in.readInt();
        class_name = in.readString();
        grade_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(class_id);
        dest.writeString(class_name);
        dest.writeInt(grade_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static creator; it rebuilds each instance through the protected Parcel
     * constructor.
     */
    public static final Creator<ClassAppraiseBean> CREATOR = new Creator<ClassAppraiseBean>() {
        @Override
        public ClassAppraiseBean createFromParcel(Parcel in) {
            return new ClassAppraiseBean(in);
        }

        @Override
        public ClassAppraiseBean[] newArray(int size) {
            return new ClassAppraiseBean[size];
        }
    };
}
