package garneRio.EduYunClient.plugin.plugin_live.entity;

import org.json.JSONObject;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;

/**
 * One chat message of a live lesson: either a recorded one (from the chat record list, with the
 * second of the video it was sent at) or one received live over XMPP.
 */
public class LiveRecordMsgEntity {
    public int id;
    public long from;
    public String name;
    public String message;
    /**
     * Seconds from the start of the lesson video at which the message was sent.
     */
    public long videotime;

    /**
     * All fields keep their defaults: 0 for numbers and null for strings.
     */
    public LiveRecordMsgEntity() {
    }

    public LiveRecordMsgEntity(JSONObject object) {
        id = object.optInt("id");
        from = object.optLong("from");
        name = object.optString("name");
        message = object.optString("message");
        videotime = object.optLong("videotime");
    }

    /**
     * A message received live in the lesson's group chat; the sender's uid is the XMPP sender name.
     */
    public LiveRecordMsgEntity(ChatMsgInfo info, IMSendUserBean user) {
        // id and videotime stay 0 for a live message.
        try {
            // A sender name that is not numeric leaves from at 0.
            from = Long.parseLong(info.senderName);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Without a user, name stays null.
        if (user != null) {
            name = user.nick_name;
        }
        message = info.content;
    }

    public long getFrom() {
        return from;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
