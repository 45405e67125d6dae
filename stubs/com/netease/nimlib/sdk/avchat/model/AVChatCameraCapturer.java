// Stand-in for the NetEase AV chat SDK's AVChatCameraCapturer (a camera) (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatCameraCapturer (a camera): remembers which camera
 * faces the user.
 */
public class AVChatCameraCapturer {

    private boolean front = true;

    AVChatCameraCapturer() {
    }

    /** Switches between the front and back camera; returns 0 (done). */
    public int switchCamera() {
        front = !front;
        return 0;
    }

    public boolean isFrontCamera() {
        return front;
    }
}
