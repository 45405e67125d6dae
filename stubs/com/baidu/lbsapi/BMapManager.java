// Stand-in for the Baidu panorama SDK's BMapManager (the SDK is not available; see the class comment).
package com.baidu.lbsapi;

import android.content.Context;

/**
 * Stand-in for the Baidu panorama SDK's BMapManager: init() has no key server to ask and reports
 * the key check as passed (0) to the listener.
 */
public class BMapManager {

    private boolean initialised;

    /** The context is not needed by the stand-in. */
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        initialised = true;
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }

    public boolean isInitialised() {
        return initialised;
    }
}
