/*
 * Holds the details of a single course, all parsed in its only constructor from a JSON object.
 * Most string fields are assigned only when the key is present and not JSON null, so otherwise
 * they stay null rather than becoming empty text. start_time and end_time are turned into Date
 * objects through StringFormatUtil.getDate. Numeric fields fall back to the opt defaults: 0 for
 * int and long, NaN for price and rate.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 课程详情实体
 * 
 */
public class MyCourseDetailBean {

    public int live_id; // 直播id
    public int live_status; // 直播状态 未开始、进行中、已结束
    public int time_span; // 课时时长
    public int change_status; // 换课状态
    public double price; //课程价格
    public String course_name; // 课程名称
    public Date start_time;
    public Date end_time;
    public String grade_name; // 年级名称
    public String teacher_img_thumbnail; // 老师头像
    public String teacher_name;// 老师姓名
    public int teacher_id; // 老师id
    public double rate; // 评分
    public long teacher_uid; // 老师uid
    public String how_to_learn_url; // 如何学习
    public String homeclasstest; // 课后练习
    public String record_msg; // 如何观看回放提示语
    public String record_url_board; // 录像课件
    public String record_url_camera; // 录像摄像头
    /**
     * Not read from the JSON, so it stays 0 unless assigned after construction.
     */
    public double size = 0;
    public int coursetype;//课程类型
    public String subject_name;//科目
    public int undo_course; // 1有待完成课后练习 2已完成课后练习
    public String title;

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so each guarded field
     * is left null in either case.
     */
    public MyCourseDetailBean(JSONObject clountCourseDetailObj) {
        this.live_id = clountCourseDetailObj.optInt("live_id");
        this.live_status = clountCourseDetailObj.optInt("live_status");
        this.time_span = clountCourseDetailObj.optInt("time_span");
        this.change_status = clountCourseDetailObj.optInt("change_status");
        // An absent price gives NaN, not 0; the same holds for rate below.
        this.price = clountCourseDetailObj.optDouble("price");
        if (!clountCourseDetailObj.isNull("course_name")) this.course_name = clountCourseDetailObj.optString("course_name");
        // Dates are parsed only when the key holds a non-null value; otherwise start_time and
        // end_time remain null.
        if (!clountCourseDetailObj.isNull("start_time")) this.start_time = StringFormatUtil.getDate(clountCourseDetailObj.optString("start_time"));
        if (!clountCourseDetailObj.isNull("end_time")) this.end_time = StringFormatUtil.getDate(clountCourseDetailObj.optString("end_time"));
        if (!clountCourseDetailObj.isNull("grade_name")) this.grade_name = clountCourseDetailObj.optString("grade_name");
        if (!clountCourseDetailObj.isNull("teacher_img_thumbnail")) this.teacher_img_thumbnail = clountCourseDetailObj.optString("teacher_img_thumbnail");
        if (!clountCourseDetailObj.isNull("teacher_name")) this.teacher_name = clountCourseDetailObj.optString("teacher_name");
        this.teacher_id = clountCourseDetailObj.optInt("teacher_id");
        this.rate = clountCourseDetailObj.optDouble("rate");
        this.teacher_uid = clountCourseDetailObj.optLong("teacher_uid");
        if (!clountCourseDetailObj.isNull("how_to_learn_url"))
            this.how_to_learn_url = clountCourseDetailObj.optString("how_to_learn_url");
        if (!clountCourseDetailObj.isNull("homeclasstest")) this.homeclasstest = clountCourseDetailObj.optString("homeclasstest");
        if (!clountCourseDetailObj.isNull("record_msg")) this.record_msg = clountCourseDetailObj.optString("record_msg");
        if (!clountCourseDetailObj.isNull("record_url_board"))
            this.record_url_board = clountCourseDetailObj.optString("record_url_board");
        if (!clountCourseDetailObj.isNull("record_url_camera"))
            this.record_url_camera = clountCourseDetailObj.optString("record_url_camera");
        this.coursetype = clountCourseDetailObj.optInt("coursetype");
        // Unlike the guarded strings, subject_name is always assigned, so a missing key gives the
        // empty string rather than null.
        this.subject_name = clountCourseDetailObj.optString("subject_name");
        // Same codes as in MyCourseBean: 1 pending exercises, 2 exercises done, 0 when the key is
        // absent.
        this.undo_course = clountCourseDetailObj.optInt("undo_course");
        if (!clountCourseDetailObj.isNull("title"))
            this.title = clountCourseDetailObj.optString("title");
    }
}
