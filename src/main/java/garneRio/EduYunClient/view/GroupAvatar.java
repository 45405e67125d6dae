/*
 * Shows either one avatar bitmap or, in group mode, a grid of three to nine small avatar tiles
 * drawn over a background drawable, with all four corners erased so the square looks rounded.
 * setUserUrl and setGroupUrls read bitmaps from FileCacheForImage and start a download on a miss;
 * mImageLoadListener fills in the single image or a tile when a download completes, unless the
 * request is stale. Every size comes from mSize, which onSizeChanged sets: corner radius, spacing,
 * tile size and the per-tile CENTER_CROP matrices, so those are recomputed when the size changes.
 * onDraw paints the ImageView content into an offscreen layer, overlays the tiles when mShowGroup
 * is set and there are at least three Params, then cuts the corners out of that layer.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 群聊圆形自定义头像,实现四个角为圆角,并由一个或多个头像组成
 */
public class GroupAvatar extends AppCompatImageView {
    /**
     * 控件大小
     */
    private int mSize = 0;
    /**
     * 四个角的外圆角半径
     */
    private float mRadius = 0;

    /**
     * Scratch path that each corner method resets and rebuilds on every draw.
     */
    private final Path mPath = new Path();
    /**
     * With DST_OUT only the source alpha matters: pixels under a drawn shape become transparent in
     * the destination, so the white colour itself never shows.
     */
    private final Paint roundPaint = new Paint();
    /**
     * A null xfermode means the offscreen layer is composited back onto the window normally when
     * it is restored.
     */
    private final Paint mLayerPaint = new Paint();

    /**
     * Shared scratch rect: onDraw first uses it as the layer bounds, then each corner method
     * overwrites it with its arc bounds.
     */
    final RectF mRectF = new RectF();

    /**
     * When true, onDraw draws the tiles from mParamList on top of the ImageView content.
     */
    private boolean mShowGroup = false;
    /**
     * URL of the requested single avatar, checked by the listener so that a late download for an
     * older URL is ignored.
     */
    private String mUrl;
    Drawable mHeadDefaultDrawable;
    Drawable mGroupDefaultDrawable;
    Drawable mGroupbackDrawable;

    /**
     * After setParam this holds zero entries or three to nine entries, one per tile, in drawing
     * order.
     */
    final List<Param> mParamList = new ArrayList<>();

    public GroupAvatar(Context context) {
        super(context);
        init();
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, so init runs exactly once whichever
        // constructor is used.
        this(context, attrs, 0);
    }

    public GroupAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets up the fixed scale type and the two paints before any drawing.
     */
    private void init() {
        // Calls super directly because this class overrides setScaleType as a no-op.
        super.setScaleType(ScaleType.CENTER_CROP);
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mLayerPaint.setXfermode(null);
    }

    /**
     * super.setScaleType，固定设置为 {@link ScaleType#CENTER_CROP}
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    /**
     * mSize is the shorter side, so for a 90x120 view mSize is 90, mRadius 9 and the spacing 3. A
     * zero size keeps the old values and skips the bound computations.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw draws inside the top-left mSize square, and the layer clips anything outside it.
        mSize = Math.min(w, h);
        if (mSize > 0) {
            mRadius = mSize / 10f;
            configureAllBounds();
            invalidate();
        }
    }

    /**
     * 取消个人URL及群组显示状态，不会更新布局
     */
    public void clearAllUrls() {
        // Neither call redraws; the caller must set new content or invalidate.
        mUrl = null;
        mShowGroup = false;
    }

