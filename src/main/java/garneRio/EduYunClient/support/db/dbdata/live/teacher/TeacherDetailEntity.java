/*
 * Describes a teacher's profile, certification audits, one-to-one course offer and order state,
 * and loads it from the server. Fields with db_column map to the TeacherDetailEntity table with
 * uid as primary key; the rest have no column mapping and exist only on the object.
 * getTeacherDetail sends a JSON request as TCP command 25/7 through the host interface, and its
 * listener builds a fresh instance from the reply, including the nested can_list, rs and esp
 * arrays, then hands it to an OnResultListener. The copy constructor duplicates such an instance
 * field by field.
 */
package garneRio.EduYunClient.support.db.dbdata.live.teacher;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * Only the annotated fields, from uid through id_failure_reason plus subject_name and grade_name,
 * have table columns; every other field, including the three lists, has no column mapping.
 */
@db_table(name = "TeacherDetailEntity")
public class TeacherDetailEntity implements Serializable {

    /**
     * The long uid, not teacher_id, is the primary key; getTeacherDetail sends the teacher's uid
     * under this same key name.
     */
    @db_primarykey
    @db_column(name = "uid")
    public long uid;
    @db_column(name = "teacher_id")
    public int teacher_id;
    @db_column(name = "IDC_name")
    public String IDC_name;//    身份证姓名
    @db_column(name = "card_num")
    public String card_num;//    身份证号码
    @db_column(name = "card_pic")
    public String card_pic;//    身份证照片
    @db_column(name = "phase_id")
    public int phase_id;
    @db_column(name = "grade_ids")
    public String grade_ids;//    年级
    @db_column(name = "subject_id")
    public int subject_id;//    教育经历学科
    @db_column(name = "education")
    public int education;//    学历
    @db_column(name = "school")
    public String school;//    毕业院校
    @db_column(name = "in_school_begin")
    public String in_school_begin;//    入学时间
    @db_column(name = "in_school_end")
    public String in_school_end;//    毕业时间
    @db_column(name = "education_pic")
    public String education_pic;//    学历证书照片
    @db_column(name = "education_audit_status")
    public int education_audit_status;//    学历证书审核状态
    @db_column(name = "education_audit_time")
    public String education_audit_time;//    学历证书审核时间
    @db_column(name = "education_failure_reason")
    public String education_failure_reason;//    学历证书审核不通过原因
    @db_column(name = "id_audit_status")
    public int id_audit_status;//    身份证审核状态
    @db_column(name = "id_audit_time")
    public String id_audit_time;//    身份证审核时间
    @db_column(name = "id_failure_reason")
    public String id_failure_reason;//    身份证审核不通过原因
    public int is_atten;//     是否已关注
    public double applause_rate;
    public String img;
    public String img_thumbnail;//    头像缩略图
    public int teaching_age;//     教学年龄

    @db_column(name = "subject_name")
    public String subject_name;
    @db_column(name = "grade_name")
    public String grade_name;
    public String show_pic;//    视频封面照片
    public String show_video;//    展示视频
    /**
     * Null unless the reply has a non-null can_list key; an empty or non-array value gives an
     * empty list, so null and empty mean different things.
     */
    public List<OTODetail> can_list;//   获得可选择时间
    public String real_name;//      真实姓名
    public double OTO_price;//      课程价格
    public String OTO_name;//      具体哪个1对1课程
    public int time_span;//       课程时长

    /**
     * These order and popup fields come only from the network reply, and their int codes are
     * stored exactly as sent.
     */
    public int status;
    public int have_unpaid;
    public String order_number;
    public int popup_status;
    public String createtime;
    public int popup_failed_status;
    public String withdraw_url;
    public String how_to_learn_url;

    /**
     * Built from the reply's esp and rs arrays with the same null-versus-empty rule as can_list.
     */
    public List<EducationSpResult> esp;
    public List<RewardResult> rs;
    public String agreement;


    public TeacherDetailEntity() {
    }

