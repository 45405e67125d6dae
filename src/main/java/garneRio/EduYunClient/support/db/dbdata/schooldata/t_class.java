/*
 * A row of the t_class table that can also be passed between Android components as a Parcelable.
 * Its annotations map each field to a column, with class_id as the key. getClassName builds the
 * text shown for a class from its name, its remark and its id.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * The table name here is the one schoolMemberSet and t_classDBImpl read back through reflection.
 */
@db_table( name = "t_class" )
public class t_class implements Parcelable,Serializable {
    @db_column( name = "school_id" )
    public int school_id;

    @db_primarykey
    @db_column( name = "class_id" )
    public int class_id;//班级id,相当于群组的id

    @db_column( name = "grade_id" )
    public int grade_id;//班级年级
    @db_column( name = "class_name_single" )
    public String class_name_single;
    @db_column( name = "class_name" )
    public String class_name;
    @db_column( name = "class_remark" )
    public String class_remark;
    /**
     * Neither count nor version is written to the parcel, so both are 0 in a copy rebuilt from
     * one.
     */
    @db_column(name = "count")
    public int count;//该班级的人数
    @db_column(name = "version")
    public long version;

    public t_class(){

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Otherwise the ints and
     * strings land in the wrong fields.
     */
    private t_class(Parcel in){
        class_id = in.readInt();
        grade_id = in.readInt();
        school_id = in.readInt();
        class_name_single = in.readString();
        class_name = in.readString();
        class_remark = in.readString();
    }

    /**
     * Picks the label from whichever of name and remark are non-empty, and falls back to the
     * numeric id. For example, name "Grade 1 Class 2" with remark "Science" gives "Grade 1 Class
     * 2(Science)". Name only gives the name, remark only gives the remark, and neither gives
     * something like "37".
     */
    public String getClassName(){
        if(TextUtils.isEmpty(class_name)){
            //判断是否有名称，显示名称，没有显示备注，没有备注的话显示班级的id
            if(TextUtils.isEmpty(class_remark)){
                return String.valueOf(class_id);
            }else {
                return class_remark;
            }
        }else {
            if(TextUtils.isEmpty(class_remark)){
                return class_name;
            }else {
                return class_name+"("+class_remark+")";
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints go first and then the three strings. The private Parcel constructor
        // mirrors this order.
        dest.writeInt(class_id);
        dest.writeInt(grade_id);
        dest.writeInt(school_id);
        dest.writeString(class_name_single);
        dest.writeString(class_name);
        dest.writeString(class_remark);
    }

    /**
     * Android uses this static CREATOR to rebuild t_class instances and arrays from a Parcel.
     */
    public static final Creator<t_class> CREATOR = new Creator<t_class>() {
        @Override
        public t_class createFromParcel(Parcel in) {
            return new t_class(in);
        }

        @Override
        public t_class[] newArray(int size) {
            return new t_class[size];
        }
    };
}
