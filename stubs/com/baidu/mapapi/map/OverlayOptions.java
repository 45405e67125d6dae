// Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not available; see the class comment).
package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: the description an overlay is built from.
 */
public abstract class OverlayOptions {

    /** Builds the overlay that BaiduMap.addOverlay puts on the map. */
    Overlay createOverlay() {
        return new Overlay();
    }
}
