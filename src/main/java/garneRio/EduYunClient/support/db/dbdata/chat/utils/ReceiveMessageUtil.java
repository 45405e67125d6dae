package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitator.chatdemo.MyExtensionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.data.ReceiveMessageListenerData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.util.NotificationUtil;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.XmppUtils;

/**
 * Receives chat messages from the XMPP connection: every incoming message becomes a ChatMsgInfo
 * row in ChatDBImpl, is appended to the conversation list cached in ChatUtils, and is handed to
 * the open chat screen through the registered listeners, or announced with a notification whose
 * click sends the "EduYunClient.XMPPMessage.*" broadcast handled by MsgNotifyClickReceiver.
 * Live-room messages (type 11) are passed to XmppIMUtils instead of being stored.
 * <p>
 * Wire format, as written by SendMessageUtil, Chat_Upload_nonblocking and ChatForwardUtil: single
 * chats come from "uid@host", group chats from "classId@conference.host/uid" (the room nickname is
 * the uid); the kind is in the cg_cmd_msg_type element (0 text, 1 image, 2 voice, 3/9 share,
 * 4 video, 11 live room), attachments in attachment / cg_cmd_attachment_content.
 */
public class ReceiveMessageUtil {

    /**
     * 接收消息监听
     */
    public interface OnReceiveMessageListener {
        /**
         * Called on the main thread after the message has been stored and appended to the list
         * of the open conversation.
         *
         * @param refreshList     true when the whole list should be redrawn
         * @param supportStranger true for a temporary chat from someone who is not a friend
         */
        void onReceiveMessage(ChatMsgInfo info, boolean refreshList, boolean supportStranger);
    }

    /**
     * Names of the custom elements this client reads; each is parsed into a MyExtensionElement.
     * The first group is what the senders in this code write. The second group carries the
     * server-made messages (system notices, album/class-info cards, mass messages), which are
     * read from elements named after the ChatMsgInfo fields they fill.
     */
    private static final String[] EXTENSION_NAMES = {
            "cg_cmd_msg_type", "attachment", "cg_cmd_attachment_content", "cg_cmd_attachment_preview",
            "cg_cmd_web_share_id", "cg_cmd_web_share_title", "cg_cmd_web_share_img", "isShare",
            "tempchat", "user", "identity", "ext",
            "isSystem", "msgResource", "groupMsgId", "albumName", "albumId", "pictureUrl", "pictureId",
            "cg_msg_Type", "cg_msg_content", "cg_chat_type"};

    /**
     * Message kinds, the values of cg_cmd_msg_type.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VOICE = 2;
    private static final int TYPE_SHARE = 3;
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_ALBUM = 5;
    private static final int TYPE_ALBUM_COMMENT = 6;
    private static final int TYPE_CLASS_INFO = 7;
    private static final int TYPE_WEB_SHARE = 9;
    private static final int TYPE_LIVE = 11;

    private static ReceiveMessageUtil sInstance;
    private static boolean sProvidersAdded;
    private static long sLastMessageId;
    private static final List<ReceiveMessageListenerData> sListeners = new ArrayList<>();

    private Context mContext;
    private XMPPConnection mConnection;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Rooms joined on mConnection, by room JID.
     */
    private final Map<String, MultiUserChat> mRooms = new HashMap<>();

