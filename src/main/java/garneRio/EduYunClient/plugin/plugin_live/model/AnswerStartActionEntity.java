/*
 * Copies an answer-start event map into one shared entity that each call overwrites and returns,
 * so earlier references reflect the latest question.
 */
package garneRio.EduYunClient.plugin.plugin_live.model;

import java.util.HashMap;
import java.util.List;

public class AnswerStartActionEntity {
    public String answer_id;
    public List<String> chooseitem;
    public int time_limit;
    public int difficulty_level;
    public String right_answer;
    public int ir_type;
    public String question_url;

    private static AnswerStartActionEntity startActionEntity;

    public static AnswerStartActionEntity getStartActionEntity( HashMap<String, Object> map) {
        if (startActionEntity == null)
            startActionEntity = new AnswerStartActionEntity();
        startActionEntity.answer_id = (String) map.get("answer_id");
        startActionEntity.chooseitem = (List<String>) map.get("chooseitem");
        // time_limit, difficulty_level and ir_type must be present as Integer values; a missing
        // key fails unboxing with NullPointerException before later fields are set, leaving the
        // shared instance partly updated.
        startActionEntity.time_limit = (int) map.get("time_limit");
        startActionEntity.difficulty_level = (int) map.get("difficulty_level");
        startActionEntity.right_answer = (String) map.get("right_answer");
        startActionEntity.ir_type = (int) map.get("ir_type");
        startActionEntity.question_url = (String) map.get("question_url");
        return startActionEntity;
    }
}
