/*
 * Shows a full-screen popup of call actions that slides in from the bottom. The constructor
 * inflates the layout, makes the popup fill its parent over a transparent background, hides the
 * soft keyboard when the activity window is attached, and then wires the buttons. Clicks on the
 * panel, call, send-message and net-call buttons go to the caller's listener, while cancel and
 * taps on the bare root view dismiss the popup. When hasVideo is false, the net-call button and
 * its divider are removed and the message button takes the rounded-bottom background.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import garneRio.EduYunClient.R;

public class ChatCallOperatorPanel extends PopupWindow {
    private View mainview;
    public ChatCallOperatorPanel(Activity context, View.OnClickListener clickListener, boolean hasVideo){
        super(context);
        mainview = LayoutInflater.from(context).inflate(R.layout.popwindow_chat_call, null);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // A fully transparent drawable lets the screen behind show through the full-parent window.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setContentView(mainview);
        this.setFocusable(true);  //没这个获取不到键盘事件
        this.setAnimationStyle(R.style.anim_slide_begin_bottom);
        //隐藏键盘
        View view = context.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager inputmanger = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
        initView(clickListener,hasVideo);
    }
    private void initView(View.OnClickListener clickListener,boolean hasVideo){
        // Giving the panel its own click listener makes it consume taps inside it, so those taps
        // never reach the root view's dismiss handler.
        LinearLayout classListOperator=(LinearLayout)mainview.findViewById(R.id.class_list_operator_panel);
        classListOperator.setOnClickListener(clickListener);
        mainview.findViewById(R.id.call).setOnClickListener(clickListener);
        Button smsBtn = (Button) mainview.findViewById(R.id.send_message);
        // The middle-style background is used while the net-call button stays visible, and the
        // rounded-bottom style is used when that button is hidden.
        smsBtn.setBackgroundResource(hasVideo ? R.drawable.selector_white_button_mid:R.drawable.selector_white_button_bottom_corners);
        smsBtn.setOnClickListener(clickListener);
        Button callButton = (Button) mainview.findViewById(R.id.callnet);
        if(!hasVideo){
            callButton.setVisibility(View.GONE);
            View v = mainview.findViewById(R.id.call_light);
            v.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is GONE, but a GONE view receives no
        // clicks.
        callButton.setOnClickListener(clickListener);
        mainview.findViewById(R.id.operator_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatCallOperatorPanel.this.dismiss();
            }
        });
        // The root fills the screen, so a tap anywhere outside the panel lands here and closes the
        // popup.
        mainview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatCallOperatorPanel.this.dismiss();
            }
        });
    }
}
