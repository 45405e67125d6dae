/*
 * Holds one grade with its classes, built from a JSON object whose class_list array becomes
 * ClassAppraiseBean entries. It travels between components by Java serialization or as a
 * Parcelable; the parcel form carries grade_id then grade_name.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradeAppraiseBean implements Serializable,Parcelable{

    /**
     * grade_id : 4
     * grade_name : 四年级
     */
    public  List<ClassAppraiseBean> class_list = new ArrayList<>();
    public int grade_id;
    public String grade_name;


    /**
     * Reads grade_id and grade_name in the order writeToParcel writes them; class_list keeps its
     * empty initial value here.
     */
    protected GradeAppraiseBean(Parcel in) {
        grade_id = in.readInt();
        grade_name = in.readString();
    }

    public GradeAppraiseBean(JSONObject jsonObject) {

        this.grade_id = jsonObject.optInt("grade_id");
        this.grade_name = jsonObject.optString("grade_name");

        // An absent or non-array class_list leaves the list empty; each element adds one class in
        // reply order.
        JSONArray jarqueryResultBean = jsonObject.optJSONArray("class_list");
        if (jarqueryResultBean != null) {

            int length = jarqueryResultBean.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = jarqueryResultBean.optJSONObject(i);
                ClassAppraiseBean bean = new ClassAppraiseBean(item);
                this.class_list.add(bean);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(grade_id);
        dest.writeString(grade_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator that rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<GradeAppraiseBean> CREATOR = new Creator<GradeAppraiseBean>() {
        @Override
        public GradeAppraiseBean createFromParcel(Parcel in) {
            return new GradeAppraiseBean(in);
        }

        @Override
        public GradeAppraiseBean[] newArray(int size) {
            return new GradeAppraiseBean[size];
        }
    };
}
