// Stand-in for the NetEase IM SDK's RequestCallback (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase IM SDK's RequestCallback: the answer to one request.
 */
public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
