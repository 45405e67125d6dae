// Stand-in for the NetEase signalling SDK's ChannelBaseInfo (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avsignalling.model;

import java.io.Serializable;

/**
 * Stand-in for the NetEase signalling SDK's ChannelBaseInfo: a channel's id, creator and creation time.
 */
public class ChannelBaseInfo implements Serializable {

    private final String channelId;
    private final String creatorAccountId;
    private final long createTimestamp;

    public ChannelBaseInfo(String channelId, String creatorAccountId, long createTimestamp) {
        this.channelId = channelId;
        this.creatorAccountId = creatorAccountId;
        this.createTimestamp = createTimestamp;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCreatorAccountId() {
        return creatorAccountId;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }
}
