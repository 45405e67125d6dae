/*
 * Shows a three-button authorization prompt and reports the user's choice to an optional listener
 * as a number. The close icon only dismisses. The other two buttons dismiss first and then call
 * onAuth with 2 or 1. A tap outside the dialog also dismisses it without any callback.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;

import garneRio.EduYunClient.R;

public class AuthTipDialog extends Dialog implements View.OnClickListener {
    /**
     * Null until setOnAuthDialogListener is called; while it is null, every button still dismisses
     * the dialog.
     */
    private OnAuthDialogListener listener;
    public AuthTipDialog(@NonNull Context context) {
        super(context, R.style.dialog_default_style);
    }

    public AuthTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audithint_dialog);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_init).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch asks for dismissal before any callback, so the listener always runs after
        // dismiss has been requested.
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            // btn_init maps to code 2 and btn_sure to code 1; listeners must switch on these exact
            // numbers.
            case R.id.btn_init:
                dismiss();
                if (listener!=null){
                    listener.onAuth(2);
                }
                break;
            case R.id.btn_sure:
                dismiss();
                if (listener!=null){
                    listener.onAuth(1);
                }
                break;
            default:
                break;
        }
    }

    public void setOnAuthDialogListener(OnAuthDialogListener listener) {
        this.listener = listener;
    }

    public interface OnAuthDialogListener {
        void onAuth(int authType);
    }
}
