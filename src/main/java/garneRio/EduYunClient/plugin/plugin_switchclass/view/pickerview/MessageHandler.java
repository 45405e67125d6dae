/*
 * Handler that turns message codes into view actions on its own thread: 1000 redraws the LoopView,
 * 2000 starts its snap scroll and 3000 notifies the item listener.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{
	final LoopView loopView;
	
	MessageHandler(LoopView loopview)
	{
		loopView = loopview;
	}

	public final void handleMessage(Message message)
	{
		if(message.what == 1000)
            loopView.invalidate();
        if(message.what == 2000)
            LoopView.resumeScroll(loopView);
        else
        if(message.what == 3000)
            loopView.notifyItemSelected();
        super.handleMessage(message);
	}
}
