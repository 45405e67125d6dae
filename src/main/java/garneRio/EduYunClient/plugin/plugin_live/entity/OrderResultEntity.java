/*
 * Turns a JSON order reply into a Serializable object with public fields for status, prices,
 * course and teacher labels, times, and the session ids open for sign-up. The constructor reads
 * each key once. Text and date keys are guarded with isNull, so they stay null when they are
 * missing. Entries of to1_course_list are built by StudentPayTo1Course, and date text goes through
 * StringFormatUtil.getDate.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class OrderResultEntity implements Serializable {
    public int res;
    public String order_number;
    public int order_type;//订单类型
    /**
     * Stays null when the key is missing or the array is empty; with elements present it is
     * created even if every element is skipped as a non-object.
     */
    public List<StudentPayTo1Course> to1_course_list;
    public String dislay_name;
    public String course_name;
    public double total_price; //总价
    public double dis_price;//优惠价钱
    public double pay_price;//实付价钱
    public String course_time;
    public String grade_name;
    public String subject_name;
    public String teacher_name;
    public Date begin_time;
    public Date end_time;
    public String outErrMsg;
    public Date create_time;

    public double low_price;
    public Set<Integer> could_order_time_id;//可报名的场次

    public double accpoint;
    public double rate;
    public int is_score_course;

    public OrderResultEntity() {
    }

    /**
     * optInt gives 0 for a missing key, and the optDouble reads without an isNull guard
     * (total_price, dis_price, pay_price, accpoint) give NaN, so code formatting these prices
     * should expect NaN.
     */
    public OrderResultEntity(JSONObject json) {
        res = json.optInt("res");
        // isNull is true for a missing key and for a JSON null, so this guard leaves the field
        // null instead of storing text made from a null; every string and date key below repeats
        // it.
        if (!json.isNull("order_number")) {
            order_number = json.optString("order_number");
        }
        order_type = json.optInt("order_type");
        JSONArray to1_course_list_array = json.optJSONArray("to1_course_list");
        if (to1_course_list_array != null) {
            int memberCount = to1_course_list_array.length();
            if (memberCount > 0) {
                to1_course_list = new ArrayList<>();
                JSONObject member;
                for (int i = 0; i < memberCount; i++) {
                    member = to1_course_list_array.optJSONObject(i);
                    if (member == null) {
                        continue;
                    }
                    to1_course_list.add(new StudentPayTo1Course(member));
                }
            }
        }
        if (!json.isNull("dislay_name")) {
            dislay_name = json.optString("dislay_name");
        }
        if (!json.isNull("course_name")) {
            course_name = json.optString("course_name");
        }
        total_price = json.optDouble("total_price");
        dis_price = json.optDouble("dis_price");
        pay_price = json.optDouble("pay_price");
        if (!json.isNull("course_time")) {
            course_time = json.optString("course_time");
        }

        if (!json.isNull("grade_name")) {
            grade_name = json.optString("grade_name");
        }
        if (!json.isNull("subject_name")) {
            subject_name = json.optString("subject_name");
        }
        if (!json.isNull("teacher_name")) {
            teacher_name = json.optString("teacher_name");
        }
        if (!json.isNull("begin_time")) {
            begin_time = StringFormatUtil.getDate(json.optString("begin_time"));
        }
        if (!json.isNull("end_time")) {
            end_time = StringFormatUtil.getDate(json.optString("end_time"));
        }
        if (!json.isNull("outErrMsg")) {
            outErrMsg = json.optString("outErrMsg");
        }
        if (!json.isNull("create_time")) {
            create_time = StringFormatUtil.getDate(json.optString("create_time"));
        }
        // Guarded unlike the other prices, so a missing or null low_price keeps 0.0 rather than
        // NaN; rate below works the same way.
        if (!json.isNull("low_price")) {
            low_price = json.optDouble("low_price");
        }
        // Null when the key is absent; otherwise a set is created, possibly empty.
        if (!json.isNull("could_order_time_id")) {
            String dateTime = json.optString("could_order_time_id");
            String[] times = dateTime.split(",");
            could_order_time_id = new HashSet<>();
            // Example: "3,,5,x,3,0" gives {3, 5}: the empty piece is skipped, "x" fails to parse
            // and leaves id at 0, the repeated 3 is absorbed by the set, and 0 is dropped below.
            // Text with spaces such as " 5" also fails Integer.parseInt.
            for (String time : times) {
                if (TextUtils.isEmpty(time)) {
                    continue;
                }
                // 0 doubles as the no-id marker, so an unparsable piece and a literal 0 are both
                // kept out of the set.
                int id = 0;
                try {
                    id = Integer.parseInt(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (id != 0) {
                    could_order_time_id.add(id);
                }
            }
        }
        accpoint = json.optDouble("accpoint");
        if (!json.isNull("rate")) {
            rate = json.optDouble("rate");
        }
        is_score_course = json.optInt("is_score_course");
    }

    public static class StudentPayTo1Course implements Serializable {
        public int to1_course_id;
        public int to1_course_time_id;
        public String course_time;
        public Date begin_time;
        public Date end_time;

        public StudentPayTo1Course() {
        }

        /**
         * Package-private, so only code in this package, such as the outer constructor, builds
         * entries from JSON; missing ids become 0.
         */
        StudentPayTo1Course(JSONObject json) {
            to1_course_id = json.optInt("to1_course_id");
            to1_course_time_id = json.optInt("to1_course_time_id");
            if (!json.isNull("course_time")) {
                course_time = json.optString("course_time");
            }
            if (!json.isNull("begin_time")) {
                begin_time = StringFormatUtil.getDate(json.optString("begin_time"));
            }
            if (!json.isNull("end_time")) {
                end_time = StringFormatUtil.getDate(json.optString("end_time"));
            }
        }
    }
}
