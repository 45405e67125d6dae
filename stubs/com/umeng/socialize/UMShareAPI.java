// Stand-in for the Umeng share SDK (com.umeng.socialize): the per-process share API. The project
// only forwards activity results to it and releases it; with no platform apps behind the
// stand-in there is nothing to hand the results to.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
