/*
 * Holds one recipient's read state for an activity: the child, the parent, the class ids, the
 * sending and inbox message ids and the school. It is a plain serializable bean, so the fields
 * change only through the setters and no checks or defaults are applied. get_type and cou hold the
 * read/unread codes described on those fields.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.io.Serializable;

public class StatisticsSingleNameBean implements Serializable {

    private String child_real_name; // 精灵宝贝名
    private String class_ids;       // 精灵宝贝所在的班级
    private String real_name;       // 家长名
    /**
     * Person ids are long, while the message, inbox and school ids are int.
     */
    private long uid_get;           // 家长ID
    private long uid_child;           // 精灵宝贝ID
    private int mes_send_id;        // 发送活动的ID
    /**
     * status has no codes defined here; the value is stored as given.
     */
    private int status;
    private int get_type; // 阅读0/未读1
    private int cou;    // 阅读和未读 0不计入 1阅读统计
    private int message_type_id;    // 1为全部接收，2为按群组，3为个别人接收
    private int mes_get_id; // 收件箱编号
    private int school_id;  // 学校编号

    /**
     * Each getter and setter name keeps its field's underscore spelling, so accessor names match
     * the field names one for one.
     */
    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getChild_real_name() {
        return child_real_name;
    }

    public void setChild_real_name(String child_real_name) {
        this.child_real_name = child_real_name;
    }

    public String getClass_ids() {
        return class_ids;
    }

    public void setClass_ids(String class_ids) {
        this.class_ids = class_ids;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public long getUid_get() {
        return uid_get;
    }

    public void setUid_get(long uid_get) {
        this.uid_get = uid_get;
    }

    public long getUid_child() {
        return uid_child;
    }

    public void setUid_child(long uid_child) {
        this.uid_child = uid_child;
    }

    public int getMes_send_id() {
        return mes_send_id;
    }

    public void setMes_send_id(int mes_send_id) {
        this.mes_send_id = mes_send_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGet_type() {
        return get_type;
    }

    public void setGet_type(int get_type) {
        this.get_type = get_type;
    }

    public int getCou() {
        return cou;
    }

    public void setCou(int cou) {
        this.cou = cou;
    }

    public int getMessage_type_id() {
        return message_type_id;
    }

    public void setMessage_type_id(int message_type_id) {
        this.message_type_id = message_type_id;
    }

    public int getMes_get_id() {
        return mes_get_id;
    }

    public void setMes_get_id(int mes_get_id) {
        this.mes_get_id = mes_get_id;
    }
}
