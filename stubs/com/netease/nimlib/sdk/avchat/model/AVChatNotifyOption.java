// Stand-in for the NetEase AV chat SDK's AVChatNotifyOption (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatNotifyOption: what the callee's call notice carries.
 */
public class AVChatNotifyOption {

    public String extendMessage;
}
