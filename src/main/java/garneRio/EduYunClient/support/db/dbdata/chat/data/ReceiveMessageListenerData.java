/*
 * Wraps one incoming-message listener in an object that holds a single reference to it.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.data;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;

/**
 * 接收消息监听的注册数据，注册和注销时使用同一个实例
 */
public class ReceiveMessageListenerData {
    public ReceiveMessageUtil.OnReceiveMessageListener listener;
}
