/*
 * Adds even gaps around RecyclerView grid items and can paint them with a drawable. getItemOffsets
 * reserves offset pixels to the right of and below every item, plus on the left of the first
 * column and above the first row, so the outer edges match the inner gutters. onDraw fills those
 * same areas. The span count is read lazily from the layout manager on the first getItemOffsets
 * call, and the drawing code depends on it having been set there.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SimpleGridItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable mDivider;
    private int offset = 0;
    private int mSpanCount = 0;

    /**
     * Spacing without a drawable: the gaps are reserved but onDraw paints nothing.
     */
    public SimpleGridItemDecoration(int dividerPixel) {
        this.offset = dividerPixel;
    }

    public SimpleGridItemDecoration(Drawable mDivider, int dividerPixel) {
        this.mDivider = mDivider;
        this.offset = dividerPixel;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || offset <= 0)
            return;
        //绘制分隔区域（包括子项之间以及recyclerView的左边和上方区域）
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * 获取列数,只写了GridLayoutManager、StaggeredGridLayoutManager的获取方式，
     * 其余返回-1。
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 获取列数
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            int childPosition = params.getViewLayoutPosition();
            // First-column items extend the strip left by offset to cover the left gutter. Every
            // strip extends right by offset so it meets the right gutter and fills the corner.
            int left = isFistColumn(childPosition)?(child.getLeft() - params.leftMargin - offset):(child.getLeft() - params.leftMargin);
            int right = child.getRight() + params.rightMargin + offset;
            // First-row items also get a strip of height offset above them, running from top -
            // offset to top.
            if (isFistRow(childPosition)) {
                int top = child.getTop() - params.topMargin;
                int bottom = top - offset;
                mDivider.setBounds(left,bottom, right, top);
                mDivider.draw(c);
            }
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + offset;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            int childPosition = params.getViewLayoutPosition();
            // Vertical strips span only the item's height plus margins; the corners are already
            // filled by the horizontal strips.
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            //第一列绘制左边区域
            if (isFistColumn(childPosition)) {
                int right = child.getLeft() - params.leftMargin;
                int left = right - offset;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            int left = child.getRight() + params.rightMargin;
            int right = left + offset;
            //绘制右边区域
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * With 3 spans, positions 0 to 2 form the first row.
     */
    private boolean isFistRow(int childPosition){
        if(childPosition < mSpanCount)
            return true;
        return false;
    }

    /**
     * With 3 spans, positions 0, 3 and 6 are in the first column; mSpanCount must be nonzero when
     * this runs.
     */
    private boolean isFistColumn(int childPosition){
        if(childPosition%mSpanCount==0)
            return true;
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (offset > 0) {
            // The span count is cached once; 0 means it has not been read yet.
            if (mSpanCount==0) {
                mSpanCount = getSpanCount(parent);
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childPosition = params.getViewLayoutPosition();
            // Example with 3 spans and offset 10: position 0 gets (10,10,10,10), position 3 gets
            // (10,0,10,10), and position 4 gets (0,0,10,10).
            int left=0, top = 0, right = offset, bottom = offset;
            if(isFistColumn(childPosition)){
                left = offset;
            }
            if(isFistRow(childPosition)){
                top = offset;
            }
            outRect.set(left,top, right, bottom);
        } else {
            outRect.set(0,0, 0, 0);
        }
    }
}
