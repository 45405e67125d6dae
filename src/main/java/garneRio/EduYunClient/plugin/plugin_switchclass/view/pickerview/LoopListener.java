/*
 * Callback that receives the index of the item a LoopView selected.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

public interface LoopListener
{
	void onItemSelect(int paramInt);
}
