/*
 * Holds one item of a teaching-center course list as a plain bean with no logic. Setters are named
 * after the server's snake_case keys, but only some fields have getters, and several can be
 * written but not read back. is_score_course is a public field with no accessors.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean;

/**
 * 教学中心课程列表中的一项（进行中、已完成、已发布的课程或课时）
 */
public class EduCenterDataBean {
    /**
     * Has a setter but no getter, so it cannot be read outside this class.
     */
    private int live_id;//直播id
    private int course_id;//课程id
    private int course_summary_id;//时段id
    private int course_type;//课程形式
    private String name;//课程名称
    private String subject_name;//学科名称
    private String grade_name;//年级名称
    /**
     * The begin, end and create times are stored as the strings received; nothing here parses or
     * checks them.
     */
    private String begintime;//开始时间
    private String endtime;//结束时间
    private String createtime;//创建时间
    /**
     * Filled by either setLessontime or setTime_span; whichever is called last wins.
     */
    private int lessontime;//课时（分钟）
    private int live_status;//直播状态：0 未开始，1 直播中，2 已结束
    private int over_status;//课程状态
    /**
     * A double with no rounding or range check here; applause_rate is stored the same way.
     */
    private double price;//课程价格
    private int salevolume;//已购人数
    private double applause_rate;//好评率
    private int recommended;//是否推荐课程
    private String img;//课程图
    private String img_thumbnail;//课程缩略图
    /**
     * A long, unlike the int ids above; it has a setter but no getter.
     */
    private long student_uid;//学生id
    private String student_name;//学生名称
    private int undo_course;//课后练习：1 待完成，2 已完成
    /**
     * Public and not private like the other fields, so it is read and written directly because it
     * has no getter or setter.
     */
    public int is_score_course;//是否为积分课程

    public void setLive_id(int live_id) {
        this.live_id = live_id;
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

    public int getCourse_type() {
        return course_type;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getLessontime() {
        return lessontime;
    }

    public void setLessontime(int lessontime) {
        this.lessontime = lessontime;
    }

    /**
     * Per-lesson lists name the lesson length time_span; it is the same value as lessontime.
     */
    public void setTime_span(int time_span) {
        // Writes the shared lessontime field, so getLessontime returns this value when it was the
        // last one set.
        this.lessontime = time_span;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public void setOver_status(int over_status) {
        this.over_status = over_status;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getSalevolume() {
        return salevolume;
    }

    public void setSalevolume(int salevolume) {
        this.salevolume = salevolume;
    }

    public void setApplause_rate(double applause_rate) {
        this.applause_rate = applause_rate;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg_thumbnail() {
        return img_thumbnail;
    }

    public void setImg_thumbnail(String img_thumbnail) {
        this.img_thumbnail = img_thumbnail;
    }

    public void setStudent_uid(long student_uid) {
        this.student_uid = student_uid;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    /**
     * Returns the raw code stored by setUndo_course; this class does not check the value.
     */
    public int getUndo_course() {
        return undo_course;
    }

    public void setUndo_course(int undo_course) {
        this.undo_course = undo_course;
    }
}
