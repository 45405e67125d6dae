// Stand-in for the Baidu panorama SDK's PanoramaViewListener (the SDK is not available; see the class comment).
package com.baidu.lbsapi.panoramaview;

/**
 * Stand-in for the Baidu panorama SDK's PanoramaViewListener: told how loading a panorama goes.
 */
public interface PanoramaViewListener {

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onCustomMarkerClick(String key);

    void onDescriptionLoadEnd(String json);

    void onMessage(String msgName, int msgType);
}
