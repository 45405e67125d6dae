/*
 * Requests a student's appraisal report over TcpClient with main command 29 and turns the JSON
 * reply into a tree of nested objects: terms, students, a health report with items, a KPI report
 * whose items nest three levels deep, type enums and overall-rating bands. getAppraiseForm builds
 * the request body from an AppraiseFormRequest and starts the client. Its reply callback either
 * parses a result and passes it with a null error, or passes null and the reply content. All
 * nested types are inner classes, so each instance keeps a reference to the AppraiseFormResult
 * that created it, and serializing one also serializes that outer object.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class AppraiseFormResult implements Serializable {
    /**
     * Filled in place by the constructor; a reply without term_list leaves it empty rather than
     * null.
     */
    public List<TermInfo> term_list = new ArrayList<>();//品德发展term_id
    public List<StudentAppraise> student_list;
    public TermInfo show_term;//term_id,默认显示的term
    public StudentAppraise show_student;//默认显示的学生
    public HealthReport health_report;
    public int is_health_set;//0不可以设置 1可以设置
    public KPIReport kpi_report;
    public int is_kpi_set;//添加/编辑按钮的显示：登录者为该班的班主任老师，或者是登录者拥有KPI编辑权限
    public int report_id;//kpi表需要的report_id
    /**
     * A missing key reads as 0, the first state listed above.
     */
    public int task_status;//0可以提交，1可点评，2不可用
    public int hel_task_status;//0可以提交，1可点评，2不可用
    public String type_name;
    public List<SDEnum> type_list;//放枚举
    public int edit_all;//0非班主任老师不可修改-》只读/隐藏，1班主任老师显示编辑全部-》编辑
    public List<EvalAll> standers;//综合评定模块
    public int all_id;//综合评定id
    public String all_title;//综合评定内容
    public String all_name;
    public int kpi_r_id;//kpi表的id
    public String rule;//kpi规则
    /**
     * Package-private, so only code in this package builds results, normally getAppraiseForm from
     * the reply JSON. Each array key is optional: a missing array leaves its list empty, and
     * fields read with opt getters fall back to 0 or an empty string.
     */
    AppraiseFormResult(JSONObject json){
        JSONArray object_term_list = json.optJSONArray("term_list");
        if(object_term_list!=null){
            int size = object_term_list.length();
            for(int i=0;i<size;i++){
                JSONObject content = object_term_list.optJSONObject(i);
                TermInfo termInfo = new TermInfo(content);
                term_list.add(termInfo);
            }
        }
        student_list = new ArrayList<>();
        JSONArray object_student_list = json.optJSONArray("student_list");
        if(object_student_list!=null){
            int size = object_student_list.length();
            for(int i=0;i<size;i++){
                JSONObject content = object_student_list.optJSONObject(i);
                StudentAppraise studentAppraise = new StudentAppraise(content);
                student_list.add(studentAppraise);
            }
        }
        // getJSONObject throws when show_term, show_student or health_report is missing or not an
        // object, and the catch then skips the rest of this block. For example, a reply without
        // show_student leaves show_student, health_report and kpi_report null and the fields up to
        // type_name at 0 or null. type_list, standers and the fields after the block are still
        // parsed.
        try {
            show_term = new TermInfo(json.getJSONObject("show_term"));
            show_student = new StudentAppraise(json.getJSONObject("show_student"));
            health_report = new HealthReport(json.getJSONObject("health_report"));
            is_health_set = json.optInt("is_health_set");
            // optJSONObject returns null when kpi_report is absent, and kpi_report then holds an
            // empty report.
            kpi_report = new KPIReport(json.optJSONObject("kpi_report") == null ? new JSONObject() : json.optJSONObject("kpi_report"));
            is_kpi_set = json.optInt("is_kpi_set");
            report_id = json.optInt("report_id");
            task_status = json.optInt("task_status");
            hel_task_status = json.optInt("hel_task_status");
            type_name = json.optString("type_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Lists built below start empty, so callers can iterate them without a null check even
        // when the reply omits the array.
        type_list = new ArrayList<>();
        JSONArray object_type_list = json.optJSONArray("type_list");
        if(object_type_list!=null){
            int size = object_type_list.length();
            for(int i=0;i<size;i++){
                JSONObject content = object_type_list.optJSONObject(i);
                SDEnum sdEnum = new SDEnum(content);
                type_list.add(sdEnum);
            }
        }
        edit_all = json.optInt("edit_all");
        standers = new ArrayList<>();
        JSONArray object_standers = json.optJSONArray("standers");
        if(object_standers!=null){
            int size = object_standers.length();
            for(int i=0;i<size;i++){
                JSONObject content = object_standers.optJSONObject(i);
                EvalAll evalAll = new EvalAll(content);
                standers.add(evalAll);
            }
        }
        all_id= json.optInt("all_id");
        all_title= json.optString("all_title");
        all_name= json.optString("all_name");
        kpi_r_id= json.optInt("kpi_r_id");
        rule= json.optString("rule");
    }
    /**
     * One band of the overall rating; low_value and high_value are read as ints and a missing key
     * gives 0, so a band lacking both reads as 0 to 0.
     */
    public class EvalAll implements Serializable{
        public long id;
        public String name;
        public int low_value;
        public int high_value;
        public EvalAll(JSONObject json){
            id = json.optInt("id");
            name = json.optString("name");
            low_value = json.optInt("low_value");
            high_value = json.optInt("high_value");
        }
    }
    /**
     * Built from an empty object when the reply has no kpi_report. In that case every text is
     * empty, report_id and report_type are 0 and kpi_list is empty.
     */
    public class KPIReport implements Serializable{
        public int report_id;
        public List<KpiInfo> kpi_list;
        public String teacher_appraise_context;//老师评价,反显子表述dict
        public String student_appraise_self_context;
        public String genearch_appraise_context;
        public String student_honors_context;//为你喝彩
        public int report_type;
        /**
         * Each kpi_list entry becomes a KpiInfo, which in turn parses its own child_list.
         */
        KPIReport(JSONObject json){
            report_id = json.optInt("report_id");
            kpi_list = new ArrayList<>();
            JSONArray object_kpi_list = json.optJSONArray("kpi_list");
            if(object_kpi_list!=null){
                int size = object_kpi_list.length();
                for(int i=0;i<size;i++){
                    JSONObject content = object_kpi_list.optJSONObject(i);
                    KpiInfo kpiInfo = new KpiInfo(content);
                    kpi_list.add(kpiInfo);
                }
            }
            teacher_appraise_context = json.optString("teacher_appraise_context");
            student_appraise_self_context = json.optString("student_appraise_self_context");
            genearch_appraise_context = json.optString("genearch_appraise_context");
            student_honors_context = json.optString("student_honors_context");
            report_type = json.optInt("report_type");
        }
    }
    /**
     * Top level of the KPI tree: its child_list holds KpiChildInfo entries, which hold
     * KpiChildChildInfo entries, mirroring the nested child_list arrays of the reply.
     */
    public class KpiInfo implements Serializable{
        public String kpi_name;
        public int kpi_id;//KPI大项id
        public int kpi_weight;//权重。KPI大项权重
        public int kpi_type;//1:客观，2：主观
        public List<KpiChildInfo> child_list;
        public String point_str;//反显提示的分值描述dict
        public String get_point;//kpi分配编辑时所得分值
        public String choose_item;//选择项目
        public int show_edit;//是否显可编辑

        /**
         * Scores such as get_point and point_str are kept as the strings the server sent; nothing
         * here converts or checks them.
         */
        public KpiInfo(JSONObject json) {
            kpi_name = json.optString("kpi_name");
            kpi_id = json.optInt("kpi_id");
            kpi_weight = json.optInt("kpi_weight");
            kpi_type = json.optInt("kpi_type");
            child_list = new ArrayList<>();
            JSONArray object_child_list = json.optJSONArray("child_list");
            if (object_child_list != null) {
                int size = object_child_list.length();
                for (int i = 0; i < size; i++) {
                    JSONObject content = object_child_list.optJSONObject(i);
                    KpiChildInfo kpiChildInfo = new KpiChildInfo(content);
                    child_list.add(kpiChildInfo);
                }
            }
            point_str = json.optString("point_str");
            get_point = json.optString("get_point");
            choose_item = json.optString("choose_item");
            show_edit = json.optInt("show_edit");
        }
    }
    /**KPI指标项内容**/
    public class KpiChildInfo implements Serializable {
        public int kpi_first_id;//kpi大项id
        public String kpi_child_name;//KPI指标项名称
        public int kpi_child_id;//KPI指标项id
        public String kpi_child_context;//KPI指标项内容
        public int kpi_weight;//权重
        public int show_edit;//1可自定义选择，0从小项选择
        public int kpi_type;//1:客观，2：主观
        public String get_point;//kpi分配编辑时所得分值
        public String choose_item;//选择项目,需要上传
        public List<KpiChildChildInfo> child_list;//kpi小类

        /**
         * Middle level of the KPI tree; kpi_first_id is stored as a plain value, and the parent
         * KpiInfo is reachable only through the list that contains this entry.
         */
        KpiChildInfo(JSONObject json){
            kpi_first_id = json.optInt("kpi_first_id");
            kpi_child_name = json.optString("kpi_child_name");
            kpi_child_id = json.optInt("kpi_child_id");
            kpi_child_context = json.optString("kpi_child_context");
            kpi_weight = json.optInt("kpi_weight");
            show_edit = json.optInt("show_edit");
            kpi_type = json.optInt("kpi_type");
            get_point = json.optString("get_point");
            choose_item = json.optString("choose_item");
            child_list = new ArrayList<>();
            JSONArray object_child_list = json.optJSONArray("child_list");
            if(object_child_list!=null){
                int size = object_child_list.length();
                for(int i=0;i<size;i++){
                    JSONObject content = object_child_list.optJSONObject(i);
                    KpiChildChildInfo kpiChildChildInfo = new KpiChildChildInfo(content);
                    child_list.add(kpiChildChildInfo);
                }
            }
        }
    }
    /**KPI小项内容**/
    public class KpiChildChildInfo implements Serializable{
        public int kpi_child_id;//KPI指标项id
        public int kpi_child_child_id;//小项id
        public String content;//小项内容
        public String point;//小项权重
        public String method;//方法

        /**
         * Lowest level of the KPI tree; point is kept as the string the server sent.
         */
        KpiChildChildInfo(JSONObject json){
            kpi_child_id = json.optInt("kpi_child_id");
            kpi_child_child_id = json.optInt("kpi_child_child_id");
            content = json.optString("content");
            point = json.optString("point");
            method = json.optString("method");
        }
    }
    public class HealthReport implements Serializable{
        public String birthday;
        public String gener_str;
        public String school_name;
        public String class_name;
        public long stu_uid;
        public String real_name;
        public List<HealthItem> items;
        public int report_type;//1卫生部模板 2校内健康档案
        /**
         * Health report of one student. items keeps the order of the items array and is empty when
         * the array is missing. report_type is 0 when absent, matching neither template value
         * listed above.
         */
        HealthReport(JSONObject json){
            birthday = json.optString("birthday");
            gener_str = json.optString("gener_str");
            school_name = json.optString("school_name");
            class_name = json.optString("class_name");
            stu_uid = json.optLong("stu_uid");
            real_name = json.optString("real_name");
            items = new ArrayList<>();
            JSONArray object_items = json.optJSONArray("items");
            if(object_items!=null){
                int size = object_items.length();
                for(int i=0;i<size;i++){
                    JSONObject content = object_items.optJSONObject(i);
                    HealthItem healthItem = new HealthItem(content);
                    items.add(healthItem);
                }
            }
            report_type = json.optInt("report_type");
        }
    }
    /**
     * One named health measurement, with its value kept as text.
     */
    public class HealthItem implements Serializable{
        public int id;
        public String name;
        public String value;
        public HealthItem(JSONObject json){
            id = json.optInt("id");
            name = json.optString("name");
            value = json.optString("value");
        }
    }
    public class TermInfo implements Serializable{
        public int report_id;
        public String term_name;//学期名称
        public String short_name;//学期简称
        public int is_enable;//能否编辑
        /**
         * One term entry; is_enable is 0 when the key is missing.
         */
        public TermInfo(JSONObject json){
            report_id = json.optInt("report_id");
            term_name = json.optString("term_name");
            short_name = json.optString("short_name");
            is_enable = json.optInt("is_enable");
        }
    }
    public class StudentAppraise implements Serializable{
        public long uid;
        public String real_name;
        public int class_id;
        /**
         * uid is read as a long, the same type as stu_uid in the request.
         */
        public StudentAppraise(JSONObject json){
            uid = json.optLong("uid");
            real_name = json.optString("real_name");
            class_id = json.optInt("class_id");
        }
    }

    /**
     * Every request field is sent, including zero values, so the server receives all eight keys on
     * each call.
     */
    public static void getAppraiseForm(final Context context, AppraiseFormRequest form_request, final OnResultListener<AppraiseFormResult> onResultListener){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stu_uid",form_request.stu_uid);
            jsonObject.put("class_id",form_request.class_id);
            jsonObject.put("report_id",form_request.report_id);
            jsonObject.put("login_uid",form_request.login_uid);
            jsonObject.put("user_type",form_request.user_type);
            jsonObject.put("operation_type",form_request.operation_type);
            jsonObject.put("term_id",form_request.term_id);
            jsonObject.put("type_id",form_request.type_id);
            // 29 is the same main command the other evaluation requests in this package use; the
            // sub command selects the report query.
            TcpClient loadNet = new TcpClient(context,29, Sub_Evaluation.SUB_STUDENT_APPRAISE_REPORT,jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult s) {
                    // The reply is read without checking its command codes; the success flag alone
                    // decides between parsing and reporting the content as an error.
                    if (s.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(s.getContent());
                            AppraiseFormResult result = new AppraiseFormResult(object);
                            onResultListener.onResult(result,null);
                        } catch (JSONException e) {
                            // If the content is not valid JSON, the exception is only printed and
                            // onResultListener is not called for this reply.
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the result is null and the reply content serves as the error
                        // text.
                        onResultListener.onResult(null,s.getContent());
                    }
                }
            });
            loadNet.start();
        } catch (JSONException e) {
            // If building the body throws, the client is never created or started and the listener
            // is never called.
            e.printStackTrace();
        }
    }
}
