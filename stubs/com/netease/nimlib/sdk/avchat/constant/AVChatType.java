// Stand-in for the NetEase AV chat SDK's AVChatType (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.constant;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatType: audio (1) or video (2) call.
 */
public enum AVChatType {
    UNKNOWN(-1), AUDIO(1), VIDEO(2);

    private final int value;

    AVChatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AVChatType typeOfValue(int value) {
        for (AVChatType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
