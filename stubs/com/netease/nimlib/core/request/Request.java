// Stand-in for the NetEase IM SDK's protocol request (the SDK is not available; see the class comment).
package com.netease.nimlib.core.request;

import com.netease.nimlib.sdk.RequestCallback;

/**
 * Stand-in for the NetEase IM SDK's protocol request: service and command ids plus the callback
 * that the response handler answers.
 */
public class Request {

    private byte serviceId;
    private byte commandId;
    private RequestCallback<Object> callback;

    public void setServiceId(byte serviceId) {
        this.serviceId = serviceId;
    }

    public byte getServiceId() {
        return serviceId;
    }

    public void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    public byte getCommandId() {
        return commandId;
    }

    public void setCallback(RequestCallback<Object> callback) {
        this.callback = callback;
    }

    public RequestCallback<Object> getCallback() {
        return callback;
    }
}
