/*
 * Full-screen comment dialog for a growth item that shares GrowthCommentPanel's send listener but
 * never gives a reply target. show opens the dialog, remembers the item and clears the text. The
 * send view is enabled only while the trimmed text is non-empty. A click on cancel or send closes
 * the dialog and hides the keyboard.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class GrowthCommentPanel2 extends Dialog implements View.OnClickListener,TextWatcher{

	private EditText editText;
	private Activity activity;
	private GrowthData growthData;
	private GrowthCommentPanel.OnSendListener listener;
	private TextView sendTextView;

	public GrowthCommentPanel2(Activity activity,GrowthCommentPanel.OnSendListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_growth_detail_for_pictures_send_comment);
		editText = (EditText) findViewById(R.id.comment_edittext);
		editText.addTextChangedListener(this);
		Resources resources = activity.getResources();
		TextView textView = (TextView) findViewById(R.id.popwindow_growth_detail_for_pictures_cancel);
		textView.setOnClickListener(this);
		// Both title-bar actions take a colour state list, so their colour can follow the enabled
		// state that afterTextChanged sets.
		textView.setTextColor(resources.getColorStateList(R.color.titlebar_text_color));
		sendTextView = (TextView) findViewById(R.id.popwindow_growth_detail_for_pictures_comment_send);
		sendTextView.setOnClickListener(this);
		sendTextView.setTextColor(resources.getColorStateList(R.color.titlebar_text_color));
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.anim_slide_begin_bottom;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onClick(View view){
		switch(view.getId()){
		case R.id.popwindow_growth_detail_for_pictures_cancel:
			break;
		case R.id.popwindow_growth_detail_for_pictures_comment_send:
			if(listener != null){
				String text = editText.getText().toString().trim();
				// Null is passed as the comment, so sends from this dialog are never replies.
				listener.send(text,growthData,null);
			}
			break;
		}
		// Reached for every click, cancel included, so both actions close the dialog.
		dismiss();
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
		sendTextView.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
	}
	
	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		super.dismiss();
	}
	
	/**
	 * show() comes first because onCreate, run on the first show, creates editText. The setText
	 * afterwards clears any earlier draft and, through afterTextChanged, disables send.
	 */
	public void show(GrowthData growthData){
		try{
			show();
		}catch(Exception e){
			e.printStackTrace();
		}
		this.growthData = growthData;
		editText.setText("");
	}
}
