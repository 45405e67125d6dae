/*
 * Lays out and draws up to four images in one view, with a fixed gap between cells: one image
 * fills the view, two sit side by side, three put one tall cell on the left and two stacked on the
 * right, and four form a two by two grid. Each per-image method packs the image count and the
 * index into one code through getSizeIndex and switches on it, so positions, sizes and drawing
 * stay in step. onSizeChanged derives the cell sizes and rebuilds the placeholder matrices.
 * DrawDrawable clips and moves the canvas into each cell before drawing the image or the
 * placeholder.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import garneRio.EduYunClient.view.image.ImageViewMult;

/**
 * 最多4格显示布局
 */
public class ImageView4 extends ImageViewMult {
    public ImageView4(Context context) {
        super(context);
    }

    public ImageView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageView4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    final Matrix mMatrix_all = new Matrix();//适用一格
    final Matrix mMatrix_half_w = new Matrix();//适用宽度为原来一半
    final Matrix mMatrix_half_w_h = new Matrix();//适用原来宽高的四分之一
    /**
     * Full view size and half-cell size; they stay 0 until onSizeChanged sees a positive size.
     */
    int mWidth = 0, mHeight = 0;
    int half_width = 0, half_height = 0;
    int mSpace = 2;//间隔 单位像素
    static final int DEGAULT_SPACE_SIZE = 2;

    /**
     * The image count goes in the high nibble and the index in the low one: with three images,
     * index 1 becomes 0x31. An index out of range, including any index when the count is zero,
     * becomes 0, which matches no case and so yields an empty rect or a zero size. A count above
     * four also gives codes with no case, such as 0x50.
     */
    private int getSizeIndex(int index) {
        int sizeCount = getImageSize();
        if (index >= 0 && index < getImageSize()) {
            index |= sizeCount << 4;
        } else {
            index = 0;
        }
        return index;
    }

    @Override
    protected void setRect(int index) {
        index = getSizeIndex(index);
        setRect_size_index(index);
    }

    /**
     * Cells after the first start one half cell plus the gap further right or down; with a width
     * of 200 and the gap of 2, the right column starts 101 pixels after the left padding. The
     * first of three cells keeps the full height while the other two share the right column.
     */
    private void setRect_size_index(int index) {
        int first_left = getPaddingLeft();
        int first_top = getPaddingTop();
        switch (index) {
            case 0x10:
                mRect.set(first_left, first_top, first_left + mWidth, first_top + mHeight);
                break;
            case 0x20:
                mRect.set(first_left, first_top, first_left + half_width, first_top + mHeight);
                break;
            case 0x21:
                first_left += half_width + mSpace;
                mRect.set(first_left, first_top, first_left + half_width, first_top + mHeight);
                break;
            case 0x30:
                mRect.set(first_left, first_top, first_left + half_width, first_top + mHeight);
                break;
            case 0x31:
                first_left += half_width + mSpace;
                mRect.set(first_left, first_top, first_left + half_width, first_top + half_height);
                break;
            case 0x32:
                first_left += half_width + mSpace;
                first_top += half_height + mSpace;
                mRect.set(first_left, first_top, first_left + half_width, first_top + half_height);
                break;
            case 0x40:
                mRect.set(first_left, first_top, first_left + half_width, first_top + half_height);
                break;
            case 0x41:
                first_left += half_width + mSpace;
                mRect.set(first_left, first_top, first_left + half_width, first_top + half_height);
                break;
            case 0x42:
                first_top += half_height + mSpace;
                mRect.set(first_left, first_top, first_left + half_width, first_top + half_height);
                break;
            case 0x43:
                first_left += half_width + mSpace;
                first_top += half_height + mSpace;
                mRect.set(first_left, first_top, first_left + half_width, first_top + half_height);
                break;
            default:
                mRect.setEmpty();
        }
    }

    @Override
    protected int getImageWidth(int index) {
        index = getSizeIndex(index);
        switch (index) {
            case 0x10:
                return mWidth;
            case 0x20:
            case 0x21:
                return half_width;
            case 0x30:
            case 0x31:
            case 0x32:
                return half_width;
            case 0x40:
            case 0x41:
            case 0x42:
            case 0x43:
                return half_width;
            default:
                return 0;
        }
    }

