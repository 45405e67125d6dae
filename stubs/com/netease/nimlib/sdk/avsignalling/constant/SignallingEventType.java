// Stand-in for the NetEase signalling SDK's SignallingEventType (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avsignalling.constant;

/**
 * Stand-in for the NetEase signalling SDK's SignallingEventType: what happened in a channel.
 */
public enum SignallingEventType {
    UN_KNOW(0), CLOSE(1), JOIN(2), INVITE(3), CANCEL_INVITE(4), REJECT(5), ACCEPT(6), LEAVE(7), CONTROL(8);

    private final int value;

    SignallingEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SignallingEventType typeOfValue(int value) {
        for (SignallingEventType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UN_KNOW;
    }
}
