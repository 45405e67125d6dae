// Stand-in for the NetEase AV chat SDK's AVChatNetworkStats (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatNetworkStats: link quality figures.
 */
public class AVChatNetworkStats {

    public int rtt;
    public int audioLostRate;
    public int videoLostRate;
}
