// Stand-in for small-video-record (com.mabeijianxi.smallvideorecord2.MediaRecorderNative), the
// recorder that feeds camera frames to native FFmpeg. See MediaRecorderBase: on this device it
// reports the camera as unavailable.
package com.mabeijianxi.smallvideorecord2;

public class MediaRecorderNative extends MediaRecorderBase {
    /** Detaches from the native recorder; there is none here. */
    public void unRegistNativeCallback() {
    }
}
