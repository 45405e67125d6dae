/*
 * Holds an ordered list of image sources, loads each into a drawable and draws them, leaving
 * layout to subclasses through setRect, the size getters, DrawDrawable and the two invalidate
 * hooks. setImageUrl or setImagePath rebuilds the list and uses cached bitmaps at once; otherwise
 * it starts an asynchronous download or decode. On success the result is stored only if its slot
 * still holds that source, then it is fitted and redrawn. Failures retry after a delay a limited
 * number of times. Touch handling uses setRect to report a click when press and release hit the
 * same image.
 */
package garneRio.EduYunClient.view.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.FileCacheForImage;

public abstract class ImageViewMult extends View {
    private static final int REQUEST_MAX_COUNT = 3;//最大尝试次数
    private static final int AGAIN_OFFSET_TIME = 2000;//再次尝试时间间隔

    public ImageViewMult(Context context) {
        super(context);
    }

    public ImageViewMult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewMult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageViewMult(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * One image slot: the source it was set with, the drawable once loaded (null until then), a
     * fitting matrix that is null when none is needed, and the count of retries run so far.
     */
    static public final class Param {
        public Param(String param) {
            this.param = param;
        }

        public final String param;
        public Drawable drawable;
        public Matrix matrix;
        public int request_count = 0;//请求次数
    }

    /**
     * drawable加载完毕后
     *
     * @param bitmap
     * @param index
     */
    private void completebitmap(Bitmap bitmap, int index) {
        // The index may be gone if the list was reset to fewer entries; the bitmap is then
        // dropped.
        Param param = getParam(index);
        if (param == null)
            return;
        param.drawable = new BitmapDrawable(getResources(), bitmap);
        configureBounds(param, index);
        invalidate_index(index);
    }

    /**
     * 子类应用矩阵
     *
     * @param drawable
     * @param matrix
     * @param viewW
     * @param viewH
     */
    protected final void getMatrix(Drawable drawable, Matrix matrix, final int viewW, final int viewH) {
        // Builds a center-crop transform that scales the drawable to cover the whole box and
        // centers it, leaving the overflow to the caller's clip. For example, a 200×100 drawable
        // in a 100×100 box has 200·100 > 100·100, so the scale is 1.0 and dtx is (100−200)/2 =
        // −50. The matrix is reset first, so equal sizes or an unknown intrinsic size leave it as
        // identity.
        if (drawable == null || matrix == null || viewW <= 0 || viewH <= 0) return;
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        matrix.set(null);
        if (drawableWidth > 0 && drawableHeight > 0
                && (drawableWidth != viewW || drawableHeight != viewH)) {
            float srcScale, dtx = 0, dty = 0;
            if (drawableWidth * viewH > viewW * drawableHeight) {
                srcScale = (float) viewH / (float) drawableHeight;
                dtx = (viewW - drawableWidth * srcScale) * 0.5F;
            } else {
                srcScale = (float) viewW / (float) drawableWidth;
                dty = (viewH - drawableHeight * srcScale) * 0.5F;
            }
            matrix.setScale(srcScale, srcScale);
            matrix.postTranslate((int) (dtx + 0.5F), (int) (dty + 0.5F));
        }
    }

    /**
     * 设置边界
     *
     * @param p
     * @param index
     */
    protected final void configureBounds(final Param p, final int index) {
        // Applies the same center-crop math as getMatrix but stores the result per slot. A
        // drawable with no intrinsic size, or one that already matches the box, is stretched to
        // the box with a null matrix, which DrawDrawable reads as no transform.
        if (p == null || p.drawable == null) return;
        final int viewW = getImageWidth(index);
        final int viewH = getImageHeight(index);
        if (viewW <= 0 || viewH <= 0) return;//图片尺寸无效时不设置边界
        int dW = p.drawable.getIntrinsicWidth();
        int dH = p.drawable.getIntrinsicHeight();
        if (dW <= 0 || dH <= 0 || (dW == viewW && dH == viewH)) {
            p.drawable.setBounds(0, 0, viewW, viewH);
            p.matrix = null;
        } else {
            p.drawable.setBounds(0, 0, dW, dH);
            p.matrix = new Matrix();
            float srcScale, dtx = 0, dty = 0;
            if (dW * viewH > viewW * dH) {
                srcScale = (float) viewH / (float) dH;
                dtx = (viewW - dW * srcScale) * 0.5F;
            } else {
                srcScale = (float) viewW / (float) dW;
                dty = (viewH - dH * srcScale) * 0.5F;
            }
            p.matrix.setScale(srcScale, srcScale);
            p.matrix.postTranslate((int) (dtx + 0.5F), (int) (dty + 0.5F));
        }
    }

    /**
     * 所有影像矩形
     */
    protected void configureAllBounds() {
        // Called after the cell size changes so every loaded drawable is refitted to the new box.
        final int size = mParams.size();
        for (int i = 0; i < size; i++)
            configureBounds(mParams.get(i), i);
    }

    /**
     * Index pressed on ACTION_DOWN, or -1 when none was hit.
     */
    private int touchIndex = -1;

    /**
     * 触发点击事件时获取触发哪个图片了
     *
     * @param e
     * @return 图片索引，未命中时返回 -1
     */
    private int getTouchIndex(MotionEvent e) {
        final int x = (int) e.getX();
        final int y = (int) e.getY();
        final int size = getImageSize();
        //对图片进行遍历
        for (int index = 0; index < size; index++) {
            // setRect writes the shared mRect, so after this loop mRect holds the last rectangle
            // tested.
            setRect(index);
            if (this.mRect.contains(x, y))
                return index;
        }
        return -1;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on a hit claims the gesture so that ACTION_UP reaches this view;
                // without a listener or a hit, the event goes to View's default handling.
                if (this.onImageClickListener != null) {
                    touchIndex = getTouchIndex(e);
                    if (touchIndex != -1)
                        return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                final int index = getTouchIndex(e);
                // index is -1 when the release misses every image; touchIndex can also be -1 here
                // when a clickable view claims the gesture, so a miss never counts as a click.
                if (this.onImageClickListener != null && index != -1 && index == touchIndex) {
                    this.onImageClickListener.onClick(this, index, getParamStr(index));
                    touchIndex = -1;
                    return true;
                } else
                    touchIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * 获取渲染区域
     *
     * @param index 指定哪一幅图
     */
    protected abstract void setRect(final int index);

    /**
     * Scratch rectangle written by setRect, in view coordinates including padding.
     */
    protected final Rect mRect = new Rect();

    protected final String getParamStr(final int index) {
        Param p = getParam(index);
        if (p != null)
            return p.param;
        return null;
    }

    protected final Param getParam(final int index) {
        // Out-of-range indexes give null instead of throwing, which late load callbacks rely on.
        if (index >= 0 && index < mParams.size())
            return mParams.get(index);
        return null;
    }

    private OnImageClickListener onImageClickListener = null;

    public interface OnImageClickListener {
        void onClick(ImageViewMult imageView, int index, String loadUrl);
    }

    protected final List<Param> mParams = new ArrayList<>();

    /**
     * 最大图片数量
     *
     * @return
     */
    protected abstract int getMultSize();

    /**
     * 图片尺寸长
     */
    protected abstract int getImageHeight(int index);

    /**
     * 图片尺寸宽
     */
    protected abstract int getImageWidth(int index);

    /**
     * 设置点击监听器
     *
     * @param listener
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        onImageClickListener = listener;
    }

    /**
     * 监听器抽象
     */
    private abstract class ImageListener implements FileCacheForImage.ImageCacheListener {
        ImageListener(int i) {
            super();
            index = i;
        }

        int index;

        @Override
        public void onStarted(View view, String loadUrl) {

        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String loadUrl, String defaultUrl) {
            // The list may have been replaced while loading, so the result is kept only if the
            // slot's source still equals the loaded or the default source.
            final String param = getParamStr(index);
            if (!TextUtils.isEmpty(param) && (param.equals(loadUrl) || param.equals(defaultUrl)))
                completebitmap(bitmap, index);
        }
    }

    /**
     * 用本地路径装载图片时调用，失败后延时重试
     */
    private final class mDecodeBitmapListener extends ImageListener {

        mDecodeBitmapListener(int i) {
            super(i);
        }

        @Override
        public void onFailed(View view, final String loadUrl) {
            // Retries only while the slot still holds this path, and the check is repeated after
            // the 2-second delay because the list can change meanwhile. request_count goes 1, 2, 3
            // on the first three failures, each followed by a retry; the fourth failure makes it 4
            // and stops.
            if (loadUrl.equals(getParamStr(this.index))) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Param p = getParam(mDecodeBitmapListener.this.index);
                        if (p != null && loadUrl.equals(p.param)) {
                            p.request_count++;
                            if (p.request_count > REQUEST_MAX_COUNT)
                                return;
                            FileCacheForImage.DecodeBitmap(ImageViewMult.this, p.param, new mDecodeBitmapListener(mDecodeBitmapListener.this.index));
                        }
                    }
                }, AGAIN_OFFSET_TIME);
            }
        }
    }

    /**
     * 用url装载图片时调用，失败后延时重试
     */
    private final class DownloadListener extends ImageListener {

        DownloadListener(int i) {
            super(i);
        }

        @Override
        public void onFailed(View view, final String loadUrl) {
            // Follows the same retry rule as the decode listener, but downloads the URL again.
            if (loadUrl.equals(getParamStr(this.index))) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Param p = getParam(DownloadListener.this.index);
                        if (p != null && loadUrl.equals(p.param)) {
                            p.request_count++;
                            if (p.request_count > REQUEST_MAX_COUNT)
                                return;
                            FileCacheForImage.DownloadImage(p.param, ImageViewMult.this, new DownloadListener(DownloadListener.this.index));
                        }
                    }
                }, AGAIN_OFFSET_TIME);
            }
        }
    }


    /**
     * 读取远程图片-填入连接列表
     * <p>
     * 将url异步载入九宫格
     *
     * @param paths
     */
    public final void setImageUrl(List<String> paths) {
        // Rebuilds the list first, so callbacks for an earlier list find a different source and
        // are ignored. A cached bitmap is applied at once; otherwise the downloaded result arrives
        // later through completebitmap.
        setParam(paths);
        final int size = this.mParams.size();
        Param p;
        Bitmap bmp = null;
        for (int i = 0; i < size; i++) {
            p = mParams.get(i);
            bmp = FileCacheForImage.getInstance(this.getContext()).getBitmap(p.param);
            if (bmp == null)
                FileCacheForImage.DownloadImage(p.param, this, new DownloadListener(i));
            else {
                p.drawable = new BitmapDrawable(getResources(), bmp);
                configureBounds(p, i);
            }
        }
        invalidate_this();// 整体重绘
    }

    /**
     * 读取本地图片-填入本地路径列表
     *
     * @param paths 本地路径列表
     */
    public final void setImagePath(List<String> paths) {
        // Works like setImageUrl, but missing bitmaps are decoded from the local path.
        setParam(paths);
        final int size = this.mParams.size();
        Param p;
        Bitmap bmp;
        for (int i = 0; i < size; i++) {
            p = mParams.get(i);
            bmp = FileCacheForImage.getInstance(this.getContext()).getBitmap(p.param);
            if (bmp == null)
                FileCacheForImage.DecodeBitmap(this, p.param, new mDecodeBitmapListener(i));
            else {
                p.drawable = new BitmapDrawable(getResources(), bmp);
                configureBounds(p, i);
            }
        }
        invalidate_this();// 整体重绘
    }

    private void setParam(List<String> paths) {
        // Clearing first makes a null or empty list show nothing; longer lists are cut to
        // getMultSize entries.
        this.mParams.clear();
        if (paths == null || paths.isEmpty())
            return;
        int size = Math.min(paths.size(), getMultSize());
        for (int i = 0; i < size; i++)
            this.mParams.add(new Param(paths.get(i)));
    }

    /**
     * 整体重绘
     */
    protected abstract void invalidate_this();

    /**
     * 更新指定索引图片
     */
    protected abstract void invalidate_index(int index);

    /**
     * 图片数量
     *
     * @return
     */
    public final int getImageSize() {
        return this.mParams.size();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int size = this.getImageSize();
        if (size == 0)
            return;
        // After this translate, subclasses draw in content coordinates, while setRect reports view
        // coordinates that include the padding.
        int count = canvas.getSaveCount();
        canvas.save();
        // 坐标原点移动
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < size; i++)
            DrawDrawable(canvas, i);
        canvas.restoreToCount(count);
    }

    protected abstract void DrawDrawable(Canvas canvas, int index);

    /**
     * 配置空画的矩形
     */
    protected abstract void configureDefauleDrawableBounds();

    /**
     * 设置默认影像，图片未加载时显示
     *
     * @param drawable 默认影像
     */
    public final void setDefaultDrawable(Drawable drawable) {
        // Only a different drawable is refitted; setting the same one again does nothing.
        if (this.mDefaultDrawable != drawable) {
            this.mDefaultDrawable = drawable;
            configureDefauleDrawableBounds();
        }
    }

    protected Drawable mDefaultDrawable;

    /**
     * 获取第一幅图的位图
     *
     * @return
     */
    public Bitmap getFirstBitmap() {
        // Only a loaded BitmapDrawable yields a bitmap; an unloaded first slot returns null.
        if (mParams.size() <= 0)
            return null;
        Param p = mParams.get(0);
        if (p.drawable != null && p.drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) p.drawable).getBitmap();
        return null;
    }
}
