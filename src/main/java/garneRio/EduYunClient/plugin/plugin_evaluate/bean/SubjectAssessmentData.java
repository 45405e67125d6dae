/*
 * Parses a server reply about a student's mastery of knowledge points into nested lists, and
 * fetches that reply over TCP. getData builds a JSON request from the student, subject, grade and
 * class ids and sends it with TcpClient. On success it passes the reply text to the constructor,
 * which fills the top-level fields and builds AcknowledgeMasterStatus, AttMoveGetType and Student
 * objects from the arrays. Each AcknowledgeMasterStatus then builds its own AcknowledgeMaster
 * list, so one reply yields a two-level tree of subjects and their knowledge points. The result or
 * the error text reaches the caller only through OnResultListener.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 单科掌握状况
 */
public class SubjectAssessmentData implements Serializable {
    /**
     * Result code from the reply; optLong leaves it 0 when the key is absent, and nothing in this
     * class interprets it.
     */
    public long res;
    public String reason;//错误原因
    public List<AcknowledgeMasterStatus> list = new ArrayList<>();//各科目掌握状况数据
    public long stu_uid;//学生id
    public String stu_name;//学生姓名
    public int grade_id; //年级id
    public String grade_name;//年级名称
    public List<AttMoveGetType> subject_list = new ArrayList<>();//科目列表
    public List<AttMoveGetType> grade_list = new ArrayList<>();//年级列表
    public List<Student> stu_list = new ArrayList<>();//学生列表
    public String study_sw_analysis;//学情分析
    public String study_result_analysis; //学习成果分析

    /**
     * Accepts a null object: the lists then stay empty and every other field keeps its Java
     * default. Missing keys fall back to zero for optLong and optInt and to an empty string for
     * optString, so a reply of {} yields ids of 0 and empty names rather than an exception.
     */
    public SubjectAssessmentData(JSONObject object) {
        if (!ListUtil.isEmpty(grade_list))
            grade_list.clear();
        if (!ListUtil.isEmpty(subject_list))
            subject_list.clear();
        if (!ListUtil.isEmpty(list))
            list.clear();
        if (!ListUtil.isEmpty(stu_list))
            stu_list.clear();

        if (object != null) {
            res = object.optLong("res");
            reason = object.optString("reason");
            stu_uid = object.optLong("stu_uid");
            stu_name = object.optString("stu_name");
            grade_id = object.optInt("grade_id");
            grade_name = object.optString("grade_name");
            // optJSONArray returns null when the key is missing or is not an array, so an absent
            // list leaves the field empty; elements are appended in reply order.
            JSONArray jsonArray = object.optJSONArray("list");
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    AcknowledgeMasterStatus acknowledgeMasterStatus = new AcknowledgeMasterStatus(jsonObject);
                    list.add(acknowledgeMasterStatus);
                }
            }

