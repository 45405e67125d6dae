// Stand-in for the NetEase signalling SDK's SyncChannelListEvent (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;

import java.io.Serializable;

/**
 * Stand-in for the NetEase signalling SDK's SyncChannelListEvent: a channel this account is in,
 * reported at login.
 */
public class SyncChannelListEvent implements Serializable {

    private final ChannelFullInfo channelFullInfo;

    public SyncChannelListEvent(ChannelFullInfo channelFullInfo) {
        this.channelFullInfo = channelFullInfo;
    }

    public ChannelFullInfo getChannelFullInfo() {
        return channelFullInfo;
    }
}
