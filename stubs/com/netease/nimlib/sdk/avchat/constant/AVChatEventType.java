// Stand-in for the NetEase AV chat SDK's AVChatEventType (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.constant;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatEventType: what the other side of a call did.
 */
public enum AVChatEventType {
    CALLEE_ACK_AGREE, CALLEE_ACK_REJECT, CALLEE_ACK_BUSY, PEER_HANG_UP
}
