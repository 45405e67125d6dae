/*
 * Plain public fields describing a class card: its id, member count, names, contact, address,
 * creator and several int status values, with no behavior.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

public class BusinessCardInfo {
    public int class_id;
    public int member_count;
    public int validate_type;
    public int class_type;
    public String create_date;
    public String class_name;
    public String tel;
    public int is_validated;
    public String creator_name;
    public String qr_code;
    public int flag;
    public String addr;
    public String topic;
    public String class_remark;
    public long create_uid;
    public int user_identity;
    public int is_full;
    public int is_solid_school;
}
