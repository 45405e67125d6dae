package garneRio.EduYunClient.support.db.dbdata.chat.utils;

/**
 * 聊天类型
 */
public class ChatTypeUtils {

    /**
     * Passed through intents as a Serializable extra ("chat_type"), so the constant names must
     * not change.
     */
    public enum ChatType {
        /** 单聊 */
        SINGLE,
        /** 班级群聊 */
        CLASS,
        /** 家庭圈 */
        FAMILY,
        /** 群组 */
        GROUP
    }
}
