// Stand-in for the NetEase AV chat SDK's AVChatSessionStats (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatSessionStats: running totals of a call.
 */
public class AVChatSessionStats {

    public int sessionDuration;
    public long txBytes;
    public long rxBytes;
    public int appCpuRate;
    public int sysCpuRate;
    public int audioFreeze;

    @Override
    public String toString() {
        return "AVChatSessionStats{sessionDuration=" + sessionDuration + ", txBytes=" + txBytes
                + ", rxBytes=" + rxBytes + "}";
    }
}
