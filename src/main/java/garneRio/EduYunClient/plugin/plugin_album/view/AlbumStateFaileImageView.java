/*
 * Image view for album uploads that shows a picture loaded from the image file cache or downloaded
 * by URL. An overlay is drawn on top for the upload state: waiting (0), progress (1) or failed
 * (2). The overlay geometry comes from a fixed dimension resource in setup, which runs on each
 * size change. Until setup has run, radius is 0 and onDraw draws only the image. setProgress
 * switches to the progress state. The inner listener sets the bitmap only when the finished
 * download still matches the current URL.
 */
package garneRio.EduYunClient.plugin.plugin_album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class AlbumStateFaileImageView extends ImageView {

    /**
     * The colours are ARGB values. The state colour is translucent white, used for the progress
     * wedge and as the icon paint.
     */
    private static final int DEFAULT_STATE_COLOR = 0xbbffffff;// 默认进度条区域颜色
    private static final int DEFAULT_BORDER_COLOR = 0x99ffffff;
    private static final int DEFAULT_BORDER_WIDTH = 2;
    private static final int DEFAULT_MARK_COLOR = 0x60000000;

    /**
     * Draw states are 0 waiting, 1 progress and 2 failed; any other value draws no overlay. The
     * default is 0, so a new view shows the waiting overlay once sized.
     */
    private int mState = 0;
    private int mProgress = 0;

    // 用来画状态区域
    private final Paint mPaint = new Paint();

    // 路径
    private final Path mPath = new Path();

    // 边框及加载进度条
    private final Paint mBorderPaint = new Paint();

    /**
     * Half the dimension resource width, set in setup; onDraw skips every overlay while this is 0
     * or less.
     */
    private float radius = 0;

    /**
     * Reused for every rectangle in onDraw, so each drawing step sets it first.
     */
    private final RectF mRect = new RectF();

    private final Paint mMarkPaint = new Paint();

    /**
     * Placeholder shown when the URL is empty or while a download is pending.
     */
    Drawable mDefaultDrawable = new ColorDrawable(0xffdddedf);
    /**
     * The URL last requested; the download callback compares against it to drop results for an
     * older URL.
     */
    String mUrl;

    final ImageLoadListener imageLoadListener = new ImageLoadListener();

    public AlbumStateFaileImageView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AlbumStateFaileImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumStateFaileImageView(Context context) {
        super(context);
        init();
    }

    // 网络加载图片
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Clearing mUrl means that setting the same URL again later triggers a fresh load.
            mUrl = null;
            setImageDrawable(mDefaultDrawable);
        } else {
            // Repeating the current URL does nothing, so rebinding the same picture does not
            // refetch it.
            if (!TextUtils.equals(url, mUrl)) {
                mUrl = url;
                FileCacheForImage fileCacheForImage = FileCacheForImage.getInstance(getContext());
                Bitmap bitmap = fileCacheForImage.getBitmap(url);
                // On a cache miss, the placeholder is shown until the listener receives the
                // downloaded bitmap.
                if (bitmap == null) {
                    setImageDrawable(mDefaultDrawable);
                    FileCacheForImage.DownloadImage(url, this,imageLoadListener);
                } else {
                    setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 设置上传进度并切换为进度状态
     *
     * @param progress 进度条
     */
    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored entirely and leave the state unchanged.
        if (progress >= 0 && progress <= 100) {
            mState = 1;
            mProgress = progress;
            invalidate();
        }
    }

    // /////////////////////////////////////////////
    // public api: for getter& setter basically
    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // The view redraws only on an actual change.
        if (mState != state) {
            mState = state;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    // /////////////////////////////////////////////
    // private void
    private void init() {
        // This goes through super because this class overrides setScaleType to do nothing. As a
        // result, CENTER_CROP is fixed and scale types from XML or code have no effect.
        super.setScaleType(ScaleType.CENTER_CROP);
        // mPaint
        mPaint.setAntiAlias(true);
        mPaint.setColor(DEFAULT_STATE_COLOR);
        // border Paint
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(DEFAULT_BORDER_COLOR);
        mBorderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);
        // mMarkPaint
        mMarkPaint.setAntiAlias(true);
        mMarkPaint.setColor(DEFAULT_MARK_COLOR);
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn over the image until setup has produced a positive radius.
        if (radius <= 0) {
            return;
        }
        switch (mState) {
            case 0:// 等待发送
                mRect.set(0, 0, getWidth(), getHeight());
                // A translucent black mask covers the whole view behind the icon.
                canvas.drawRect(mRect, mMarkPaint);
                //画中间的图标
                mRect.set(getWidth() / 2 - radius, getHeight() / 2 - radius,
                        getWidth() / 2 + radius, getHeight() / 2 + radius);
                // The icon is decoded from resources on every draw and scaled into a square of
                // side 2 × radius at the view centre.
                Bitmap statebmpWaiting = BitmapFactory.decodeResource(getContext()
                                .getResources(),
                        R.drawable.album_15_1_wating);
                canvas.drawBitmap(statebmpWaiting, null, mRect, mPaint);
                break;
            case 2:// 上传失败
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                //画中间的图标
                mRect.set(getWidth() / 2 - radius, getHeight() / 2 - radius,
                        getWidth() / 2 + radius, getHeight() / 2 + radius);
                Bitmap statebmpUploadfailed = BitmapFactory.decodeResource(getContext()
                                .getResources(),
                        R.drawable.album_8_1_uploadfailed);
                // The failed state has the same layout as waiting, with only a different icon.
                canvas.drawBitmap(statebmpUploadfailed, null, mRect, mPaint);
                break;
            case 1:
                //绘制背景矩形
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                //画圆圈边框
                float x = getWidth() / 2f;
                float y = getHeight() / 2f;
                // The outline circle has radius `radius`; the wedge below sits 4 px inside it.
                canvas.drawCircle(x, y, radius, mBorderPaint);
                //画进度圆圈
                float value = mProgress * 360f / 100f;
                mRect.set(x - (radius - 4), y - (radius - 4), x + (radius - 4), y + (radius - 4));
                // The sweep starts at 270°, the top of the circle, and useCenter makes it a pie
                // wedge. For example, progress 25 gives 25 × 360 / 100 = 90°, filling the
                // top-right quarter.
                canvas.drawArc(mRect, 270, value, true, mPaint);
                break;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new w and h are not used; setup reads only the dimension resource.
        setup();
    }

    private void setup() {
        // The size comes from the common_dp_20 dimension, not from the view. Integer halving means
        // 41 px gives radius 20.
        int width = (int) getContext().getResources().getDimension(R.dimen.common_dp_20);
        int height = (int) getContext().getResources().getDimension(R.dimen.common_dp_20);
        if (width > 0 && height > 0) {
            radius = width / 2;
            mRect.set(width / 2 - (radius - 4), height / 2 - (radius - 4), width / 2
                    + (radius - 4), height / 2 + (radius - 4));
        } else {
            // A non-positive dimension turns every overlay off through the radius check in onDraw.
            radius = 0;
            mRect.setEmpty();
        }
        invalidate();
    }

    private final class ImageLoadListener implements FileCacheForImage.ImageCacheListener {

        @Override
        public void onStarted(View view, String imageUri) {

        }

        @Override
        public void onCompleted(View view, Bitmap bitmap,
                                String imageUri, String cacheName) {
            // Late results for a URL that was replaced meanwhile are dropped. Start and failure do
            // nothing, so a failed download keeps the placeholder.
            if (imageUri.equals(mUrl)) {
                setImageBitmap(bitmap);
            }
        }

        @Override
        public void onFailed(View view, String imageUri) {

        }
    }

}
