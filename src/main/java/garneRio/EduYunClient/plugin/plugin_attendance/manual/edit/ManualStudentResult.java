/*
 * Extends the student record with the stored attendance report fields, parsed from the same JSON
 * object the base constructor reads. Numbers use optInt or optLong, so a missing key becomes 0.
 * Text fields stay null when absent or JSON null. The two times are parsed from strings by
 * StringFormatUtil.getDate.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class ManualStudentResult extends ManualStudent {
	public int id;//": 192544,
	public int manual_attendance_report_id;//": 58886,
	public int manual_attendance_target;//": 0,
	public int school_id;//": 1194,
	public int grade_type_id;//": 5,
	public int grade_id;//": 7,
	public String grade_name;//": "小一",
	public int class_id;//": 63,
	public String class_remark;//": null,
	public String dorm_name;//": null,
	public int room_id;//": 0,
	public String room_name;//": null,
	public int teacher_group_id;//": 0,
	public String teacher_group_name;//": null,
	public int attendance_result;//": 3,
	public Date check_attendance_time;//": "2017-03-10T17:01:49+08:00",
	public Date create_time;//": "2017-03-03T16:48:53+08:00",
	public long create_uid;//": 12447,
	public String creator_name;

	/**
	 * Only the base fields (uid, name, class_name, img) are copied; every field declared here
	 * keeps its default of 0 or null.
	 */
	public ManualStudentResult(ManualStudentResult copy) {
		super(copy);
	}

	/**
	 * The base constructor runs first on the same object, so uid, name, class_name and img are
	 * filled before the report fields below.
	 */
	public ManualStudentResult(JSONObject object) {
		super(object);
		id = object.optInt("id");
		manual_attendance_report_id = object.optInt("manual_attendance_report_id");
		manual_attendance_target = object.optInt("manual_attendance_target");
		school_id = object.optInt("school_id");
		grade_type_id = object.optInt("grade_type_id");
		grade_id = object.optInt("grade_id");
		if (!object.isNull("grade_name")) {
			grade_name = object.optString("grade_name");
		}
		class_id = object.optInt("class_id");
		if (!object.isNull("class_remark")) {
			class_remark = object.optString("class_remark");
		}
		if (!object.isNull("dorm_name")) {
			dorm_name = object.optString("dorm_name");
		}
		room_id = object.optInt("room_id");
		if (!object.isNull("room_name")) {
			room_name = object.optString("room_name");
		}
		teacher_group_id = object.optInt("teacher_group_id");
		if (!object.isNull("teacher_group_name")) {
			teacher_group_name = object.optString("teacher_group_name");
		}
		attendance_result = object.optInt("attendance_result");
		if (!object.isNull("check_attendance_time")) {
			// Parsed only when present; otherwise the date stays null.
			check_attendance_time = StringFormatUtil.getDate(object.optString("check_attendance_time"));
		}
		if (!object.isNull("create_time")) {
			// Like check_attendance_time, this stays null when the key is absent or JSON null.
			create_time = StringFormatUtil.getDate(object.optString("create_time"));
		}
		create_uid = object.optLong("create_uid");
		if (!object.isNull("creator_name")) {
			creator_name = object.optString("creator_name");
		}
	}

}
