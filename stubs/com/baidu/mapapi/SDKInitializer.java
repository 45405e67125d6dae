// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not available; see the class comment).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer: there is no native engine to start, it only
 * records that initialize was called and with which application context.
 */
public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    /** The context given to initialize, or null; lets the stand-ins decode resources. */
    public static Context getContext() {
        return sContext;
    }
}
