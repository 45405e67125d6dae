/*
 * Forwards a chat message in two steps: a forwardMessage overload copies the message's type,
 * content and local file path into an ActivityChatIntentDataForForward and opens ContactsActivity
 * with it, and sendForwardMessage takes that same data plus a target name and dispatches by type
 * to a private sender. Each sender appends a new outgoing ChatMsgInfo to the in-memory list
 * ChatUtils keeps for the target, inserts it through ChatDBImpl with status 1, sends it if an XMPP
 * connection exists, then updates the stored status to 2 or 3 and sends the NewMsg broadcast.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mitator.chatdemo.MyExtensionElement;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.Constant_XMPPMsgType;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.xmpp.XmppUtils;

/**
 * 聊天转发
 */
public class ChatForwardUtil {

    /**
     * 转发消息
     *
     * @param messageType 消息类型：0 文本，1 图片，2 音频，4 视频
     */
    public static void forwardMessage(Activity act, String content, String lacalPath, int messageType) {
        // Only the fields that match the type are copied: image and video also carry the local
        // file path, while text and voice carry only content. An unmatched type leaves content and
        // messageType unset but still opens the contact picker.
        ActivityChatIntentDataForForward data = new ActivityChatIntentDataForForward();
        switch (messageType) {
            case Constant_XMPPMsgType.MSG_TEXT:
                data.content = content;
                data.messageType = Constant_XMPPMsgType.MSG_TEXT;
                break;
            case Constant_XMPPMsgType.MSG_IMAGE:
                data.content = content;
                data.messageType = Constant_XMPPMsgType.MSG_IMAGE;
                data.lacalPath = lacalPath;
                break;
            case Constant_XMPPMsgType.MSG_VOICE:
                data.content = content;
                data.messageType = Constant_XMPPMsgType.MSG_VOICE;
                break;
            case Constant_XMPPMsgType.MSG_VIDEO:
                data.content = content;
                data.lacalPath = lacalPath;
                data.messageType = Constant_XMPPMsgType.MSG_VIDEO;
                break;
            default:
                break;
        }

        // The caller's class travels with the data under the extra key "IntentData", and the
        // receiving screen must read that same key.
        data.activity = act.getClass();
        Intent intent = new Intent(act, ContactsActivity.class);
        intent.putExtra("IntentData", data);
        // The picker is started with startActivity rather than for a result, so nothing is
        // returned to this activity.
        act.startActivity(intent);
    }

    /**
     * 转发消息
     */
    public static void forwardMessage(Activity act, ChatMsgInfo info) {
        // Uses the same mapping as the overload above, but reads content and file_local from a
        // stored message, and for video it derives a path when none is stored.
        ActivityChatIntentDataForForward data = new ActivityChatIntentDataForForward();

        switch (info.messageType) {
            case Constant_XMPPMsgType.MSG_TEXT:
                data.content = info.content;
                data.messageType = Constant_XMPPMsgType.MSG_TEXT;
                break;
            case Constant_XMPPMsgType.MSG_IMAGE:
                data.content = info.content;
                data.lacalPath = info.file_local;
                data.messageType = Constant_XMPPMsgType.MSG_IMAGE;
                break;
            case Constant_XMPPMsgType.MSG_VOICE:
                data.content = info.content;
                data.messageType = Constant_XMPPMsgType.MSG_VOICE;
                break;
            case Constant_XMPPMsgType.MSG_VIDEO:
                data.content = info.content;
                // A video that was never saved locally gets the download cache path that
                // FileCacheUtil derives from its content. An image with no file_local passes that
                // empty value through unchanged.
                if (TextUtils.isEmpty(info.file_local)) {
                    data.lacalPath = FileCacheUtil.getDownloadFilePath(act, info.content);
                } else {
                    data.lacalPath = info.file_local;
                }
                data.messageType = Constant_XMPPMsgType.MSG_VIDEO;
                break;
            default:
                break;
        }

        data.activity = act.getClass();
        Intent intent = new Intent(act, ContactsActivity.class);
        intent.putExtra("IntentData", data);
        act.startActivity(intent);
    }

