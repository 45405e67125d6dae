// Stand-in for the NetEase AV chat SDK's AVChatCalleeAckEvent (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatCalleeAckEvent: the callee agreed, rejected or was busy.
 */
public class AVChatCalleeAckEvent extends AVChatCommonEvent {

    public AVChatCalleeAckEvent(long chatId, String account, AVChatEventType event) {
        super(chatId, account, event);
    }
}
