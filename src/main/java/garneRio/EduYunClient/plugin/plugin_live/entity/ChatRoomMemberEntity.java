/*
 * Reads one chat-room member from a JSON object. A missing user_identity becomes -1 rather than 0,
 * so an absent value cannot be taken for the teacher.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import org.json.JSONObject;

/**
 * A member of a live lesson's room; user_identity 0 is the teacher.
 */
public class ChatRoomMemberEntity {
    public long uid;
    public String nick_name;
    public String img_thumbnail;
    public int user_identity;

    public ChatRoomMemberEntity(JSONObject object) {
        uid = object.optLong("uid");
        nick_name = object.optString("nick_name");
        img_thumbnail = object.optString("img_thumbnail");
        // Defaults to -1 when the key is missing, because 0 means teacher.
        user_identity = object.optInt("user_identity", -1);
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getImg_thumbnail() {
        return img_thumbnail;
    }
}
