/*
 * Serializable intent payload that carries a batch message's recipient string, content and batch
 * id between screens, with empty or zero defaults.
 */
package garneRio.EduYunClient.plugin.plugin_chat.intentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityBatchChatIntentDetailData extends EduYunIntentData {
    private static final long serialVersionUID = -561161299172200597L;
    public String getterIds = "";//接收者
    public String content = "";//发送内容
    public long msgId = 0;//发送批次
}
