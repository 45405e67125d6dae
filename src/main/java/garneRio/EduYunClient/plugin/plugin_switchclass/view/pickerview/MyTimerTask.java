/*
 * Drives a LoopView toward a target item as a Timer task: the first run turns the gap from the
 * selected item into a pixel distance and direction, then each run shifts loopView.totalScrollY by
 * a capped step and posts message 1000, until under one pixel remains, when it cancels the timer
 * and posts message 2000.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
    float velocity;
    float remainingDistance;
    final LoopView loopView;
    final int targetIndex;
    final Timer timer;

    MyTimerTask(LoopView loopView, int targetIndex, Timer timer) {
        this.loopView = loopView;
        this.targetIndex = targetIndex;
        this.timer = timer;
        // sentinel: distance not computed yet
        remainingDistance = 2.147484E09F;
        velocity = 0.0F;
    }

    @Override
    public final void run() {
        // On the first run only, a target after the current selection gives a positive distance
        // and a negative velocity.
        if (remainingDistance == 2.147484E09F) {
            remainingDistance = (targetIndex - LoopView.getSelectItem(loopView)) * loopView.lineSpacingMultiplier * loopView.itemHeight;
            if (targetIndex > LoopView.getSelectItem(loopView))
                velocity = -1000F;
            else
                velocity = 1000F;
        }
        if (Math.abs(remainingDistance) < 1.0F) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else {
            // Velocity ±1000 gives a step of ±10 pixels per run; with 25 pixels left the steps are
            // -10, -10, then a clamped -5, leaving 0.
            int distance = (int) (velocity * 10F / 1000F);
            if (Math.abs(remainingDistance) < Math.abs(distance)) {
                distance = (int) (-(remainingDistance));
            }
            loopView.totalScrollY = loopView.totalScrollY - distance;
            remainingDistance = remainingDistance + (float) distance;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
