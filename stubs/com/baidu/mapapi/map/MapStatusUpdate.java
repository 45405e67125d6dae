// Stand-in for the Baidu map SDK's MapStatusUpdate (the SDK is not available; see the class comment).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change to a map status, applied by BaiduMap.
 * Fields a new status was not given (target, zoom, rotation, overlook) keep the map's current values.
 */
public final class MapStatusUpdate {

    private final MapStatus status;
    private final LatLng target;
    private final Float zoomTo;
    private final float zoomBy;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLng target, Float zoomTo, float zoomBy, LatLngBounds bounds) {
        this.status = status;
        this.target = target;
        this.zoomTo = zoomTo;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus current) {
        MapStatus.Builder builder = new MapStatus.Builder(current);
        if (status != null) {
            if (status.zoomSet) {
                builder.zoom(status.zoom);
            }
            if (status.rotateSet) {
                builder.rotate(status.rotate);
            }
            if (status.overlookSet) {
                builder.overlook(status.overlook);
            }
            if (status.target != null) {
                builder.target(status.target);
            }
        }
        if (target != null) {
            builder.target(target);
        }
        if (zoomTo != null) {
            builder.zoom(zoomTo);
        }
        if (zoomBy != 0) {
            builder.zoom(current.zoom + zoomBy);
        }
        if (bounds != null) {
            builder.target(bounds.getCenter()).bound(bounds);
        }
        return builder.build();
    }
}
