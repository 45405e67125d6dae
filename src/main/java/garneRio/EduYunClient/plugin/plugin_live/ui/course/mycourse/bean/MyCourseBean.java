/*
 * Holds one course from the user's course list, read by CourseListAdapter through both public
 * fields and getters. An instance is either built empty and filled through setters, or built from
 * a JSON object whose keys are read with the opt methods, so a missing key yields a default
 * instead of an exception. Those defaults are the empty string for text, 0 for int and long, and
 * NaN for double.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean;

import org.json.JSONObject;

/**
 * 课程实体
 * 
 */
public class MyCourseBean {

	public int course_id;// 课程id
	public String course_name; // 课程名称

	public int grade_list_id; // 年级id
	public int phase_list_id; // 学段id
	public String grade_name; // 年级名称
	public int subject_list_id; // 科目id

	/**
	 * Read from undo_course; 0 when the key is absent, which the adapter treats as neither state
	 * and shows as blank.
	 */
	public int undo_course; // 1有待完成课后练习
	// 2已完成课后练习

	public int course_summary_id; // 课程摘要id

	public int time_span; // 时长
	public double price; // 价格信息
	public double rate; // 评分
	public String end_time; // 结束时间
	public String start_time; // 开始时间
	public int member_count; // 观看人数
	public int live_id; // 直播编号
	public int change_status;
	public long uid;
	/**
	 * The adapter branches on this value for the price or exercise line; values outside 0 to 2
	 * fall to its default case.
	 */
	public int live_status; // 0，未开始；1，进行中；2，已结束
	public int bought; // 购买状态值，1已购买，0未购买

	/**
	 * The adapter treats 3 specially: the price gains a per-lesson suffix, and the grade line
	 * omits the subject.
	 */
	public int coursetype;

	/**
	 * In the adapter, 0 means priced in yuan and any non-zero value means priced in points.
	 */
	public int is_score_course;//是否为积分课程

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public int getCourse_summary_id() {
		return course_summary_id;
	}

	public void setCourse_summary_id(int course_summary_id) {
		this.course_summary_id = course_summary_id;
	}

	public int getCoursetype() {
		return coursetype;
	}

	public void setCoursetype(int coursetype) {
		this.coursetype = coursetype;
	}

	public int getLive_id() {
		return live_id;
	}

	public void setLive_id(int live_id) {
		this.live_id = live_id;
	}

	public String teacher_img; // 老师头像
	public String teacher_img_thumbnail; // 老师头像
	public String teacher_name;// 老师姓名
	public int live_type;// 直播类型

	/**
	 * Leaves numeric fields at 0 and strings at null; callers fill them through the setters.
	 */
	public MyCourseBean() {
	}

	/**
	 * Every key is read with an opt method, so missing keys never throw. subject_list_id is not
	 * among the keys read, so it stays 0 here.
	 */
	public MyCourseBean(JSONObject mycourseObj) {
		this.setCourse_name(mycourseObj.optString("course_name"));
		this.setEnd_time(mycourseObj.optString("end_time"));
		this.setGrade_name(mycourseObj.optString("grade_name"));
		this.setStart_time(mycourseObj.optString("start_time"));
		this.setTeacher_img(mycourseObj.optString("teacher_img"));
		this.setTeacher_img_thumbnail(mycourseObj
				.optString("teacher_img_thumbnail"));
		this.setTeacher_name(mycourseObj.optString("teacher_name"));
		this.setUid(mycourseObj.optLong("uid"));
		// optDouble defaults to NaN, so an absent rate or price becomes NaN rather than 0.
		this.setRate(mycourseObj.optDouble("rate"));
		this.setLive_id(mycourseObj.optInt("live_id"));
		this.setBought(mycourseObj.optInt("bought"));
		this.setChange_status(mycourseObj.optInt("change_status"));
		this.setGrade_list_id(mycourseObj.optInt("grade_list_id"));
		this.setLive_status(mycourseObj.optInt("live_status"));
		this.setLive_type(mycourseObj.optInt("live_type"));
		this.setMember_count(mycourseObj.optInt("member_count"));
		this.setPhase_list_id(mycourseObj.optInt("phase_list_id"));
		this.setTime_span(mycourseObj.optInt("time_span"));
		this.setUndo_course(mycourseObj.optInt("undo_course"));
		this.setCoursetype(mycourseObj.optInt("coursetype"));
		this.setCourse_id(mycourseObj.optInt("course_id"));
		this.setCourse_summary_id(mycourseObj.optInt("course_summary_id"));
		this.setPrice(mycourseObj.optDouble("price"));
		// The JSON key subject_name lands in the subjectName field, which the adapter appends to
		// the grade line.
		this.setSubjectName(mycourseObj.optString("subject_name"));
		// Assigned directly because this field has no setter.
		is_score_course = mycourseObj.optInt("is_score_course");
	}

	public double getPrice() {
		return price;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getTeacher_img() {
		return teacher_img;
	}

	public void setTeacher_img(String teacher_img) {
		this.teacher_img = teacher_img;
	}

	public String getTeacher_img_thumbnail() {
		return teacher_img_thumbnail;
	}

	public void setTeacher_img_thumbnail(String teacher_img_thumbnail) {
		this.teacher_img_thumbnail = teacher_img_thumbnail;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public int getMember_count() {
		return member_count;
	}

	public void setMember_count(int member_count) {
		this.member_count = member_count;
	}

	public int getGrade_list_id() {
		return grade_list_id;
	}

	public void setGrade_list_id(int grade_list_id) {
		this.grade_list_id = grade_list_id;
	}

	public int getPhase_list_id() {
		return phase_list_id;
	}

	public void setPhase_list_id(int phase_list_id) {
		this.phase_list_id = phase_list_id;
	}

	public int getSubject_list_id() {
		return subject_list_id;
	}

	public void setSubject_list_id(int subject_list_id) {
		this.subject_list_id = subject_list_id;
	}

	public int getTime_span() {
		return time_span;
	}

	public void setTime_span(int time_span) {
		this.time_span = time_span;
	}

	public int getLive_type() {
		return live_type;
	}

	public void setLive_type(int live_type) {
		this.live_type = live_type;
	}

	public int getBought() {
		return bought;
	}

	public void setBought(int bought) {
		this.bought = bought;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public int getLive_status() {
		return live_status;
	}

	public void setLive_status(int live_status) {
		this.live_status = live_status;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getUndo_course() {
		return undo_course;
	}

	public void setUndo_course(int undo_course) {
		this.undo_course = undo_course;
	}

	public int getChange_status() {
		return change_status;
	}

	public void setChange_status(int change_status) {
		this.change_status = change_status;
	}
	/**
	 * Filled from the subject_name key by the JSON constructor.
	 */
	public String subjectName;
	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
