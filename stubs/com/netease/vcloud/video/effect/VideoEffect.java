// Stand-in for the NetEase vcloud VideoEffect (the SDK is not available; see the class comment).
package com.netease.vcloud.video.effect;

/**
 * Stand-in for the NetEase vcloud VideoEffect: the filter names a capture can use.
 */
public class VideoEffect {

    public enum FilterType {
        none, clean, nature, calm
    }
}
