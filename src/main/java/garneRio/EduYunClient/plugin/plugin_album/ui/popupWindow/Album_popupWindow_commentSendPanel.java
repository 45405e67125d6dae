/*
 * Shows a bottom popup with a comment input, a send button and an emoji toggle, used to post a
 * top-level comment or reply to another user's comment. show picks the reply target and hint by
 * comparing the comment's uid with the current user's uid, then opens the popup and forces the
 * keyboard open. onClick passes taps to OnSendListener: send gets the trimmed text and the reply
 * target, and the emoji icon hands over the emoji area and the input. dismiss hides the keyboard
 * and the emoji area before closing.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.support.impl.HostImpl;

public class Album_popupWindow_commentSendPanel extends PopupWindow implements View.OnClickListener {
    EditText editText;
    TextView button;
    ImageView imageView;
    RelativeLayout relative;
    /**
     * Stays true until the first show adds the host's emoji layout into relative, so that layout
     * is added only once.
     */
    boolean showRelative = true;
    OnSendListener listener;
    Activity context;
    /**
     * The comment being replied to, or null for a top-level comment; passed on to send.
     */
    Album_entity_photoDetailComment mEntity;

    public Album_popupWindow_commentSendPanel(Activity context, OnSendListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View view = View.inflate(context, R.layout.view_growth_comment, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(view);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_slide_begin_bottom);
        // Lets the window resize when the keyboard opens; focusable above lets the input take
        // focus and the keyboard.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editText = view.findViewById(R.id.comment_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label reads cancel for empty or whitespace-only text and send otherwise;
                // button is assigned below, but the watcher only runs on later edits.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    button.setText("取消");
                } else {
                    button.setText("发送");
                }
            }
        });
        button = view.findViewById(R.id.comment_send);
        button.setOnClickListener(this);
        imageView = view.findViewById(R.id.growth_emoji_face);
        imageView.setOnClickListener(this);
        relative = view.findViewById(R.id.growth_emoji_content);
        editText.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // With no listener every tap is ignored, including the send button, so the panel does not
        // close from it.
        if (listener == null)
            return;
        if (view.getId() == R.id.comment_send) {
            String strContent = editText.getText().toString().trim();
            // Blank input sends nothing, but the tap still dismisses, which matches the cancel
            // label.
            if (!TextUtils.isEmpty(strContent)) {
                listener.send(strContent, mEntity);
                editText.setText("");
            }
            dismiss();
        } else if (view.getId() == R.id.growth_emoji_face) {
            listener.emoji(relative, editText);
        } else if (view.getId() == R.id.comment_edittext) {
            // Tapping the input collapses the emoji area.
            relative.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard using the input's window token; this runs before super.dismiss while
        // the input is still attached.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        relative.setVisibility(View.GONE);
        super.dismiss();
    }

    public interface OnSendListener {
        void send(String msg, Album_entity_photoDetailComment entity);

        void emoji(RelativeLayout layout, EditText et);
    }

    public void show(View view, Album_entity_photoDetailComment entity) {
        // Another user's comment means reply mode: the hint names them, a draft meant for a
        // different reply target is cleared, and a draft for the same target is kept.
        if (entity != null && entity.uid != BaseData.getInstance(view.getContext()).uid) {
            if (!TextUtils.isEmpty(entity.name)) editText.setHint("回复" + entity.name);
            if (this.mEntity != null && this.mEntity.uid != entity.uid)
                editText.setText("");
        } else {
            editText.setHint("说点什么吧");
        }
        // Both null and the user's own comment give a top-level comment, so send receives null.
        if (entity == null || entity.uid == BaseData.getInstance(view.getContext()).uid)
            mEntity = null;
        else
            mEntity = entity;
        // Skips showAtLocation when the popup is already open, so repeated calls only update the
        // target and the hint.
        if (!this.isShowing())
            this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Posting with zero delay runs after the current message, once the popup is shown, then
        // forces the keyboard open and puts the caret at the end of any kept draft.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //强制打开键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                editText.setSelection(editText.getText().length());
            }
        }, 0);
        if (showRelative) {
            relative.addView(HostImpl.getHostInterface(context).getEmojiLayout(editText));
            showRelative = false;
        }
    }
}
