/*
 * Draws a row of filled circles, one per page of a ViewPager, with the current page's circle in a
 * second color. attachToViewPager registers this view for adapter and page changes. The adapter's
 * data observer recomputes the circle count and requests layout, while onPageSelected moves the
 * highlighted index and redraws. An optional IndicatorConverter lets the circle count and
 * highlighted circle differ from the adapter's page count and position. Measuring sizes the view
 * to fit every circle plus padding, and drawing walks leftward from the right edge or from a
 * computed center.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

public class DotIndicatorView extends View implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Fallback colors for the unselected and selected dots when the layout attributes omit them.
     */
    private static final int DEFAULT_COLOR_1 = 0xFFC2C1C0;
    private static final int DEFAULT_COLOR_2 = 0xFF43A7C3;
    /**
     * Fallback in pixels for both the dot diameter and the gap between dots when the attributes
     * give no dimension.
     */
    private static final int DEFAULT_SIZE = 10;

    private ViewPager mPager;
    private PagerAdapter mAdapter;
    /**
     * Dots to draw after conversion; 0 suppresses drawing and adds no width when measuring.
     */
    private int mIndicatorCount = 0;
    /**
     * Starts at 0 and changes only in onPageSelected, so swapping adapters does not reset it.
     */
    private int mIndicatorIndex = 0;
    private IndicatorConverter mIndicatorConverter;

    /**
     * mIndicatorSize is the dot diameter and mIndicatorOffset the gap between neighbouring dots,
     * both in pixels.
     */
    private float mIndicatorSize = 10;
    private float mIndicatorOffset = 10;
    private int mIndicatorColor = DEFAULT_COLOR_1;
    private int mIndicatorColorSelect = DEFAULT_COLOR_2;
    /**
     * One paint serves every dot; onDraw switches it to the selected color for a single dot and
     * back again.
     */
    private Paint mPaint;

    private boolean isCenter = false;// 是否居中

    public DotIndicatorView(Context context) {
        super(context);
        initView();
    }

    public DotIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs, 0);
        initView();
    }

    public DotIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs, defStyleAttr);
        initView();
    }

    // 设置指示标在控件中的位置
    public void setCenter(boolean isCenter) {
        if(this.isCenter != isCenter){
            this.isCenter = isCenter;
            invalidate();
        }
    }

    /**
     * Reads dimensions and colors from the DotIndicatorView styleable, then recycles the
     * TypedArray.
     */
    private void initAttr(Context context, AttributeSet set, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(set, R.styleable.DotIndicatorView, defStyleAttr, 0);
        mIndicatorSize = array.getDimensionPixelSize(R.styleable.DotIndicatorView_indicatorSize, DEFAULT_SIZE);
        mIndicatorOffset = array.getDimensionPixelSize(R.styleable.DotIndicatorView_indicatorOffset, DEFAULT_SIZE);
        mIndicatorColor = array.getColor(R.styleable.DotIndicatorView_indicatorColor, DEFAULT_COLOR_1);
        mIndicatorColorSelect = array.getColor(R.styleable.DotIndicatorView_indicatorColorSelect, DEFAULT_COLOR_2);
        array.recycle();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mIndicatorColor);
    }

    /**
     * Both data changes and invalidation recount the dots, so notifyDataSetChanged on the adapter
     * resizes the indicator.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateIndicatorCount();
        }

        @Override
        public void onInvalidated() {
            updateIndicatorCount();
        }
    };

    /**
     * Takes the adapter's page count through the converter when one is set, and requests layout
     * only when the count changes, because the suggested width depends on it. With no adapter the
     * old count is kept.
     */
    private void updateIndicatorCount() {
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            if (mIndicatorConverter != null)
                count = mIndicatorConverter.getIndicatorCount(count);
            if (mIndicatorCount != count) {
                mIndicatorCount = count;
                requestLayout();
            }
        }
    }

    public void setIndicatorConverter(IndicatorConverter converter) {
        if (mIndicatorConverter != converter) {
            mIndicatorConverter = converter;
            invalidate();
        }
    }

    /**
     * Moves both listeners from the previous pager to the new one. Passing null only removes the
     * listeners; the current adapter stays observed.
     */
    public void attachToViewPager(ViewPager pager) {
        if (mPager == pager)
            return;
        if (mPager != null) {
            mPager.removeOnAdapterChangeListener(this);
            mPager.removeOnPageChangeListener(this);
        }
        mPager = pager;
        if (mPager != null) {
            // Adopts the pager's current adapter right away, since onAdapterChanged only fires on
            // later changes.
            setPagerAdapter(mPager.getAdapter());
            mPager.addOnAdapterChangeListener(this);
            mPager.addOnPageChangeListener(this);
        }
    }

    @Override
    public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        setPagerAdapter(newAdapter);
    }

    /**
     * Moves the data observer from the old adapter to the new one so that only one adapter is
     * observed, then recounts.
     */
    private void setPagerAdapter(PagerAdapter adapter) {
        if (mAdapter == adapter)
            return;
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(dataObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(dataObserver);
        updateIndicatorCount();
    }

    /**
     * Ignores non-positive values. A change requests layout because both values feed the suggested
     * width and height.
     */
    public void setIndicatorSize(float size, float offset) {
        if (size <= 0 || offset <= 0)
            return;
        if (mIndicatorSize != size || mIndicatorOffset != offset) {
            mIndicatorSize = size;
            mIndicatorOffset = offset;
            requestLayout();
        }
    }

    public void setIndicatorColor(int color, int colorSelect) {
        if (color != mIndicatorColor || colorSelect != mIndicatorColorSelect) {
            mIndicatorColor = color;
            mIndicatorColorSelect = colorSelect;
            // The paint is set here because onDraw always leaves it in the unselected color.
            mPaint.setColor(color);
            invalidate();
        }
    }

    /**
     * onDraw applies the selected color for each frame, so the paint itself is left unchanged
     * here.
     */
    public void setIndicatorSelectColor(int color) {
        if (color != mIndicatorColorSelect) {
            mIndicatorColorSelect = color;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getMyDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getMyDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Unlike View.getDefaultSize, AT_MOST caps the content size at the spec size instead of
     * filling it. EXACTLY uses the spec size, and UNSPECIFIED uses the content size.
     */
    private static int getMyDefaultSize(int defaultSize, int measureSpec) {
        int size = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                size = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(defaultSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
        }
        return size;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        int defaultWidth = getMinimumWidth();
        // For example, 3 dots of size 10 with gap 10 and no padding give 10*2 + 10*3 + 0.5 = 50.5,
        // which truncates to 50. The 0.5 rounds the float sum to the nearest pixel.
        defaultWidth = Math.max(defaultWidth, mIndicatorCount > 0 ?
                (int) (mIndicatorOffset * (mIndicatorCount - 1) + mIndicatorSize * mIndicatorCount + 0.5f + getPaddingStart() + getPaddingEnd()) : 0);
        return defaultWidth;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        int defaultHeight = getMinimumHeight();
        // One diameter plus vertical padding, rounded the same way as the width.
        defaultHeight = Math.max(defaultHeight, (int) (mIndicatorSize + 0.5f + getPaddingTop() + getPaddingBottom()));
        return defaultHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicatorCount <= 0)
            return;
        int top = getPaddingTop();
        int left = getPaddingStart();
        int right = getPaddingEnd();
        // Radius, since mIndicatorSize is the diameter.
        float offset = mIndicatorSize / 2;

        float cx;
        if(isCenter){
            int infoWidth = getWidth() - right - left;
            infoWidth = getSuggestedMinimumWidth() + infoWidth;
            cx = infoWidth / 2.0f - offset;
        }else{
            // The rightmost dot's center sits one radius inside the end padding.
            cx = getWidth() - offset - right;
        }
        // Vertical center of the area between top and bottom padding.
        float cy = top + (getHeight() - top - getPaddingBottom()) / 2.0f;
        // 从右向左绘制，超出左侧内边距时停止
        for (int i = mIndicatorCount - 1; i >= 0; i--) {
            // Switches the paint to the selected color for this one dot and restores it, so the
            // remaining dots keep the normal color.
            if (i == mIndicatorIndex) {
                mPaint.setColor(mIndicatorColorSelect);
                canvas.drawCircle(cx, cy, offset, mPaint);
                mPaint.setColor(mIndicatorColor);
            } else
                canvas.drawCircle(cx, cy, offset, mPaint);
            cx -= (mIndicatorSize + mIndicatorOffset);
            // Checked after the step. For example, with width 50, no padding, size 10 and gap 10,
            // the centers are 45, 25 and 5; the next center is -15, its right edge -10 <= 0, and
            // the loop stops after three dots.
            if (cx + offset <= left)
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Maps the page position through the converter when one is set. Only a redraw is needed,
     * because the size does not change.
     */
    @Override
    public void onPageSelected(int position) {
        if (mIndicatorConverter == null)
            mIndicatorIndex = position;
        else
            mIndicatorIndex = mIndicatorConverter.getIndicatorIndex(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Lets the number of dots and the highlighted dot differ from the adapter's page count and
     * page position.
     */
    public interface IndicatorConverter {
        int getIndicatorCount(int pageCount);

        int getIndicatorIndex(int pageIndex);
    }

}
