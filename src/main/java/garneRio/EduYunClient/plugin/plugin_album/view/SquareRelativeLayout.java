/*
 * Relative layout that forces its height to equal its measured width, so children are laid out in
 * a square. onMeasure takes the width from the incoming spec and then measures the layout with
 * that width as an exact spec on both axes.
 */
package garneRio.EduYunClient.plugin.plugin_album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 将高度改成与宽度一样
 */
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //初始化view的宽高
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        //创建一个宽高值相同的MeasureSpec，测量类型为精确测量：EXACTLY
        int childWidthSize = getMeasuredWidth();
        // getDefaultSize returns the spec size for exact and at-most modes but 0 for unspecified,
        // so an unconstrained width gives a 0 × 0 square.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        // Passing the width spec for both axes means a 300 px wide parent slot yields 300 × 300,
        // whatever height was offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
