/*
 * Runnable that reports the LoopView's current item, clamped to at least zero, to its listener.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

final class LoopRunnable implements Runnable
{
	final LoopView loopView;
	
	LoopRunnable(LoopView loopview)
	{
		loopView = loopview;
	}

	public final void run()
	{
		loopView.loopListener.onItemSelect(LoopView.getSelectItem(loopView));
	}
}
