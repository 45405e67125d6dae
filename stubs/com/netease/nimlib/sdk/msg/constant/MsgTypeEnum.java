// Stand-in for the NetEase IM SDK's MsgTypeEnum (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK's MsgTypeEnum: the kind of a message (100 = custom).
 */
public enum MsgTypeEnum {
    /**
     * The real SDK's enum has more kinds, such as avchat.
     */
    undef(-1), text(0), image(1), audio(2), video(3), location(4), file(6), notification(5), tip(10), custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
