/*
 * Spaces items, and can draw dividers between them, in a RecyclerView laid out by a
 * LinearLayoutManager. getItemOffsets reserves offset pixels below each item in vertical lists, or
 * to its right in horizontal ones, and onDraw paints mDivider into exactly that gap. Both skip the
 * trailing item: the last position in normal order, or position 0 when the layout is reversed.
 * With no drawable, only the spacing appears. Every path casts the layout manager to
 * LinearLayoutManager, so another manager type fails with ClassCastException.
 */
package garneRio.EduYunClient.support.layout;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 该类是给recyclerview添加分割线的。包括水平和垂直方向
 * 分割线的大小与颜色通过drawable属性控制
 * 针对的是LinearLayoutManager
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    /**
     * Stays null when the object is built through an offset-only constructor; onDraw then draws
     * nothing, while the gap is still reserved.
     */
    private Drawable mDivider;

    /**
     * Constructors that take no orientation leave this vertical.
     */
    private int mOrientation = VERTICAL_LIST;

    /**
     * Gap thickness in pixels: the bottom inset in vertical lists, the right inset in horizontal
     * ones, and the size of the drawn divider. Every constructor overwrites the default of 1.
     */
    private int offset = 1;

    /**
     * Ignore The Color, Only use The Width
     * @param offset
     */
    public DividerItemDecoration(int offset) {
        this.offset = offset;
    }

    /**
     * Ignore The Color, Only use The Width
     * @param orientation
     * @param offset
     */
    public DividerItemDecoration(int orientation, int offset) {
        this.offset = offset;
        setOrientation(orientation);
    }

    /**
     * DividerItemDecoration constructor
     *  @param drawable specify divider's drawable
     * @param offset specify divider's height or width Depend On The Orientation
     * @param orientation specify the orientation
     */
    public DividerItemDecoration(int orientation,Drawable drawable, int offset) {
        this.mDivider = drawable;
        this.offset = offset;
        setOrientation(orientation);
    }

    /**
     * DividerItemDecoration constructor
     *  @param drawable specify divider's drawable
     * @param offset specify divider's height or width Depend On The Orientation
     * DefaultOrientation is VERTICAL_LIST
     */
    public DividerItemDecoration(Drawable drawable, int offset) {
        this.mDivider = drawable;
        this.offset = offset;
    }

    /**
     * 设置分割线的方向
     */
    private void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants pass; any other value, such as 2, throws, and
        // the constructor fails.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制纵向方向的分割线
     * @param c canvas
     * @param parent 父容器
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        //1.获取左右间距
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // Without an adapter, itemCount is 0 and isLastRaw compares against -1, so no child is
        // treated as last.
        final int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        boolean isReverse = isReversed(parent.getLayoutManager());
        final int childCount = parent.getChildCount();
        // Only attached children are visited, so dividers are drawn just for the items currently
        // laid out.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int layoutPosition = (parent.getChildViewHolder(child)).getLayoutPosition();
            // Mirrors the skip in getItemOffsets. With 5 items in normal order, position 4 is
            // skipped; in reversed order, position 0 is skipped. So no divider is painted where no
            // gap was reserved.
            if ((isReverse && layoutPosition ==0) || (!isReverse && isLastRaw(layoutPosition,itemCount))){
                //正向的话，只不画最后一行，反向的话，只不画第一行
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //4.计算顶部与底部
            final int top = child.getBottom() + params.bottomMargin;
            // Example: a child bottom of 300, a bottomMargin of 8 and an offset of 2 give a
            // divider from 308 to 310, the space getItemOffsets added after the margin.
            final int bottom = top + offset;
            //5.设置边距
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * 绘制横向方向的分割线
     * @param c canvas
     * @param parent 父容器
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        //1.获取上下间距
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        final int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        boolean isReverse = isReversed(parent.getLayoutManager());
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int layoutPosition = (parent.getChildViewHolder(child)).getLayoutPosition();
            if ((isReverse && layoutPosition ==0) || (!isReverse && isLastRaw(layoutPosition,itemCount))){
                //正向的话，只不画最后一行，反向的话，只不画第一行
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //3.计算左边与右边
            final int left = child.getRight() + params.rightMargin;
            // Same placement horizontally: the divider starts after the child's right margin and
            // is offset pixels wide.
            final int right = left + offset;
            //4.设置边距
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private boolean isReversed(RecyclerView.LayoutManager layoutManager) {
        // Requires a LinearLayoutManager or a subclass; another type throws ClassCastException,
        // and a null manager fails with NullPointerException on the next call.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        return linearLayoutManager.getReverseLayout();
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        final int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        boolean isReverse = isReversed(parent.getLayoutManager());
        // && binds tighter than ||, so this is the same skip test as in the draw loops; the
        // skipped item gets an empty rect.
        if(isReverse && itemPosition ==0 || (!isReverse && isLastRaw(itemPosition,itemCount))){
            //正向的话，只不画最后一行，反向的话，只不画第一行
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, offset);
        } else {
            outRect.set(0, 0, offset, 0);
        }
    }
    /** Whether the position is the last of the raw*/
    private boolean isLastRaw(int position, int itemCount) {
        // True only for position itemCount - 1; orientation plays no part.
        return position == itemCount-1;
    }
}