            JSONArray jsonArray1 = object.optJSONArray("subject_list");
            if (jsonArray1 != null) {
                int len = jsonArray1.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray1.optJSONObject(i);
                    AttMoveGetType attMoveGetType = new AttMoveGetType(jsonObject);
                    subject_list.add(attMoveGetType);
                }
            }


            JSONArray jsonArray2 = object.optJSONArray("grade_list");
            if (jsonArray2 != null) {
                int len = jsonArray2.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray2.optJSONObject(i);
                    AttMoveGetType attMoveGetType = new AttMoveGetType(jsonObject);
                    grade_list.add(attMoveGetType);
                }
            }

            JSONArray jsonArray3 = object.optJSONArray("stu_list");
            if (jsonArray3 != null) {
                int len = jsonArray3.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray3.optJSONObject(i);
                    Student student = new Student(jsonObject);
                    stu_list.add(student);
                }
            }

            study_sw_analysis = object.optString("study_sw_analysis");
            study_result_analysis = object.optString("study_result_analysis");
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing
     * SubjectAssessmentData; the same id and name shape serves both subject_list and grade_list.
     */
    public class AttMoveGetType implements Serializable {
        public int id;//ID
        public String name;//名称

        AttMoveGetType(JSONObject object) {
            id = object.optInt("id");
            name = object.optString("name");
        }
    }

    /**
     * One subject's entry; its own nested "list" is parsed into AcknowledgeMaster objects the same
     * way as the outer lists, and the loop is skipped when the key is absent.
     */
    public class AcknowledgeMasterStatus implements Serializable {
        public int subject_id;//科目id
        public String subject_name;//科目name
        public int question_num; //题数
        public List<AcknowledgeMaster> list = new ArrayList<>();

        /**
         * Reads object without a null check, so the caller must pass a non-null JSON object.
         */
        AcknowledgeMasterStatus(JSONObject object) {
            subject_id = object.optInt("subject_id");
            subject_name = object.optString("subject_name");
            question_num = object.optInt("question_num");

            JSONArray jsonArray = object.optJSONArray("list");
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    AcknowledgeMaster acknowledgeMaster = new AcknowledgeMaster(jsonObject);
                    list.add(acknowledgeMaster);
                }
            }
        }
    }

    public class AcknowledgeMaster implements Serializable {
        public int knowledge_basic_id;//知识点id/考点id
        public String knowledge_name;//知识点名/考点名
        public int knowledge_question_num; //题数
        /**
         * Kept as the raw string from the reply; optString gives an empty string when the key is
         * missing.
         */
        public String master_level;

        AcknowledgeMaster(JSONObject object) {
            knowledge_basic_id = object.optInt("knowledge_basic_id");
            knowledge_name = object.optString("knowledge_name");
            knowledge_question_num = object.optInt("knowledge_question_num");
            master_level = object.optString("master_level");
        }
    }

    public class Student implements Serializable {
        public long stu_uid;//学生ID
        public String stu_name;//学生姓名
        public String img;//头像
        public String img_thumbnail;//头像缩略图

        Student(JSONObject object) {
            stu_uid = object.optLong("stu_uid");
            stu_name = object.optString("stu_name");
            img = object.optString("img");
            img_thumbnail = object.optString("img_thumbnail");
        }
    }

    /**
     * Request keys: stu_uid comes from knowLlegeBean.stu_id, subject_id and grade_id come from the
     * same bean, and stu_class_id comes from studentAppraise, or is 0 when studentAppraise is
     * null; knowLlegeBean itself must be non-null.
     */
    public static void getData(final Context mContext, final AppraiseGetStudentInfoBean.StudentAppraise studentAppraise, final KnowLlegeBean knowLlegeBean, final OnResultListener<SubjectAssessmentData> onResultListener) {
        JSONObject object = new JSONObject();
        try {
            // Adds the caller's identity fields to the request first, so the specific keys put
            // below replace any key of the same name it set.
            UserDateBean.updateAlldate(object, BaseData.getInstance(mContext).getIdentity());
            object.put("stu_uid", knowLlegeBean.stu_id);
            object.put("subject_id", knowLlegeBean.subject_id);
            object.put("grade_id", knowLlegeBean.grade_id);
            if (studentAppraise != null) {
                object.put("stu_class_id", studentAppraise.class_id);
            } else {
                object.put("stu_class_id", 0);
            }
            // The listener runs when the request completes; a transport failure passes null plus
            // the error text to the caller.
            TcpClient tcpClient = new TcpClient(mContext, 29, Sub_Evaluation.SUB_ACKNOWLEDGE_MASTER_STATUS, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {

                    if (result.isSuccessed()) {
                        try {
                            // A reply body that is not valid JSON is only printed, and
                            // onResultListener is then never called, so callers get no callback.
                            JSONObject object = new JSONObject(result.getContent());
                            SubjectAssessmentData subjectAssessmentData = new SubjectAssessmentData(object);
                            onResultListener.onResult(subjectAssessmentData, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            // Nothing is sent until start() is called on the fully configured client.
            tcpClient.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
