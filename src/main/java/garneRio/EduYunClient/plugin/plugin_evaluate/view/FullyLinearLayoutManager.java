/*
 * Turns on auto-measure so a wrap_content list grows to fit every item. Returning false from
 * canScrollVertically leaves vertical drags to the enclosing scroll view.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 说明：嵌在滚动页面中的纵向列表，测量时摆出全部条目（高度随内容），自身不滚动，随页面一起滚动。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
