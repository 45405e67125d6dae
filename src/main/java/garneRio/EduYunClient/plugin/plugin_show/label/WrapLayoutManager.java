/*
 * Every layout pass scraps all children and places every adapter item from position 0, measuring
 * each one and moving a cursor across the width and down the rows. The spacing setters change
 * values read in that pass and request a new layout.
 */
package garneRio.EduYunClient.plugin.plugin_show.label;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的 LayoutManager：子项从左到右排列，一行放不下时换到下一行。
 * 高度随内容变化（自动测量），适合数量不多的标签，不滚动。
 */
public class WrapLayoutManager extends RecyclerView.LayoutManager {

    /** 同一行相邻子项的水平间距 */
    private int horizontalSpace = 0;
    /** 相邻两行的垂直间距 */
    private int verticalSpace = 0;

    public WrapLayoutManager() {
        // Auto-measure lets RecyclerView measure by running onLayoutChildren, so the wrap-content
        // height is where the last row ends.
        setAutoMeasureEnabled(true);
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
        requestLayout();
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All views are scrapped and added again, so no earlier position survives a layout; with
        // no items the view is left empty.
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int itemWidth = width + lp.leftMargin + lp.rightMargin;
            int itemHeight = height + lp.topMargin + lp.bottomMargin;
            // 本行已有子项且放不下时换行
            if (x > left && x + itemWidth > right) {
                x = left;
                y += lineHeight + verticalSpace;
                lineHeight = 0;
            }
            layoutDecorated(child, x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + width, y + lp.topMargin + height);
            // The space is added after every item but only counts when another item follows on the
            // same line; the line height includes margins.
            x += itemWidth + horizontalSpace;
            lineHeight = Math.max(lineHeight, itemHeight);
        }
    }
}
