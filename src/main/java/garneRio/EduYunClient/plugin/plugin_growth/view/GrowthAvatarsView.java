/*
 * Draws up to ten avatar images as a grid of equal square cells: one row for one to five images,
 * and two rows for six to ten. setImageUrl stores the URL list. It fills mDrawables from the image
 * file cache, or starts a download whose listener adds the bitmap later. configureBounds keeps a
 * center-crop matrix per drawable in mMatrixs. While the cell size is zero, drawables stay
 * unconfigured until setImageSize calls configureAllBounds. onMeasure and translateDraw share the
 * same per-count grid, so the measured size and the cell offsets agree, and any slot without a
 * loaded image draws mDefaultDrawable.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.support.util.FileCacheForImage;

public class GrowthAvatarsView extends View {
    Drawable mDefaultDrawable;
    /**
     * Loaded images keyed by URL, so repeated URLs in the list share one drawable; cleared
     * whenever the URL list changes.
     */
    Map<String, Drawable> mDrawables;
    List<String> mParamList;
    /**
     * Center-crop matrix per drawable object. A drawable whose intrinsic size is unknown, or
     * already equals the cell, has no entry and is drawn at its bounds unscaled.
     */
    Map<Drawable, Matrix> mMatrixs;
    /**
     * Gap between cells and side of each square cell, in pixels. Both start at zero, which makes
     * the view measure to its padding only.
     */
    int mSpace = 0;
    int mSingleSize = 0;

    public GrowthAvatarsView(Context context) {
        super(context);
    }

    public GrowthAvatarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowthAvatarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the URL at a slot, or null when no list is set or the index is outside it; onDraw
     * and the download listener rely on this instead of checking bounds themselves.
     */
    public String getParam(int index) {
        if (mParamList == null) {
            return null;
        }
        return (index >= 0 && index < mParamList.size()) ? mParamList.get(index) : null;
    }

    /**
     * Negative values are ignored. A change recomputes every crop matrix, since each depends on
     * the cell size, and requests layout because the measured size depends on it too.
     */
    public void setImageSize(int single, int space) {
        if (single < 0 || space < 0)
            return;
        if (mSingleSize != single || mSpace != space) {
            mSingleSize = single;
            mSpace = space;
            configureAllBounds();
            requestLayout();
        }
    }

    public void setImageUrl(List<String> paramList) {
        // Count before the update, compared below to choose between a redraw and a new layout.
        int size = getImageSize();
        // When setParam reports no change nothing is reloaded, so calling again with an equal list
        // does not restart downloads.
        if (setParam(paramList)) {
            if (mDrawables == null) {
                mDrawables = new HashMap<String, Drawable>();
            }
            int nSize = getImageSize();
            for (int i = 0; i < nSize; ++i) {
                String p = mParamList.get(i);
                Bitmap bm = FileCacheForImage.getInstance(getContext().getApplicationContext()).getBitmap(p);
                if (bm == null) {
                    // Not cached: the listener remembers slot i and adds the drawable when the
                    // download completes; until then onDraw shows the default drawable in that
                    // slot.
                    FileCacheForImage.DownloadImage(p, this, new mImageLoadListener(i));
                } else {
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
                    mDrawables.put(p, bd);
                    // A single image is center-cropped to the same mSingleSize square that
                    // onMeasure gives it.
                    if (nSize == 1) {
                        configureBounds(bd, mSingleSize, mSingleSize);
                    } else {
                        configureBounds(bd, mSingleSize, mSingleSize);
                    }
                }
            }
            // An unchanged count other than one keeps the measured size, so a redraw is enough.
            // Going from 3 to 3 URLs only invalidates, while 3 to 4, clearing to zero, or a single
            // image requests a new layout.
            if (getImageSize() != 1 && size == getImageSize()) {
                invalidate();
            } else {
                requestLayout();
            }
        }
    }

    /**
     * Replaces the stored URL list and returns true only when it actually changed. On a change,
     * loaded drawables and their matrices are dropped, but the default drawable's matrix is kept
     * because that drawable is not reset here.
     */
    private boolean setParam(List<String> paramList) {
        // A null or empty list clears everything, but returns false when nothing was shown, so
        // setImageUrl does no work.
        if (paramList == null || paramList.isEmpty()) {
            if (getImageSize() == 0)
                return false;
            if (mParamList != null)
                mParamList.clear();
            if (mDrawables != null)
                mDrawables.clear();
            if (mMatrixs != null) {
                Matrix ma = mDefaultDrawable == null ? null : mMatrixs.get(mDefaultDrawable);
                mMatrixs.clear();
                if (ma != null)
                    mMatrixs.put(mDefaultDrawable, ma);
            }
            return true;
        }

        // Caps the list at ten slots, the most onMeasure and translateDraw lay out; a list of 12
        // keeps entries 0 to 9 only.
        int size = Math.min(paramList.size(), 10);
        boolean same = false;
        if (mParamList != null) {
            same = mParamList.size() == size;
            for (int i = 0; same && i < size; ++i) {
                String s = paramList.get(i);
                // Null and empty strings count as equal here, since TextUtils.isEmpty treats both
                // as empty.
                if (TextUtils.isEmpty(s) ? !TextUtils.isEmpty(getParam(i)) : !s.equals(getParam(i))) {
                    same = false;
                    break;
                }
            }
        }
        // The lists count as the same only when their lengths match and every entry matches.
        if (same)
            return false;

        if (mDrawables != null) {
            mDrawables.clear();
        }
        if (mMatrixs != null) {
            Matrix ma = mDefaultDrawable == null ? null : mMatrixs.get(mDefaultDrawable);
            mMatrixs.clear();
            if (ma != null)
                mMatrixs.put(mDefaultDrawable, ma);
        }
        if (mParamList == null) {
            mParamList = new ArrayList<String>();
        } else {
            mParamList.clear();
        }
        // Copies the entries into the view's own list, so later changes to the caller's list do
        // not alter what is shown.
        mParamList.addAll(paramList.subList(0, size));
        return true;
    }

    /**
     * Re-run after a size change so the default drawable and every loaded one are cropped to the
     * new cell.
     */
    private void configureAllBounds() {
        configureBounds(mDefaultDrawable, mSingleSize, mSingleSize);
        if (mDrawables != null) {
            for (Drawable drawable : mDrawables.values()) {
                configureBounds(drawable, mSingleSize, mSingleSize);
            }
        }
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        // Drops the old default drawable's matrix first so the map keeps no entry for a drawable
        // that is no longer used.
        removeMatrix(mDefaultDrawable);
        mDefaultDrawable = defaultDrawable;
        configureBounds(mDefaultDrawable, mSingleSize, mSingleSize);
    }

    private void removeMatrix(Drawable defaultDrawable) {
        if (defaultDrawable != null && mMatrixs != null) {
            mMatrixs.remove(defaultDrawable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = 0, h = 0;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // Ignores the measure specs and sizes to the grid plus padding. With mSingleSize 40 and
        // mSpace 4, seven images form a 4-by-2 grid: width 4*40+3*4 = 172, height 2*40+4 = 84. A
        // count of zero matches no case and measures to the padding only.
        int count = getImageSize();
        switch (count) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                w = mSingleSize * count + mSpace * (count - 1);
                h = mSingleSize;
                break;
            case 6:
                w = 3 * mSingleSize + 2 * mSpace;
                h = 2 * mSingleSize + mSpace;
                break;
            case 7:
            case 8:
                w = 4 * mSingleSize + 3 * mSpace;
                h = 2 * mSingleSize + mSpace;
                break;
            case 9:
            case 10:
                w = 5 * mSingleSize + 4 * mSpace;
                h = 2 * mSingleSize + mSpace;
                break;
        }
        setMeasuredDimension(w + paddingLeft + paddingRight, h + paddingTop + paddingBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int length = getImageSize();
        if (length == 0) {
            return;
        }

        // All cells are drawn in padding-relative coordinates. The saved count restores the canvas
        // exactly, whatever saves the cells make below.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        for (int i = 0; i < length; ++i) {
            Drawable drawable = null;
            String param = getParam(i);
            if (!TextUtils.isEmpty(param) && mDrawables != null) {
                drawable = mDrawables.get(param);
            }
            // A missing or not-yet-loaded image shows the default drawable; if that is null too,
            // the slot is left empty.
            if (drawable == null) {
                drawable = mDefaultDrawable;
            }
            DrawDrawable(canvas, drawable, i);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Each cell draws inside its own save, so its translation, clip and matrix do not carry into
     * the next cell. The clip to the square trims the part of a center-cropped image that
     * overflows the cell.
     */
    private void DrawDrawable(Canvas canvas, Drawable drawable, int index) {
        if (drawable == null)
            return;
        int saveCount = canvas.getSaveCount();
        canvas.save();
        translateDraw(canvas, index);
        canvas.clipRect(0, 0, mSingleSize, mSingleSize);
        if (mMatrixs != null) {
            Matrix matrix = mMatrixs.get(drawable);
            if (matrix != null) {
                canvas.concat(matrix);
            }
        }
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Moves the canvas to the top-left corner of a cell. Six images split 3 and 3, seven or eight
     * put 4 on the top row, and nine or ten put 5 there, matching the widths in onMeasure. With
     * the sizes above and seven images, index 5 lands at x = 1*44 = 44, y = 44.
     */
    private void translateDraw(Canvas canvas, int drawableIndex) {
        if (drawableIndex == 0) {
            return;
        }
        int x = 0;
        int y = 0;
        int count = getImageSize();
        switch (count) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                x += (mSingleSize + mSpace) * drawableIndex;
                break;
            case 6:
                if (drawableIndex == 1 || drawableIndex == 2) {
                    x += (mSingleSize + mSpace) * drawableIndex;
                } else if (drawableIndex == 3 || drawableIndex == 4 || drawableIndex == 5) {
                    x += (mSingleSize + mSpace) * (drawableIndex - 3);
                    y += mSingleSize + mSpace;
                }
                break;
            case 7:
            case 8:
                switch (drawableIndex) {
                    case 1:
                    case 2:
                    case 3:
                        x += (mSingleSize + mSpace) * drawableIndex;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        x += (mSingleSize + mSpace) * (drawableIndex - 4);
                        y += mSingleSize + mSpace;
                        break;
                }
                break;
            case 9:
            case 10:
                switch (drawableIndex) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        x += (mSingleSize + mSpace) * drawableIndex;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        x += (mSingleSize + mSpace) * (drawableIndex - 5);
                        y += mSingleSize + mSpace;
                        break;
                }
                break;
        }
        canvas.translate(x, y);
    }

    /**
     * Fits a drawable into a width-by-height cell. A drawable without positive intrinsic size, or
     * already the cell size, is stretched to the bounds and loses any matrix. Otherwise it keeps
     * its intrinsic bounds and gets a matrix that scales it to cover the cell and centers it,
     * leaving the overflow for the clip in DrawDrawable.
     */
    private void configureBounds(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        if (!(intrinsicWidth > 0 && intrinsicHeight > 0) || (intrinsicWidth == width && intrinsicHeight == height)) {
            drawable.setBounds(0, 0, width, height);
            if (mMatrixs != null && mMatrixs.get(drawable) != null) {
                mMatrixs.remove(drawable);
            }
            return;
        }

        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

        // Set up the initial matrix to scale from the initial
        // bitmap size to the expected size in the view.
        Matrix drawableMatrix = new Matrix();
        float scale;
        float dx = 0, dy = 0;

        // Compares aspect ratios without division. For a 200x100 image in a 50x50 cell, 200*50 >
        // 50*100, so scale = 50/100 = 0.5, the scaled width is 100, and dx = (50-100)*0.5 = -25.
        if (intrinsicWidth * height > width * intrinsicHeight) {
            // Drawable height fits perfectly
            scale = (float) height / (float) intrinsicHeight;
            // Horizontal gap
            dx = (width - intrinsicWidth * scale) * 0.5f;
        } else {
            // Drawable width fits perfectly
            scale = (float) width / (float) intrinsicWidth;
            // Vertical gap
            dy = (height - intrinsicHeight * scale) * 0.5f;
        }

        drawableMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and casting; the cast truncates toward zero, so the
        // -25 above becomes -24.
        drawableMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        if (mMatrixs == null)
            mMatrixs = new HashMap<Drawable, Matrix>();
        mMatrixs.put(drawable, drawableMatrix);
    }

    /**
     * Number of stored URLs, which may include null or empty entries; those slots draw the default
     * drawable.
     */
    public int getImageSize() {
        return mParamList == null ? 0 : mParamList.size();
    }

    @Override
    public void setVisibility(int visibility) {
        // Passes the new visibility to every drawable, without restarting them, so they match the
        // view.
        super.setVisibility(visibility);
        if (mDrawables != null) {
            for (Drawable drb : mDrawables.values()) {
                drb.setVisible(visibility == View.VISIBLE, false);
            }
        }
        if (mDefaultDrawable != null)
            mDefaultDrawable.setVisible(visibility == View.VISIBLE, false);
    }

    @Override
    protected void onAttachedToWindow() {
        // On attach, drawables take the view's current visibility again, undoing the hide done on
        // detach.
        super.onAttachedToWindow();

        if (mDrawables != null) {
            for (Drawable drb : mDrawables.values()) {
                drb.setVisible(getVisibility() == View.VISIBLE, false);
            }
        }
        if (mDefaultDrawable != null)
            mDefaultDrawable.setVisible(getVisibility() == View.VISIBLE, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Every drawable is marked invisible while the view is detached.
        super.onDetachedFromWindow();

        if (mDrawables != null) {
            for (Drawable drb : mDrawables.values()) {
                drb.setVisible(false, false);
            }
        }

        if (mDefaultDrawable != null)
            mDefaultDrawable.setVisible(false, false);
    }

    /**
     * Download callback tied to one slot index; only completion acts, so start and failure change
     * nothing.
     */
    private final class mImageLoadListener implements FileCacheForImage.ImageCacheListener {
        int index;

        mImageLoadListener(int i) {
            index = i;
        }

        @Override
        public void onStarted(View view, String url) {
        }

        @Override
        public void onFailed(View view, String url) {
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String imagePath) {
            // Ignores results for a slot whose URL changed since the download started, so a stale
            // image is never stored.
            if (url.equals(getParam(index))) {
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                if (mDrawables == null) {
                    mDrawables = new HashMap<String, Drawable>();
                }
                mDrawables.put(url, bd);
                // This always uses the square cell size, even when only one image is shown, like
                // the cached path above.
                configureBounds(bd, mSingleSize, mSingleSize);
                invalidate();
            }
        }
    }
}
