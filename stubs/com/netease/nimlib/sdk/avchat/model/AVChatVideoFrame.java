// Stand-in for the NetEase AV chat SDK's AVChatVideoFrame (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatVideoFrame: one captured picture.
 */
public class AVChatVideoFrame {

    public byte[] data;
    public int width;
    public int height;
    public int rotation;
}