    @Override
    protected int getImageHeight(int index) {
        index = getSizeIndex(index);
        switch (index) {
            case 0x10:
                return mHeight;
            case 0x20:
            case 0x21:
                return mHeight;
            case 0x30:
                return mHeight;
            case 0x31:
            case 0x32:
                return half_height;
            case 0x40:
            case 0x41:
            case 0x42:
            case 0x43:
                return half_height;
            default:
                return 0;
        }
    }

    @Override
    protected int getMultSize() {
        return 4;
    }

    @Override
    protected void invalidate_this() {
        invalidate();
    }

    @Override
    protected void invalidate_index(int index) {
        setRect(index);
        if (mRect.isEmpty()) {
            invalidate();
        } else {
            invalidate(mRect);
        }
    }

    @Override
    protected void configureDefauleDrawableBounds() {
        if (mDefaultDrawable == null || mWidth <= 0 || mHeight <= 0)
            return;
        int width = mDefaultDrawable.getIntrinsicWidth();
        int height = mDefaultDrawable.getIntrinsicHeight();
        if (width > 0 && height > 0 && (width != mWidth || height != mHeight)) {
            mDefaultDrawable.setBounds(0, 0, width, height);
        } else {
            mDefaultDrawable.setBounds(0, 0, mWidth, mHeight);
        }
        getMatrix(mDefaultDrawable, mMatrix_all, mWidth, mHeight);
        getMatrix(mDefaultDrawable, mMatrix_half_w, half_width, mHeight);
        getMatrix(mDefaultDrawable, mMatrix_half_w_h, half_width, half_height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a positive, changed size is taken. Each half gets the space left after one gap,
        // rounded to nearest: width 200 with gap 2 gives 99, and width 201 gives 100. The sizes
        // are set before the two configure calls because both read them.
        if (w > 0 && h > 0 && (mWidth != w || mHeight != h)) {
            mWidth = w;
            mHeight = h;
            half_width = (int) ((mWidth - mSpace) / 2.0f + 0.5f);
            half_height = (int) ((mHeight - mSpace) / 2.0f + 0.5f);

            configureDefauleDrawableBounds();
            configureAllBounds();
        }
    }

    @Override
    protected void DrawDrawable(Canvas canvas, int index) {
        // No param for this index means nothing is drawn; an image without a drawable shows the
        // placeholder.
        Param param = getParam(index);
        if (param == null)
            return;
        Drawable drawable = param.drawable;
        if (drawable == null) {
            drawable = mDefaultDrawable;
        }
        if (drawable == null)
            return;
        // The save count is taken first so restoreToCount undoes the clip, translation and matrix
        // together, leaving the canvas as it was for the next cell.
        int save = canvas.getSaveCount();
        canvas.save();
        index = getSizeIndex(index);
        setRect_size_index(index);
        // mRect includes the padding, which onDraw has already moved the origin by.
        canvas.clipRect(mRect.left - getPaddingLeft(), mRect.top - getPaddingTop(), mRect.right - getPaddingLeft(), mRect.bottom - getPaddingTop());
        // The canvas is moved to the cell's top-left corner, and then the placeholder gets the
        // matrix for its cell shape. The first cell of each layout is already at the origin and
        // needs no move. The first of three cells uses the half-width matrix because it spans the
        // full height.
        switch (index) {
            case 0x10:
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_all);
                break;
            case 0x20:
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w);
                break;
            case 0x21:
                canvas.translate(half_width + mSpace, 0);
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w);
                break;
            case 0x30:
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w);
                break;
            case 0x31:
                canvas.translate(half_width + mSpace, 0);
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w_h);
                break;
            case 0x32:
                canvas.translate(half_width + mSpace, half_height + mSpace);
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w_h);
                break;
            case 0x40:
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w_h);
                break;
            case 0x41:
                canvas.translate(half_width + mSpace, 0);
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w_h);
                break;
            case 0x42:
                canvas.translate(0, half_height + mSpace);
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w_h);
                break;
            case 0x43:
                canvas.translate(half_width + mSpace, half_height + mSpace);
                if (drawable == mDefaultDrawable)
                    canvas.concat(mMatrix_half_w_h);
                break;
        }
        // Loaded images are drawn through their own param matrix instead of the cell matrices, so
        // one drawable never gets both.
        if (drawable != mDefaultDrawable && param.matrix != null)
            canvas.concat(param.matrix);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }
}
