// Stand-in for the NetEase vcloud NeteaseView (a camera preview renderer) (the SDK is not available; see the class comment).
package com.netease.vcloud.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the NetEase vcloud NeteaseView (a camera preview renderer): a plain SurfaceView;
 * nothing is drawn.
 */
public class NeteaseView extends SurfaceView {

    public NeteaseView(Context context) {
        super(context);
    }

    public NeteaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