    /**
     * Copies field by field; strings and the three lists are shared by reference, so editing a
     * list or one of its elements through the copy also changes the source.
     */
    public TeacherDetailEntity(TeacherDetailEntity entity) {
        teacher_id = entity.teacher_id;
        uid = entity.uid;
        IDC_name = entity.IDC_name;
        card_num = entity.card_num;
        card_pic = entity.card_pic;
        phase_id = entity.phase_id;
        grade_ids = entity.grade_ids;
        subject_id = entity.subject_id;
        education = entity.education;
        school = entity.school;
        in_school_begin = entity.in_school_begin;
        in_school_end = entity.in_school_end;
        education_pic = entity.education_pic;
        if (entity.esp != null)
            esp = entity.esp;
        if (entity.rs != null)
            rs = entity.rs;
        education_audit_status = entity.education_audit_status;
        education_audit_time = entity.education_audit_time;
        education_failure_reason = entity.education_failure_reason;
        id_audit_status = entity.id_audit_status;
        id_audit_time = entity.id_audit_time;
        id_failure_reason = entity.id_failure_reason;
        is_atten = entity.is_atten;
        applause_rate = entity.applause_rate;
        img = entity.img;
        img_thumbnail = entity.img_thumbnail;
        teaching_age = entity.teaching_age;
        subject_name = entity.subject_name;
        grade_name = entity.grade_name;
        show_pic = entity.show_pic;
        show_video = entity.show_video;
        if (entity.can_list != null)
            can_list = entity.can_list;
        real_name = entity.real_name;
        OTO_price = entity.OTO_price;
        time_span = entity.time_span;
        status = entity.status;
        have_unpaid = entity.have_unpaid;
        order_number = entity.order_number;
        popup_status = entity.popup_status;
        withdraw_url = entity.withdraw_url;
        how_to_learn_url = entity.how_to_learn_url;
        popup_failed_status = entity.popup_failed_status;
        agreement = entity.agreement;
    }

    /**
     * Inner, not static, class: each instance keeps a hidden reference to the TeacherDetailEntity
     * that created it, so it is built with teacherDetailEntity.new OTODetail(), and serializing it
     * also serializes that enclosing entity. The three ints are flags read with optInt, so an
     * absent key gives 0.
     */
    public class OTODetail implements Serializable{
        public String day;
        public int can_a;//是否可以选择上午
        public int can_m;//是否可以选择中午
        public int can_n;//是否可选择晚上
    }


