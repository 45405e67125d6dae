// Stand-in for the Baidu map SDK's MapStatus (the SDK is not available; see the class comment).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatus: the map's centre, zoom, rotation and overlook.
 */
public final class MapStatus {

    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    public final LatLngBounds bound;
    /** Which fields the builder was given; a status update changes only those. */
    final boolean zoomSet;
    final boolean rotateSet;
    final boolean overlookSet;

    MapStatus(LatLng target, float zoom, float rotate, float overlook, LatLngBounds bound,
              boolean zoomSet, boolean rotateSet, boolean overlookSet) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
        this.bound = bound;
        this.zoomSet = zoomSet;
        this.rotateSet = rotateSet;
        this.overlookSet = overlookSet;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = 12f;
        private float rotate;
        private float overlook;
        private LatLngBounds bound;
        private boolean zoomSet;
        private boolean rotateSet;
        private boolean overlookSet;

        public Builder() {
        }

        public Builder(MapStatus status) {
            target = status.target;
            zoom = status.zoom;
            rotate = status.rotate;
            overlook = status.overlook;
            bound = status.bound;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = Math.max(3f, Math.min(21f, zoom));
            zoomSet = true;
            return this;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            rotateSet = true;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            overlookSet = true;
            return this;
        }

        Builder bound(LatLngBounds bound) {
            this.bound = bound;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, rotate, overlook, bound, zoomSet, rotateSet, overlookSet);
        }
    }
}
