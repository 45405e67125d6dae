// Stand-in for the NetEase IM SDK's Observer (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK's Observer: receives the events it was registered for.
 */
public interface Observer<T> extends Serializable {

    void onEvent(T event);
}
