/*
 * A serializable holder of one class's details, such as its id, name, creator, school and chat
 * room user count; it has no behaviour, and its public fields are set directly.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

public class SelectClassInfo implements Serializable {

	public int	class_id;
	public String	name;
	public String	class_remark;
	public int	mode_type	;
	public String	creator_name;
	public String	creator_tel;
	public String	class_addr	;
	public int	vali_status;
	public String	qr_code;
	public long	creator;
	public int	school_id	;
	public String school_name;
	public String	version	;
	public String	create_date;
	public	int is_solid_school;
	public String news;
	public String imgs;
	public String service_type;
	public	int chatroom_user_count	;
	public String	last_upload_message;
	public int user_identity;
}
