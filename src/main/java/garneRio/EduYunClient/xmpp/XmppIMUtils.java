/*
 * Runs a per-user live-room group chat over XMPP. Incoming stanzas pass through handleMsg to a
 * registered listener. Outgoing text is queued by sendMessage and delivered by a background
 * SendMsgThread. enterRoom sets the room, live id and listener, can notify the server over TCP
 * that the user entered the live session, and starts a fresh sending thread; leaveRoom undoes all
 * of this. Producers and the sender thread share the sendMsgs queue and the sendMsgLock monitor,
 * and one instance per application is cached and replaced when a different uid is requested.
 */
package garneRio.EduYunClient.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mitator.chatdemo.MyExtensionElement;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

public class XmppIMUtils {
    /**
     * 消息内容“ext”，IM消息中的扩展字段保存
     */
    private static final String XMPP_IM_MESSAGE_EXT = "ext";
    private BaseData baseData;
    private Context mContext;
    private long mUID;
    /**
     * Serves both as the MUC room name and as the filter for incoming plain chat messages.
     */
    private long mRoomId;
    /**
     * Zero means no live room is active; both receive handlers drop messages while it is zero.
     */
    private int mLiveId;
    private onIMReceiveMessageListener mMessageListener;
    /**
     * Gates the TCP enter and quit notifications in enterLive and quitLive.
     */
    private boolean onLineCourse = false;

    /**
     * Returns the cached instance when it belongs to uid, otherwise releases it and caches a new
     * one. For example, with uid 5 cached, a call with uid 7 releases the old queue, room and
     * thread, so two users never share a sender thread.
     */
    public static XmppIMUtils getInstance(Context context, long uid) {
        EduYunClientApp client = EduYunClientApp.getInstance(context);
        Object app_object = client.getAppCache(XmppIMUtils.class);
        XmppIMUtils manager;
        if (app_object instanceof XmppIMUtils) {
            manager = (XmppIMUtils) app_object;
            if (manager.mUID != uid) {
                manager.release();
                manager = new XmppIMUtils(context, uid);
                client.setAppCache(manager);
            }
        } else {
            manager = new XmppIMUtils(context, uid);
            client.setAppCache(manager);
        }
        return manager;
    }

    private XmppIMUtils(Context context, long uid) {
        mContext = context;
        mUID = uid;
        baseData = BaseData.getInstance(context);
    }

    public void release() {
        // Pending texts are cleared first so no later sender thread can deliver another user's or
        // another room's messages.
        sendMsgs.clear();
        leaveRoom();
    }


    /**
     * 处理聊天服务返回消息
     */
    public boolean handleMsg(@NonNull ChatMsgInfo msg, org.jivesoftware.smack.packet.Message ms) {
        // Returns true for every messageType 11, whether or not a listener ends up being called;
        // other types return false so the caller can handle them.
        boolean succ = false;
        int mesType = msg.messageType;
        switch (mesType) {
            case 11:
                String ext = getIMext(ms);//获取IM消息中的扩展字段
                // A message carrying an "ext" extension is delivered as a custom command
                // regardless of room. Plain chat is delivered only when groupName equals the
                // current room, e.g. groupName "1024" with mRoomId 1024.
                if (TextUtils.isEmpty(ext)) {
                    if (!TextUtils.isEmpty(msg.groupName) && msg.groupName.equals(String.valueOf(mRoomId))) {
                        handleReceiveMessage(msg, ms);
                    }
                } else {
                    ExtMesBean extMesBean = new ExtMesBean(ext);
                    handleReceiveDefineMessage(extMesBean);
                }
                succ = true;
                break;
        }
        return succ;
    }

