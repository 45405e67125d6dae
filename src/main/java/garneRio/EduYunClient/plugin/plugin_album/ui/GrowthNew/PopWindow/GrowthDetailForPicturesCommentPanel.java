/*
 * Shows a full-screen comment box that slides in from the bottom. The send button goes to the
 * caller's listener, and the caller reads the typed text through getCommentContent. show clears
 * the field and raises the keyboard. Typing turns send on or off, and every dismissal also hides
 * the keyboard.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.GrowthNew.PopWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class GrowthDetailForPicturesCommentPanel extends PopupWindow implements View.OnClickListener, TextWatcher {
    Activity activity;
    private TextView cancelTextView, sendTextView;
    private EditText editText;
    public GrowthDetailForPicturesCommentPanel(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.activity = context;
        View mainview = View.inflate(context, R.layout.popwindow_album_detail_for_pictures_send_comment, null);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(mainview);
        // Focusable so the EditText inside the popup can take key input. ADJUST_RESIZE lets the
        // window shrink above the keyboard instead of being covered by it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_slide_begin_bottom);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editText = (EditText)mainview.findViewById(R.id.comment_edittext);
        // The panel watches its own text so that afterTextChanged can turn the send button on and
        // off.
        editText.addTextChangedListener(this);
        cancelTextView = (TextView)mainview.findViewById(R.id.popwindow_growth_detail_for_pictures_cancel);
        cancelTextView.setOnClickListener(this);
        sendTextView = (TextView) mainview.findViewById(R.id.popwindow_growth_detail_for_pictures_comment_send);
        // Send goes straight to the caller's listener. The panel neither reads the text nor
        // dismisses itself here, so the caller must call getCommentContent and dismiss.
        sendTextView.setOnClickListener(itemsOnClick);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public String getCommentContent(){
        return editText.getText().toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text that is only whitespace counts as empty, so typing "   " keeps send disabled. The
        // setText("") in show also fires this, so each opening starts with send disabled.
        sendTextView.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before super.dismiss, while editText is still attached and has a
        // window token to pass.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.dismiss();
    }

    public void show(View rootView) {
        // The guard stops a second show call from adding the popup twice. Even when it is already
        // showing, the text is still cleared and the keyboard requested.
        if(!isShowing()){
            showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
        editText.setText("");
        // Posted rather than run inline, so the keyboard request runs after the current message,
        // once the popup window is attached. new Handler() binds to the calling thread's Looper,
        // so show has to be called on a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override

            public void run() {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                //光标移到输入框内容末尾

                editText.setSelection(editText.getText().length());
            }

        }, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
