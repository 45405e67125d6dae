/*
 * Chat payload for one numeric uid_target, with a ConsultingShareInfo that stays null unless set.
 */
package garneRio.EduYunClient.support.util.intent_data;

public class ActivityChatIntentDataForSingle extends ActivityChatBaseIntentData {
    public long uid_target;
    public ConsultingShareInfo sharInfo;
}
