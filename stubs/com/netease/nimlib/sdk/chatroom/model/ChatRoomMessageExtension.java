// Stand-in for the NetEase IM SDK's ChatRoomMessageExtension (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.chatroom.model;

import java.util.Map;

/**
 * Stand-in for the NetEase IM SDK's ChatRoomMessageExtension: who sent a chat-room message.
 */
public class ChatRoomMessageExtension {

    private final String senderNick;
    private final String senderAvatar;
    private final Map<String, Object> senderExtension;

    public ChatRoomMessageExtension(String senderNick, String senderAvatar, Map<String, Object> senderExtension) {
        this.senderNick = senderNick;
        this.senderAvatar = senderAvatar;
        this.senderExtension = senderExtension;
    }

    public String getSenderNick() {
        return senderNick;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public Map<String, Object> getSenderExtension() {
        return senderExtension;
    }
}
