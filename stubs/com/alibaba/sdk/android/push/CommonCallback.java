// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push): the answer to a
// CloudPushService call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
