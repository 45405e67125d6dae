/*
 * Maps one course-detail JSON object onto public fields in a single constructor pass. Numeric
 * fields use the opt getters, so a missing key gives 0 (NaN for the two doubles under org.json)
 * instead of throwing. String and date fields are assigned only when the key is present and not
 * JSON null; otherwise they stay null. Date strings are turned into Date objects by
 * StringFormatUtil.getDate. The fields stay public and mutable, with no validation after
 * construction.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 班级详细
 */
public class EduCourseCenterDetailResultBean {
    public int live_id;//直播类型
    public int course_id;//课程id
    public int course_summary_id;//时段id
    public String subject_name;//学科名称
    public String grade_name;//年级名称
    public String name;//课程名称
    public Date begintime;//开始时间
    public Date endtime;//结束时间
    public int lessontime;//课时
    public double price;//课程价格
    public int salevolume;//已购人数
    public double applause_rate;//老师点赞好评率
    public int recommended;//是否是推荐课程
    public int over_status;//课程状态
    public Date createtime;
    public int live_status;//课程状态
    public int course_type;//课程形式
    public int coursetype;//课程分类
    public long student_uid;//学生id

    public String student_name;//学生名称
    public String img;//课程图
    public String img_thumbnail;//课程缩略图
    public String record_url_board;//课程回放地址
    public String record_url_camera;//课程回放摄像头

    /**
     * The constructor never sets this field, so it keeps the 0 given here.
     */
    public double size = 0;
    public String homeclasstest;//课后作业
    public String how_to_teach;//授课老师
    public String record_msg;//录播讲义

    public int undo_course;//是否已退课
    public int teacher_id;//老师id
    public String teacher_name;//老师姓名
    public String title;

    /**
     * jobj must be non-null, since the first optInt call dereferences it. Each key is read once,
     * and an absent key leaves the fallback value instead of raising JSONException.
     */
    public EduCourseCenterDetailResultBean(JSONObject jobj) {
        live_id = jobj.optInt("live_id");
        course_id = jobj.optInt("course_id");
        course_summary_id = jobj.optInt("course_summary_id");
        // isNull is true both for a missing key and for JSON null, so subject_name stays null
        // rather than taking optString's fallback text. Every string and date field below follows
        // the same pattern.
        if (!jobj.isNull("subject_name")) {
            subject_name = jobj.optString("subject_name");
        }
        if (!jobj.isNull("grade_name")) {
            grade_name = jobj.optString("grade_name");
        }
        if (!jobj.isNull("name")) {
            name = jobj.optString("name");
        }
        // getDate is only reached for a present, non-null value. When the key is absent, begintime
        // stays null, and callers must check for that before formatting it.
        if (!jobj.isNull("begintime")) {
            begintime = StringFormatUtil.getDate(jobj.optString("begintime"));
        }
        if (!jobj.isNull("endtime")) {
            endtime = StringFormatUtil.getDate(jobj.optString("endtime"));
        }
        lessontime = jobj.optInt("lessontime");
        // optDouble yields NaN, not 0, when price is absent, so any arithmetic or display of this
        // value should allow for NaN.
        price = jobj.optDouble("price");
        salevolume = jobj.optInt("salevolume");
        applause_rate = jobj.optDouble("applause_rate");
        recommended = jobj.optInt("recommended");
        over_status = jobj.optInt("over_status");
        if (!jobj.isNull("createtime")) {
            createtime = StringFormatUtil.getDate(jobj.optString("createtime"));
        }
        live_status = jobj.optInt("live_status");
        course_type = jobj.optInt("course_type");
        coursetype = jobj.optInt("coursetype");
        // This is read as a long, unlike the int ids, so a large user id is not truncated.
        student_uid = jobj.optLong("student_uid");
        if (!jobj.isNull("student_name")) {
            student_name = jobj.optString("student_name");
        }
        if (!jobj.isNull("img")) {
            img = jobj.optString("img");
        }
        if (!jobj.isNull("img_thumbnail")) {
            img_thumbnail = jobj.optString("img_thumbnail");
        }
        if (!jobj.isNull("record_url_board")) {
            record_url_board = jobj.optString("record_url_board");
        }
        if (!jobj.isNull("record_url_camera")) {
            record_url_camera = jobj.optString("record_url_camera");
        }
        if (!jobj.isNull("homeclasstest")) {
            homeclasstest = jobj.optString("homeclasstest");
        }
        if (!jobj.isNull("how_to_teach")) {
            how_to_teach = jobj.optString("how_to_teach");
        }
        if (!jobj.isNull("record_msg")) {
            record_msg = jobj.optString("record_msg");
        }

        undo_course = jobj.optInt("undo_course");
        teacher_id = jobj.optInt("teacher_id");
        if (!jobj.isNull("teacher_name")) {
            teacher_name = jobj.optString("teacher_name");
        }
        if (!jobj.isNull("title")) {
            title = jobj.optString("title");
        }
    }
}
