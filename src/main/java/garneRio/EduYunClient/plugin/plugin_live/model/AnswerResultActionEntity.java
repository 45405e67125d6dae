/*
 * Builds the result of an answer round from an event map, filling one shared instance that every
 * call overwrites and returns. Scalar fields are cast straight from the map. The right and wrong
 * user lists are rebuilt from lists of maps holding uid and nick_name entries.
 */
package garneRio.EduYunClient.plugin.plugin_live.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerResultActionEntity {
    public String answer_id;
    public int difficulty_level;
    public List<AnswerUser> right_accids;
    public List<AnswerUser> wrong_accids;
    public String right_answer;
    public String analyze_answer;
    public int didnot_answer_count;

    private static AnswerResultActionEntity resultActionEntity;

    public static AnswerResultActionEntity getResultActionEntity(HashMap<String, Object> map) {
        if (resultActionEntity == null)
            resultActionEntity = new AnswerResultActionEntity();
        resultActionEntity.answer_id = (String) map.get("answer_id");
        // Unboxing needs an Integer here; a missing key throws NullPointerException and another
        // numeric type throws ClassCastException.
        resultActionEntity.difficulty_level = (int) map.get("difficulty_level");
        List<HashMap<String, Object>> totalLists = (List<HashMap<String, Object>>) map.get("right_accids");
        // When a list key is absent, the list is left empty rather than keeping the previous call's.
        resultActionEntity.right_accids = new ArrayList<>();
        if (totalLists != null) {
            for (HashMap<String, Object> right_accid : totalLists) {
                AnswerUser answerUser = new AnswerUser();
                // Each entry needs an Integer uid for the same unboxing reason; for example,
                // entries with uids 7 and 9 give a two-element list in that order.
                answerUser.uid = (int) right_accid.get("uid");
                answerUser.nick_name = (String) right_accid.get("nick_name");
                resultActionEntity.right_accids.add(answerUser);
            }
        }
        totalLists = (List<HashMap<String, Object>>) map.get("wrong_accids");
        resultActionEntity.wrong_accids = new ArrayList<>();
        if (totalLists != null) {
            for (HashMap<String, Object> wrong_accid : totalLists) {
                AnswerUser answerUser = new AnswerUser();
                answerUser.uid = (int) wrong_accid.get("uid");
                answerUser.nick_name = (String) wrong_accid.get("nick_name");
                resultActionEntity.wrong_accids.add(answerUser);
            }
        }
        resultActionEntity.right_answer = (String) map.get("right_answer");
        resultActionEntity.analyze_answer = (String) map.get("analyze_answer");
        return resultActionEntity;
    }
}