    public static synchronized ReceiveMessageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ReceiveMessageUtil();
        }
        return sInstance;
    }

    private ReceiveMessageUtil() {
    }

    /**
     * 注册消息监听（ChatActivity）
     */
    public static void addMsgReceiveListener(ReceiveMessageListenerData data) {
        synchronized (sListeners) {
            if (data != null && !sListeners.contains(data)) {
                sListeners.add(data);
            }
        }
    }

    public static void removeMsgReceiveListener(ReceiveMessageListenerData data) {
        synchronized (sListeners) {
            sListeners.remove(data);
        }
    }

    /**
     * 监听服务器发来的消息. Runs after each login (NetworkRequest.connectServer): installs the
     * packet listener on the new connection once and joins the rooms of the user's classes,
     * circles and groups so that their messages arrive while no chat screen is open.
     */
    public synchronized void initChatListener(Context context, Handler handler) {
        mContext = context.getApplicationContext();
        addExtensionProviders();
        final XMPPConnection connection = ChatUtils.getXMPPConnection(mContext, handler);
        if (connection == null || connection == mConnection) {
            return;
        }
        if (mConnection != null) {
            mConnection.removePacketListener(mPacketListener);
        }
        mConnection = connection;
        synchronized (mRooms) {
            mRooms.clear();
        }
        connection.addPacketListener(mPacketListener, new PacketTypeFilter(Message.class));
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void reconnectionSuccessful() {
                // Smack logs in again by itself but does not re-enter rooms.
                joinRooms(connection, true);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                joinRooms(connection, false);
            }
        }).start();
    }

    private static synchronized void addExtensionProviders() {
        if (sProvidersAdded) {
            return;
        }
        sProvidersAdded = true;
        MyExtensionElementProvider provider = new MyExtensionElementProvider();
        for (String name : EXTENSION_NAMES) {
            // The elements are written without xmlns, so they take the stream's default
            // namespace; the empty namespace covers servers that strip it.
            ProviderManager.addExtensionProvider(name, "jabber:client", provider);
            ProviderManager.addExtensionProvider(name, "", provider);
        }
    }

    /**
     * Joins the room of every class, circle and group stored for the connected user. History is
     * asked for only since the last stored message of the room, and repeats are dropped by packet
     * id when they arrive.
     */
    private void joinRooms(XMPPConnection connection, boolean rejoin) {
        long uid = getConnectionUid(connection);
        String host = ChatUtils.getXMPPHost();
        if (uid <= 0 || TextUtils.isEmpty(host) || mContext == null) {
            return;
        }
        Set<Integer> roomIds = new HashSet<>();
        try {
            for (ClassData data : new ClassDataDBImpl(mContext, uid).find()) {
                roomIds.add(data.class_id);
            }
            for (CircleData data : new CircleDataDBImpl(mContext, uid).find()) {
                roomIds.add(data.class_id);
            }
            for (GroupData data : new GroupDataDBImpl(mContext, uid).find()) {
                roomIds.add(data.class_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChatDBImpl chatDB = new ChatDBImpl(mContext, uid);
        for (Integer roomId : roomIds) {
            if (roomId == null || roomId == 0) {
                continue;
            }
            if (connection != mConnection || !connection.isAuthenticated()) {
                return;
            }
            String roomJid = roomId + "@conference." + host;
            MultiUserChat muc;
            synchronized (mRooms) {
                muc = mRooms.get(roomJid);
                if (muc == null) {
                    muc = new MultiUserChat(connection, roomJid);
                    mRooms.put(roomJid, muc);
                } else if (muc.isJoined() && !rejoin) {
                    continue;
                }
            }
            DiscussionHistory history = new DiscussionHistory();
            long last = chatDB.getLastGroupMessageTime(String.valueOf(roomId), String.valueOf(uid));
            if (last > 0) {
                history.setSince(new Date(last + 1));
            } else {
                history.setMaxStanzas(0);
            }
            try {
                muc.join(String.valueOf(uid), null, history, SmackConfiguration.getDefaultPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static long getConnectionUid(XMPPConnection connection) {
        String user = connection.getUser();
        if (TextUtils.isEmpty(user)) {
            return 0;
        }
        try {
            return Long.parseLong(StringUtils.parseName(user));
        } catch (Exception e) {
            return 0;
        }
    }

    private final PacketListener mPacketListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            try {
                handleMessage((Message) packet);
            } catch (Exception e) {
                // One bad message must not stop the listener.
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on Smack's listener thread, so the database work happens here and only the list,
     * cache and UI work is posted to the main thread.
     */
    private void handleMessage(final Message message) {
        final Context context = mContext;
        XMPPConnection connection = mConnection;
        if (context == null || connection == null) {
            return;
        }
        Message.Type type = message.getType();
        if (type == Message.Type.error || type == Message.Type.headline) {
            return;
        }
        Collection<PacketExtension> extensions = message.getExtensions();
        String msgTypeText = XmppUtils.getMyExtensionElementString(extensions, "cg_cmd_msg_type");
        // Receipts, chat states and room subject changes carry neither a body nor a kind.
        if (TextUtils.isEmpty(message.getBody()) && TextUtils.isEmpty(msgTypeText)) {
            return;
        }
        String from = message.getFrom();
        if (TextUtils.isEmpty(from)) {
            return;
        }
        final long uid = getConnectionUid(connection);
        if (uid <= 0) {
            return;
        }
        final boolean isGroup = type == Message.Type.groupchat;

        final ChatMsgInfo info = new ChatMsgInfo();
        info.getterName = String.valueOf(uid);
        if (isGroup) {
            info.groupName = StringUtils.parseName(from);
            info.senderName = StringUtils.parseResource(from);
        } else {
            info.senderName = StringUtils.parseName(from);
        }
        if (TextUtils.isEmpty(isGroup ? info.groupName : info.senderName)) {
            return;
        }
        info.bSelf = false;
        info.iSelf = 0;
        info.status = 2;
        info.packetId = message.getPacketID() == null ? "" : message.getPacketID();
        info.messageType = XmppUtils.getMyExtensionElementInt(extensions, "cg_cmd_msg_type", 0);
        fillContent(info, message, extensions);

        // Live-room messages, the user's own included, belong to the live screen and are not kept.
        if (info.messageType == TYPE_LIVE) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    XmppIMUtils.getInstance(context, uid).handleMsg(info, message);
                }
            });
            return;
        }
        // The room sends the user's own messages back; they are already stored.
        if (isGroup && String.valueOf(uid).equals(info.senderName)) {
            return;
        }

        Date delayed = getDelayStamp(message);
        info.sendTime = delayed != null ? delayed : new Date();
        info.sendTimeLong = info.sendTime.getTime();
        info.messageId = nextMessageId();

        ChatDBImpl chatDB = new ChatDBImpl(context, uid);
        // Offline and room-history messages can be delivered again after a reconnect.
        if (delayed != null && !TextUtils.isEmpty(info.packetId)
                && chatDB.hasPacket(info.packetId, info.senderName, info.groupName, info.getterName)) {
            return;
        }
        final String conversationId = isGroup ? info.groupName : info.senderName;
        final boolean inOpenChat = ChatUtils.isChatForeground() && conversationId.equals(ChatUtils.getTargetId());
        info.msg_unread = inOpenChat ? 0 : 1;
        chatDB.insert(info);

        final boolean supportStranger = !isGroup
                && "1".equals(XmppUtils.getMyExtensionElementString(extensions, "tempchat"))
                && !isFriend(info.senderName);

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onMessageStored(context, info, conversationId, isGroup, inOpenChat, supportStranger);
            }
        });
    }

    /**
     * Main thread part of handleMessage.
     */
    private void onMessageStored(Context context, ChatMsgInfo info, String conversationId, boolean isGroup,
                                 boolean inOpenChat, boolean supportStranger) {
        if (isGroup) {
            int classId = parseInt(info.groupName);
            if (classId != 0) {
                if (info.messageType == TYPE_ALBUM || info.messageType == TYPE_ALBUM_COMMENT) {
                    AlbumUtils.updateNotifyType(context, classId, 1);
                } else if (info.messageType == TYPE_CLASS_INFO) {
                    ClassInformationUtils.updateNotifyType(context, classId, 1);
                }
            }
        }
        List<ChatMsgInfo> cached = ChatUtils.getCachedMessageList(conversationId, isGroup);
        if (cached != null) {
            cached.add(info);
        }
        if (info.msg_unread != 0) {
            if (DBCache.unreadCount == null) {
                DBCache.unreadCount = new HashMap<>();
            }
            Integer count = DBCache.unreadCount.get(conversationId);
            DBCache.unreadCount.put(conversationId, count == null ? 1 : count + 1);
            // The home screen's message tab lists the conversations with these counts.
            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_UNREADCOUNT);
        }
        // The chat screen redraws its own list, so it is told only about messages of the
        // conversation it shows, and only once the message is in that list.
        if (cached != null && conversationId.equals(ChatUtils.getTargetId())) {
            List<ReceiveMessageListenerData> listeners;
            synchronized (sListeners) {
                listeners = new ArrayList<>(sListeners);
            }
            for (ReceiveMessageListenerData data : listeners) {
                if (data.listener != null) {
                    data.listener.onReceiveMessage(info, false, supportStranger);
                }
            }
        }
        if (!inOpenChat && info.isSystem == 0 && !isMuted(info.groupName)) {
            try {
                NotificationUtil.setNotification(context, info);
            } catch (Exception e) {
                // NotificationUtil parses group senders as uids; a room's own message has none.
                e.printStackTrace();
            }
            DesktopUnreadUtils.sendBadgeNumber(context, getUnreadTotal());
        }
    }

    /**
     * Fills the content fields by message kind, mirroring what the senders put where.
     */
    private static void fillContent(ChatMsgInfo info, Message message, Collection<PacketExtension> extensions) {
        String body = message.getBody() == null ? "" : message.getBody();
        String attachment = XmppUtils.getMyExtensionElementString(extensions, "attachment");
        info.content = body;
        switch (info.messageType) {
            case TYPE_IMAGE:
                if (!TextUtils.isEmpty(attachment)) {
                    info.content = attachment;
                }
                break;
            case TYPE_VOICE:
                if (!TextUtils.isEmpty(attachment)) {
                    info.content = attachment;
                }
                // The body is "audio:<seconds>".
                if (body.startsWith("audio:")) {
                    info.audioLength = body.substring("audio:".length());
                }
                break;
            case TYPE_SHARE:
                info.shareId = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "isShare"));
                info.shareImg = emptyIfNull(attachment);
                info.shareTitle = emptyIfNull(message.getSubject());
                break;
            case TYPE_WEB_SHARE:
                info.shareId = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "cg_cmd_web_share_id"));
                info.shareImg = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "cg_cmd_web_share_img"));
                String title = XmppUtils.getMyExtensionElementString(extensions, "cg_cmd_web_share_title");
                info.shareTitle = emptyIfNull(TextUtils.isEmpty(title) ? message.getSubject() : title);
                break;
            case TYPE_VIDEO:
                String url = XmppUtils.getMyExtensionElementString(extensions, "cg_cmd_attachment_content");
                if (!TextUtils.isEmpty(url)) {
                    info.content = url;
                }
                info.preview = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "cg_cmd_attachment_preview"));
                break;
            default:
                break;
        }
        info.isSystem = XmppUtils.getMyExtensionElementInt(extensions, "isSystem", 0);
        info.msgResource = XmppUtils.getMyExtensionElementInt(extensions, "msgResource", 0);
        info.groupMsgId = XmppUtils.getMyExtensionElementLong(extensions, "groupMsgId", 0L);
        info.albumName = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "albumName"));
        info.albumId = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "albumId"));
        info.pictureUrl = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "pictureUrl"));
        info.pictureId = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "pictureId"));
        info.cg_msg_Type = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "cg_msg_Type"));
        info.cg_msg_content = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "cg_msg_content"));
        info.cg_chat_type = emptyIfNull(XmppUtils.getMyExtensionElementString(extensions, "cg_chat_type"));
    }

    /**
     * The time an offline or room-history message was sent (XEP-0203, or the older XEP-0091),
     * or null for a live message.
     */
    private static Date getDelayStamp(Message message) {
        PacketExtension delay = message.getExtension("delay", "urn:xmpp:delay");
        if (!(delay instanceof DelayInformation)) {
            delay = message.getExtension("x", "jabber:x:delay");
        }
        if (delay instanceof DelayInformation) {
            return ((DelayInformation) delay).getStamp();
        }
        return null;
    }

    /**
     * The current time in milliseconds, moved forward when two messages arrive in the same
     * millisecond, since messageId is the primary key.
     */
    private static synchronized long nextMessageId() {
        long id = System.currentTimeMillis();
        if (id <= sLastMessageId) {
            id = sLastMessageId + 1;
        }
        sLastMessageId = id;
        return id;
    }

    private static boolean isFriend(String senderName) {
        try {
            return DBCacheImpl.isFriend(Long.parseLong(senderName));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 群消息免打扰：mode_type 1 表示该班级、家庭圈或群组已设为免打扰
     */
    private static boolean isMuted(String groupName) {
        int id = parseInt(groupName);
        if (id == 0) {
            return false;
        }
        ClassData classData = DBCache.classUserArray == null ? null : DBCache.classUserArray.get(id);
        if (classData == null && DBCache.classStudentArray != null) {
            classData = DBCache.classStudentArray.get(id);
        }
        if (classData != null) {
            return classData.mode_type == 1;
        }
        CircleData circleData = DBCache.circleUserArray == null ? null : DBCache.circleUserArray.get(id);
        if (circleData != null) {
            return circleData.mode_type == 1;
        }
        GroupData groupData = DBCache.groupUserArray == null ? null : DBCache.groupUserArray.get(id);
        return groupData != null && groupData.mode_type == 1;
    }

    private static int getUnreadTotal() {
        int total = 0;
        if (DBCache.unreadCount != null) {
            for (Integer count : DBCache.unreadCount.values()) {
                if (count != null) {
                    total += count;
                }
            }
        }
        return total;
    }

    private static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Parses the custom elements into MyExtensionElement (text, attributes and one child), which
     * is the class XmppUtils looks them up by. Without it Smack keeps only a DefaultPacketExtension
     * and the element text is lost.
     */
    private static class MyExtensionElementProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            return parseElement(parser);
        }

        /**
         * The parser stands on the element's start tag and is left on its end tag.
         */
        private static MyExtensionElement parseElement(XmlPullParser parser) throws Exception {
            String name = parser.getName();
            int depth = parser.getDepth();
            Map<String, String> attrs = new HashMap<>();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            MyExtensionElement child = null;
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    MyExtensionElement element = parseElement(parser);
                    if (child == null) {
                        child = element;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth)
                        || event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            MyExtensionElement element;
            if (child != null && text.toString().trim().length() == 0) {
                element = new MyExtensionElement(name, child);
            } else {
                element = new MyExtensionElement(name, text.toString());
            }
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                element.addAttr(attr.getKey(), attr.getValue());
            }
            return element;
        }
    }
}
