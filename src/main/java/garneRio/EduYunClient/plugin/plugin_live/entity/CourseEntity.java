/*
 * Models a course with its teachers and sections and parses it from JSON text. parseJson reads an
 * array of course objects into a list, and parseJsonObject reads a single course; both copy each
 * scalar key with the opt getters, then build teacher_list and course_section_list from nested
 * arrays. The single-object parser reads more section keys than the list parser, so sections from
 * a list leave those fields at their defaults. Neither parser keeps state between calls; each call
 * builds new objects.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain field container whose fields the parsers assign directly; nothing checks or adjusts the
 * values.
 */
public class CourseEntity implements Serializable {
    public int subject_id;
    public int phase_id;
    public int grade_id;
    public String name;
    public int periodtype;
    public int limitamount;
    /**
     * begintime and endtime stay raw strings here, unlike CourseCalendarResult, which converts its
     * times to Date.
     */
    public String begintime;
    public String endtime;
    public int lessoncount;
    public int lessontime;
    public int salestop;
    /**
     * The double fields are read with optDouble and no fallback, so a missing or non-numeric key
     * leaves NaN rather than 0.
     */
    public double minprice;
    public double maxprice;
    public double price;
    public double disprice;
    public String disreason;
    public int resttime;
    public int salevolume;
    public double applause_rate;
    public int par_course_id;
    public int recommended;
    public int over_status;
    public int coursemode;
    public int createtid;
    public String createtime;
    public int coursetype;
    public int live_status;
    public int isdel;
    public int course_id;
    public String introduction;
    public String show_video;
    public String subject_name;
    public String phase_name;
    public String grade_name;
    public int disstatus;
    /**
     * teacher_uid is a long and teacher_id an int, and each is read from its own key.
     */
    public long teacher_uid;
    public int teaching_age;
    public String img;
    public String img_thumbnail;
    public String real_name;
    public String goal;
    public int is_buy;
    public int have_unpaid;
    public String order_number;
    public int teacher_id;
    public String url;
    public String need_to_know;
    public int is_score_course;
    /**
     * Null when the JSON has no non-empty teacher_list array; otherwise one TeacherEntity per
     * element, in array order.
     */
    public List<TeacherEntity> teacher_list;
    /**
     * Same null-or-non-empty rule as teacher_list. Sections from parseJson carry only the shared
     * keys, while parseJsonObject also fills the course_name to change_status fields.
     */
    public List<CourseSectionEntity> course_section_list;
    /**
     * Used by both parsers, which then fill the fields one by one.
     */
    public CourseEntity(){

    }
    public CourseEntity(CourseEntity courseEntity) {
    }
    /**
     * Parses a JSON array of course objects. Returns null when the text is not a JSON array or the
     * array is empty, and otherwise a list with one entity per element in array order.
     */
    public static List<CourseEntity> parseJson(String result) {
        List<CourseEntity> courseEntities = null;

        try {
            // The only call in this method that throws JSONException; the opt getters below return
            // defaults instead of throwing.
            JSONArray array = new JSONArray(result);
            // The list is created only for a non-empty array, so an empty array yields null, not
            // an empty list.
            if (array.length() > 0) {
                courseEntities = new ArrayList<CourseEntity>();
            }
            // With length 0 the loop body never runs, so add is never called on the null list.
            for (int i = 0; i < array.length(); i++) {
                CourseEntity entity = new CourseEntity();
                // Each element must be a JSON object for this cast to hold.
                JSONObject obj = (JSONObject) array.opt(i);
                entity.subject_id = obj.optInt("subject_id");
                entity.phase_id = obj.optInt("phase_id");
                entity.grade_id = obj.optInt("grade_id");
                // optString gives an empty string for a missing key.
                entity.name = obj.optString("name");
                entity.periodtype = obj.optInt("periodtype");
                entity.limitamount = obj.optInt("limitamount");
                entity.begintime = obj.optString("begintime");
                entity.endtime = obj.optString("endtime");
                entity.lessoncount = obj.optInt("lessoncount");
                entity.lessontime = obj.optInt("lessontime");
                entity.salestop = obj.optInt("salestop");
                entity.minprice = obj.optDouble("minprice");
                entity.maxprice = obj.optDouble("maxprice");
                entity.price = obj.optDouble("price");
                entity.disprice = obj.optDouble("disprice");
                entity.disreason = obj.optString("disreason");
                entity.resttime = obj.optInt("resttime");
                entity.salevolume = obj.optInt("salevolume");
                entity.applause_rate = obj.optDouble("applause_rate");
                entity.par_course_id = obj.optInt("par_course_id");
                entity.recommended = obj.optInt("recommended");
                entity.over_status = obj.optInt("over_status");
                entity.coursemode = obj.optInt("coursemode");
                entity.createtid = obj.optInt("createtid");
                entity.createtime = obj.optString("createtime");
                entity.coursetype = obj.optInt("coursetype");
                entity.live_status = obj.optInt("live_status");
                entity.isdel = obj.optInt("isdel");

                entity.course_id = obj.optInt("course_id");
                entity.introduction = obj.optString("introduction");
                entity.show_video = obj.optString("show_video");
                entity.subject_name = obj.optString("subject_name");
                entity.phase_name = obj.optString("phase_name");
                entity.grade_name = obj.optString("grade_name");
                entity.disstatus = obj.optInt("disstatus");
                entity.teacher_uid = obj.optLong("teacher_uid");
                entity.teaching_age = obj.optInt("teaching_age");
                entity.img = obj.optString("img");
                entity.img_thumbnail = obj.optString("img_thumbnail");
                entity.real_name = obj.optString("real_name");
                entity.goal = obj.optString("goal");
                entity.is_buy = obj.optInt("is_buy");
                entity.have_unpaid = obj.optInt("have_unpaid");
                entity.order_number = obj.optString("order_number");
                entity.teacher_id = obj.optInt("teacher_id");
                entity.url = obj.optString("url");
                entity.need_to_know = obj.optString("need_to_know");
                entity.is_score_course=obj.optInt("is_score_course");
                // optJSONArray returns null when the key is absent or does not hold an array,
                // which the null check covers.
                JSONArray teacherArray = obj.optJSONArray("teacher_list");
                // An empty array leaves teacher_list null rather than an empty list.
                if(teacherArray != null && teacherArray.length()>0){
                    entity.teacher_list = new ArrayList<TeacherEntity>();
                    for (int j = 0; j < teacherArray.length(); j++) {
                        JSONObject obj1 = (JSONObject) teacherArray.opt(j);

                        TeacherEntity entity1 = new TeacherEntity();
                        entity1.real_name = obj1.optString("real_name");
                        entity1.img = obj1.optString("img");
                        entity1.teaching_age = obj1.optInt("teaching_age");
                        entity1.img_thumbnail = obj1.optString("img_thumbnail");
                        entity1.uid = obj1.optLong("uid");
                        entity1.teacher_id = obj1.optInt("teacher_id");
                        entity1.applause_rate = obj1.optDouble("applause_rate");
                        entity1.self_introduction = obj1.optString("self_introduction");
                        entity1.show_video = obj1.optString("show_video");
                        entity1.show_pic = obj1.optString("show_pic");
                        // Teachers keep their array order.
                        entity.teacher_list.add(entity1);
                    }
                }
                // Sections follow the same rules as teachers: no array, or an empty one, leaves
                // course_section_list null.
                JSONArray sectionArray = obj.optJSONArray("course_section_list");
                if(sectionArray != null && sectionArray.length()>0){
                    entity.course_section_list = new ArrayList<CourseSectionEntity>();
                    for (int j = 0; j < sectionArray.length(); j++) {
                        JSONObject obj1 = (JSONObject) sectionArray.opt(j);
                        CourseSectionEntity entity1 = new CourseSectionEntity();
                        entity1.course_id = obj1.optInt("course_id");
                        entity1.course_summary_id = obj1.optInt("course_summary_id");
                        entity1.lesson_order = obj1.optInt("lesson_order");
                        entity1.lesson_title = obj1.optString("lesson_title");
                        entity1.lesson_type = obj1.optInt("lesson_type");
                        entity1.teacher_id = obj1.optInt("teacher_id");
                        // Section prices are read as doubles, defaulting to 0 when the key is
                        // missing.
                        entity1.price = (float) obj1.optDouble("price", 0);
                        // As with price, the double is narrowed to float, so a value such as 19.99
                        // is held as the nearest float.
                        entity1.disprice = (float) obj1.optDouble("disprice", 0);
                        entity1.disreason = obj1.optString("disreason");
                        entity1.begintime = obj1.optString("begintime");
                        entity1.endtime = obj1.optString("endtime");
                        entity1.timechanged = obj1.optInt("timechanged");
                        entity1.live_status = obj1.optInt("live_status");
                        entity1.over_status = obj1.optInt("over_status");
                        entity1.createtime = obj1.optString("createtime");
                        entity1.isdel = obj1.optInt("isdel");
                        entity1.live_id = obj1.optInt("live_id");
                        entity1.coursetype = obj1.optInt("coursetype");
                        // bought is the only key after coursetype that this parser reads; the
                        // course_name to change_status fields stay null or 0 for list results.
                        entity1.bought = obj1.optInt("bought");
                        entity.course_section_list.add(entity1);
                    }
                }
                // Entities are appended in array order, so index i of the result matches element i
                // of the input.
                courseEntities.add(entity);

            }

        } catch (JSONException e) {
        }
        // Null when the array was empty or the text failed to parse, since the catch above
        // swallows the error silently; otherwise the full list, never a partial one.
        return courseEntities;
    }
    /**
     * Parses one JSON course object, including its teacher and section arrays. Returns null when
     * the text is not a JSON object, and prints the stack trace in that case.
     */
    public static CourseEntity parseJsonObject(String result) {
        CourseEntity entity = null;
        try {
            // Only this constructor can throw here, so a failure happens before any entity exists.
            JSONObject obj = new JSONObject(result);
            // The entity is created after a successful parse, so the result is either null or
            // fully populated.
            entity = new CourseEntity();
            entity.subject_id = obj.optInt("subject_id");
            entity.phase_id = obj.optInt("phase_id");
            entity.grade_id = obj.optInt("grade_id");
            entity.name = obj.optString("name");
            entity.periodtype = obj.optInt("periodtype");
            entity.limitamount = obj.optInt("limitamount");
            entity.begintime = obj.optString("begintime");
            entity.endtime = obj.optString("endtime");
            entity.lessoncount = obj.optInt("lessoncount");
            entity.lessontime = obj.optInt("lessontime");
            entity.salestop = obj.optInt("salestop");
            entity.minprice = obj.optDouble("minprice");
            entity.maxprice = obj.optDouble("maxprice");
            entity.price = obj.optDouble("price");
            entity.disprice = obj.optDouble("disprice");
            entity.disreason = obj.optString("disreason");
            entity.resttime = obj.optInt("resttime");
            entity.salevolume = obj.optInt("salevolume");
            entity.applause_rate = obj.optDouble("applause_rate");
            entity.par_course_id = obj.optInt("par_course_id");
            entity.recommended = obj.optInt("recommended");
            entity.over_status = obj.optInt("over_status");
            entity.coursemode = obj.optInt("coursemode");
            entity.createtid = obj.optInt("createtid");
            entity.createtime = obj.optString("createtime");
            entity.coursetype = obj.optInt("coursetype");
            entity.live_status = obj.optInt("live_status");
            entity.isdel = obj.optInt("isdel");

            entity.course_id = obj.optInt("course_id");
            entity.introduction = obj.optString("introduction");
            entity.show_video = obj.optString("show_video");
            entity.subject_name = obj.optString("subject_name");
            entity.phase_name = obj.optString("phase_name");
            entity.grade_name = obj.optString("grade_name");
            entity.disstatus = obj.optInt("disstatus");
            entity.teacher_uid = obj.optLong("teacher_uid");
            entity.teaching_age = obj.optInt("teaching_age");
            entity.img = obj.optString("img");
            entity.img_thumbnail = obj.optString("img_thumbnail");
            entity.real_name = obj.optString("real_name");
            entity.goal = obj.optString("goal");
            entity.is_buy = obj.optInt("is_buy");
            entity.have_unpaid = obj.optInt("have_unpaid");
            entity.order_number = obj.optString("order_number");
            entity.teacher_id = obj.optInt("teacher_id");
            entity.url = obj.optString("url");
            entity.need_to_know = obj.optString("need_to_know");
            entity.is_score_course=obj.optInt("is_score_course");
            // Teacher parsing matches parseJson: an absent or empty array leaves teacher_list
            // null.
            JSONArray teacherArray = obj.optJSONArray("teacher_list");
            if(teacherArray != null && teacherArray.length()>0){
                entity.teacher_list = new ArrayList<TeacherEntity>();
                for (int j = 0; j < teacherArray.length(); j++) {
                    JSONObject obj1 = (JSONObject) teacherArray.opt(j);

                    TeacherEntity entity1 = new TeacherEntity();
                    entity1.real_name = obj1.optString("real_name");
                    entity1.img = obj1.optString("img");
                    entity1.teaching_age = obj1.optInt("teaching_age");
                    entity1.img_thumbnail = obj1.optString("img_thumbnail");
                    entity1.uid = obj1.optLong("uid");
                    entity1.teacher_id = obj1.optInt("teacher_id");
                    entity1.applause_rate = obj1.optDouble("applause_rate");
                    entity1.self_introduction = obj1.optString("self_introduction");
                    entity1.show_video = obj1.optString("show_video");
                    entity1.show_pic = obj1.optString("show_pic");
                    entity.teacher_list.add(entity1);
                }
            }
            // Unlike parseJson, this loop also reads the keys from course_name to change_status
            // for each section.
            JSONArray sectionArray = obj.optJSONArray("course_section_list");
            if(sectionArray != null && sectionArray.length()>0){
                entity.course_section_list = new ArrayList<CourseSectionEntity>();
                for (int j = 0; j < sectionArray.length(); j++) {
                    JSONObject obj1 = (JSONObject) sectionArray.opt(j);
                    CourseSectionEntity entity1 = new CourseSectionEntity();
                    entity1.course_id = obj1.optInt("course_id");
                    entity1.course_summary_id = obj1.optInt("course_summary_id");
                    entity1.lesson_order = obj1.optInt("lesson_order");
                    entity1.lesson_title = obj1.optString("lesson_title");
                    entity1.lesson_type = obj1.optInt("lesson_type");
                    entity1.teacher_id = obj1.optInt("teacher_id");
                    // Read as double, so any fraction in the price is kept; a missing key
                    // gives 0.
                    entity1.price = (float) obj1.optDouble("price", 0);
                    // disprice is narrowed to float the same way, so 9.99 is held as the nearest
                    // float.
                    entity1.disprice = (float) obj1.optDouble("disprice", 0);
                    entity1.disreason = obj1.optString("disreason");
                    entity1.begintime = obj1.optString("begintime");
                    entity1.endtime = obj1.optString("endtime");
                    entity1.timechanged = obj1.optInt("timechanged");
                    entity1.live_status = obj1.optInt("live_status");
                    entity1.over_status = obj1.optInt("over_status");
                    entity1.createtime = obj1.optString("createtime");
                    entity1.isdel = obj1.optInt("isdel");
                    entity1.live_id = obj1.optInt("live_id");
                    entity1.coursetype = obj1.optInt("coursetype");

                    // These keys are read only by this parser; sections built by parseJson keep
                    // null or 0 in these fields.
                    entity1.course_name = obj1.optString("course_name");
                    entity1.teacher_img = obj1.optString("teacher_img");
                    entity1.teacher_img_thumbnail = obj1.optString("teacher_img_thumbnail");
                    entity1.member_count = obj1.optInt("member_count");
                    entity1.time_span = obj1.optInt("time_span");
                    entity1.live_type = obj1.optInt("live_type");
                    // rate uses optDouble without a fallback, so it is NaN when the key is
                    // missing, unlike price above.
                    entity1.rate = obj1.optDouble("rate");
                    entity1.teacher_name = obj1.optString("teacher_name");
                    entity1.grade_name = obj1.optString("grade_name");
                    entity1.undo_course = obj1.optInt("undo_course");
                    entity1.change_status = obj1.optInt("change_status");
                    entity1.bought = obj1.optInt("bought");
                    entity.course_section_list.add(entity1);
                }
            }
        } catch (JSONException e) {
            // Failure shows only in the printed trace; the caller just receives null.
            e.printStackTrace();
        }
        // Null only when the input text could not be parsed as a JSON object.
        return entity;
    }
}
