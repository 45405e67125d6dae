package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Request parameters shared by the homepage, filter, detail and teacher-search calls; each call
 * sends only the fields it uses.
 */
public class ClassCheckHomepageEntity implements Serializable {
    public long uid; //用户id
    public int school_id; //用户所属学校
    public int class_id;  //班级id
    public int user_type;  //用户身份
    public String date;  //日期
    public String classroom_ids;  //班级ids
    public int select_type;  //考勤类型id
    public int class_hour;  //第几节课
    public int sign_type;  //课程类型id
    public String subject_ids;  //科目id
    public String teacher_uids;   //老师id
    public long last_order_id; //最后一条的order_id
    public int page_size; //每页数据量
    public String txt; //搜索老师
    public long teacher_uid; //老师id

    public String classroom_name; //选中班级名称
    public String course_type_str; //课程类型
    public String subject_str; //科目
    public String teacher_str; //老师
    public String class_hour_str; //第几节课
    /**
     * Client-side state only; none of the shown requests send the fields from here down.
     */
    public boolean isQuery = true;
    public Date mDate;
    public String sign_type_str; //选中课程类型
}
