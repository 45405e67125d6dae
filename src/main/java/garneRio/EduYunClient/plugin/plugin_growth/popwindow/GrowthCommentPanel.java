/*
 * Bottom-anchored comment input dialog for a growth item, with an emoji panel supplied by the
 * host. show records the item and, when replying, the other user's comment being targeted; it also
 * sets the reply hint and keeps or clears the draft. The send button passes the trimmed text and
 * those targets to the listener. Views exist only after onCreate, which Dialog runs on the first
 * show, so show calls show() before touching editText or relative.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthCommentPanel extends Dialog implements View.OnClickListener,TextWatcher{

	public interface OnSendListener {
		void send(String text,GrowthData growthData,CommentData commentData);
		void emoji(RelativeLayout layout,EditText edittext);
	}
	
	private TextView button;
	private EditText editText;
	private OnSendListener listener;
	private Activity context;
	private GrowthData growthData;
	private CommentData commentData;
	private RelativeLayout relative;
	/**
	 * Stays true until the host emoji layout has been added to relative, then is cleared so later
	 * show calls don't add it again.
	 */
	private boolean showRelative = true;
	
	public GrowthCommentPanel(Activity context,OnSendListener listener) {
		super(context);
        this.context = context;
        this.listener = listener;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_growth_comment);
		editText = (EditText) findViewById(R.id.comment_edittext);
		editText.addTextChangedListener(this);
		button = (TextView) findViewById(R.id.comment_send);
		button.setOnClickListener(this);
		findViewById(R.id.growth_emoji_face).setOnClickListener(this);
		relative = (RelativeLayout) findViewById(R.id.growth_emoji_content);
		editText.setOnClickListener(this);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		if(window != null){
			WindowManager.LayoutParams params = window.getAttributes();
			params.windowAnimations = R.style.anim_slide_begin_bottom;
			params.gravity = Gravity.BOTTOM;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			// ADJUST_RESIZE lets the keyboard push the bottom-gravity panel up. The transparent
			// background and cleared dim keep the page behind visible.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	@Override
	public void onClick(View view){
		switch(view.getId()){
		case R.id.comment_edittext:
			if(listener != null){
				// Tapping the text field hides the emoji panel so the keyboard takes its place.
				relative.setVisibility(View.GONE);
			}
		break;
		case R.id.comment_send:
			if(listener != null){
				String text = editText.getText().toString().trim();
				// Blank or whitespace-only text sends nothing; the button then reads "取消" (cancel)
				// and just closes the panel. Sent text is cleared so the next show starts empty.
				if(!TextUtils.isEmpty(text)){
					listener.send(text,growthData,commentData);
					editText.setText("");
				}
			}
			dismiss();
			break;
		case R.id.growth_emoji_face:
			if(listener != null){
				listener.emoji(relative,editText);
			}
		break;
		default:break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		// The button label follows the trimmed text, showing "取消" when it is empty and "发送" (send)
		// otherwise, matching what a tap will do.
		if(TextUtils.isEmpty(text)){
			button.setText("取消");
		}else{
			button.setText("发送");
		}
	}
	
	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		relative.setVisibility(View.GONE);
		super.dismiss();
	}
	
	public void show(GrowthData growthData){
		show(growthData,null);
	}
	
	public void show(GrowthData growthData,CommentData commentData){
		try{
			show();
		}catch(Exception e){
			e.printStackTrace();
		}
		BaseData baseData = BaseData.getInstance(context);
		// A reply target applies only to someone else's comment. A null comment, or one by the
		// current user, gets the generic hint and is stored as null, making the send a top-level
		// comment. The hint name prefers remark, then real_name, then nick_name.
		if(commentData != null && commentData.comment_uid !=  baseData.uid){
			String hint;
			if(!TextUtils.isEmpty(commentData.remark)){
				hint = "回复"+commentData.remark;
			}else if(!TextUtils.isEmpty(commentData.real_name)){
				hint = "回复"+commentData.real_name;
			}else{
				hint = "回复"+commentData.nick_name;
			}
			editText.setHint(hint);
			// this.commentData still holds the previous target here. A draft therefore survives
			// reopening for the same person and is cleared when switching to another.
			if(this.commentData != null && this.commentData.comment_uid != commentData.comment_uid ){
				editText.setText("");
			}
		}else{
			editText.setHint("说点什么吧");
		}
		// Likewise, the draft is dropped when the panel opens for a growth item with a different
		// id, and kept for the same item.
		if(this.growthData != null && this.growthData.id != growthData.id ){
			editText.setText("");
		}
		this.growthData = growthData;
		if(commentData != null && commentData.comment_uid != baseData.uid){
			this.commentData = commentData;
		}else{
			this.commentData = null;
		}
		if(showRelative){
			relative.addView(HostImpl.getHostInterface(context).getEmojiLayout(editText));
			showRelative = false;
		}
	}
}
