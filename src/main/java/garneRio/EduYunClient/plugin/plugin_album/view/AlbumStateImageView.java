/*
 * Image view for album items that loads a picture by URL from the image file cache or by download.
 * It paints overlays by state: 1 and 2 draw only a dark mask, 3 draws a circular percentage wedge,
 * and 0 or any other value draws nothing. Independently of the state, the illegal flag paints a
 * mask and centered text above everything. The overlay radius comes from a fixed dimension
 * resource in setup, which runs on each size change. State overlays are skipped until then, and so
 * is the illegal overlay, because onDraw returns early.
 */
package garneRio.EduYunClient.plugin.plugin_album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class AlbumStateImageView extends ImageView {

    private static final int DEFAULT_STATE_COLOR = 0xbbffffff;// 默认进度条区域颜色
    private static final int DEFAULT_BORDER_COLOR = 0x99ffffff;
    private static final int DEFAULT_BORDER_WIDTH = 2;
    /**
     * This mask alpha (0x90) is darker than the failed-view mask. The same paint is recoloured for
     * the illegal overlay and then reset.
     */
    private static final int DEFAULT_MARK_COLOR = 0x90000000;

    // 状态：0 普通，1 遮盖，2 动画，3 进度条
    private int mState = 0;
    /**
     * Range 0 to 100; it is only drawn while the state is 3.
     */
    private int mProgress = 0;

    // 用来画状态区域
    private final Paint mPaint = new Paint();

    /**
     * White text paint for the illegal label, with its size taken from the text_size dimension in
     * init.
     */
    private final TextPaint mTextPaint = new TextPaint();
    // 路径
    private final Path mPath = new Path();

    // 边框及加载进度条
    private final Paint mBorderPaint = new Paint();

    private float radius = 0;

    private final RectF mRect = new RectF();

    private final Paint mMarkPaint = new Paint();

    Drawable mDefaultDrawable = new ColorDrawable(0xffdddedf);
    String mUrl;

    final ImageLoadListener imageLoadListener = new ImageLoadListener();

    public AlbumStateImageView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AlbumStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumStateImageView(Context context) {
        super(context);
        init();
    }

    // 网络加载图片
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Clearing mUrl lets a later call with the same URL load it again.
            mUrl = null;
            setImageDrawable(mDefaultDrawable);
        } else {
            if (!TextUtils.equals(url, mUrl)) {
                mUrl = url;
                FileCacheForImage fileCacheForImage = FileCacheForImage.getInstance(getContext());
                Bitmap bitmap = fileCacheForImage.getBitmap(url);
                // On a cache miss, the placeholder is shown and the download listener swaps in the
                // bitmap when it arrives.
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
     * 设置状态为百分比进度条
     *
     * @param progress 进度条
     */
    public void setProgress(int progress) {
        // Out-of-range values are ignored; accepted ones force the state to 3.
        if (progress >= 0 && progress <= 100) {
            mState = 3;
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
        // super is needed because the override below does nothing; CENTER_CROP therefore stays
        // fixed.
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
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getContext().getResources().getColor(android.R.color.white));
        mTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size));
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    /**
     * Only the value 1 draws the illegal overlay; any other value draws none.
     */
    private int isIllegal = 0;

    /**
     * Chooses the mask for the illegal overlay: the translucent default when true, opaque black
     * when false.
     */
    private boolean mIsSelf;

    public void setIsIllegal(int isIllegal, boolean isSelf) {
        this.isIllegal = isIllegal;
        this.mIsSelf = isSelf;
        invalidate();
    }

    /**
     * This overload leaves mIsSelf as it was from the last two-argument call.
     */
    public void setIsIllegal(int isIllegal) {
        this.isIllegal = isIllegal;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This early return also suppresses the illegal overlay, not just the state overlays.
        if (radius <= 0) {
            return;
        }
        switch (mState) {
            case 1:// 遮盖状态
            case 2:// 动画状态
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                mRect.set(getWidth() / 2 - radius, getHeight() / 2 - radius,
                        getWidth() / 2 + radius, getHeight() / 2 + radius);
                break;
            // The geometry matches the other album view: a border circle, and a wedge inset 4 px
            // that starts at the top. For example, progress 50 sweeps 180°.
            case 3:// 进度条
                //绘制背景矩形
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                //画圆圈边框
                float x = getWidth() / 2f;
                float y = getHeight() / 2f;
                canvas.drawCircle(x, y, radius, mBorderPaint);
                //画进度圆圈
                float value = mProgress * 360f / 100f;
                mRect.set(x - (radius - 4), y - (radius - 4), x + (radius - 4), y + (radius - 4));
                canvas.drawArc(mRect, 270, value, true, mPaint);
                break;
        }
        // Drawn after the state overlay, so it covers whatever that overlay drew.
        if (isIllegal == 1) {
            mRect.set(0, 0, getWidth(), getHeight());
            if (mIsSelf) {
                mMarkPaint.setColor(DEFAULT_MARK_COLOR);
            } else {
                // When mIsSelf is false, opaque black hides the picture completely.
                mMarkPaint.setColor(0xff000000);
            }
            canvas.drawRect(mRect, mMarkPaint);
            // The shared paint goes back to the default so that the next state mask is not drawn
            // black.
            mMarkPaint.setColor(DEFAULT_MARK_COLOR);
            String text = "涉嫌违规";
            // The layout width equals the label's measured width, so the prefix and label stack as
            // separate lines within it.
            int w = (int) mTextPaint.measureText(text);
            StaticLayout layout = new StaticLayout("\r\r该图片\r\n" + text, mTextPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            // Centres the text block. For example, a 200 px wide view with w = 56 is shifted 72 px
            // across.
            canvas.translate(getWidth() / 2 - w / 2, getHeight() / 2 - layout.getHeight() / 2);
            layout.draw(canvas);
            // Restoring undoes the translation so later drawing is not offset.
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    private void setup() {
        // Unlike the other album view, this one sizes from the common_dp_50 dimension, so its
        // circle is larger; the radius is half of it.
        int width = (int) getContext().getResources().getDimension(R.dimen.common_dp_50);
        int height = (int) getContext().getResources().getDimension(R.dimen.common_dp_50);
        if (width > 0 && height > 0) {
            radius = width / 2;
            mRect.set(width / 2 - (radius - 4), height / 2 - (radius - 4), width / 2
                    + (radius - 4), height / 2 + (radius - 4));
        } else {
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
            // Results for a URL that is no longer current are ignored; failures keep the
            // placeholder.
            if (imageUri.equals(mUrl)) {
                setImageBitmap(bitmap);
            }
        }

        @Override
        public void onFailed(View view, String imageUri) {

        }
    }

}
