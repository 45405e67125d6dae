/*
 * Parses an exam's score sheet for one class and sends the two TCP requests that load and save it.
 * getExamRecord posts the exam, class, paging cursor and search text under command 21/59 and hands
 * a parsed ExamGetRecordEntity to the listener. The constructor builds the header columns
 * (study_list), the students, and one score row per student, and each row holds one
 * ExamGetRecordScore per cell. saveRecord takes edited cells kept in a SparseArray and posts them
 * under 21/60. Both methods only prepare the request: nothing is sent until client.start() runs,
 * and the result arrives later through the onTcpListener callback.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ExamGetRecordEntity {
    public List<ExamGetRecordStudy> study_list;//上标题
    public List<ExamGetRecordStudent> student_list;//某个班级学生
    public List<ExamGetRecordScoreRow> score_list;//成绩列表
    /**
     * Filled from the same JSON as score_list but with separately constructed row objects, so
     * changing the rows or their contents in score_list does not alter this list.
     */
    public List<ExamGetRecordScoreRow> score_list_all;//成绩列表副本
    public String title;
    public int can_edit_rank;//1,可编辑，0，不可编辑

    /**
     * Every list is created even when its JSON array is absent, so callers get an empty list
     * rather than null. A missing can_edit_rank becomes 0.
     */
    public ExamGetRecordEntity(JSONObject json) {
        JSONArray study = json.optJSONArray("study_list");
        study_list = new ArrayList<>();
        if (study != null) {
            for (int i = 0; i < study.length(); i++) {
                study_list.add(new ExamGetRecordStudy(study.optJSONObject(i)));
            }
        }
        JSONArray student = json.optJSONArray("student_list");
        student_list = new ArrayList<>();
        if (student != null) {
            for (int i = 0; i < student.length(); i++) {
                student_list.add(new ExamGetRecordStudent(student.optJSONObject(i)));
            }
        }
        JSONArray score = json.optJSONArray("score_list");
        score_list = new ArrayList<>();
        score_list_all = new ArrayList<>();
        if (score != null) {
            for (int i = 0; i < score.length(); i++) {
                score_list.add(new ExamGetRecordScoreRow(score.optJSONObject(i)));
                // Parses the same JSON element a second time instead of reusing the object from
                // the previous line. This gives score_list_all its own ExamGetRecordScoreRow and
                // ExamGetRecordScore instances.
                score_list_all.add(new ExamGetRecordScoreRow(score.optJSONObject(i)));
            }
        }
        title = json.optString("title");
        can_edit_rank = json.optInt("can_edit_rank");
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing ExamGetRecordEntity. The
     * outer constructor creates one for each element of study_list.
     */
    public class ExamGetRecordStudy {
        public String name;
        public String full_score;
        public int study_id;
        public int score_type;
        public String score_level;

        public ExamGetRecordStudy(JSONObject json) {
            name = json.optString("name");
            full_score = json.optString("full_score");
            study_id = json.optInt("study_id");
            score_type = json.optInt("score_type");
            score_level = json.optString("score_level");
        }
    }

    public class ExamGetRecordStudent {
        public String name;
        public String student_num;
        public long student_uid;
        public String score_level;
        public int score_type;//1百分制，2，等级制

        public ExamGetRecordStudent(JSONObject json) {
            name = json.optString("name");
            student_num = json.optString("student_num");
            student_uid = json.optLong("student_uid");
            score_level = json.optString("score_level");
            score_type = json.optInt("score_type");
        }
    }

    /**
     * One student's line of the sheet. rows holds that student's cells, each carrying its own
     * study_id and student_uid. An absent rows array gives an empty list.
     */
    public class ExamGetRecordScoreRow {
        public long student_uid;
        public String name;
        public String student_num;
        public List<ExamGetRecordScore> rows;

        public ExamGetRecordScoreRow(JSONObject json) {
            student_uid = json.optLong("student_uid");
            name = json.optString("name");
            student_num = json.optString("student_num");
            JSONArray array = json.optJSONArray("rows");
            rows = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    rows.add(new ExamGetRecordScore(array.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * A single cell, with score kept as text. saveRecord sends these same three fields back to the
     * server.
     */
    public class ExamGetRecordScore {
        public String score;
        public int study_id;
        public long student_uid;

        public ExamGetRecordScore(JSONObject json) {
            score = json.optString("score");
            study_id = json.optInt("study_id");
            student_uid = json.optLong("student_uid");
        }
    }

    /**
     * want_order_id goes out as last_id and student_num as txt, so the parameter names differ from
     * the wire keys. page_size is passed through unchanged.
     */
    public static void getExamRecord(Context context, int exam_id, int class_id, int want_order_id, int page_size, String student_num, final OnNetRequestListener<ExamGetRecordEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("exam_id", exam_id);
            json.put("class_id", class_id);
            json.put("last_id", want_order_id);
            json.put("page_size", page_size);
            json.put("txt", student_num);

            // 21 and 59 are the main and sub command codes. The callback compares the reply
            // against them, and the anonymous class keeps the final listener parameter for later
            // use.
            TcpClient client = new TcpClient(context, 21, 59, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result == null)
                        return;
                    // Replies whose command pair is not 21/59 are ignored, so nothing reaches the
                    // listener for them.
                    if (result.getMaincommond() == 21
                            && result.getSubcommond() == 59) {
                        // On success the content is parsed into a new entity and passed as the
                        // result with a null error. If the content is not valid JSON, the
                        // exception is only printed and the listener is never called. On a server
                        // error the raw content is passed as the error.
                        if (result.isSuccessed()) { //服务器返回数据成功
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result.getContent());
                                if (listener != null)
                                    listener.onRequest(new ExamGetRecordEntity(json), null);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //服务器返回出错
                            if (listener != null)
                                listener.onRequest(null, result.getContent());
                        }
                    }
                }
            });


            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the cells stored in scores; the SparseArray keys themselves are not transmitted.
     * An empty SparseArray still sends a request with an empty score_list.
     */
    public static void saveRecord(Context context, int exam_id, int class_id, SparseArray<ExamGetRecordScore> scores, final OnNetRequestListener<String> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("exam_id", exam_id);
            json.put("class_id", class_id);
            JSONArray array = new JSONArray();
            for (int i = 0; i < scores.size(); i++) {
                JSONObject temp = new JSONObject();
                // Looks up the value by its key at index i, so entries are visited in the
                // ascending key order SparseArray keeps. Each entry becomes one JSON object in
                // score_list.
                ExamGetRecordScore score = scores.get(scores.keyAt(i));
                temp.put("score", score.score);
                temp.put("study_id", score.study_id);
                temp.put("student_uid", score.student_uid);
                array.put(temp);
            }
            json.put("score_list", array);
            TcpClient client = new TcpClient(context, 21, 60, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result == null)
                        return;
                    if (result.getMaincommond() == 21
                            && result.getSubcommond() == 60) {
                        if (result.isSuccessed()) { //服务器返回数据成功
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result.getContent());
                                // The res field decides the outcome. A value of 0 delivers reason
                                // as the error, and any other value delivers reason as the success
                                // string. A missing res reads as 0 and so counts as failure.
                                if (json.optLong("res") == 0) {
                                    listener.onRequest(null, json.optString("reason"));
                                } else {
                                    listener.onRequest(json.optString("reason"), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //服务器返回出错
                            if (!TextUtils.isEmpty(result.getContent())) {
                                // Reached only when the error content is non-empty; a failed reply
                                // with no content produces no callback at all.
                                listener.onRequest(null, result.getContent());
                            }
                        }
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
