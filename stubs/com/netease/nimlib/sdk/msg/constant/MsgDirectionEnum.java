// Stand-in for the NetEase IM SDK's MsgDirectionEnum (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK's MsgDirectionEnum: sent (Out = 0) or received (In = 1).
 */
public enum MsgDirectionEnum {
    Out(0), In(1);

    private final int value;

    MsgDirectionEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
