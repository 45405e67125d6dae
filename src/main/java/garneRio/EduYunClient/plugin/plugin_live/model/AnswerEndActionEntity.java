/*
 * Turns an answer-end event map into one shared entity; each call overwrites and returns the same
 * instance, so a caller holding an earlier result sees the new answer_id.
 */
package garneRio.EduYunClient.plugin.plugin_live.model;

import java.util.HashMap;

public class AnswerEndActionEntity {
    public String answer_id;

    private static AnswerEndActionEntity endActionEntity;

    public static AnswerEndActionEntity getEndActionEntity(HashMap<String , Object> map){
        if(endActionEntity == null)
            endActionEntity = new AnswerEndActionEntity();
        endActionEntity.answer_id = (String) map.get("answer_id");
        return endActionEntity;
    }
}
