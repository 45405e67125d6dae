package garneRio.EduYunClient.view;

import android.content.Context;
import android.util.AttributeSet;

import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * Zoomable, rotatable picture page of the picture panels (see PhotoView); resetDegree() puts a
 * recycled page back to upright.
 */
public class ImageViewS extends PhotoView {

    public ImageViewS(Context context) {
        super(context);
    }

    public ImageViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the page back to 0 degrees, so a reused page does not keep the previous picture's
     * rotation.
     */
    public void resetDegree() {
        setDegrees(0);
    }
}