    /**
     * 设置单独头像url
     *
     * @param url 头像地址
     */
    public void setUserUrl(String url) {
        // An empty URL drops the stored one and shows the default head at once.
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            setImageDrawable(mHeadDefaultDrawable);
        } else if (TextUtils.isEmpty(mUrl) || !mUrl.equals(url)) {
            mUrl = url;
            // On a cache miss a download starts with index 0 and the tile flag off, and the
            // default head is shown until onCompleted delivers the bitmap.
            Bitmap avatar = FileCacheForImage.getInstance(getContext().getApplicationContext()).getBitmap(url);
            if (avatar == null) {
                FileCacheForImage.DownloadImage(url, this, new mImageLoadListener(0, false));
                setImageDrawable(mHeadDefaultDrawable);
            } else {
                setImageBitmap(avatar);
            }
        }
        // Leaves group mode, and forces a redraw only if group mode was on before, so the tiles
        // stop being drawn.
        showGroup(false, mShowGroup);
    }

    /**
     * 取消个人URL，不会更新布局
     */
    public void clearUserUrl() {
        mUrl = null;
    }

    /**
     * Sets the mode without forcing a redraw.
     */
    public void showGroup(boolean showGroup) {
        showGroup(showGroup, false);
    }

    public void showGroup(boolean showGroup, boolean invalidate) {
        mShowGroup = showGroup;
        // Clearing mUrl makes any pending single-avatar download fail the URL check in
        // onCompleted, so it cannot replace the group content.
        if (mShowGroup) clearUserUrl();
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * 设置加载个人默认头像
     */
    public void setUserDefaultDrawable(Drawable userDefaultDrawable) {
        // The crop matrix is recomputed only when the drawable instance actually changes.
        if (mHeadDefaultDrawable != userDefaultDrawable) {
            mHeadDefaultDrawable = userDefaultDrawable;
            configureHeadDefaultBound();
        }
    }

    /**
     * 设置群聊默认头像
     */
    public void setGroupDefaultDrawable(Drawable groupDefaultDrawable) {
        mGroupDefaultDrawable = groupDefaultDrawable;
    }

    /**
     * 设置结成团的背景图片
     */
    public void setGroupBackDrawable(Drawable drawable) {
        mGroupbackDrawable = drawable;
    }

    /**
     * 设置群聊默认头像和背景图片
     */
    public void setGroupDefaultDrawable(Drawable groupDefaultDrawable, Drawable drawable) {
        mGroupDefaultDrawable = groupDefaultDrawable;
        mGroupbackDrawable = drawable;
    }

    /**
     * Returns null for any index outside the list, so callers can pass an index from an older,
     * longer list.
     */
    private Param getParam(int index) {
        if (index >= 0 && index < mParamList.size()) {
            return mParamList.get(index);
        }
        return null;
    }

    /**
     * Returns true only when mParamList was replaced. Null or fewer than three entries returns
     * false without touching the list. At most nine URLs are used, so twelve URLs keep the first
     * nine. Empty and null strings compare as equal, so [a, null, c] matches stored [a, "", c].
     */
    private boolean setParam(List<String> params) {
        if (params == null || params.size() < 3) return false;
        int count = Math.min(params.size(), 9);
        boolean eq = count == mParamList.size();
        for (int i = 0; i < count; i++) {
            Param oldParam = getParam(i);
            if (oldParam == null) {
                eq = false;
                break;
            }
            String current = params.get(i);
            if (TextUtils.isEmpty(current)) {
                if (!TextUtils.isEmpty(oldParam.param)) {
                    eq = false;
                    break;
                }
            } else if (!current.equals(oldParam.param)) {
                eq = false;
                break;
            }
        }
        // An unchanged list keeps the existing Params and their loaded drawables, which avoids a
        // redraw and a second download. A list of a different length always counts as changed.
        if (eq) return false;
        // New Params start with no drawable and no matrix, so each tile shows the default head
        // until its bitmap arrives.
        mParamList.clear();
        for (int i = 0; i < count; i++) {
            Param param = new Param(params.get(i));
            mParamList.add(param);
        }
        return true;
    }

    /**
     * With three or more URLs the background drawable is shown with tiles on top; otherwise the
     * list is emptied and the group default drawable is shown alone.
     */
    public void setGroupUrls(List<String> params) {
        if (params != null && params.size() >= 3) {
            boolean changed = setParam(params);
            if (changed) {
                // The tile size depends on the tile count, so the default head's crop matrix must
                // be rebuilt for the new count.
                configureHeadDefaultBound();
                int count = getImageCount();
                for (int i = 0; i < count; i++) {
                    Param param = mParamList.get(i);
                    String url = param.param;
                    if (!TextUtils.isEmpty(url)) {
                        Bitmap avatar = FileCacheForImage.getInstance(getContext().getApplicationContext()).getBitmap(url);
                        if (avatar == null) {
                            // Cache misses download asynchronously with index i and the tile flag
                            // on, so onCompleted can find the matching Param.
                            FileCacheForImage.DownloadImage(url, this, new mImageLoadListener(i, true));
                        } else {
                            param.drawable = new BitmapDrawable(getResources(), avatar);
                            // A cached bitmap is cropped to the tile size at once; downloaded ones
                            // are configured the same way in onCompleted.
                            configureBounds(param, getImageSize(), getImageSize());
                        }
                    }
                }
            }
            setImageDrawable(mGroupbackDrawable);
            // Forces a redraw only when the URL list changed.
            showGroup(true, changed);
        } else {
            int lastCount = mParamList.size();
            mParamList.clear();
            setImageDrawable(mGroupDefaultDrawable);
            // Redraws if the view was not in group mode before, or if it had tiles that must now
            // disappear.
            showGroup(true, !mShowGroup || lastCount >= 3);
        }
    }

    /**
     * Download callback: index is the tile position and param tells whether the result is a tile
     * or the single avatar.
     */
    private final class mImageLoadListener implements FileCacheForImage.ImageCacheListener {

        int index;
        boolean param;

        mImageLoadListener(int index, boolean param) {
            this.index = index;
            this.param = param;
        }

        @Override
        public void onCompleted(View v, Bitmap bitmap, String url, String tag) {
            // A tile bitmap is used only if the Param at that index still holds the same URL;
            // results for a replaced list are dropped.
            if (param) {
                Param p = getParam(index);
                if (p != null && url.equals(p.param)) {
                    p.drawable = new BitmapDrawable(getResources(), bitmap);
                    configureBounds(p, getImageSize(), getImageSize());
                    invalidate();
                }
            } else if (url.equals(mUrl)) {
                setImageBitmap(bitmap);
            }
        }

        /**
         * Start and failure are ignored; after a failure the default head stays in place.
         */
        @Override
        public void onStarted(View v, String url) {
        }

        @Override
        public void onFailed(View v, String url) {
        }
    }

    /**
     * Builds a CENTER_CROP matrix that scales a w by h drawable to cover dw by dh and centers it.
     * For a 100x50 drawable in a 40x40 tile, 100*40 > 40*50, so scale = 40/50 = 0.8 and dx = (40 -
     * 80) * 0.5 = -20. When the sizes are invalid or equal it returns the given matrix reset to
     * identity, or null if none was given. An existing matrix is reused.
     */
    private Matrix getMatrix(int w, int h, int dw, int dh, Matrix matrix) {
        if (w <= 0 || h <= 0 || (w == dw && h == dh)) {
            if (matrix != null) matrix.set(null);
            return matrix;
        }
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.set(null);
        }
        // CENTER_CROP时，进行缩放
        final float scale;
        float dx = 0, dy = 0;

        if (w * dh > dw * h) {
            scale = (float) dh / (float) h;
            dx = (dw - w * scale) * 0.5f;
        } else {
            scale = (float) dw / (float) w;
            dy = (dh - h * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        // The offsets are rounded to whole pixels before translating.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        return matrix;
    }

    /**
     * Recomputes the default head matrix and every loaded tile's bounds for the current mSize.
     */
    private void configureAllBounds() {
        configureHeadDefaultBound();

        if (mParamList.size() > 0) {
            int imageSize = getImageSize();
            for (Param param : mParamList) {
                configureBounds(param, imageSize, imageSize);
            }
        }
    }

    /**
     * One thirtieth of mSize is used both as the outer margin and as the gap between tiles.
     */
    private float getSpace() {
        return mSize / 30.0f;
    }

    /**
     * Two columns for three or four tiles, three columns for five to nine, with one space at each
     * edge and between columns. With mSize 90 and space 3, four tiles give (90 - 9) / 2 + 0.5 =
     * 41, and nine give (90 - 12) / 3 + 0.5 = 26. Any other count gives the full size.
     */
    private int getImageSize() {
        if (mSize > 0) {
            int size;
            int count = getImageCount();
            switch (count) {
                case 3:
                case 4:
                    size = (int) ((mSize - getSpace() * 3.0f) / 2 + 0.5f);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    size = (int) ((mSize - getSpace() * 4.0f) / 3 + 0.5f);
                    break;
                default:
                    size = mSize;
                    break;
            }
            return size;
        } else {
            return 0;
        }
    }

    /**
     * The offscreen layer is needed so that DST_OUT erases only this view's pixels, leaving the
     * corners transparent instead of cutting through what lies behind.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onSizeChanged has supplied a positive size.
        if (mSize <= 0) return;
        mRectF.set(0, 0, mSize, mSize);
        // Restoring to this count later pops both the save and the layer in one step.
        int count = canvas.getSaveCount();
        canvas.save();
        canvas.saveLayer(mRectF, mLayerPaint, Canvas.ALL_SAVE_FLAG);
        // This draws the single avatar, the group background or the group default, whichever was
        // last set.
        super.onDraw(canvas);
        if (mShowGroup) {
            int imageCount = getImageCount();
            if (imageCount >= 3) {
                int saveCount = canvas.getSaveCount();
                canvas.save();
                // Shifts all tiles by one space so the grid has an outer margin.
                canvas.translate(getSpace(), getSpace());
                for (int i = 0; i < imageCount; i++) {
                    Drawable drawable = null;
                    Param param = getParam(i);
                    if (param != null) {
                        drawable = param.drawable;
                    }
                    // Tiles whose bitmap has not loaded fall back to the default head.
                    if (drawable == null) drawable = mHeadDefaultDrawable;
                    DrawDrawable(canvas, drawable, i);
                }
                canvas.restoreToCount(saveCount);
            }
        }
        // Corners are cut after the tiles, so tiles in corner positions are rounded too.
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * 绘制四个角，使图片边缘看起来为圆角
     */
    private void drawTopLeft(Canvas canvas) {
        // Encloses the area between the corner point and a quarter arc of radius mRadius centred
        // at (mRadius, mRadius). The arc runs from (mRadius, 0) to (0, mRadius), and erasing it
        // rounds the corner.
        mPath.reset();
        mPath.moveTo(0, mRadius);
        mPath.lineTo(0, 0);
        mPath.lineTo(mRadius, 0);
        mRectF.set(0, 0, mRadius * 2, mRadius * 2);
        mPath.arcTo(mRectF, -90, -90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    /**
     * Same shape mirrored: the arc sweeps from (mSize, mRadius) back to (mSize - mRadius, 0).
     */
    private void drawTopRight(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(mSize - mRadius, 0);
        mPath.lineTo(mSize, 0);
        mPath.lineTo(mSize, mRadius);
        mRectF.set(mSize - mRadius * 2, 0, mSize, mRadius * 2);
        mPath.arcTo(mRectF, 0, -90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    /**
     * Bottom-left mirror: the arc goes from (mRadius, mSize) to (0, mSize - mRadius).
     */
    private void drawBottomLeft(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(0, mSize - mRadius);
        mPath.lineTo(0, mSize);
        mPath.lineTo(mRadius, mSize);
        mRectF.set(0, mSize - mRadius * 2, mRadius * 2, mSize);
        mPath.arcTo(mRectF, 90, 90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    /**
     * Bottom-right mirror: the arc goes from (mSize, mSize - mRadius) to (mSize - mRadius, mSize).
     */
    private void drawBottomRight(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(mSize - mRadius, mSize);
        mPath.lineTo(mSize, mSize);
        mPath.lineTo(mSize, mSize - mRadius);
        mRectF.set(mSize - mRadius * 2, mSize - mRadius * 2, mSize, mSize);
        mPath.arcTo(mRectF, 0, 90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    /**
     * Moves the canvas to the tile slot and clips to the tile square, so a cropped drawable cannot
     * spill into neighbouring tiles. The default head uses the shared mHeadMatrix and a loaded
     * tile uses its own matrix. A null matrix means the bounds already fill the tile.
     */
    private void DrawDrawable(Canvas canvas, Drawable drawable, int index) {
        if (drawable == null) return;
        int count = canvas.getSaveCount();
        canvas.save();
        translateDraw(canvas, index);
        canvas.clipRect(0, 0, getImageSize(), getImageSize());
        // Compared by identity, because the default head is one shared drawable instance.
        if (mHeadDefaultDrawable != null && drawable == mHeadDefaultDrawable) {
            canvas.concat(mHeadMatrix);
        } else {
            Param param = getParam(index);
            if (param != null && param.matrix != null) {
                canvas.concat(param.matrix);
            }
        }
        drawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    /*
    个人默认头像的缩放矩阵
     */
    final Matrix mHeadMatrix = new Matrix();

    /**
     * A drawable without an intrinsic size, or one already at tile size, is stretched to the tile
     * bounds and needs no matrix. Otherwise it keeps its intrinsic bounds and the matrix crops it.
     */
    private void configureBounds(Param param, int width, int height) {
        if (param == null || param.drawable == null || width <= 0 || height <= 0) return;
        int w = param.drawable.getIntrinsicWidth();
        int h = param.drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0 || (w == width && h == height)) {
            param.drawable.setBounds(0, 0, width, height);
            param.matrix = null;
        } else {
            param.drawable.setBounds(0, 0, w, h);
            param.matrix = getMatrix(w, h, width, height, param.matrix);
        }
    }

    /**
     * Returns early before layout because the tile size is still 0; onSizeChanged calls this again
     * once mSize is known.
     */
    private void configureHeadDefaultBound() {
        if (mHeadDefaultDrawable == null) return;
        int imageSize = getImageSize();
        if (imageSize <= 0) return;
        int w = mHeadDefaultDrawable.getIntrinsicWidth();
        int h = mHeadDefaultDrawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0 || (w == imageSize && h == imageSize)) {
            mHeadMatrix.set(null);
        } else {
            mHeadDefaultDrawable.setBounds(0, 0, w, h);
            getMatrix(w, h, imageSize, imageSize, mHeadMatrix);
        }
    }

    /**
     * Offsets are relative to the one-space margin that onDraw has already applied, and they
     * depend on the current tile count. For three tiles with mSize 90, tile 41 and space 3, the
     * top tile sits at x = (90 - 41 - 3) / 2 = 23, and the two below sit at y = 44.
     */
    private void translateDraw(Canvas canvas, int position) {
        float x, y;
        switch (getImageCount()) {
            case 3:
                switch (position) {
                    case 0:
                        x = (mSize - getImageSize() - getSpace()) / 2.0f;
                        y = 0;
                        break;
                    case 1:
                        x = 0;
                        y = getImageSize() + getSpace();
                        break;
                    case 2:
                        x = getImageSize() + getSpace();
                        y = getImageSize() + getSpace();
                        break;
                    default:
                        x = y = 0;
                        break;
                }
                canvas.translate(x, y);
                break;
            case 4:
                switch (position) {
                    case 0:
                        x = 0;
                        y = 0;
                        break;
                    case 1:
                        x = getImageSize() + getSpace();
                        y = 0;
                        break;
                    case 2:
                        x = 0;
                        y = getImageSize() + getSpace();
                        break;
                    case 3:
                        x = getImageSize() + getSpace();
                        y = getImageSize() + getSpace();
                        break;
                    default:
                        x = y = 0;
                        break;
                }
                canvas.translate(x, y);
                break;
            case 5:
                // twoRowsHeight is the height of two rows plus three spaces; half the leftover
                // height centers those rows. The same value is reused as the horizontal offset of
                // the top pair.
                float twoRowsHeight = getImageSize() * 2 + getSpace() * 3.0f;
                float dx = (mSize - twoRowsHeight) / 2;
                float dy = dx;
                // With mSize 90, tile 26 and space 3: dx = dy = (90 - 61) / 2 = 14.5. The top pair
                // sits at x 14.5 and 43.5, and the three lower tiles sit at y 43.5.
                switch (position) {
                    case 0:
                        x = dx;
                        y = dy;
                        break;
                    case 1:
                        x = getImageSize() + getSpace() + dx;
                        y = dy;
                        break;
                    case 2:
                        x = 0;
                        y = getImageSize() + getSpace() + dy;
                        break;
                    case 3:
                        x = getImageSize() + getSpace();
                        y = getImageSize() + getSpace() + dy;
                        break;
                    case 4:
                        x = getImageSize() * 2 + getSpace() * 2.0f;
                        y = getImageSize() + getSpace() + dy;
                        break;
                    default:
                        x = y = 0;
                        break;
                }
                canvas.translate(x, y);
                break;
            case 6:
                twoRowsHeight = getImageSize() * 2 + getSpace() * 3.0f;
                dx = (mSize - twoRowsHeight) / 2;
                dy = dx;
                // Six tiles form two full rows of three, shifted down by dy so they are centred
                // vertically.
                switch (position) {
                    case 0:
                        x = 0;
                        y = dy;
                        break;
                    case 1:
                        x = getImageSize() + getSpace();
                        y = dy;
                        break;
                    case 2:
                        x = getImageSize() * 2 + getSpace() * 2.0f;
                        y = dy;
                        break;
                    case 3:
                        x = 0;
                        y = getImageSize() + getSpace() + dy;
                        break;
                    case 4:
                        x = getImageSize() + getSpace();
                        y = getImageSize() + getSpace() + dy;
                        break;
                    case 5:
                        x = getImageSize() * 2 + getSpace() * 2.0f;
                        y = getImageSize() + getSpace() + dy;
                        break;
                    default:
                        x = y = 0;
                        break;
                }
                canvas.translate(x, y);
                break;
            case 7:
                float dv = getImageSize() + getSpace();
                // Seven tiles: one tile in the middle column of the top row, then two full rows of
                // three, each step being one tile plus one space.
                switch (position) {
                    case 0:
                        x = dv;
                        y = 0;
                        break;
                    case 1:
                        x = 0;
                        y = dv;
                        break;
                    case 2:
                        x = dv;
                        y = dv;
                        break;
                    case 3:
                        x = dv * 2;
                        y = dv;
                        break;
                    case 4:
                        x = 0;
                        y = dv * 2;
                        break;
                    case 5:
                        x = dv;
                        y = dv * 2;
                        break;
                    case 6:
                        x = dv * 2;
                        y = dv * 2;
                        break;
                    default:
                        x = y = 0;
                        break;
                }
                canvas.translate(x, y);
                break;
            case 8:
                // topRowX centers the two-tile top row horizontally inside the three-column width.
                float topRowX = (mSize - getImageSize() * 2 - getSpace() * 3.0f) / 2.0f;
                // With mSize 90, tile 26 and space 3: topRowX = (90 - 52 - 9) / 2 = 14.5, so the
                // top pair sits at x 14.5 and 43.5.
                dv = getImageSize() + getSpace();
                switch (position) {
                    case 0:
                        x = topRowX;
                        y = 0;
                        break;
                    case 1:
                        x = topRowX + dv;
                        y = 0;
                        break;
                    case 2:
                        x = 0;
                        y = dv;
                        break;
                    case 3:
                        x = dv;
                        y = dv;
                        break;
                    case 4:
                        x = dv * 2;
                        y = dv;
                        break;
                    case 5:
                        x = 0;
                        y = dv * 2;
                        break;
                    case 6:
                        x = dv;
                        y = dv * 2;
                        break;
                    case 7:
                        x = dv * 2;
                        y = dv * 2;
                        break;
                    default:
                        x = y = 0;
                        break;
                }
                canvas.translate(x, y);
                break;
            case 9:
                dv = getImageSize() + getSpace();
                // Nine tiles fill a complete three-by-three grid.
                switch (position) {
                    case 0:
                        x = 0;
                        y = 0;
                        break;
                    case 1:
                        x = dv;
                        y = 0;
                        break;
                    case 2:
                        x = dv * 2;
                        y = 0;
                        break;
                    case 3:
                        x = 0;
                        y = dv;
                        break;
                    case 4:
                        x = dv;
                        y = dv;
                        break;
                    case 5:
                        x = dv * 2;
                        y = dv;
                        break;
                    case 6:
                        x = 0;
                        y = dv * 2;
                        break;
                    case 7:
                        x = dv;
                        y = dv * 2;
                        break;
                    case 8:
                        x = dv * 2;
                        y = dv * 2;
                        break;
                    default:
                        x = y = 0;
                        break;
                }
                canvas.translate(x, y);
                break;
        }
    }

    /**
     * One group tile: the source URL, the loaded drawable (null until loaded), and its crop matrix
     * (null when the bounds fill the tile).
     */
    protected final static class Param {
        /*已加载的头像图片*/
        public Drawable drawable;
        public Matrix matrix;
        public final String param;

        Param(String param) {
            this.param = param;
        }
    }

    /**
     * The tile count, which is always 0 or between three and nine because setParam and
     * setGroupUrls are the only code that changes the list.
     */
    public int getImageCount() {
        return mParamList.size();
    }
}
