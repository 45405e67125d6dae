/*
 * Persists one reported position of a tracked device as a database row, with every column held as
 * a string. The annotations give the table name and each field's column name, and mark id as the
 * primary key for the project's db layer. setStudentPoint copies a StudentsPoint into this row,
 * turning its numeric readings into text. getStudentPoint builds a new StudentsPoint from the row
 * by parsing that text back. Neither conversion touches id, userId or identityType, so a caller
 * filling a row from a point must set those through their own setters.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.dbutil;

import java.io.Serializable;

import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "EduYunMapPoint")
public class EduYunMapPoint implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier stay readable while the fields keep the same
     * shape.
     */
    private static final long serialVersionUID = 2251005379511588568L;

    /**
     * Row key stored in the _id column; neither conversion method reads or writes it.
     */
    @db_primarykey
    @db_column(name = "_id")
    private int id;

    /**
     * Set only through setUserId in this class; both conversion methods leave it and identityType
     * unchanged, so the caller tags each row with its owner.
     */
    @db_column(name = "userId")
    private String userId;

    @db_column(name = "identityType")
    private String identityType;

    @db_column(name = "imei")
    private String imei;

    @db_column(name = "report_time")
    private String report_time;

    /**
     * Coordinates are kept as text, and getStudentPoint parses them with Double.parseDouble, so
     * they must hold decimal number text when read back.
     */
    @db_column(name = "lng_baidu")
    private String lng_baidu;

    @db_column(name = "lat_baidu")
    private String lat_baidu;

    @db_column(name = "addr")
    private String addr;

    @db_column(name = "uid_child")
    private String uid_child;

    @db_column(name = "real_name")
    private String real_name;

    @db_column(name = "school_id")
    private String school_id;

    @db_column(name = "grade_type_id")
    private String grade_type_id;

    @db_column(name = "grade_id")
    private String grade_id;

    @db_column(name = "grade_name")
    private String grade_name;

    @db_column(name = "class_id")
    private String class_id;

    @db_column(name = "class_name")
    private String class_name;

    @db_column(name = "name")
    private String name;

    @db_column(name = "tel")
    private String tel;

    @db_column(name = "position_type")
    private String position_type;

    /**
     * Like io and bat, this is stored as text and parsed back with Integer.parseInt, which throws
     * NumberFormatException for null or non-integer text.
     */
    @db_column(name = "distance")
    private String distance;

    @db_column(name = "io")
    private String io;

    @db_column(name = "bat")
    private String bat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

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

    public String getLng_baidu() {
        return lng_baidu;
    }

    public void setLng_baidu(String lng_baidu) {
        this.lng_baidu = lng_baidu;
    }

    public String getLat_baidu() {
        return lat_baidu;
    }

    public void setLat_baidu(String lat_baidu) {
        this.lat_baidu = lat_baidu;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIo() {
        return io;
    }

    public void setIo(String io) {
        this.io = io;
    }

    public String getBat() {
        return bat;
    }

    public void setBat(String bat) {
        this.bat = bat;
    }

    /**
     * Overwrites every column except id, userId and identityType with the point's values, so the
     * point must not be null. Numeric readings are turned into text by string concatenation; for
     * example, a latitude of 31.5 becomes "31.5".
     */
    public void setStudentPoint(StudentsPoint point) {
        imei = point.getImei();
        report_time = point.getReport_time();
        lng_baidu = point.getLng_baidu() + "";
        lat_baidu = point.getLat_baidu() + "";
        addr = point.getAddr();
        uid_child = point.getUid_child();
        real_name = point.getReal_name();
        school_id = point.getSchool_id();
        grade_type_id = point.getGrade_type_id();
        grade_id = point.getGrade_id();
        grade_name = point.getGrade_name();
        class_id = point.getClass_id();
        class_name = point.getClass_name();
        name = point.getName();
        tel = point.getTel();
        position_type = point.getPosition_type();
        distance = point.getDistance() + "";
        io = point.getIo() + "";
        bat = point.getBat() + "";
    }

    /**
     * Builds a fresh point from this row, reversing setStudentPoint, so a row written by it
     * round-trips: "31.5" parses back to 31.5. A null or non-numeric value in any of the five
     * numeric columns makes the call throw before any point is returned.
     */
    public StudentsPoint getStudentPoint() {
        StudentsPoint point = new StudentsPoint();
        point.setImei(this.getImei());
        point.setReport_time(this.getReport_time());
        point.setLng_baidu(Double.parseDouble(this.getLng_baidu()));
        point.setLat_baidu(Double.parseDouble(this.getLat_baidu()));
        point.setAddr(this.getAddr());
        point.setUid_child(this.getUid_child());
        point.setReal_name(this.getReal_name());
        point.setSchool_id(this.getSchool_id());
        point.setGrade_type_id(this.getGrade_type_id());
        point.setGrade_id(this.getGrade_id());
        point.setGrade_name(this.getGrade_name());
        point.setClass_id(this.getClass_id());
        point.setClass_name(this.getClass_name());
        point.setName(this.getName());
        point.setTel(this.getTel());
        point.setPosition_type(this.getPosition_type());
        point.setDistance(Integer.parseInt(this.getDistance()));
        point.setIo(Integer.parseInt(this.getIo()));
        point.setBat(Integer.parseInt(this.getBat()));
        return point;
    }

}
