/*
 * Holds one chat row for the live room (sender uid, avatar, nickname and text), built from the
 * current user's own message, an incoming group chat message, or a system event. A uid of 0 marks
 * a system row, which LivingMsgAdapter shows without an avatar.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;

public class LivingMsgBean {
    public long uid;//个人ID
    public String avatar,nick_name,message;
    public LivingMsgBean(BaseData user, String msg){//自己发送的消息
        uid = user.uid;
        nick_name = user.nick_name;
        avatar = user.img_thumbnail;
        message = msg;
    }
    public LivingMsgBean(ChatMsgInfo info, IMSendUserBean user){//群聊的消息
        try {
            // The sender name must parse as a number; if it does not, every field keeps its
            // default (uid 0, null strings).
            uid = Long.valueOf(info.senderName);
            // Falls back to the raw sender name when the user record has no nickname.
            if(TextUtils.isEmpty(user.nick_name))
                nick_name = info.senderName;
            else
            nick_name = user.nick_name;
            avatar = user.avatar_thumb;
            message = info.content;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * uid is never set here, so these rows stay at 0 and render as system messages; types other
     * than 3, 6 and 7 leave message null.
     */
    public LivingMsgBean(ExtMesBean mesBean){
        switch (mesBean.modify_mes_type){
            case 3://xxxx加入直播间
                try {
                    JSONObject j_content = new JSONObject(mesBean.content);
                    String nick_name = j_content.optString("nick_name");
                    message = String.format("%s加入直播间",nick_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
            case 7:
                try {
                    JSONObject j_content = new JSONObject(mesBean.content);
                    message = j_content.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
