// Stand-in for the NetEase IM SDK's ChatRoomMessage (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.Map;

/**
 * Stand-in for the NetEase IM SDK's ChatRoomMessage: one chat-room message as the adapters read it.
 */
public interface ChatRoomMessage {

    MsgTypeEnum getMsgType();

    MsgDirectionEnum getDirect();

    String getContent();

    Map<String, Object> getRemoteExtension();

    ChatRoomMessageExtension getChatRoomMessageExtension();
}