    /**
     * name is the target's uid for a private chat, or the group's name when bGroup is true. It is
     * used both as the chat-list key and in the recipient address.
     */
    public static void sendForwardMessage(Context ctx, ActivityChatIntentDataForForward info, String name, boolean bGroup) {
        switch (info.messageType) {
            case Constant_XMPPMsgType.MSG_TEXT:
                sendFrowardTextMessage(ctx, info.content, name, bGroup);
                break;
            case Constant_XMPPMsgType.MSG_IMAGE:
                sendForwardImageMessage(ctx, info.content, info.lacalPath, name, bGroup);
                break;
            // Audio (type 2) is not forwarded: nothing is sent, so no "已发送" toast is shown.
            case Constant_XMPPMsgType.MSG_VOICE:
                return;
            case Constant_XMPPMsgType.MSG_VIDEO:
                sendForwardVideoMessage(ctx, info.content, info.lacalPath, name, bGroup);
                break;
            default:
                break;
        }

        // The toast shows for every type but audio, including unknown ones, and does not wait on
        // the send result.
        HostImpl.getHostInterface(ctx).showMessage("已发送");
    }

    /**
     * Sends text in this order: record the message in memory and in the database with status 1,
     * broadcast, send, record status 2 or 3, then broadcast again. The image and video senders
     * skip the early broadcast and broadcast only at the end.
     */
    private static void sendFrowardTextMessage(Context ctx, String content, String name, boolean bGroup) {

        XMPPConnection xmppConnection = ChatUtils.getXMPPConnection(ctx, new Handler());

        String from = name + "@" + ChatUtils.getXMPPHost();
        if (bGroup)
            from = name + "@conference." + ChatUtils.getXMPPHost();

        List<ChatMsgInfo> messageChatList = new ArrayList<ChatMsgInfo>();
        // Reuses the cached list for this target when there is one. Otherwise a new empty list is
        // registered through setMessageListForUser, so the message added below lands in the
        // registered list.
        if (bGroup) {
            if (ChatUtils.getMessageGroupListForUser(ctx, name) == null) {
                ChatUtils.setMessageListForUser(name, messageChatList);
            } else {
                messageChatList = ChatUtils.getMessageGroupListForUser(ctx, name);
            }
        } else {
            if (ChatUtils.getMessageListForUser(ctx, name) == null) {
                ChatUtils.setMessageListForUser(name, messageChatList);
            } else {
                messageChatList = ChatUtils.getMessageListForUser(ctx, name);
            }
        }


        // getterName is the logged-in uid and senderName is the target; groupName is set only for
        // groups.
        final ChatMsgInfo messageInfo = new ChatMsgInfo();
        messageInfo.getterName = "" + BaseData.getInstance(ctx).uid;
        messageInfo.senderName = name;
        if (bGroup) {
            messageInfo.groupName = name;
        }
        messageInfo.bSelf = true;
        // Status 1 is in place before any send attempt, and the steps below move it to 2 or 3.
        messageInfo.status = 1;
        messageInfo.messageType = Constant_XMPPMsgType.MSG_TEXT;
        messageInfo.content = content;
        // The current time in milliseconds doubles as the message id.
        messageInfo.messageId = System.currentTimeMillis();
        messageChatList.add(messageInfo);

        // The row must exist before sending, because both outcomes below update only its status
        // column.
        ChatDBImpl dbImpl = new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid);
        dbImpl.insert(messageInfo);

