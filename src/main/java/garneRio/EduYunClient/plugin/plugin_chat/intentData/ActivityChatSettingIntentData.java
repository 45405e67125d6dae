/*
 * Serializable intent payload carrying a numeric chat target id and a uids string.
 */
package garneRio.EduYunClient.plugin.plugin_chat.intentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityChatSettingIntentData extends EduYunIntentData {
    private static final long serialVersionUID = -1448911886546551351L;
    public long uid_target;
    public String uids;
}
