// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer), the local proxy
// that caches videos while they play. Without the proxy the player streams the original: the
// proxy URL of a video is its own URL.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    private final Context context;

    public HttpProxyCacheServer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
