// Stand-in for the NetEase IM SDK's ResponseHandler (the SDK is not available; see the class comment).
package com.netease.nimlib.core.handler;

import com.netease.nimlib.core.request.Request;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * Stand-in for the NetEase IM SDK's ResponseHandler: handles one kind of response and answers the
 * callback of the request it belongs to.
 */
public abstract class ResponseHandler {

    public abstract void onResponse(Response response);

    protected Request getRequest(Response response) {
        return response.getRequest();
    }

    /** Success answers onSuccess(data); failure answers onFailed(result code). */
    protected void notifyResult(Response response, Object data) {
        Request request = response.getRequest();
        RequestCallback<Object> callback = request == null ? null : request.getCallback();
        if (callback == null) {
            return;
        }
        if (response.isSuccess()) {
            callback.onSuccess(data);
        } else {
            callback.onFailed(response.getResultCode());
        }
    }
}
