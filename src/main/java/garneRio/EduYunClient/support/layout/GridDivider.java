package garneRio.EduYunClient.support.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

//网格分割线，只在元素的右侧和底部留出间距，最后一列和最后一行除外
public class GridDivider extends RecyclerView.ItemDecoration{
    /**
     * Gap in pixels after each item; spanCount must be greater than 0, or the modulo operations
     * below divide by zero.
     */
    private int offset = 0;
    private int spanCount = 0;
    public GridDivider(int offset, int spanCount){
        this.offset = offset;
        this.spanCount = spanCount;
    }
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Throws if no adapter is set; unlike DividerItemDecoration, there is no null check.
        int itemCount = parent.getAdapter().getItemCount();
        boolean isLastColum = isLastColum(itemPosition);
        if(isLastRaw(itemPosition,itemCount)){
            //last raw  ,only Not Set the Last Vertical'Divider
            if(isLastColum){
                outRect.set(0, 0, 0, 0);
            }else{
                // A last-row item still gets a right gap so columns stay aligned, but gets no
                // bottom gap.
                outRect.set(0, 0, offset, 0);
            }
        }else if(isLastColum){
            //It is not last raw and last column
            outRect.set(0, 0, 0, offset);
        }else{
            outRect.set(0, 0, offset, offset);
        }
    }

    /** Whether the position is the last of the raw*/
    private boolean isLastRaw(int position, int itemCount) {
        // For example, with 3 columns and 9 items, positions 6 to 8 are the last row; with 10
        // items, only position 9 is.
        if(itemCount%spanCount == 0){
            if(position < itemCount - spanCount){
                return false;
            }else{
                return true;
            }
        }else {
            if(position < itemCount - itemCount%spanCount){
                return false;
            }else{
                return true;
            }
        }
    }

    /** Whether the position is the last of the column*/
    private boolean isLastColum(int position) {
        // Assumes every item takes one span; for example, with spanCount 3, positions 2, 5 and 8
        // are last in their row.
        return (position+1) % spanCount == 0;
    }
}
