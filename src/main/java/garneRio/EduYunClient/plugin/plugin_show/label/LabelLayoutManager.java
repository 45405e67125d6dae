/*
 * Configures WrapLayoutManager with one dimension resource, used for both the horizontal and the
 * vertical gap between labels.
 */
package garneRio.EduYunClient.plugin.plugin_show.label;

import android.content.Context;

import garneRio.EduYunClient.R;

public class LabelLayoutManager extends WrapLayoutManager {
    public LabelLayoutManager(Context context) {
        int space = context.getResources().getDimensionPixelOffset(R.dimen.show_item_filter_space);
        setHorizontalSpace(space);
        setVerticalSpace(space);
    }
}
