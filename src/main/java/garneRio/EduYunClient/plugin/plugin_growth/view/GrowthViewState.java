/*
 * Shows a picture loaded through FileCacheForImage, cropped to fill the view, and draws a status
 * overlay centred on top of it. setImageUrl takes a bitmap from the cache, or shows a placeholder
 * and starts a download whose result comes back through onCompleted. The state methods and
 * setProgress choose the overlay, and onDraw paints it after the picture. No overlay is drawn
 * until setRadius gives a positive radius, and the end state draws only the picture.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 成长圈子发表表示，进度
 */
public class GrowthViewState extends ImageView implements FileCacheForImage.ImageCacheListener {
    public GrowthViewState(Context context) {
        super(context);
        init();
    }

    public GrowthViewState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrowthViewState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The three states pick what onDraw paints: a filled circle with a triangle for start, a
     * circle with a pie slice for progress, and nothing extra for end.
     */
    public static final int STATE_START = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_END = 2;
    private int mState = STATE_START;
    private float mProgress = 0;
    private final static int DEFAULT_FILL_COLOR = 0x99999999;
    private final static int DEFAULT_BORDER_COLOR = 0x99ffffff;
    private final static int DEFAULT_BORDER_WIDTH = 2;
    private final static int DEFAULT_SIGN_COLOR = 0xbfebebeb;
    private final Path mPath = new Path();
    private final Paint mProgressPaint = new Paint();
    private final Paint mFillPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final Paint mSignPaint = new Paint();
    private String mUrl;
    private Bitmap mBitmap;
    private final RectF mRect = new RectF();
    private float radius = 0;
    private Drawable mDefaultDrawable = new ColorDrawable(0xffdddedf);

    /**
     * Left empty so the CENTER_CROP chosen in init stays in force; init calls super directly to
     * get past this override.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    /**
     * An empty or null url clears mUrl and shows the placeholder, and the same url as before does
     * nothing. A new url shows the cached bitmap at once, or the placeholder while the download
     * runs. Storing mUrl before the download lets onCompleted drop results for a url that was
     * replaced since.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            setImageDrawable(mDefaultDrawable);
        } else if (!url.equals(mUrl)) {
            mUrl = url;
            Bitmap bitmap = FileCacheForImage.getInstance(getContext()).getBitmap(url);
            if (bitmap == null) {
                setImageDrawable(mDefaultDrawable);
                FileCacheForImage.DownloadImage(url, this, this);
            } else {
                mBitmap = bitmap;
                setImageBitmap(bitmap);
            }
        }
    }

    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
    }

    /**
     * Values of zero or below are ignored, and an unchanged radius skips the redraw.
     */
    public void setRadius(float radius) {
        if (radius <= 0) {
            return;
        }
        if (this.radius != radius) {
            this.radius = radius;
            invalidate();
        }
    }

    /**
     * Values outside 0 to 1 are ignored. Any accepted value switches to the progress state, so
     * calling this after endState shows the progress overlay again.
     */
    public void setProgress(float progress) {
        if (progress < 0 || progress > 1)
            return;
        mState = STATE_PROGRESS;
        mProgress = progress;
        invalidate();
    }

    public void startState() {
        if (mState != STATE_START) {
            mState = STATE_START;
            invalidate();
        }
    }

    public void endState() {
        if (mState != STATE_END) {
            mState = STATE_END;
            invalidate();
        }
    }

    public int getState() {
        return mState;
    }

    public float getProgress() {
        return mProgress;
    }

    private void init() {
        super.setScaleType(ScaleType.CENTER_CROP);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(DEFAULT_FILL_COLOR);

        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(DEFAULT_BORDER_COLOR);

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(DEFAULT_BORDER_COLOR);
        mBorderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);

        mSignPaint.setAntiAlias(true);
        mSignPaint.setStyle(Paint.Style.STROKE);
        mSignPaint.setColor(DEFAULT_SIGN_COLOR);
        mSignPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture is drawn first so the overlay sits on top of it; with no positive radius
        // only the picture is shown.
        super.onDraw(canvas);
        if (radius <= 0)
            return;
        switch (mState) {
            case STATE_START:
                float centerX = getWidth() / 2.0f;
                float centerY = getHeight() / 2.0f;
                canvas.drawCircle(centerX, centerY, radius, mFillPaint);
                canvas.drawCircle(centerX, centerY, radius, mBorderPaint);

                // The triangle points right: with radius 30 its tip is 15 right of centre, and its
                // other two corners are 10 left of centre, at 15 above and 15 below.
                mPath.reset();
                mPath.moveTo(centerX + radius / 2.0f, centerY);
                mPath.lineTo(centerX - radius / 3.0f, centerY + radius / 2.0f);
                mPath.lineTo(centerX - radius / 3.0f, centerY - radius / 2.0f);
                mPath.close();
                canvas.drawPath(mPath, mSignPaint);
                break;
            case STATE_PROGRESS:
                centerX = getWidth() / 2.0f;
                centerY = getHeight() / 2.0f;
                canvas.drawCircle(centerX, centerY, radius, mFillPaint);
                canvas.drawCircle(centerX, centerY, radius, mBorderPaint);

                // The pie is inset by twice the border width so it stays inside the border stroke;
                // with radius 30 it gets radius 26.
                float r = radius - 2 * DEFAULT_BORDER_WIDTH;
                mRect.set(centerX - r, centerY - r, centerX + r, centerY + r);
                // Android angles run clockwise from three o'clock, so 270 starts the slice at
                // twelve o'clock; progress 0.25 sweeps 90 degrees to three o'clock, and useCenter
                // true fills it as a wedge.
                canvas.drawArc(mRect, 360 * 0.75f, mProgress * 360, true, mProgressPaint);
                break;
        }
    }

    @Override
    public void onCompleted(View v, Bitmap b, String url, String key) {
        // Results for any url other than the one last set are dropped, so a slow earlier download
        // cannot replace the current picture.
        if (url.equals(mUrl)) {
            mBitmap = b;
            setImageBitmap(b);
        }
    }

    @Override
    public void onStarted(View v, String url) {

    }

    @Override
    public void onFailed(View v, String url) {

    }

    /**
     * Returns the last bitmap taken from the cache or from a finished download, or null if none
     * has arrived yet.
     */
    public Bitmap getCacheBitmap() {
        return mBitmap;
    }
}