    /**
     * Fetches a teacher's details asynchronously; nothing is returned, and the outcome reaches
     * onResultListener only if the host's TCP layer calls back. context is cast to Activity for
     * startTcp, so passing any other Context throws ClassCastException, which the JSONException
     * catch does not stop. OTO_cource_id and need_check_popup_status go into the request
     * unchanged.
     */
    public static void getTeacherDetail(Context context, final long login_uid, long teacher_uid, int teacher_id
            , int OTO_cource_id, int need_check_popup_status, final OnResultListener<TeacherDetailEntity> onResultListener){

        // Everything, including starting the TCP call, sits inside this try, but only
        // JSONException is caught.
        try {
            // Request body: the caller goes under login_uid, and the teacher goes under both uid
            // and teacher_id.
            JSONObject content = new JSONObject();
            content.put("login_uid",login_uid);
            content.put("teacher_id",teacher_id);
            content.put("uid",teacher_uid);
            content.put("OTO_cource_id",OTO_cource_id);
            content.put("need_check_popup_status",need_check_popup_status);

            // main command 25, sub command 7: teacher detail
            HostImpl.getHostInterface(context).startTcp((Activity) context, 25, 7
                    , content.toString(), new onTcpListener() {
                        // The host may pass null or a reply for another command pair; both are
                        // dropped without calling onResultListener.
                        @Override
                        public void onResult(Context context,TcpResult result) {
                            if(result == null)
                                return;
                            if(result.getMaincommond() == 25 && result.getSubcommond() == 7) {
                                // On success the content is parsed into a new entity; the failure
                                // branch below only forwards the server's text.
                                if(result.isSuccessed()) {
                                    try {
                                        // Content that is not a JSON object throws JSONException
                                        // into the empty catch, so a malformed reply produces no
                                        // callback at all.
                                        JSONObject jsonObject = new JSONObject(result.getContent());
                                        // A new entity is built for each reply, so objects already
                                        // handed to the listener are never modified afterwards.
                                        TeacherDetailEntity teacherDetailEntity = new TeacherDetailEntity();
                                        // Each scalar key is copied only when present and not JSON
                                        // null, so absent keys keep the Java defaults: 0 for ints,
                                        // 0.0 for doubles, null for strings. optInt converts
                                        // numeric strings, so "12" becomes 12, while a non-numeric
                                        // string gives 0.
                                        if(!jsonObject.isNull("teacher_id")){
                                            teacherDetailEntity.teacher_id = jsonObject.optInt("teacher_id");
                                        }

                                        if(!jsonObject.isNull("uid")){
                                            // optLong keeps 64-bit uid values whole, whereas
                                            // teacher_id and the other ids go through optInt.
                                            teacherDetailEntity.uid = jsonObject.optLong("uid");
                                        }

                                        if(!jsonObject.isNull("IDC_name")){
                                            // optString turns any non-string value into its text,
                                            // so a number 42 is stored as "42".
                                            teacherDetailEntity.IDC_name = jsonObject.optString("IDC_name");
                                        }

                                        if(!jsonObject.isNull("card_num")){
                                            teacherDetailEntity.card_num = jsonObject.optString("card_num");
                                        }

                                        if(!jsonObject.isNull("card_pic")){
                                            teacherDetailEntity.card_pic = jsonObject.optString("card_pic");
                                        }

                                        if(!jsonObject.isNull("phase_id")){
                                            teacherDetailEntity.phase_id = jsonObject.optInt("phase_id");
                                        }

                                        if(!jsonObject.isNull("grade_ids")){
                                            teacherDetailEntity.grade_ids = jsonObject.optString("grade_ids");
                                        }

                                        if(!jsonObject.isNull("subject_id")){
                                            teacherDetailEntity.subject_id = jsonObject.optInt("subject_id");
                                        }

                                        if(!jsonObject.isNull("education")){
                                            teacherDetailEntity.education = jsonObject.optInt("education");
                                        }

                                        if(!jsonObject.isNull("school")){
                                            teacherDetailEntity.school = jsonObject.optString("school");
                                        }

                                        if(!jsonObject.isNull("in_school_begin")){
                                            teacherDetailEntity.in_school_begin = jsonObject.optString("in_school_begin");
                                        }

                                        if(!jsonObject.isNull("in_school_end")){
                                            teacherDetailEntity.in_school_end = jsonObject.optString("in_school_end");
                                        }

                                        if(!jsonObject.isNull("education_pic")){
                                            teacherDetailEntity.education_pic = jsonObject.optString("education_pic");
                                        }

                                        if(!jsonObject.isNull("education_audit_status")){
                                            teacherDetailEntity.education_audit_status = jsonObject.optInt("education_audit_status");
                                        }

                                        if(!jsonObject.isNull("education_audit_time")){
                                            teacherDetailEntity.education_audit_time = jsonObject.optString("education_audit_time");
                                        }

                                        if(!jsonObject.isNull("education_failure_reason")){
                                            teacherDetailEntity.education_failure_reason = jsonObject.optString("education_failure_reason");
                                        }

                                        if(!jsonObject.isNull("id_audit_time")){
                                            teacherDetailEntity.id_audit_time = jsonObject.optString("id_audit_time");
                                        }

                                        if(!jsonObject.isNull("id_audit_status")){
                                            teacherDetailEntity.id_audit_status = jsonObject.optInt("id_audit_status");
                                        }

                                        if(!jsonObject.isNull("id_failure_reason")){
                                            teacherDetailEntity.id_failure_reason = jsonObject.optString("id_failure_reason");
                                        }

                                        if(!jsonObject.isNull("is_atten")){
                                            teacherDetailEntity.is_atten = jsonObject.optInt("is_atten");
                                        }

                                        if(!jsonObject.isNull("applause_rate")){
                                            // optDouble yields NaN rather than 0 when
                                            // applause_rate holds a non-numeric string, and the
                                            // isNull guard does not catch that case.
                                            teacherDetailEntity.applause_rate = jsonObject.optDouble("applause_rate");
                                        }

                                        if(!jsonObject.isNull("img")){
                                            teacherDetailEntity.img = jsonObject.optString("img");
                                        }

                                        if(!jsonObject.isNull("img_thumbnail")){
                                            teacherDetailEntity.img_thumbnail = jsonObject.optString("img_thumbnail");
                                        }

                                        if(!jsonObject.isNull("teaching_age")){
                                            teacherDetailEntity.teaching_age = jsonObject.optInt("teaching_age");
                                        }

                                        if(!jsonObject.isNull("subject_name")){
                                            teacherDetailEntity.subject_name = jsonObject.optString("subject_name");
                                        }

                                        if(!jsonObject.isNull("grade_name")){
                                            teacherDetailEntity.grade_name = jsonObject.optString("grade_name");
                                        }

                                        if(!jsonObject.isNull("show_pic")){
                                            teacherDetailEntity.show_pic = jsonObject.optString("show_pic");
                                        }

                                        if(!jsonObject.isNull("show_video")){
                                            teacherDetailEntity.show_video = jsonObject.optString("show_video");
                                        }

                                        if(!jsonObject.isNull("real_name")){
                                            teacherDetailEntity.real_name = jsonObject.optString("real_name");
                                        }

                                        if(!jsonObject.isNull("OTO_price")){
                                            // The same NaN rule applies to OTO_price.
                                            teacherDetailEntity.OTO_price = jsonObject.optDouble("OTO_price");
                                        }

                                        if(!jsonObject.isNull("OTO_name")){
                                            teacherDetailEntity.OTO_name = jsonObject.optString("OTO_name");
                                        }

                                        if(!jsonObject.isNull("time_span")){
                                            teacherDetailEntity.time_span = jsonObject.optInt("time_span");
                                        }

                                        if(!jsonObject.isNull("status")){
                                            teacherDetailEntity.status = jsonObject.optInt("status");
                                        }

                                        if(!jsonObject.isNull("have_unpaid")){
                                            teacherDetailEntity.have_unpaid = jsonObject.optInt("have_unpaid");
                                        }

                                        if(!jsonObject.isNull("order_number")){
                                            teacherDetailEntity.order_number = jsonObject.optString("order_number");
                                        }

                                        if(!jsonObject.isNull("popup_status")){
                                            teacherDetailEntity.popup_status = jsonObject.optInt("popup_status");
                                        }

                                        if(!jsonObject.isNull("createtime")){
                                            teacherDetailEntity.createtime = jsonObject.optString("createtime");
                                        }

                                        if(!jsonObject.isNull("popup_failed_status")){
                                            teacherDetailEntity.popup_failed_status = jsonObject.optInt("popup_failed_status");
                                        }

                                        if(!jsonObject.isNull("withdraw_url")){
                                            teacherDetailEntity.withdraw_url = jsonObject.optString("withdraw_url");
                                        }

                                        if(!jsonObject.isNull("how_to_learn_url")){
                                            teacherDetailEntity.how_to_learn_url = jsonObject.optString("how_to_learn_url");
                                        }

                                        if(!jsonObject.isNull("agreement")){
                                            teacherDetailEntity.agreement = jsonObject.optString("agreement");
                                        }

                                        // The lists are parsed after all the scalars; the three
                                        // arrays share one pattern, shown here for can_list.
                                        if(!jsonObject.isNull("can_list")) {
                                            JSONArray canlistJsonArray = jsonObject.optJSONArray("can_list");
                                            // The list is created before the array check, so a
                                            // present but empty or non-array value leaves an empty
                                            // list rather than null.
                                            teacherDetailEntity.can_list = new ArrayList<>();
                                            if (canlistJsonArray != null && canlistJsonArray.length() > 0) {
                                                for (int i = 0; i < canlistJsonArray.length(); i++) {
                                                    // Every element must be a JSON object: anything
                                                    // else, including JSON null, makes the cast throw
                                                    // ClassCastException, which the JSONException catch
                                                    // does not handle.
                                                    JSONObject info = (JSONObject) canlistJsonArray.opt(i);
                                                    OTODetail can = teacherDetailEntity.new OTODetail();
                                                    // Missing keys inside an element fall back to the
                                                    // defaults of optString and optInt instead of
                                                    // failing.
                                                    can.day = info.optString("day");
                                                    can.can_a = info.optInt("can_a");
                                                    can.can_m = info.optInt("can_m");
                                                    can.can_n = info.optInt("can_n");
                                                    teacherDetailEntity.can_list.add(can);
                                                }
                                            }
                                        }

                                        // rs follows the can_list pattern, producing one
                                        // RewardResult per element with its audit fields,
                                        // description and picture.
                                        if(!jsonObject.isNull("rs")) {
                                            JSONArray rewardJsonArray = jsonObject.optJSONArray("rs");
                                            teacherDetailEntity.rs = new ArrayList<>();
                                            if (rewardJsonArray != null && rewardJsonArray.length() > 0) {
                                                for (int i = 0; i < rewardJsonArray.length(); i++) {
                                                    JSONObject info = (JSONObject) rewardJsonArray.opt(i);
                                                    RewardResult reward = new RewardResult();
                                                    reward.audit_status = info.optInt("audit_status");
                                                    reward.audit_time = info.optString("audit_time");
                                                    reward.desc = info.optString("desc");
                                                    reward.failure_reason = info.optString("failure_reason");
                                                    reward.pic = info.optString("pic");
                                                    teacherDetailEntity.rs.add(reward);
                                                }
                                            }
                                        }

                                        // esp follows the same pattern, producing one
                                        // EducationSpResult per element with begin and end text, a
                                        // description and its audit fields.
                                        if(!jsonObject.isNull("esp")) {
                                            JSONArray educationJsonArray = jsonObject.optJSONArray("esp");
                                            teacherDetailEntity.esp = new ArrayList<>();
                                            if (educationJsonArray != null && educationJsonArray.length() > 0) {
                                                for (int i = 0; i < educationJsonArray.length(); i++) {
                                                    JSONObject info = (JSONObject) educationJsonArray.opt(i);
                                                    EducationSpResult educationEntry = new EducationSpResult();
                                                    educationEntry.begin = info.optString("begin");
                                                    educationEntry.end = info.optString("end");
                                                    educationEntry.desc = info.optString("desc");
                                                    educationEntry.audit_time = info.optString("audit_time");
                                                    educationEntry.audit_status = info.optInt("audit_status");
                                                    educationEntry.failure_reason = info.optString("failure_reason");
                                                    teacherDetailEntity.esp.add(educationEntry);
                                                }
                                            }
                                        }

                                        // Only this path passes a non-null entity, and it always
                                        // comes with a null message.
                                        if(onResultListener != null){
                                            onResultListener.onResult(teacherDetailEntity,null);
                                        }

                                    } catch (JSONException e1) {

                                    }
                                }else {
                                    // On failure the listener is called only when the reply
                                    // content is non-empty, with a null result and that content as
                                    // the message; an empty failure reply produces no callback.
                                    if(onResultListener != null && !StringFormatUtil.isStringEmpty(result.getContent())){
                                        onResultListener.onResult(null, result.getContent());
                                    }
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            // Reached only when building the request body fails; the listener is not called in
            // that case.
            e.printStackTrace();
        }
    }

}
