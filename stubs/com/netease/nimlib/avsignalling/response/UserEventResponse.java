// Stand-in for the NetEase signalling SDK's UserEventResponse (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.protocol.pack.property.PropertyMap;

/**
 * Stand-in for the NetEase signalling SDK's UserEventResponse: a pushed member join/leave record.
 */
public class UserEventResponse extends Response {

    private final PropertyMap property;

    public UserEventResponse(int commandId, int resultCode, PropertyMap property) {
        super(commandId, resultCode, null);
        this.property = property;
    }

    public PropertyMap getProperty() {
        return property;
    }
}
