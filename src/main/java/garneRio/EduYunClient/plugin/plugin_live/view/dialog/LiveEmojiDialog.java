/*
 * Bottom-anchored comment bar for a live session, made of an input field, a send/cancel button and
 * an emoji panel supplied by the host app. The emoji button hands the panel and the input field to
 * the listener, and tapping the field hides the panel and raises the keyboard. The send button
 * forwards non-blank text, then closes. The button label doubles as state and is kept in step with
 * the text by afterTextChanged. dismiss resets the field, the panel and the keyboard, so each
 * showing starts empty.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 主要功能：直播互动底部弹窗
 */
public class LiveEmojiDialog extends Dialog implements View.OnClickListener,TextWatcher {
    private LiveEmojiSendListener listener;
    private EditText inVisiEdit;
    private TextView sendButton;
    private ImageView imageView;
    /**
     * Kept as the Activity for the orientation check and the input method service lookups.
     */
    private Activity context;
    private RelativeLayout relative;
    public LiveEmojiDialog(Activity context, LiveEmojiSendListener listener){
        super(context);
        this.context=context;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window =getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 输入法弹出时调整窗口大小

        // Transparent background and no dimming, so the live view behind stays fully visible; the
        // immersive flags hide the navigation bar while this window is shown.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        WindowManager.LayoutParams lp= window.getAttributes();
        lp.windowAnimations = R.style.anim_slide_begin_bottom;
        lp.gravity= Gravity.BOTTOM;
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setContentView(R.layout.view_live_comment);
        imageView = findViewById(R.id.live_emoji_face);
        imageView.setOnClickListener(this);
        sendButton=findViewById(R.id.live_send);
        sendButton.setOnClickListener(this);
        relative = findViewById(R.id.live_emoji_content);
        inVisiEdit=findViewById(R.id.live_edittext);
        inVisiEdit.addTextChangedListener(this);
        inVisiEdit.setOnClickListener(this);
        // The host interface builds the emoji layout from the input field and the landscape flag;
        // the layout is added once here and starts hidden.
        relative.addView(HostImpl.getHostInterface(context).getEmojiLayout(inVisiEdit,isHorizontal()));
        relative.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 判断当前屏幕是否为横向
     */
    private boolean isHorizontal(){
        return context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so whitespace-only input counts as empty and shows the cancel
        // label; onClick later reads that label to decide whether to send.
        String content=s.toString().trim();
        if(TextUtils.isEmpty(content)){
            sendButton.setText("取消");
        }else{
            sendButton.setText("发送");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.live_edittext:
                relative.setVisibility(View.GONE);
                // The keyboard request runs 100 ms later on the current thread's looper, after the
                // panel has been hidden; flag 2 is InputMethodManager.SHOW_FORCED.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inVisiEdit, 2);
                    }
                }, 100);
                break;
            case R.id.live_emoji_face:
                if(listener!=null){
                    listener.emoji(relative,inVisiEdit);
                }

                break;
            case R.id.live_send:
                // Compares the label rather than the text, so content goes out only when
                // afterTextChanged last saw non-blank input; the untrimmed text is sent, and the
                // dialog closes either way.
                if (sendButton.getText().equals("发送")){
                    String content=inVisiEdit.getText().toString();
                    if(listener!=null){
                        listener.sendContent(content);
                    }
                }

                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // dismiss can run before onCreate has built the views; in that case only the base dismiss
        // is done.
        if (inVisiEdit == null) {
            super.dismiss();
            return;
        }
        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inVisiEdit.getWindowToken(), 0);
        relative.setVisibility(View.GONE);
        // Clearing the text fires afterTextChanged, which sets the label back to the cancel text
        // for the next showing.
        inVisiEdit.setText("");
        super.dismiss();


    }

    @Override
    public void show() {
        super.show();
    }

    public interface LiveEmojiSendListener{
        void sendContent(String content);
        void emoji(RelativeLayout relativeLayout, EditText inVisiEdit);

    }
}
