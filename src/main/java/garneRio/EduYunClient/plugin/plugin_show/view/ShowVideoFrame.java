/*
 * Shows a cover image under a centered play icon and sets its own layout height from the picture.
 * setImageUrl first checks the FileCacheForImage cache. On a miss it shows the default drawable
 * and starts a download, and onCompleted applies the bitmap only if its URL is still the latest
 * request. mUrl and mBitmap are shared by these paths. resetHeight reads mBitmap to choose between
 * the bitmap's aspect ratio and a 4:3 estimate.
 */
package garneRio.EduYunClient.plugin.plugin_show.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class ShowVideoFrame extends RelativeLayout implements FileCacheForImage.ImageCacheListener {

    public ShowVideoFrame(Context context) {
        super(context);
        init();
    }

    public ShowVideoFrame(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowVideoFrame(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShowVideoFrame(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Child that fills the frame and crops the cover to fill it; it is created in init, which
     * every constructor runs before any setter can be used.
     */
    private ImageView mImageView;
    /**
     * URL last requested; it is used to skip repeat requests and to drop download results that
     * arrive for an older URL.
     */
    private String mUrl;
    /**
     * Bitmap now shown, or null while a drawable is shown; resetHeight bases the height on it.
     */
    private Bitmap mBitmap;
    /**
     * Grey placeholder shown for an empty URL and while a download runs.
     */
    private Drawable mDefaultDrawable = new ColorDrawable(0xffdddedf);

    public void setImageUrl(String url) {
        // An empty or null URL clears mUrl, so any pending download result is dropped in
        // onCompleted, and shows the placeholder.
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            setImageDrawable(mDefaultDrawable);
            return;
        }
        // The same URL as last time returns early, so a pending download is not started twice.
        if (url.equals(mUrl)) return;
        mUrl = url;

        Bitmap bt = FileCacheForImage.getInstance(getContext()).getBitmap(mUrl);
        if (bt == null) {
            setImageDrawable(mDefaultDrawable);
            // This frame is passed both as the target view and as the listener; the result comes
            // back through onCompleted.
            FileCacheForImage.DownloadImage(mUrl, this, this);
        } else {
            setImageBitmap(bt);
        }
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        this.mDefaultDrawable = defaultDrawable;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The reference check skips the relayout when the same bitmap is set again.
        if (mBitmap != bitmap) {
            mBitmap = bitmap;
            mImageView.setImageBitmap(mBitmap);
            resetHeight();
        }
    }

    public void setImageDrawable(Drawable drawable) {
        // This is cleared first so that resetHeight uses the 4:3 estimate for drawables.
        mBitmap = null;
        if (mImageView.getDrawable() != drawable) {
            mImageView.setImageDrawable(drawable);
            resetHeight();
        }
    }

    //设置宽度为显示宽度，高度根据本来图片宽高比例进行设置
    private void resetHeight() {
        //没有测量的话(测量的时候要显示)，延时执行
        int cWidth = getMeasuredWidth();
        // Before the first measure the width is 0, so the calculation is posted to run again later
        // and keeps retrying until a width exists.
        if (cWidth <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    resetHeight();
                }
            });
            return;
        }
        //高度*增加的宽比例
        ViewGroup.LayoutParams params = getLayoutParams();
        if (mBitmap != null) {
            // Keeps the bitmap's aspect ratio at the measured width, rounded to nearest: 360 px
            // wide with a 640x480 bitmap gives 360/640*480+0.5 = 270.5, stored as 270.
            params.height = (int) (cWidth / (float) mBitmap.getWidth() * mBitmap.getHeight() + 0.5f);
        } else {
            //根据4：3的估计，需要本身加载会有错误。
            params.height = (int) (cWidth / 4f * 3 + 0.5f);
        }
        // Setting the params again requests a layout with the new height.
        setLayoutParams(params);
    }

    private void init() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageFace = new ImageView(getContext());
        imageFace.setImageResource(R.drawable.play_button);
        imageFace.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p4.addRule(CENTER_IN_PARENT);
        addView(imageFace, p4);

    }

    @Override
    public void onStarted(View targetView, String imageUri) {

    }

    @Override
    public void onCompleted(View targetView, Bitmap bitmap, String imageUri, String imagePath) {
        // Results for an earlier URL are discarded; after an empty URL mUrl is null, so every
        // result is discarded.
        if (imageUri.equals(mUrl)) {
            setImageBitmap(bitmap);
        }
    }

    /**
     * On failure nothing changes and the placeholder stays.
     */
    @Override
    public void onFailed(View targetView, String imageUri) {

    }
}
