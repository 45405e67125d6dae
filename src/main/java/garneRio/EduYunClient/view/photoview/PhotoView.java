package garneRio.EduYunClient.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * ImageView that places its drawable itself (by the scale type, FIT_CENTER by default) and can be
 * rotated in 90 degree steps. After enable(), it can also be pinch-zoomed between 1 and the
 * maximum scale (a multiple of the fitted size), dragged while zoomed, and double-tapped to zoom
 * in or back out. Taps and long presses still reach the click listeners.
 */
public class PhotoView extends AppCompatImageView {

    private static final float DEFAULT_MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Places the (rotated) drawable in the view by the scale type.
     */
    private Matrix mBaseMatrix;
    /**
     * The user's zoom and drag on top of the base placement.
     */
    private Matrix mSuppMatrix;
    /**
     * Holds the base placement followed by the zoom and drag. It is reused to avoid an allocation
     * on every touch event.
     */
    private Matrix mDrawMatrix;
    private RectF mRect;
    private ScaleType mScaleType;
    private float mBaseScale;
    private float mMaxScale;
    private float mDegrees;
    private boolean mZoomEnabled;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The super constructor may already have stored a scale type from the layout.
        if (mScaleType == null || mScaleType == ScaleType.MATRIX) {
            // This view sets MATRIX on the super class for its own placement, so MATRIX cannot be
            // a placement choice here.
            mScaleType = ScaleType.FIT_CENTER;
        }
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        mRect = new RectF();
        mMaxScale = DEFAULT_MAX_SCALE;
        // The super class draws through the image matrix only in MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // With no drawable or size yet, this leaves the base scale at 0 and the matrix as the
        // identity.
        updateBaseMatrix();
    }

    /**
     * Called when a drawing stroke on the picture ends, with the picture as drawn.
     */
    public interface OnPaintUpListener {
        void onPaintUp(Bitmap bitmap);
    }

    /**
     * Turns on pinch zoom, drag and double-tap zoom.
     */
    public void enable() {
        mZoomEnabled = true;
    }

    /**
     * Turns the picture 90 degrees clockwise and resets the zoom.
     */
    public void rotate() {
        setDegrees(mDegrees + 90);
    }

    protected void setDegrees(float degrees) {
        // Keeps the angle below 360; for example, 270 + 90 gives 0.
        mDegrees = degrees % 360;
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    /**
     * The largest zoom, as a multiple of the fitted size.
     */
    public float getMaxScale() {
        return mMaxScale;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
        // The matrix is null only before the constructor has created it. A zoom above the new
        // maximum is reset to the fitted size, not clamped.
        if (mSuppMatrix != null && getScale() > maxScale) {
            mSuppMatrix.reset();
            applyMatrix();
        }
    }

    /**
     * The scale from the drawable's own size to its fitted size, e.g. 0.5 for a picture twice as
     * large as the view; 0 while there is no drawable or the view has no size yet.
     */
    public float getBaseScale() {
        return mBaseScale;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mBaseMatrix == null) {
            // Still inside the super constructor.
            mScaleType = scaleType;
            super.setScaleType(scaleType);
            return;
        }
        // Null and MATRIX are ignored, because the super class must keep MATRIX. Setting the same
        // type again keeps the current zoom.
        if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType != null ? mScaleType : super.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture always starts unzoomed and fitted.
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        // The super constructor can set a drawable or size before the matrices exist.
        if (mBaseMatrix == null) {
            return;
        }
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // The area inside the padding.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            mBaseScale = 0;
            applyMatrix();
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // At 90 or 270 degrees the picture's sides swap.
        boolean swap = ((int) mDegrees / 90) % 2 != 0;
        float rw = swap ? dh : dw;
        float rh = swap ? dw : dh;
        // For example, a 2000x1000 picture in a 1000x1000 area gives a fit of 0.5, while
        // CENTER_CROP gives 1.0.
        float fit = Math.min(vw / rw, vh / rh);
        float scale;
        switch (mScaleType) {
            case CENTER:
                scale = 1f;
                break;
            case CENTER_CROP:
                scale = Math.max(vw / rw, vh / rh);
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, fit);
                break;
            default:
                scale = fit;
                break;
        }
        mBaseScale = scale;
        // Moving the picture's centre to the origin first makes rotation and scaling pivot on its
        // centre; the last step moves that centre to the middle of the area.
        mBaseMatrix.postTranslate(-dw / 2f, -dh / 2f);
        mBaseMatrix.postRotate(mDegrees);
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate(getPaddingLeft() + vw / 2f, getPaddingTop() + vh / 2f);
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * Valid because mSuppMatrix only ever scales uniformly and translates. A value of 1 means the
     * fitted size.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture centred on an axis where it is smaller than the view, and without gaps at
     * the edges where it is larger. Returns true when the picture cannot move further sideways.
     */
    private boolean checkBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return true;
        }
        // Only mSuppMatrix is corrected here; the caller applies the result.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        boolean atEdge = true;
        if (mRect.width() <= right - left) {
            dx = (left + right) / 2 - mRect.centerX();
        } else if (mRect.left > left) {
            dx = left - mRect.left;
        } else if (mRect.right < right) {
            dx = right - mRect.right;
        } else {
            // When the picture is wider than the view and already has no gap, it counts as at an
            // edge only if one side lies exactly on the view's edge.
            atEdge = mRect.left == left || mRect.right == right;
        }
        if (mRect.height() <= bottom - top) {
            dy = (top + bottom) / 2 - mRect.centerY();
        } else if (mRect.top > top) {
            dy = top - mRect.top;
        } else if (mRect.bottom < bottom) {
            dy = bottom - mRect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
        return atEdge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without enable() or a drawable, touches are handled as in a plain ImageView.
        if (!mZoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // A zoomed picture keeps the drag; at fitted size a pager may take the swipe.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && parent != null) {
            // Once a second finger is down, the pinch is always kept from the parent.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event; onScroll ignores moves while a pinch is in progress.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            // Clamps the total zoom to between 1 and the maximum, then applies only the relative
            // factor. For example, at 2.5 with a pinch of 1.5 and a maximum of 3, the target is 3
            // and the factor is 1.2.
            float target = Math.max(1f, Math.min(mMaxScale, scale * detector.getScaleFactor()));
            float factor = target / scale;
            mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            checkBounds();
            applyMatrix();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Waits until a double tap is ruled out, so the first tap of a double tap does not
            // click.
            return performClick();
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The threshold sits slightly above 1, so float error left by repeated scaling does
            // not count as zoomed.
            if (getScale() > 1.01f) {
                mSuppMatrix.reset();
            } else {
                // Zooms to 2 about the tap point, or to the maximum if that is smaller (for
                // example, 1.5).
                float target = Math.min(DOUBLE_TAP_SCALE, mMaxScale);
                mSuppMatrix.postScale(target, target, e.getX(), e.getY());
                checkBounds();
            }
            applyMatrix();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScaleDetector.isInProgress()) {
                return true;
            }
            // The distances are the old position minus the new one, hence the sign change.
            mSuppMatrix.postTranslate(-distanceX, -distanceY);
            boolean atEdge = checkBounds();
            applyMatrix();
            // At a side edge the swipe goes back to the parent, e.g. to turn a pager page.
            ViewParent parent = getParent();
            if (parent != null && e2.getPointerCount() == 1 && atEdge && Math.abs(distanceX) > Math.abs(distanceY)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            return true;
        }
    }
}
