/*
 * Full-screen popup that slides in from the bottom with a family action and a cancel button. The
 * constructor inflates the layout, fills the parent, sets a transparent background and focus, and
 * hides the soft keyboard. The caller's listener goes to the action button and the inner panel,
 * while cancel and taps on the root view dismiss the popup.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import garneRio.EduYunClient.R;

public class ContactFamilyOperatorPanel extends PopupWindow {

	private View mMainView;

	public ContactFamilyOperatorPanel(final Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);

		mMainView = inflater.inflate(R.layout.popwindow_contact_family_operator, null);

		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;

		this.setWidth(width);

		this.setHeight(height);

		// The background drawable is fully transparent, so only the inflated layout shows.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		this.setContentView(mMainView);
		// Focusable, so the popup takes key input such as back.
		this.setFocusable(true);

		this.setAnimationStyle(R.style.anim_slide_begin_bottom);

		//隐藏软键盘
		View v = context.getWindow().peekDecorView();
		// Only hides the keyboard when the decor view exists and already has a window token.
		if (null != v && null != v.getWindowToken()) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		//区域
		LinearLayout layout = (LinearLayout) mMainView.findViewById(R.id.family_operator_panel);
		// Taps inside the panel go to the caller's listener, so they do not reach the root view's
		// dismiss.
		layout.setOnClickListener(itemsOnClick);

		Button btnCreateFamily = (Button) mMainView
				.findViewById(R.id.family_list_operator_enter_family);
		Button btncancel = (Button) mMainView.findViewById(R.id.family_operator_cancel);

		// Only this button and the panel report to the caller; cancel is handled here.
		btnCreateFamily.setOnClickListener(itemsOnClick);

		//取消按钮
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//销毁弹出框
				ContactFamilyOperatorPanel.this.dismiss();
			}
		});
		//mMainView添加OnClickListener监听事件
		mMainView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap on the root area outside the panel closes the popup.
				dismiss();
			}
		});

	}

}
