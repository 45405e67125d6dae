/*
 * Runs one fling step for LoopView every 20 ms on a Timer thread. Each tick moves totalScrollY by
 * the current velocity and posts 1000 so the view redraws on its handler's thread; the velocity
 * then shrinks by 20. When speed falls to 20 or less, it cancels its timer and posts 2000 so the
 * view snaps to the nearest row.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask
{
	float currentVelocity;
	final LoopView loopView;
	float velocityY;
	final Timer timer;
	
	LoopTimerTask(LoopView loopview, float f, Timer timer1)
	{
		loopView = loopview;
		velocityY = f;
		timer = timer1;
        // sentinel: not yet taken from velocityY
        currentVelocity = 0x7fffffff;
	}

	public final void run()
	{
		// On the first tick the fling speed is capped at 2000 either way, so a 3500 fling starts
		// at 2000.
		if (currentVelocity == 2147483647F)
        {
            if (Math.abs(velocityY) > 2000.0F)
            {
                if (velocityY > 0.0F)
                    currentVelocity = 2000F;
                else
                    currentVelocity = -2000F;
            } else
            {
                currentVelocity = velocityY;
            }
        }
		if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
		// Step in pixels is velocity × 10 / 1000: 2000 moves 20 px and 990 moves 9 px; a positive
		// velocity lowers totalScrollY.
		int i = (int)((currentVelocity * 10F) / 1000F);
        loopView.totalScrollY = loopView.totalScrollY - i;
        // Without looping, scrolling stops at the first or last item and the velocity is set to 40
        // pointing back; after this tick's decay it is 20, so the next tick ends the fling.
        if (!loopView.isLoop)
        {
            if (loopView.totalScrollY <= (int)((float)(-loopView.positon) * (loopView.lineSpacingMultiplier * (float)loopView.itemHeight)))
            {
                currentVelocity = 40F;
                loopView.totalScrollY = (int)((float)(-loopView.positon) * (loopView.lineSpacingMultiplier * (float)loopView.itemHeight));
            } else
            if (loopView.totalScrollY >= (int)((float)(loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacingMultiplier * (float)loopView.itemHeight)))
            {
                loopView.totalScrollY = (int)((float)(loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacingMultiplier * (float)loopView.itemHeight));
                currentVelocity = -40F;
            }
        }
        if (currentVelocity < 0.0F)
            currentVelocity = currentVelocity + 20F;
        else
            currentVelocity = currentVelocity - 20F;
        loopView.handler.sendEmptyMessage(1000);
	}
}
