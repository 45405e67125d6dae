/*
 * Builds intent data for one student's answer view from a JSON object sent by a web page, copying
 * six keys into public fields.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityOriginalAnswerIntentData extends EduYunIntentData {

    public int class_id;
    public int exam_subject_id;
    public long student_uid;
    public int score_level;
    public float question_no;
    public String question_no_des;

    /**
     * Missing keys never throw: optInt and optLong fall back to 0.
     */
    public ActivityOriginalAnswerIntentData(JSONObject jsonObject) {
        super();
        class_id = jsonObject.optInt("class_id");
        exam_subject_id = jsonObject.optInt("exam_subject_id");
        student_uid = jsonObject.optLong("student_uid");
        score_level = jsonObject.optInt("score_level"); //分数等级（0、全部，1、0-59分，2、60-74分，3、75-89分，4、90-94分，5、95分以上）
        // optDouble gives NaN for a missing or non-numeric key, so question_no becomes NaN, not 0.
        // The float cast keeps fractional values such as 2.5.
        question_no = (float) jsonObject.optDouble("question_no");
        question_no_des = jsonObject.optString("question_no_des");
    }
}
