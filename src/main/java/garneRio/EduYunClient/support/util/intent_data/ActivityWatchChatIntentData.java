/*
 * Chat payload that keeps uid_target as a String instead of a number.
 */
package garneRio.EduYunClient.support.util.intent_data;

public class ActivityWatchChatIntentData extends ActivityChatBaseIntentData {
    private static final long serialVersionUID = 7813254722279740851L;
    public String uid_target;
}
