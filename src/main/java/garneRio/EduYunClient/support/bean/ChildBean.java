/*
 * Child profile that serves as a ChildBean table row keyed by uid_child, as an Android Parcelable
 * and as a value parsed from server JSON. The JSON constructor turns the server's integer birth
 * into epoch milliseconds with a formatter the caller supplies, and getBirth and setBirth convert
 * between that long and a Date. writeToParcel and CREATOR must handle the same nine fields in the
 * same order. bChosed has no column and is neither copied nor parcelled.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "ChildBean")
public class ChildBean implements Parcelable {
    @db_primarykey
    @db_column(name = "uid_child")
    public long uid_child = 0;

    @db_column(name = "gender")
    public int gender = 2;  //1男孩，0女孩,2代表不存在
    @db_column(name = "is_in_class")
    public int is_in_class = 0; //是否被该班级选中,1为已选择该孩子,0为未选择

    @db_column(name = "real_name")
    public String real_name;//姓名

    @db_column(name = "birth")
    public long birth;//生日时间戳（毫秒）

    @db_column(name = "nick_name")
    public String nick_name;//昵称

    @db_column(name = "img")
    public String img;
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;
    @db_column(name = "address")
    public String address;

    public boolean bChosed;//标记是否已经选择了孩子

    public ChildBean() {

    }

    /**
     * Copies the nine annotated fields; bChosed is not copied and starts false on the copy.
     */
    public ChildBean(ChildBean data) {
        uid_child = data.uid_child;
        gender = data.gender;
        real_name = data.real_name;
        birth = data.birth;
        is_in_class = data.is_in_class;
        nick_name = data.nick_name;
        img = data.img;
        img_thumbnail = data.img_thumbnail;
        address = data.address;
    }

    /**
     * A null object leaves every field at its default. real_name and img_thumbnail become empty
     * strings when their keys are absent or JSON null, while nick_name, img and address stay null
     * in that case.
     */
    public ChildBean(JSONObject object, SimpleDateFormat formater) {
        if (object == null) {
            return;
        }
        uid_child = object.optLong("uid_child");
        // optInt returns 0 for a missing key, so an absent gender becomes 0 and not the field
        // default of 2.
        gender = object.optInt("gender");
        if (!object.isNull("real_name")) {
            real_name = object.optString("real_name");
        } else {
            real_name = "";
        }
        // The integer is turned into decimal text and parsed with the caller's pattern. Any
        // exception, including a null formatter or text the pattern rejects, sets birth to 0,
        // which getBirth then reports as null.
        int birth_ymd = object.optInt("birth");
        try {
            Date birthDate = formater.parse(birth_ymd + "");
            birth = birthDate.getTime();
        } catch (Exception e) {
            birth = 0;
        }
        is_in_class = object.optInt("is_in_class");

        if (!object.isNull("nick_name")) {
            nick_name = object.optString("nick_name");
        }
        if (!object.isNull("img")) {
            img = object.optString("img");
        }
        if (!object.isNull("img_thumbnail")) {
            img_thumbnail = object.optString("img_thumbnail");
        } else {
            img_thumbnail = "";
        }
        if (!object.isNull("address")) {
            address = object.optString("address");
        }
    }

    /**
     * Only a positive timestamp counts as a birthday; 0 and negative values return null.
     */
    public Date getBirth() {
        if (birth > 0) {
            return new Date(birth);
        } else {
            return null;
        }
    }

    /**
     * A null argument is ignored and the previous birth value stays.
     */
    public void setBirth(Date birthDate) {
        if (birthDate != null) {
            this.birth = birthDate.getTime();
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel layout. createFromParcel reads the fields back in exactly
     * this order, so adding or moving a field means changing both places.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid_child);
        dest.writeInt(gender);
        dest.writeString(real_name);
        dest.writeLong(birth);
        dest.writeInt(is_in_class);
        dest.writeString(nick_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeString(address);
    }

    public static final Creator<ChildBean> CREATOR = new Creator<ChildBean>() {
        public ChildBean createFromParcel(Parcel source) {
            ChildBean child = new ChildBean();
            child.uid_child = source.readLong();
            child.gender = source.readInt();
            child.real_name = source.readString();
            child.birth = source.readLong();
            child.is_in_class = source.readInt();
            child.nick_name = source.readString();
            child.img = source.readString();
            child.img_thumbnail = source.readString();
            child.address = source.readString();
            return child;
        }

        public ChildBean[] newArray(int size) {
            return new ChildBean[size];
        }
    };
}
