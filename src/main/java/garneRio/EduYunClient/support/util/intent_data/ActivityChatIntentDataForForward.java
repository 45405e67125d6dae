/*
 * Payload for forwarding a chat message: a target Class object, a message type code, text content
 * and the lacalPath string.
 */
package garneRio.EduYunClient.support.util.intent_data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityChatIntentDataForForward extends EduYunIntentData {
    private static final long serialVersionUID = -1448911885723872658L;
    public Class<?> activity;
    public int messageType;
    public String content;
    public String lacalPath;
}
