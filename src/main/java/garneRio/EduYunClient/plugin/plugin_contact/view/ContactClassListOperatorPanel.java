/*
 * Full-screen popup that slides in from the bottom with class list actions: create class, enter
 * class and cancel. The constructor inflates the layout, sizes it to fill the parent, sets a
 * transparent background and focus, and hides the soft keyboard. The caller's listener is attached
 * to both action buttons and to the inner panel. The cancel button and taps on the root view
 * dismiss the popup.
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

public class ContactClassListOperatorPanel extends PopupWindow{
	private View mainview;
	public ContactClassListOperatorPanel(final Activity context,
                                         View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		mainview = inflater.inflate(R.layout.popwindow_contact_classlist_operator, null);

		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.setWidth(width);
		this.setHeight(height);
		// Sets a fully transparent background drawable, so only the inflated layout's own look
		// shows.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setContentView(mainview);
		// A focusable popup receives key events such as back, and the keyboard is hidden just
		// below.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.anim_slide_begin_bottom);

		//隐藏软键盘
		View v = context.getWindow().peekDecorView();
		// Hiding needs a window token, which exists only once the activity's decor view is
		// attached.
		if (null != v && null != v.getWindowToken()) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		//popupWindow的设置
		LinearLayout layout = (LinearLayout) mainview.findViewById(R.id.class_list_operator_panel);
		// The panel gets the caller's listener, so taps inside it go to the caller and not to the
		// root view's dismiss.
		layout.setOnClickListener(itemsOnClick);

		Button btnCreateClass = (Button) mainview.findViewById(R.id.class_list_operator_create_class);
		Button btnEnterClass = (Button) mainview.findViewById(R.id.class_list_operator_enter_class);
		Button btncancel = (Button) mainview.findViewById(R.id.class_list_operator_cancel);

		btnCreateClass.setOnClickListener(itemsOnClick);
		btnEnterClass.setOnClickListener(itemsOnClick);

		//取消按钮
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//点击取消按钮窗口挥挥手消失
				ContactClassListOperatorPanel.this.dismiss();
			}
		});
		//mainview添加OnClickListener监听事件
		mainview.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Taps on the root area outside the panel close the popup.
				dismiss();
			}
		});

	}
}
