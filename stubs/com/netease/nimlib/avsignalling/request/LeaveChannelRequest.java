// Stand-in for the NetEase signalling SDK's LeaveChannelRequest (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.request;

import com.netease.nimlib.core.request.Request;

/**
 * Stand-in for the NetEase signalling SDK's LeaveChannelRequest: asks the server to leave a channel
 * (signalling service 0x0f, command 5).
 */
public class LeaveChannelRequest extends Request {

    private final String channelId;

    public LeaveChannelRequest(String channelId) {
        this.channelId = channelId;
        setServiceId((byte) 0x0f);
        setCommandId((byte) 5);
    }

    public String getChannelId() {
        return channelId;
    }
}
