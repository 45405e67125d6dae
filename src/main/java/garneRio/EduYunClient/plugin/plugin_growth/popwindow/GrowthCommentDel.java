/*
 * Wraps a host-supplied bottom operation dialog that offers a single red "删除" (delete) option.
 * Callers pass the growth item and comment through show, which stores them so the click callback
 * can hand the same pair to the delete listener. The dialog is built once in the constructor and
 * reused on every show.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthCommentDel implements OperateDialog.OnOperateListener {
	
	private OperateDialog dialog;
	private OnDelListener listener; 
	private GrowthData growthData;
	private CommentData commentData;
	
	public GrowthCommentDel(Activity activity,OnDelListener listener) {
		SpannableString string = new SpannableString("删除");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffff0000);
		// Length 2 covers both characters of the label, so the red span colours the whole word.
		int length = 2;
		string.setSpan(colorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, new CharSequence[]{string});
		this.listener = listener;
		dialog.setOnClickListener(this);
	}
	
	public interface OnDelListener{
		void del(GrowthData growthData,CommentData commentData);
	}
	
	@Override
	public void OnClick(int which) {
		// Index 0 is the dialog's only entry. The pair passed on is whatever the latest show call
		// supplied.
		if(listener != null && which == 0){
			listener.del(growthData, commentData);
		}
	}

	public void show(Activity activity,GrowthData growthData,CommentData commentData) {
		this.growthData = growthData;
		this.commentData = commentData;
		dialog.show(activity);
	}

}
