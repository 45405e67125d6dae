package garneRio.EduYunClient.xmpp.inf;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;

/**
 * Callbacks for incoming IM traffic. Ordinary chat messages and custom extension messages arrive
 * through separate methods.
 */
public interface onIMReceiveMessageListener {
    /**
     * 接收到新消息时回调
     *
     * @param msgInfo  新的聊天消息
     * @param userBean 消息发送方信息
     */
    void onIMReceiveMessage(ChatMsgInfo msgInfo, IMSendUserBean userBean);

    /**
     * 接收到自定义消息调用
     *
     * @param extMesBean 自定义消息内容
     */
    void onIMReceiveDefineMessage(ExtMesBean extMesBean);
}
