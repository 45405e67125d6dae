/*
 * Carries one notice row for a list as plain private fields with getters and setters. No parsing
 * or checking happens here, so each value is exactly what the caller set. Until a setter is
 * called, fields hold Java defaults: false, 0 and null.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

public class EduNoticeMessageBean {

	/**
	 * Selection state kept alongside the notice data; it starts false and changes only through
	 * setSelected.
	 */
	private boolean isSelected;
	
	private int _row;
	
	/**
	 * Kept as raw text and never parsed here, unlike SchoolNoticeInfo, which turns the same key
	 * into milliseconds.
	 */
	private String get_date;
	
	/**
	 * id is a long while the other ids in this class are ints, so only id can hold values beyond
	 * the int range.
	 */
	private long id;
	
	private String message_type_name;
	
	private int school_id;
	
	private int has_att;
	
	private String class_ids;
	
	
	private int status;
	
	private int mes_status;
	
	private int mes_send_id;
	
	private int message_type_id;
	
	private int real_send_id;
	
	private int mes;
	
	/**
	 * uid_send is an int here, whereas EduNoticeDetailBean reads the sender id as a long, so
	 * copying a value from there needs a range check.
	 */
	private int uid_send;
	
	private String mes_pic;
	
	private String context;
	
	private String title;
	
	/**
	 * 发送人的名称
	 */
	private String uid_send_name;
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getMes_send_id() {
		return mes_send_id;
	}

	public void setMes_send_id(int mes_send_id) {
		this.mes_send_id = mes_send_id;
	}

	public String getUid_send_name() {
		return uid_send_name;
	}

	public void setUid_send_name(String uid_send_name) {
		this.uid_send_name = uid_send_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getClass_ids() {
		return class_ids;
	}

	public void setClass_ids(String class_ids) {
		this.class_ids = class_ids;
	}

	public int getHas_att() {
		return has_att;
	}

	public void setHas_att(int has_att) {
		this.has_att = has_att;
	}

	public int getMes_status() {
		return mes_status;
	}

	public void setMes_status(int mes_status) {
		this.mes_status = mes_status;
	}

	public int getSchool_id() {
		return school_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public String getMessage_type_name() {
		return message_type_name;
	}

	public void setMessage_type_name(String message_type_name) {
		this.message_type_name = message_type_name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGet_date() {
		return get_date;
	}

	public void setGet_date(String get_date) {
		this.get_date = get_date;
	}


	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getUid_send() {
		return uid_send;
	}
	
	public void setUid_send(int uid_send) {
		this.uid_send = uid_send;
	}
	
	public int getMes() {
		return mes;
	}
	
	public void setMes(int mes) {
		this.mes = mes;
	}
	
	public String getContext() {
		return context;
	}
	
	public void setContext(String context) {
		this.context = context;
	}
	
	public String getMes_pic() {
		return mes_pic;
	}
	
	public void setMes_pic(String mes_pic) {
		this.mes_pic = mes_pic;
	}
	
	public int getReal_send_id() {
		return real_send_id;
	}
	
	public void setReal_send_id(int real_send_id) {
		this.real_send_id = real_send_id;
	}
	
	public int getMessage_type_id() {
		return message_type_id;
	}
	
	public void setMessage_type_id(int message_type_id) {
		this.message_type_id = message_type_id;
	}
	/**
	 * The accessors for _row are named get_row and set_row, after the field name with its
	 * underscore.
	 */
	public int get_row() {
		return _row;
	}

	public void set_row(int _row) {
		this._row = _row;
	}

	 
}
