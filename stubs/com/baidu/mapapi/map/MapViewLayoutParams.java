// Stand-in for the Baidu map SDK's MapViewLayoutParams (the SDK is not available; see the class comment).
package com.baidu.mapapi.map;

import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapViewLayoutParams: the layout of a child view placed on a
 * MapView (a FrameLayout here, so these are FrameLayout params).
 */
public final class MapViewLayoutParams extends FrameLayout.LayoutParams {

    public MapViewLayoutParams(int width, int height) {
        super(width, height);
    }
}
