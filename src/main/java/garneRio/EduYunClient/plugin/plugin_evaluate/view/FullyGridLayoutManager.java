/*
 * Enables auto-measure in the constructor so a wrap_content grid takes the height of all its rows.
 * Refusing vertical scrolling leaves vertical drags to the enclosing scroll view.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 说明：嵌在滚动页面中的网格列表，测量时摆出全部条目（高度随内容），自身不滚动，随页面一起滚动。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
