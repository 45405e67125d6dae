// Stand-in for the NetEase AV chat SDK's AVChatVideoCapturerFactory (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatVideoCapturerFactory: makes camera capturers.
 */
public class AVChatVideoCapturerFactory {

    public static AVChatCameraCapturer createCameraCapturer() {
        return new AVChatCameraCapturer();
    }
}
