/*
 * Passes every fling to loopView.startFlingScroll with only the vertical velocity; returning true
 * marks the fling as handled.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling on the LoopView into its fling scroll.
 */
final class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final LoopView loopView;

    LoopViewGestureListener(LoopView loopview) {
        loopView = loopview;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        loopView.startFlingScroll(velocityY);
        return true;
    }
}
