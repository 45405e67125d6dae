// Stand-in for the NetEase AV chat SDK's AVChatCallback (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatCallback: the answer to one call operation.
 */
public interface AVChatCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
