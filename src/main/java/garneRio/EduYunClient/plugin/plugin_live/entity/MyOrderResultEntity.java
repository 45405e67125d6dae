/*
 * Serializable holder for an order's fields: amounts, score counts, payment and transaction
 * details, times as strings, and teacher and course info.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

public class MyOrderResultEntity implements Serializable {
    public int id;
    public String order_remark;
    public int is_delete;
    public int operate_status;
    public double unit_price;
    public int discount_score;
    public String bank_id;
    public int order_total_score;
    public String order_time;
    public String teacher_name;
    public String img_thumbnail;
    /**
     * teacher_uid and uid are int here, while OrderDetailEntity stores the same-named fields as
     * long.
     */
    public int teacher_uid;
    public String transaction_result;
    /**
     * Money values such as unit_price, order_total and dis_total are doubles.
     */
    public double order_total;
    public String order_number;
    public String course_name;
    public String pay_time;
    public int order_status;
    public int uid;
    public int lessoncount;
    public int order_pay_type_id;
    public String endtime;
    public int order_type;
    public String grade_name;
    public String order_pay_type_name;
    public int teacher_id;
    public double dis_total;
    public String card_number;
    public String begintime;
    public String img;
    public int is_score_course;
}
