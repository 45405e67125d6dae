// Stand-in for the NetEase AV chat SDK's AVChatAudioFrame (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatAudioFrame: one block of PCM audio.
 */
public class AVChatAudioFrame {

    public byte[] data;
    public int samplesPerChannel;
    public int channelNum;
    public int samplingFrequency;
}
