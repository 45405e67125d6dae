// Stand-in for the NetEase signalling SDK's CloseChannelRequest (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.request;

import com.netease.nimlib.core.request.Request;

/**
 * Stand-in for the NetEase signalling SDK's CloseChannelRequest: asks the server to close a channel
 * (signalling service 0x0f, command 3).
 */
public class CloseChannelRequest extends Request {

    private final String channelId;

    public CloseChannelRequest(String channelId) {
        this.channelId = channelId;
        setServiceId((byte) 0x0f);
        setCommandId((byte) 3);
    }

    public String getChannelId() {
        return channelId;
    }
}
