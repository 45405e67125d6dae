// Stand-in for the NetEase AV chat SDK's AVChatSurfaceViewRenderer (a video renderer) (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatSurfaceViewRenderer (a video renderer): a plain
 * SurfaceView; nothing is drawn.
 */
public class AVChatSurfaceViewRenderer extends SurfaceView {

    private boolean released;

    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
    }

    public AVChatSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
