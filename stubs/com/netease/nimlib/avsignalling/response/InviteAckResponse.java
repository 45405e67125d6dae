// Stand-in for the NetEase signalling SDK's InviteAckResponse (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.protocol.pack.property.PropertyMap;

/**
 * Stand-in for the NetEase signalling SDK's InviteAckResponse: a pushed answer to an invitation.
 */
public class InviteAckResponse extends Response {

    private final PropertyMap property;

    public InviteAckResponse(int commandId, int resultCode, PropertyMap property) {
        super(commandId, resultCode, null);
        this.property = property;
    }

    public PropertyMap getProperty() {
        return property;
    }
}
