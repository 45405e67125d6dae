/*
 * Serializable intent payload naming a chat target, whether it is a group or a person, and where
 * the history query starts, which is 0 by default.
 */
package garneRio.EduYunClient.plugin.plugin_chat.intentData;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityChatRecordShowIntentData extends EduYunIntentData {
    private static final long serialVersionUID = -144891184654352632L;
    public String uid_target;//聊天对象
    public int selection = 0;//查询历史消息的起始位置
    public ChatTypeUtils.ChatType chat_type;//群还是人
}
