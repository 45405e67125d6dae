// Stand-in for the NetEase AV chat SDK's AVChatCommonEvent (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatCommonEvent: something the other side of a call did.
 */
public class AVChatCommonEvent {

    private final long chatId;
    private final String account;
    private final AVChatEventType event;

    public AVChatCommonEvent(long chatId, String account, AVChatEventType event) {
        this.chatId = chatId;
        this.account = account;
        this.event = event;
    }

    public long getChatId() {
        return chatId;
    }

    public String getAccount() {
        return account;
    }

    public AVChatEventType getEvent() {
        return event;
    }
}
