// Stand-in for the Baidu map SDK's Marker (the SDK is not available; see the class comment).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker: a point overlay keeping its position, icon and title.
 */
public class Marker extends Overlay {

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float rotate;

    Marker(MarkerOptions options) {
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        rotate = options.getRotate();
        setExtraInfo(options.getExtraInfo());
        setVisible(options.isVisible());
        setZIndex(options.getZIndex());
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Draws the marker above the others: the highest z-index on its map plus one. */
    public void setToTop() {
        if (map != null) {
            int top = getZIndex();
            for (Overlay overlay : map.getOverlays()) {
                top = Math.max(top, overlay.getZIndex() + 1);
            }
            setZIndex(top);
        }
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
