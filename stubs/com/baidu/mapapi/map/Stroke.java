// Stand-in for the Baidu map SDK's Stroke (the SDK is not available; see the class comment).
package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Stroke: an outline width and colour.
 */
public final class Stroke {

    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
