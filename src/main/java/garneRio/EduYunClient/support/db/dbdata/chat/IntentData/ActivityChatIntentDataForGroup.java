package garneRio.EduYunClient.support.db.dbdata.chat.IntentData;

import garneRio.EduYunClient.support.util.intent_data.ActivityChatBaseIntentData;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;

/**
 * Opens a class, family or group chat; classID is also the XMPP room name.
 */
public class ActivityChatIntentDataForGroup extends ActivityChatBaseIntentData {
    /**
     * A fixed id keeps the serialized extra readable after compatible field changes. Change it
     * only on an incompatible change.
     */
    private static final long serialVersionUID = 4262379650195829413L;
    public int classID;
    /**
     * 0 班级，1 家庭圈，2 群组
     */
    public int groupType;
    /**
     * 当前用户在该群中的身份
     */
    public int identityType;
    public String className;
    /**
     * 进入聊天后要发送的分享，没有分享时为null
     */
    public ConsultingShareInfo sharInfo;
}
