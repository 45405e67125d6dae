package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;

/**
 * Holds the logged-in XMPP connection, the chat host it was reached on, and the in-memory message
 * lists of the conversations opened so far. A cached list is shared: ChatActivity shows the same
 * instance that ReceiveMessageUtil appends incoming messages to, so the lists are only changed on
 * the main thread.
 */
public class ChatUtils {

    /**
     * A new connect attempt is started at most this often while no usable connection exists.
     */
    private static final long CONNECT_RETRY_INTERVAL = 15 * 1000;

    /**
     * Read and written only inside the synchronized static methods, so the class lock guards it.
     */
    private static XMPPConnection sConnection;
    /**
     * The XMPP domain, taken from the chat server address that the 20/21 request returned.
     */
    private static String sXMPPHost;
    /**
     * elapsedRealtime in ms of the last connect attempt. 0 lets the next call start one at once.
     */
    private static long sLastConnectTime;

    /**
     * Both maps are guarded by the lock on sMessageLists, including the group map.
     */
    private static final Map<String, List<ChatMsgInfo>> sMessageLists = new HashMap<>();
    private static final Map<String, List<ChatMsgInfo>> sGroupMessageLists = new HashMap<>();

    /**
     * volatile because these are read and written without a lock.
     */
    private static volatile boolean sChatForeground;
    private static volatile String sTargetId;

    /**
     * Returns the connection when it is connected and logged in as the current user. Otherwise a
     * new connect (20/21 then XMPP login) is started and null is returned; the handler then gets
     * what = NetworkRequest.MSG_FOR_LOGON_NET, arg1 = LOGON_CHAT_SERVER_SUCCESS once logged in.
     */
    public static synchronized XMPPConnection getXMPPConnection(Context context, Handler handler) {
        long uid = BaseData.getInstance(context).uid;
        if (sConnection != null) {
            // A connection that is not authenticated is kept. It is neither dropped nor returned,
            // so a new connect still starts.
            if (!isUserOf(sConnection, uid) && sConnection.isAuthenticated()) {
                // Logged in as another account (after a logout and a new login): drop it.
                disconnect(sConnection);
                sConnection = null;
            } else if (sConnection.isConnected() && sConnection.isAuthenticated()) {
                return sConnection;
            }
        }
        // No logged-in user means no connect attempt.
        if (uid <= 0) {
            return null;
        }
        long now = SystemClock.elapsedRealtime();
        // E.g. an attempt at 100 s: a call at 110 s only returns null, while a call at 116 s
        // starts another.
        if (sLastConnectTime == 0 || now - sLastConnectTime > CONNECT_RETRY_INTERVAL) {
            sLastConnectTime = now;
            // The application context keeps the request from holding an activity.
            NetworkRequest.connectChatServer(context.getApplicationContext(), handler);
        }
        return null;
    }

    /**
     * Called after a successful login; a previous connection is closed.
     */
    public static synchronized void setXMPPConnection(XMPPConnection connection) {
        if (sConnection != null && sConnection != connection) {
            disconnect(sConnection);
        }
        sConnection = connection;
        // After a login, the next lost connection can retry immediately.
        sLastConnectTime = 0;
    }

    public static String getXMPPHost() {
        return sXMPPHost;
    }

    public static void setXMPPHost(String host) {
        sXMPPHost = host;
    }

    private static boolean isUserOf(XMPPConnection connection, long uid) {
        String user = connection.getUser();
        // The trailing "@" stops uid 123 from matching the JID "1234@...".
        return user != null && user.startsWith(uid + "@");
    }

    private static void disconnect(final XMPPConnection connection) {
        // disconnect() sends an unavailable presence, which must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors are only logged. The connection was already dropped from sConnection.
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 单聊消息列表。第一次取时从数据库读入并缓存，之后返回同一个列表；never null.
     *
     * @param targetId 对方uid
     */
    public static List<ChatMsgInfo> getMessageListForUser(Context context, String targetId) {
        synchronized (sMessageLists) {
            List<ChatMsgInfo> list = sMessageLists.get(targetId);
            if (list == null) {
                String uid = String.valueOf(BaseData.getInstance(context).uid);
                // The database read runs inside the lock, so other callers wait for it.
                list = new ChatDBImpl(context, BaseData.getInstance(context).uid).getMessageList(targetId, uid);
                // The same list instance is returned from now on. Callers change it only on the
                // main thread.
                sMessageLists.put(targetId, list);
            }
            return list;
        }
    }

    /**
     * 群聊消息列表（班级、家庭圈、群组），规则同getMessageListForUser.
     *
     * @param groupId 群号
     */
    public static List<ChatMsgInfo> getMessageGroupListForUser(Context context, String groupId) {
        synchronized (sMessageLists) {
            List<ChatMsgInfo> list = sGroupMessageLists.get(groupId);
            if (list == null) {
                String uid = String.valueOf(BaseData.getInstance(context).uid);
                list = new ChatDBImpl(context, BaseData.getInstance(context).uid).getGroupMessageList(groupId, uid);
                sGroupMessageLists.put(groupId, list);
            }
            return list;
        }
    }

    /**
     * Registers a list as the cached single-chat list of targetId.
     */
    public static void setMessageListForUser(String targetId, List<ChatMsgInfo> list) {
        synchronized (sMessageLists) {
            // Replaces any cached list. The old one stops receiving incoming messages.
            sMessageLists.put(targetId, list);
        }
    }

    /**
     * The cached list of a conversation, or null when it has not been loaded; used to append an
     * incoming message without reading the database.
     */
    static List<ChatMsgInfo> getCachedMessageList(String id, boolean group) {
        synchronized (sMessageLists) {
            return group ? sGroupMessageLists.get(id) : sMessageLists.get(id);
        }
    }

    /**
     * 删除单聊缓存（清空聊天记录、删除好友时）
     */
    public static void deleteMessageListForUser(String targetId) {
        synchronized (sMessageLists) {
            // The next read loads the conversation from the database again.
            sMessageLists.remove(targetId);
        }
    }

    /**
     * 删除群聊缓存（清空聊天记录、退出或解散群时）
     */
    public static void deleteGroupMessageListForUser(String groupId) {
        synchronized (sMessageLists) {
            sGroupMessageLists.remove(groupId);
        }
    }

    /**
     * 退出登录时清除所有会话缓存
     */
    public static void clearOccasionMessage() {
        synchronized (sMessageLists) {
            sMessageLists.clear();
            sGroupMessageLists.clear();
        }
        // These are volatile, so they are set outside the lock.
        sTargetId = null;
        sChatForeground = false;
    }

    /**
     * 标记聊天页面是否在前台
     */
    public static void setChatForeground(boolean foreground) {
        sChatForeground = foreground;
    }

    public static boolean isChatForeground() {
        return sChatForeground;
    }

    /**
     * 当前打开的会话：单聊为对方uid，群聊为群号
     */
    public static void setTargetId(String targetId) {
        sTargetId = targetId;
    }

    public static String getTargetId() {
        return sTargetId;
    }
}
