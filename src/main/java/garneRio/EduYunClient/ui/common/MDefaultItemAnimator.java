/*
 * Turns off RecyclerView change animations. animateChange marks both holders finished at once and
 * returns false, so no change animation is queued.
 */
package garneRio.EduYunClient.ui.common;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/* item动画取消
 * */
public class MDefaultItemAnimator extends DefaultItemAnimator{
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder,
                                 RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int  toTop) {
        // Either holder may be null, so each one is finished only if present.
        if (oldHolder != null) {
            dispatchChangeFinished(oldHolder, true);
        }
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }
}
