package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Snap step, run every 10 ms by startSmoothScroll. offset is how far totalScrollY sits past a slot
 * boundary (totalScrollY % slot height, negative when scrolled backwards); the task scrolls to the
 * nearest boundary so that one item rests between the lines, then stops its timer and reports the
 * selection.
 */
final class MTimer extends TimerTask {
    // sentinel: distance not computed yet
    int remainingDistance = Integer.MAX_VALUE;
    final LoopView loopView;
    final int offset;
    final Timer timer;

    MTimer(LoopView loopview, int offset, Timer timer) {
        this.loopView = loopview;
        this.offset = offset;
        this.timer = timer;
    }

    @Override
    public final void run() {
        // This runs on the first tick only: the distance is fixed once from offset, and later
        // ticks just count it down.
        if (remainingDistance == Integer.MAX_VALUE) {
            float slot = loopView.lineSpacingMultiplier * (float) loopView.itemHeight;
            // More than half a slot past the boundary goes on to the next item, otherwise back.
            // e.g. slot 40: offset 25 scrolls +15, offset 10 scrolls -10, offset -25 scrolls -15.
            if ((float) offset > slot / 2.0F) {
                remainingDistance = (int) (slot - (float) offset);
            } else if ((float) offset < -slot / 2.0F) {
                remainingDistance = (int) (-slot - (float) offset);
            } else {
                remainingDistance = -offset;
            }
        }
        if (remainingDistance == 0) {
            // The task cancels its own timer to end the ticks, then sends 3000 to LoopView's
            // handler.
            timer.cancel();
            loopView.handler.sendEmptyMessage(3000);
            return;
        }
        // A tenth of what is left each tick, but at least one pixel.
        int step = (int) ((float) remainingDistance * 0.1F);
        if (step == 0) {
            step = remainingDistance < 0 ? -1 : 1;
        }
        // For example, with 15 left every tenth rounds to 0, so each tick moves 1 pixel and the
        // snap takes 15 ticks.
        loopView.totalScrollY = loopView.totalScrollY + step;
        remainingDistance = remainingDistance - step;
        loopView.handler.sendEmptyMessage(1000);
    }
}
