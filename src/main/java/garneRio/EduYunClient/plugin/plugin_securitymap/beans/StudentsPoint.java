/*
 * Carries one student's latest map position, together with school, grade, class, contact, battery
 * and pickup-timer data, between Android components as a Parcelable. Callers fill it through the
 * setters. writeToParcel flattens its 27 values in a fixed order, and CREATOR builds a new
 * instance by reading them back in exactly that order. The parcel order differs from the
 * declaration order, so the layout is set by those two methods, not by the field list.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentsPoint implements Parcelable {
    /**
     * Leaves strings null and numbers zero; createFromParcel relies on this constructor and then
     * assigns every field from the parcel.
     */
    public StudentsPoint(){
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    /**
     * Coordinates are Baidu-system doubles, while report_time and every id except group_id are
     * strings stored as given to the setters; nothing here parses or checks them.
     */
    private String imei;
    private String report_time;
    private double lng_baidu;
    private double lat_baidu;
    private String addr;
    private String avatar;
    private String child_name;
    private String uid_child;
    private String real_name;
    private String school_id;
    private String grade_type_id;
    private String grade_id;
    private String grade_name;
    private String class_id;
    private String class_name;
    private String name;
    private String tel;
    private String position_type;
    /**
     * Whole-number distance; this class does not state its unit.
     */
    private int distance;
    private String student_type_name;
    private int io; // 在园状态

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    /**
     * Declared in the middle of the class, yet it is the last value written to and read from the
     * parcel.
     */
    private int group_id;

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    private int terminalType;//终端类型
    private int bat;//电量

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getReport_time() {
        return report_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public double getLng_baidu() {
        return lng_baidu;
    }

    public void setLng_baidu(double lng_baidu) {
        this.lng_baidu = lng_baidu;
    }

    public double getLat_baidu() {
        return lat_baidu;
    }

    public void setLat_baidu(double lat_baidu) {
        this.lat_baidu = lat_baidu;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUid_child() {
        return uid_child;
    }

    public void setUid_child(String uid_child) {
        this.uid_child = uid_child;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getGrade_type_id() {
        return grade_type_id;
    }

    public void setGrade_type_id(String grade_type_id) {
        this.grade_type_id = grade_type_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPosition_type() {
        return position_type;
    }

    public void setPosition_type(String position_type) {
        this.position_type = position_type;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getIo() {
        return io;
    }

    public void setIo(int io) {
        this.io = io;
    }


    public int getBat() {
        return bat;
    }
    /**
     * Returns the raw flag, 1 for on and 0 for off; any other value is passed through unchanged.
     */
    public int getIs_hfl_button_on() {
        return is_hfl_button_on;
    }

    private int is_hfl_button_on;//按钮是否打开，1是 0否
    private int standard_hfl_time_lenth;//规定晚接时长，单位分钟
    private int rest_hfl_time;//今日接送剩余时长，单位分钟

    public int getStandard_hfl_time_lenth() {
        return standard_hfl_time_lenth;
    }

    public int getRest_hfl_time() {
        return rest_hfl_time;
    }

    public void setBat(int bat) {
        this.bat = bat;
    }

    public void setIs_hfl_button_on(int is_hfl_button_on) {
        this.is_hfl_button_on = is_hfl_button_on;
    }

    public void setStandard_hfl_time_lenth(int standard_hfl_time_lenth) {
        this.standard_hfl_time_lenth = standard_hfl_time_lenth;
    }

    public void setRest_hfl_time(int rest_hfl_time) {
        this.rest_hfl_time = rest_hfl_time;
    }

    public String getStudent_type_name() {
        return student_type_name;
    }

    public void setStudent_type_name(String student_type_name) {
        this.student_type_name = student_type_name;
    }

    /**
     * Returns 0 because only strings, doubles and ints are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that createFromParcel must mirror. Adding, removing or
     * reordering a field here without the same change there shifts every later value into the
     * wrong field. Null strings are allowed, since writeString records null and readString returns
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(report_time);
        // Longitude goes before latitude, and the read side follows the same order.
        dest.writeDouble(lng_baidu);
        dest.writeDouble(lat_baidu);
        dest.writeString(addr);
        dest.writeString(avatar);
        dest.writeString(child_name);
        dest.writeString(uid_child);
        dest.writeString(real_name);
        dest.writeString(school_id);
        dest.writeString(grade_type_id);
        dest.writeString(grade_id);
        dest.writeString(grade_name);
        dest.writeString(class_id);
        dest.writeString(class_name);
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeString(position_type);
        // distance sits between two strings, so the reader must call readInt at exactly this
        // point.
        dest.writeInt(distance);
        dest.writeString(student_type_name);
        dest.writeInt(io);
        dest.writeInt(bat);
        dest.writeInt(terminalType);
        // The three pickup values are written in this order, which differs from their declaration
        // order; the reader uses the same order.
        dest.writeInt(is_hfl_button_on);
        dest.writeInt(rest_hfl_time);
        dest.writeInt(standard_hfl_time_lenth);
        dest.writeInt(group_id);
    }

    /**
     * Android looks up a public static final field named CREATOR to rebuild Parcelable objects, so
     * renaming or removing it stops unparceling.
     */
    public static final Parcelable.Creator<StudentsPoint> CREATOR =
            new Parcelable.Creator<StudentsPoint>(){

                // Reads the 27 values back into a new instance in writeToParcel's order, assigning
                // the private fields directly instead of through the setters.
                @Override
                public StudentsPoint createFromParcel(Parcel source) {
                    StudentsPoint studentsPoint = new StudentsPoint();
                    studentsPoint.imei = source.readString();
                    studentsPoint.report_time = source.readString();
                    studentsPoint.lng_baidu = source.readDouble();
                    studentsPoint.lat_baidu = source.readDouble();
                    studentsPoint.addr = source.readString();
                    studentsPoint.avatar = source.readString();
                    studentsPoint.child_name = source.readString();
                    studentsPoint.uid_child = source.readString();
                    studentsPoint.real_name = source.readString();
                    studentsPoint.school_id = source.readString();
                    studentsPoint.grade_type_id = source.readString();
                    studentsPoint.grade_id = source.readString();
                    studentsPoint.grade_name = source.readString();
                    studentsPoint.class_id = source.readString();
                    studentsPoint.class_name = source.readString();
                    studentsPoint.name = source.readString();
                    studentsPoint.tel = source.readString();
                    studentsPoint.position_type = source.readString();
                    studentsPoint.distance = source.readInt();
                    studentsPoint.student_type_name = source.readString();
                    studentsPoint.io = source.readInt();
                    // bat, terminalType, the three pickup values and group_id follow io here, just
                    // as they do on the write side.
                    studentsPoint.bat = source.readInt();
                    studentsPoint.terminalType = source.readInt();
                    studentsPoint.is_hfl_button_on = source.readInt();
                    studentsPoint.rest_hfl_time = source.readInt();
                    studentsPoint.standard_hfl_time_lenth = source.readInt();
                    studentsPoint.group_id = source.readInt();
                    return studentsPoint;
                }

                // Used when an array of this type is unparceled; it returns an array of nulls of
                // the requested size.
                @Override
                public StudentsPoint[] newArray(int size) {
                    return new StudentsPoint[size];
                }

            };
}