    /**
     * 处理收到的XMPP消息
     */
    private void handleReceiveMessage(ChatMsgInfo msg, org.jivesoftware.smack.packet.Message message) {
        // Messages arriving after leaveRoom are ignored because it resets mLiveId to 0 and clears
        // the listener.
        if (mLiveId == 0 || mMessageListener==null)
            return;
        final IMSendUserBean userBean = new IMSendUserBean();
        MyExtensionElement userElement = XmppUtils.getMyExtensionElement(message.getExtensions(), "user");
        // A non-numeric senderName leaves uid at its default, and the message is still passed on.
        try {
            userBean.uid = Long.parseLong(msg.senderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nick name and avatar come only from the "user" extension that sendXmppMsg attaches;
        // without it those fields stay unset.
        if (userElement != null) {
            userBean.nick_name = userElement.getAttrValue("nick_name");
            userBean.avatar_thumb = userElement.getAttrValue("avatar_thumb");
        }
        mMessageListener.onIMReceiveMessage(msg, userBean);
    }

    private void handleReceiveDefineMessage(ExtMesBean mesBean) {
        if (mLiveId==0 || mMessageListener==null)
            return;
        mMessageListener.onIMReceiveDefineMessage(mesBean);
    }

    private static String getIMext(org.jivesoftware.smack.packet.Message message) {
        // An empty or null result means the message is plain chat rather than a custom command.
        return MyExtensionElement.getContent(message.getExtensions(), XMPP_IM_MESSAGE_EXT);
    }

    /**
     * The sender thread waits on this monitor for up to 2 seconds; sendMessage and msgHandler
     * notify it to wake the thread early.
     */
    private final Object sendMsgLock = new Object();
    private SendMsgThread sendMsgThread;
    /**
     * A thread-safe FIFO that any thread can fill; only the sender thread drains it.
     */
    private final ConcurrentLinkedQueue<String> sendMsgs = new ConcurrentLinkedQueue<>();

    public void sendMessage(String content) {
        if (TextUtils.isEmpty(content))
            return;
        // When offline, a toast is shown, but the content is still queued and retried by the
        // sender thread.
        if (!TcpClient.isNetConnected(mContext)) {
            showMessage("消息发送失败");
        }
        sendMsgs.add(content);
        // Wakes the sender thread from its timed wait so the new text goes out without waiting up
        // to 2 seconds.
        synchronized (sendMsgLock) {
            sendMsgLock.notifyAll();
        }
    }

    /**
     * A new thread is created on every enterRoom, and it owns its own connection, host and room
     * objects. At most one message is held in currentSendMsg. A failed send stays there and is
     * retried before the next one is polled, which keeps the queue order.
     */
    private class SendMsgThread extends Thread {
        private String currentSendMsg = null;
        private XMPPConnection mXmpp;
        private String mXmppHost;
        private MultiUserChat mRoom;

        @Override
        public void run() {
            checkXmppInstance();
            // The loop ends when enterRoom or leaveRoom interrupts the thread or when leaveRoom
            // clears mInRoom.
            while (!isInterrupted() && mInRoom.get()) {
                while (true) {
                    if (TextUtils.isEmpty(currentSendMsg)) {
                        currentSendMsg = sendMsgs.poll();
                    }
                    // nothing queued: fall through to waiting (after joining the room)
                    if (checkXmppInstance()) {
                        checkXmppHost();
                        if (checkXmppConnect() && joinRoom() && !TextUtils.isEmpty(currentSendMsg)) {
                            currentSendMsg = sendXmppMsg(currentSendMsg);
                            // After a successful send the queue is polled again at once, so queued
                            // texts go out back to back without the 2-second wait.
                            if (TextUtils.isEmpty(currentSendMsg)) {
                                continue;
                            }
                        }
                    }
                    // Reached when nothing is queued or a step failed; after the timed wait, break
                    // returns to the outer loop so the exit conditions are checked again.
                    synchronized (sendMsgLock) {
                        try {
                            sendMsgLock.wait(2000);
                        } catch (InterruptedException e) {
                            // wait clears the interrupt flag when it throws, so setting the flag
                            // again makes isInterrupted() true and the outer loop exits.
                            interrupt();
                        }
                    }
                    break;
                }
            }
            try {
                // The room is left when the thread exits, so the uid nickname stops appearing
                // among the occupants.
                if (mRoom != null && mRoom.isJoined()) mRoom.leave();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }

        /** Joins the live room's MUC (no history) so its messages arrive and ours are accepted. */
        private boolean joinRoom() {
            // An already joined room is reused. Otherwise the room is joined with the uid as
            // nickname and the default reply timeout. A failure returns false, and the thread
            // retries after its wait.
            if (mRoom != null && mRoom.isJoined()) return true;
            try {
                mRoom = new MultiUserChat(mXmpp, getTargetName());
                DiscussionHistory history = new DiscussionHistory();
                history.setMaxStanzas(0);
                mRoom.join(String.valueOf(mUID), null, history, SmackConfiguration.getDefaultPacketReplyTimeout());
                return true;
            } catch (XMPPException | SmackException e) {
                e.printStackTrace();
                return false;
            }
        }

        private boolean checkXmppInstance() {//获取xmpp通道
            // The connection is fetched lazily with msgHandler, so logon status reaches this
            // class; a null result is retried on the next pass.
            if (mXmpp == null) {
                mXmpp = ChatUtils.getXMPPConnection(mContext, msgHandler);
                if (mXmpp == null) {
                    return false;
                }
            }
            return true;
        }

        private void checkXmppHost() {//检查XMPP主机名
            // The host is fetched once per thread and only after a connection exists, since an
            // empty host would yield an address ending in "@conference.".
            if (TextUtils.isEmpty(mXmppHost) && mXmpp != null) {//检查XMPP主机名
                mXmppHost = ChatUtils.getXMPPHost();
            }
        }

        //  检查XMPP连接是否有效
        // 通道是否有效
        private boolean checkXmppConnect() {
            if (mXmpp != null) {
                // If not already usable, the thread connects when needed, logs in as the uid with
                // an empty resource and announces available presence. Any failure returns false
                // and is retried after the wait.
                if (mXmpp.isConnected() && mXmpp.isAuthenticated()) {
                    return true;
                }
                try {
                    if (!mXmpp.isConnected()) mXmpp.connect();
                    mXmpp.login(String.valueOf(mUID), "CHAT_PASSWORD_PLACEHOLDER", "");
                    Presence presence = new Presence(Presence.Type.available);
                    mXmpp.sendPacket(presence);
                    return true;
                } catch (XMPPException |  SmackException |IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        private String getTargetName() {
            return String.valueOf(mRoomId) + "@conference." + mXmppHost;
        }

        /**
         * 发送XMPP消息, 如果返回的不是null,则代表发送失败
         *
         * @return 如果返回的不是null,则代表发送失败
         */
        private String sendXmppMsg(String msg) {
            if (TextUtils.isEmpty(msg))
                return null;
            // The group chat message goes to the room. Its cg_cmd_msg_type value 11 matches the
            // type handleMsg accepts, and the user extension lets receivers fill in the nick name
            // and avatar. On NotConnectedException the original text is returned, so it stays in
            // currentSendMsg for a retry.
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(getTargetName(),
                    org.jivesoftware.smack.packet.Message.Type.groupchat);
            //添加扩展元素
            message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String
                    .valueOf(11)));
            message.setFrom(mXmpp.getUser());
            message.setBody(msg);
            // 添加当前发送者信息
            message.addExtension(XmppUtils.createUserExtensionElement(baseData));
            try {
                mXmpp.sendPacket(message);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                return msg;
            }
            return null;
        }
    }

    /**
     * Set by enterRoom, cleared by leaveRoom and read by the sender thread on each outer pass, so
     * it is atomic for cross-thread visibility.
     */
    private final AtomicBoolean mInRoom = new AtomicBoolean(false);

    /**
     * Room, live id and listener are stored before the thread starts because the thread reads
     * them. Any existing sender thread is interrupted and replaced, so a second call switches
     * rooms.
     */
    public void enterRoom(int liveID, long chatRoomID, onIMReceiveMessageListener listener, boolean onlinecourse) {
        mInRoom.set(true);
        mLiveId = liveID;
        mRoomId = chatRoomID;
        mMessageListener = listener;
        onLineCourse = onlinecourse;
        if ( onLineCourse) {
            enterLive(liveID, true);
        }
        if (sendMsgThread != null)
            sendMsgThread.interrupt();
        sendMsgThread = new SendMsgThread();
        sendMsgThread.start();
    }

    public void leaveRoom() {
        // Clearing the flag and the listener stops the sender loop and drops incoming messages,
        // and quitLive still reads mLiveId before it is reset to 0.
        mInRoom.set(false);
        mMessageListener = null;
        quitLive(mLiveId, true);
        mLiveId = 0;
        if (sendMsgThread != null) {
            sendMsgThread.interrupt();
            sendMsgThread = null;
        }
    }

    /**
     * Sends live_id as JSON over TCP. On a transport failure or a res of 0 or below, it retries
     * exactly once with _continue false, and debug builds show the reason. For example, a failed
     * first call leads to enterLive(id, false), and if that also fails nothing further is sent.
     */
    private void enterLive(final int liveid, final boolean _continue) {
        if (!onLineCourse) return;
        try {
            JSONObject object = new JSONObject();
            object.put("live_id", liveid);
            HostImpl.getHostInterface(mContext).startTcp(25, 71, object.toString(), new
                    onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject reply = new JSONObject(result.getContent());
                                    if (reply.optInt("res") <= 0) {
                                        if (_continue)
                                            enterLive(liveid, false);
                                        if (EduYunClientApp.getInstance(context).isDebug())
                                            showMessage(reply.optString("reason"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (_continue)
                                    enterLive(liveid, false);
                                if (EduYunClientApp.getInstance(context).isDebug())
                                    showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void quitLive(final int liveid, final boolean _continue) {
        // Mirrors enterLive with the other command, and nothing is sent when no live room was
        // entered (liveid 0).
        if (!onLineCourse || liveid == 0)
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("live_id", liveid);
            HostImpl.getHostInterface(mContext).startTcp(25, 72, object.toString(), new
                    onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject reply = new JSONObject(result.getContent());
                                    if (reply.optInt("res") <= 0) {
                                        if (_continue)
                                            quitLive(liveid, false);
                                        if (EduYunClientApp.getInstance(context).isDebug())
                                            showMessage(reply.optString("reason"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (_continue)
                                    quitLive(liveid, false);
                                if (EduYunClientApp.getInstance(context).isDebug())
                                    showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toasts must be shown on the main thread, so calls from the sender thread or from TCP
     * callbacks are posted to the main looper.
     */
    private void showMessage(final String msg) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main)
            EduYunClientApp.getInstance(mContext).showMessage(msg);
        else
            new Handler(main).post(new Runnable() {
                @Override
                public void run() {
                    EduYunClientApp.getInstance(mContext).showMessage(msg);
                }
            });
    }

    /**
     * Receives the connection status updates passed to ChatUtils; only a successful chat server
     * logon wakes the sender thread so it retries immediately.
     */
    private Handler msgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // wake the sending thread on this connection status update
            if (msg.what == NetworkRequest.MSG_FOR_LOGON_NET && msg.arg1 == NetworkRequest.LOGON_CHAT_SERVER_SUCCESS) {
                synchronized (sendMsgLock) {
                    sendMsgLock.notifyAll();
                }
            }
        }
    };


}
