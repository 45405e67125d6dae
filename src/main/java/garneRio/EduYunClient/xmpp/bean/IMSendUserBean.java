/*
 * Holds the sender's id, nickname and thumbnail avatar URL, passed to message listeners.
 */
package garneRio.EduYunClient.xmpp.bean;

public class IMSendUserBean {
    /**
     * 发送方id
     */
    public long uid;
    /**
     * 发送方nick_name
     */
    public String nick_name;
    /**
     * 发送方头像缩略url
     */
    public String avatar_thumb;
}
