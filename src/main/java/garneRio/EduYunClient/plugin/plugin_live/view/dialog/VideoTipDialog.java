/*
 * Shows a three-button video prompt and hands the chosen option to an optional listener as a
 * number. The close icon only dismisses. The two action buttons dismiss and then call onVideo with
 * 4 or 3. Touches outside the window do not close it, so the user must pick a button or press
 * back.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;

import garneRio.EduYunClient.R;

public class VideoTipDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional; with no listener set, the action buttons just close the dialog.
     */
    private OnVideoTipDialogListener listener;
    public VideoTipDialog(@NonNull Context context) {
        super(context, R.style.dialog_default_style);
    }

    public VideoTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_tip);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_init).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            // btn_init yields 4 and btn_sure yields 3; listeners must switch on these exact
            // numbers.
            case R.id.btn_init:
                dismiss();
                if (listener!=null){
                    listener.onVideo(4);
                }
                break;
            case R.id.btn_sure:
                dismiss();
                if (listener!=null){
                    listener.onVideo(3);
                }
                break;
            default:
                break;
        }
    }

    public void setOnVideoTipDialogListener(OnVideoTipDialogListener listener) {
        this.listener = listener;
    }

    public interface OnVideoTipDialogListener {
        void onVideo(int selectType);
    }
}
