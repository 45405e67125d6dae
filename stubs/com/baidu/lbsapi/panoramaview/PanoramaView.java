// Stand-in for the Baidu panorama SDK's PanoramaView (a street-view renderer) (the SDK is not available; see the class comment).
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu panorama SDK's PanoramaView (a street-view renderer): a plain FrameLayout.
 * There is no panorama imagery, so setPanorama reports, on the main thread, begin and then
 * "no panorama" as a load error.
 */
public class PanoramaView extends FrameLayout {

    public enum ImageDefinition {
        ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PanoramaViewListener listener;
    private ImageDefinition imageLevel = ImageDefinition.ImageDefinitionMiddle;
    private boolean showTopoLink;
    private boolean destroyed;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        imageLevel = level;
    }

    public ImageDefinition getPanoramaImageLevel() {
        return imageLevel;
    }

    public void setShowTopoLink(boolean show) {
        showTopoLink = show;
    }

    public boolean isShowTopoLink() {
        return showTopoLink;
    }

    /**
     * onLoadPanoramaEnd is never called here, while the SDK calls it once a panorama loads.
     */
    public void setPanorama(final double lon, final double lat) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onLoadPanoramaBegin();
                    listener.onLoadPanoramaError("no panorama at " + lat + "," + lon);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