        sendUpdateBroadcast(ctx);
        if (xmppConnection != null) {
            org.jivesoftware.smack.packet.Message message = null;
            // Private messages to a non-service contact, or to a uid with no PersonData row, get a
            // tempchat=1 extension and the user extension from XmppUtils. They also get
            // identity=teacher when StrangerChatUtil.isNoForbidUser accepts the uid. Service
            // contacts (isService == 1) get none of these.
            if (!bGroup) {
                message = new org.jivesoftware.smack.packet.Message(from, org.jivesoftware.smack.packet.Message.Type.chat);
                PersonDBImpl dao = new PersonDBImpl(ctx);
                // name must be a numeric uid on this path; Long.parseLong throws
                // NumberFormatException otherwise, and this method does not catch it.
                PersonData personData = dao.get(Long.parseLong(name));
                if (personData != null) {
                    if (personData.isService != 1) {
                        MyExtensionElement tempchatExtensionElement = new MyExtensionElement("tempchat", "1");
                        message.addExtension(tempchatExtensionElement);
                        message.addExtension(XmppUtils.createUserExtensionElement(ctx));
                        if (StrangerChatUtil.isNoForbidUser(Long.parseLong(name))) {
                            message.addExtension(new MyExtensionElement("identity", "teacher"));
                        }
                    }
                } else {
                    MyExtensionElement tempchatExtensionElement = new MyExtensionElement("tempchat", "1");
                    message.addExtension(tempchatExtensionElement);
                    message.addExtension(XmppUtils.createUserExtensionElement(ctx));
                    if (StrangerChatUtil.isNoForbidUser(Long.parseLong(name))) {
                        message.addExtension(new MyExtensionElement("identity", "teacher"));
                    }
                }
            } else
                message = new org.jivesoftware.smack.packet.Message(from, org.jivesoftware.smack.packet.Message.Type.groupchat);
            // The sender is set to the connection's own user, while the target address was fixed
            // by the constructor.
            message.setFrom(xmppConnection.getUser());
            message.setBody(content);
            // Only NotConnectedException is caught. The status becomes 2 when sendPacket returns
            // and 3 when it throws, and the same row is updated in place.
            try {
                xmppConnection.sendPacket(message);
                messageInfo.status = 2;
                new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status"});
            } catch (SmackException.NotConnectedException e) {
                messageInfo.status = 3;
                new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status"});
                e.printStackTrace();
            }
        } else {
            // With no connection, a reconnect is requested and the message is recorded as status 3
            // at once; nothing here resends it.
            NetworkRequest.connectChatServer(ctx, new Handler());
            messageInfo.status = 3;
            new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status"});
        }
        sendUpdateBroadcast(ctx);
    }

    /**
     * 转发图片
     */
    private static void sendForwardImageMessage(Context ctx, String content, String localPath, String name, boolean bGroup) {

        // Follows the same flow as the text sender, except that no broadcast precedes the send and
        // the packet id is stored along with the status.
        XMPPConnection xmppConnection = ChatUtils.getXMPPConnection(ctx, new Handler());

        String from = name + "@" + ChatUtils.getXMPPHost();
        if (bGroup)
            from = name + "@conference." + ChatUtils.getXMPPHost();

        List<ChatMsgInfo> messageChatList = new ArrayList<ChatMsgInfo>();
        if (bGroup) {
            if (ChatUtils.getMessageGroupListForUser(ctx, name) == null) {
                ChatUtils.setMessageListForUser(name, messageChatList);
            } else {
                messageChatList = ChatUtils.getMessageGroupListForUser(ctx, name);
            }
        } else {
            if (ChatUtils.getMessageListForUser(ctx, name) == null) {
                ChatUtils.setMessageListForUser(name, messageChatList);
            } else {
                messageChatList = ChatUtils.getMessageListForUser(ctx, name);
            }
        }

        final ChatMsgInfo messageInfo = new ChatMsgInfo();
        messageInfo.bSelf = true;
        messageInfo.messageType = Constant_XMPPMsgType.MSG_IMAGE;
        messageInfo.content = content;
        messageInfo.file_local = localPath;
        messageInfo.getterName = "" + BaseData.getInstance(ctx).uid;
        messageInfo.senderName = name;
        messageInfo.status = 1;
        messageInfo.messageId = System.currentTimeMillis();
        if (bGroup)
            messageInfo.groupName = name;
        messageChatList.add(messageInfo);

        new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).insert(messageInfo);

        if (xmppConnection != null) {
            org.jivesoftware.smack.packet.Message message = null;
            if (!bGroup) {
                message = new org.jivesoftware.smack.packet.Message(from, org.jivesoftware.smack.packet.Message.Type.chat);
                PersonDBImpl dao = new PersonDBImpl(ctx);
                PersonData personData = dao.get(Long.parseLong(name));
                if (personData != null) {
                    if (personData.isService != 1) {
                        MyExtensionElement tempchatExtensionElement = new MyExtensionElement("tempchat", "1");
                        message.addExtension(tempchatExtensionElement);
                        message.addExtension(XmppUtils.createUserExtensionElement(ctx));
                        if (StrangerChatUtil.isNoForbidUser(Long.parseLong(name))) {
                            message.addExtension(new MyExtensionElement("identity", "teacher"));
                        }
                    }
                } else {
                    MyExtensionElement tempchatExtensionElement = new MyExtensionElement("tempchat", "1");
                    message.addExtension(tempchatExtensionElement);
                    message.addExtension(XmppUtils.createUserExtensionElement(ctx));
                    if (StrangerChatUtil.isNoForbidUser(Long.parseLong(name))) {
                        message.addExtension(new MyExtensionElement("identity", "teacher"));
                    }
                }
            } else
                message = new org.jivesoftware.smack.packet.Message(from, org.jivesoftware.smack.packet.Message.Type.groupchat);
            message.setFrom(xmppConnection.getUser());
            // The body is the fixed word "image". The picture itself travels in the attachment
            // extension holding the message content, with cg_cmd_msg_type 1, the image code in the
            // forwardMessage doc.
            message.setBody("image");

            MyExtensionElement ext_type = new MyExtensionElement("cg_cmd_msg_type", String.valueOf(1));
            message.addExtension(ext_type);
            MyExtensionElement ext_img = new MyExtensionElement("attachment", messageInfo.content);
            message.addExtension(ext_img);

            try {
                xmppConnection.sendPacket(message);
                messageInfo.status = 2;
                // The packet id is stored together with the status in both outcomes.
                messageInfo.packetId = message.getPacketID();
                new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status", "packetId"});
            } catch (SmackException.NotConnectedException e) {
                messageInfo.status = 3;
                messageInfo.packetId = message.getPacketID();
                new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status", "packetId"});
                e.printStackTrace();
            }
        } else {
            NetworkRequest.connectChatServer(ctx, new Handler());
            messageInfo.status = 3;
            // No packet exists on this path, so only the status is written.
            new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status"});
        }
        sendUpdateBroadcast(ctx);

    }

    /**
     * Follows the same flow as the image sender, with the video URL in place of the image content
     * and a preview-frame URL added.
     */
    private static void sendForwardVideoMessage(Context ctx, String url, String localPath, String name, boolean bGroup) {
        XMPPConnection xmppConnection = ChatUtils.getXMPPConnection(ctx, new Handler());
        String from = name + "@" + ChatUtils.getXMPPHost();
        if (bGroup)
            from = name + "@conference." + ChatUtils.getXMPPHost();

        List<ChatMsgInfo> messageChatList = new ArrayList<ChatMsgInfo>();
        if (bGroup) {
            if (ChatUtils.getMessageGroupListForUser(ctx, name) == null) {
                ChatUtils.setMessageListForUser(name, messageChatList);
            } else {
                messageChatList = ChatUtils.getMessageGroupListForUser(ctx, name);
            }
        } else {
            if (ChatUtils.getMessageListForUser(ctx, name) == null) {
                ChatUtils.setMessageListForUser(name, messageChatList);
            } else {
                messageChatList = ChatUtils.getMessageListForUser(ctx, name);
            }
        }

        final ChatMsgInfo messageInfo = new ChatMsgInfo();
        messageInfo.getterName = "" + BaseData.getInstance(ctx).uid;
        messageInfo.senderName = name;
        if (bGroup) {
            messageInfo.groupName = name;
        }
        messageInfo.bSelf = true;
        messageInfo.status = 1;
        messageInfo.messageType = Constant_XMPPMsgType.MSG_VIDEO;
        messageInfo.content = "您当前版本过低，请升级新版本后查看";
        messageInfo.messageId = System.currentTimeMillis();
        // This assignment replaces the text set just above, so the stored content, and the
        // extensions built below, hold the video URL.
        messageInfo.content = url;
        messageInfo.file_local = localPath;
        messageChatList.add(messageInfo);

        ChatDBImpl dbImpl = new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid);
        dbImpl.insert(messageInfo);

        if (xmppConnection != null) {
            org.jivesoftware.smack.packet.Message message = null;
            if (!bGroup) {
                message = new org.jivesoftware.smack.packet.Message(from, org.jivesoftware.smack.packet.Message.Type.chat);
                PersonDBImpl dao = new PersonDBImpl(ctx);
                PersonData personData = dao.get(Long.parseLong(name));
                if (personData != null) {
                    if (personData.isService != 1) {
                        MyExtensionElement tempchatExtensionElement = new MyExtensionElement("tempchat", "1");
                        message.addExtension(tempchatExtensionElement);
                        message.addExtension(XmppUtils.createUserExtensionElement(ctx));
                        if (StrangerChatUtil.isNoForbidUser(Long.parseLong(name))) {
                            message.addExtension(new MyExtensionElement("identity", "teacher"));
                        }
                    }
                } else {
                    MyExtensionElement tempchatExtensionElement = new MyExtensionElement("tempchat", "1");
                    message.addExtension(tempchatExtensionElement);
                    message.addExtension(XmppUtils.createUserExtensionElement(ctx));
                    if (StrangerChatUtil.isNoForbidUser(Long.parseLong(name))) {
                        message.addExtension(new MyExtensionElement("identity", "teacher"));
                    }
                }
            } else
                message = new org.jivesoftware.smack.packet.Message(from, org.jivesoftware.smack.packet.Message.Type.groupchat);

            // cg_cmd_msg_type 4 matches the video code in the forwardMessage doc. The URL goes
            // under cg_cmd_attachment_content rather than the image sender's attachment key.
            MyExtensionElement ext_type = new MyExtensionElement("cg_cmd_msg_type", String.valueOf(4));
            message.addExtension(ext_type);
            MyExtensionElement ext_img = new MyExtensionElement("cg_cmd_attachment_content", messageInfo.content);
            message.addExtension(ext_img);

            // OSSUtil derives the first-frame preview URL from the video URL.
            MyExtensionElement ext_img_priview = new MyExtensionElement("cg_cmd_attachment_preview", OSSUtil.getVideoFirstFrameUrl(messageInfo.content));
            message.addExtension(ext_img_priview);

            message.setFrom(xmppConnection.getUser());
            // The body is a notice asking the reader to upgrade in order to view the message; the
            // video itself is carried only in the extensions.
            message.setBody("您当前版本过低，请升级新版本后查看");
            try {
                xmppConnection.sendPacket(message);
                messageInfo.status = 2;
                new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status"});
            } catch (SmackException.NotConnectedException e) {
                messageInfo.status = 3;
                new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status"});
                e.printStackTrace();
            }
        } else {

            NetworkRequest.connectChatServer(ctx, new Handler());

            messageInfo.status = 3;
            new ChatDBImpl(ctx, BaseData.getInstance(ctx).uid).update(messageInfo, new String[]{"status"});
        }
        sendUpdateBroadcast(ctx);
    }


    /**
     * Sends an implicit broadcast with action garneRio.EduYunClient.Action.NewMsg and no extras,
     * so receivers learn only that something changed.
     */
    private static void sendUpdateBroadcast(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("garneRio.EduYunClient.Action.NewMsg");
        ctx.sendBroadcast(intent);


    }
}
