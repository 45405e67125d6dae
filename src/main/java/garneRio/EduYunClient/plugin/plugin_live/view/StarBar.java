/*
 * Draws five square stars, each as an empty bitmap with the filled bitmap clipped over it by the
 * lit fraction. setStarMark clamps and, in integer mode, rounds the value up. onDraw turns it into
 * a per-star fill from 0 to 1. Drawing reuses two Rect fields to avoid allocating in onDraw.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

/**
 * 星级显示（只读）：一排 5 颗星，按分值点亮，可显示半颗（非整数模式）或只按整颗（整数模式，向上取整）。
 * Stars are square, as high as the view; without an exact height they are 16dp.
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;

    private final Bitmap mStarEmpty;
    private final Bitmap mStarFill;
    private final int mStarDistance;
    private final int mDefaultSize;
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();
    private boolean mIntegerMark = true;
    private float mStarMark;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Gap between stars, converted from 4dp to pixels.
        mStarDistance = (int) (4 * density);
        mDefaultSize = (int) (16 * density);
        mStarEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.star_gray);
        mStarFill = BitmapFactory.decodeResource(getResources(), R.drawable.star_yellow);
    }

    /**
     * @param integerMark true: a part star counts as a whole one; false: part stars are drawn
     */
    public void setIntegerMark(boolean integerMark) {
        mIntegerMark = integerMark;
        invalidate();
    }

    /**
     * @param mark number of lit stars, 0 to 5
     */
    public void setStarMark(float mark) {
        if (mark < 0 || Float.isNaN(mark)) {
            mark = 0;
        }
        if (mark > STAR_COUNT) {
            mark = STAR_COUNT;
        }
        // Rounding happens here only. Calling setIntegerMark after setStarMark does not re-round
        // the stored value: 3.2 set in fractional mode stays 3.2. In integer mode 3.2 becomes 4.
        mStarMark = mIntegerMark ? (float) Math.ceil(mark) : mark;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: exact height 20px, no padding, density 2 gives a gap of 8px and a width of 5*20
        // + 4*8 = 132px.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()
                : mDefaultSize;
        int width = size * STAR_COUNT + mStarDistance * (STAR_COUNT - 1) + getPaddingLeft() + getPaddingRight();
        int height = size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing uses the real height, which may differ from the measured star size.
        int size = getHeight() - getPaddingTop() - getPaddingBottom();
        if (size <= 0) {
            return;
        }
        int top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            int left = getPaddingLeft() + i * (size + mStarDistance);
            mDst.set(left, top, left + size, top + size);
            drawBitmap(canvas, mStarEmpty, 1f);
            // Fill for star i is the mark minus i, capped at 1. With mark 3.5: stars 0 to 2 get 1,
            // star 3 gets 0.5, and star 4 gets -0.5 and is skipped.
            float fill = Math.min(1f, mStarMark - i);
            if (fill > 0) {
                // The destination shrinks by the same fraction as the source, so the filled part
                // is cut off rather than squeezed.
                mDst.right = left + (int) (size * fill);
                drawBitmap(canvas, mStarFill, fill);
            }
        }
    }

    /**
     * Draws the left part (fraction) of bitmap into mDst.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, float fraction) {
        if (bitmap == null) {
            return;
        }
        // Takes the left fraction of the bitmap's width at full height.
        mSrc.set(0, 0, (int) (bitmap.getWidth() * fraction), bitmap.getHeight());
        canvas.drawBitmap(bitmap, mSrc, mDst, null);
    }
}
