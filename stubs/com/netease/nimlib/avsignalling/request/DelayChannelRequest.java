// Stand-in for the NetEase signalling SDK's DelayChannelRequest (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.request;

import com.netease.nimlib.core.request.Request;

/**
 * Stand-in for the NetEase signalling SDK's DelayChannelRequest: asks the server to delay (keep alive) a channel
 * (signalling service 0x0f, command 2).
 */
public class DelayChannelRequest extends Request {

    private final String channelId;

    public DelayChannelRequest(String channelId) {
        this.channelId = channelId;
        setServiceId((byte) 0x0f);
        setCommandId((byte) 2);
    }

    public String getChannelId() {
        return channelId;
    }
}
