// Stand-in for the NetEase signalling SDK's ChannelEventListResponse (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.protocol.pack.property.PropertyMap;

import java.util.ArrayList;

/**
 * Stand-in for the NetEase signalling SDK's ChannelEventListResponse: a pushed batch of channel
 * event records.
 */
public class ChannelEventListResponse extends Response {

    private final ArrayList<PropertyMap> properties;

    public ChannelEventListResponse(int commandId, int resultCode, ArrayList<PropertyMap> properties) {
        super(commandId, resultCode, null);
        this.properties = properties;
    }

    public ArrayList<PropertyMap> getProperties() {
        return properties;
    }
}
