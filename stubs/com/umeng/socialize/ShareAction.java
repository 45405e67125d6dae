// Stand-in for the Umeng share SDK (com.umeng.socialize): one share to one platform. No network
// and no other app is involved: share() reports onStart and then onResult for the platform to the
// callback, as the SDK does after a successful share.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        // With no callback nothing happens, whereas the real SDK still shares.
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        callback.onResult(platform);
    }
}
