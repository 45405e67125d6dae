/*
 * Parses the home result of a manual attendance check from a JSON object into public fields. The
 * top-level constructor reads the summary counts and then builds two lists: grades, each holding
 * its classes, and individual student records. Every nested type can only be built from inside
 * this class through its private JSON constructor. Missing numeric keys become 0 and missing or
 * null string and date keys stay null, so callers must expect null text and dates.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class ManualAttHomeResult {

    public static final int RESULT_TYPE_NULL = 0;
    public static final int RESULT_TYPE_STATISTICS = 1;
    public static final int RESULT_TYPE_LIST = 2;
    public static final int RESULT_TYPE_LIST_ATT = 3;

    /**
     * Missing or non-numeric integer keys fall back to 0 through optInt. Strings and dates are
     * assigned only when their key is present and not JSON null.
     */
    public ManualAttHomeResult(JSONObject json) {
        target = json.optInt("target");
        manual_attendance_id = json.optInt("manual_attendance_id");
        if (!json.isNull("manual_attendance_name")) {
            manual_attendance_name = json.optString("manual_attendance_name");
        }
        if (!json.isNull("att_name")) {
            att_name = json.optString("att_name");
        }
        if (!json.isNull("create_time")) {
            // The raw text is converted by StringFormatUtil.getDate. When the key is absent or
            // null, create_time stays null.
            create_time = StringFormatUtil.getDate(json.optString("create_time"));
        }
        should_count = json.optInt("should_count");
        should_class_count = json.optInt("should_class_count");
        actual_class_count = json.optInt("actual_class_count");
        normal_count = json.optInt("normal_count");
        late_count = json.optInt("late_count");
        leave_count = json.optInt("leave_count");
        absent_count = json.optInt("absent_count");
        update_flag = json.optInt("update_flag");
        result_flag = json.optInt("result_flag");
        if (!json.isNull("creator_name")) {
            creator_name = json.optString("creator_name");
        }

        // optJSONArray returns null when grade_list is missing or is not an array, leaving the
        // list empty. For example, a grade_list of [{"grade_id":3,"class_list":[{"class_id":7}]}]
        // yields one grade with grade_id 3 whose class_list holds one class with class_id 7, with
        // every count at 0 and every name null.
        JSONArray array = json.optJSONArray("grade_list");
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    grade_list.add(new MAttGrade(array.optJSONObject(i)));
                }
            }
        }

        // Each student_list element becomes one MAttStudent, added in array order. A missing
        // student_list leaves the list empty.
        array = json.optJSONArray("student_list");
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    student_list.add(new MAttStudent(array.optJSONObject(i)));
                }
            }
        }
    }

    public int target;
    public int manual_attendance_id;
    public String manual_attendance_name;
    public String att_name;
    public Date create_time;
    public int should_count;
    public int should_class_count;
    public int actual_class_count;
    public int normal_count;
    public int late_count;
    public int leave_count;
    public int absent_count;
    public int update_flag;
    public int result_flag;
    public String creator_name;

    /**
     * These lists are created by field initializers, which run before the constructor body, so the
     * constructor above can add to them even though they are declared below it. Being final, they
     * are never replaced, only filled.
     */
    public final List<MAttGrade> grade_list = new ArrayList<>();
    public final List<MAttStudent> student_list = new ArrayList<>();

    /**
     * One grade or dormitory group with its own attendance counts and the classes or rooms under
     * it.
     */
    public static class MAttGrade {
        private MAttGrade(JSONObject json) {
            grade_id = json.optInt("grade_id");
            dorm_id = json.optInt("dorm_id");
            if (!json.isNull("name")) {
                name = json.optString("name");
            }
            normal_count = json.optInt("normal_count");
            late_count = json.optInt("late_count");
            leave_count = json.optInt("leave_count");
            absent_count = json.optInt("absent_count");

            // Unlike the top-level lists, there is no length check, but an empty array still adds
            // nothing.
            JSONArray array = json.optJSONArray("class_list");
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    class_list.add(new MAttClass(array.optJSONObject(i)));
                }
            }
        }

        public int grade_id;
        public int dorm_id;
        public String name;
        public int normal_count;
        public int late_count;
        public int leave_count;
        public int absent_count;

        public final List<MAttClass> class_list = new ArrayList<>();
    }

    /**
     * One class or room row. It carries both class_id and room_id with a separate
     * attendance_count, all 0 when absent.
     */
    public static class MAttClass {
        private MAttClass(JSONObject json) {
            grade_id = json.optInt("grade_id");
            dorm_id = json.optInt("dorm_id");
            room_id = json.optInt("room_id");
            if (!json.isNull("name")) {
                name = json.optString("name");
            }
            class_id = json.optInt("class_id");
            normal_count = json.optInt("normal_count");
            late_count = json.optInt("late_count");
            leave_count = json.optInt("leave_count");
            absent_count = json.optInt("absent_count");
            attendance_count = json.optInt("attendance_count");
        }
        public int grade_id;
        public int dorm_id;
        public int room_id;
        public String name;
        public int class_id;
        public int normal_count;
        public int late_count;
        public int leave_count;
        public int absent_count;
        public int attendance_count;
    }

    /**
     * One student's attendance record, with the school, grade, class, dormitory, room and teacher
     * group fields, the result and its timestamps, and contact data.
     */
    public static class MAttStudent {
        private MAttStudent(JSONObject json) {
            if (!json.isNull("name")) {
                name = json.optString("name");
            }
            manual_attendance_report_id = json.optInt("manual_attendance_report_id");
            manual_attendance_target = json.optInt("manual_attendance_target");
            school_id = json.optInt("school_id");
            grade_type_id = json.optInt("grade_type_id");
            grade_id = json.optInt("grade_id");
            if (!json.isNull("grade_name")) {
                grade_name = json.optString("grade_name");
            }
            class_id = json.optInt("class_id");
            if (!json.isNull("class_name")) {
                class_name = json.optString("class_name");
            }
            if (!json.isNull("class_remark")) {
                class_remark = json.optString("class_remark");
            }
            if (!json.isNull("dorm_name")) {
                dorm_name = json.optString("dorm_name");
            }
            room_id = json.optInt("room_id");
            if (!json.isNull("room_name")) {
                room_name = json.optString("room_name");
            }
            teacher_group_id = json.optInt("teacher_group_id");
            if (!json.isNull("teacher_group_name")) {
                teacher_group_name = json.optString("teacher_group_name");
            }
            // uid, create_uid, tel and genearch_uid are read with optLong, because these values
            // may not fit in an int. Each becomes 0 when missing.
            uid = json.optLong("uid");
            attendance_result = json.optInt("attendance_result");
            // Both timestamps go through StringFormatUtil.getDate only when present and not null.
            // Otherwise they stay null.
            if (!json.isNull("check_attendance_time")) {
                check_attendance_time = StringFormatUtil.getDate(json.optString("check_attendance_time"));
            }
            if (!json.isNull("create_time")) {
                create_time = StringFormatUtil.getDate(json.optString("create_time"));
            }
            create_uid = json.optLong("create_uid");
            if (!json.isNull("create_name")) {
                create_name = json.optString("create_name");
            }
            if (!json.isNull("img")) {
                img = json.optString("img");
            }
            if (!json.isNull("message")) {
                message = json.optString("message");
            }
            tel = json.optLong("tel");
            should_count = json.optInt("should_count");
            actual_count = json.optInt("actual_count");
            id = json.optInt("id");
            manual_attendance_id = json.optInt("manual_attendance_id");
            if (!json.isNull("manual_attendance_name")) {
                manual_attendance_name = json.optString("manual_attendance_name");
            }
            // These flag-like integers all default to 0 when the key is missing.
            is_merge = json.optInt("is_merge");
            genearch_uid = json.optLong("genearch_uid");
            is_class_admin = json.optInt("is_class_admin");
            has_class_role = json.optInt("has_class_role");
            is_friend = json.optInt("is_friend");
            user_identity = json.optInt("user_identity");
        }
        public String name;
        public int manual_attendance_report_id;
        public int manual_attendance_target;
        public int school_id;
        public int grade_type_id;
        public int grade_id;
        public String grade_name;
        public int class_id;
        public String class_name;
        public String class_remark;
        public String dorm_name;
        public int room_id;
        public String room_name;
        public int teacher_group_id;
        public String teacher_group_name;
        public long uid;
        public int attendance_result;
        public Date check_attendance_time;
        public Date create_time;
        public long create_uid;
        public String create_name;
        public String img;
        public String message;
        public long tel;
        public int should_count;
        public int actual_count;
        public int id;
        public int manual_attendance_id;
        public String manual_attendance_name;
        public int is_merge;
        public long genearch_uid;
        public int is_class_admin;
        public int has_class_role;
        public int is_friend;
        public int user_identity;
    }
}
