/*
 * Carries the target and the kind of chat to the chat-record search page.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.IntentData;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 查找聊天记录页面的参数
 */
public class ActivitySearchChatRecordIntentData extends EduYunIntentData {
    private static final long serialVersionUID = -6120958470914360175L;
    /**
     * 单聊时为对方uid，群聊时为群号
     */
    public String uid_target;
    /**
     * SINGLE makes uid_target a user uid; the other kinds make it a group id.
     */
    public ChatTypeUtils.ChatType chat_type;
}
