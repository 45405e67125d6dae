/*
 * A "more" menu for live chat with beauty, flip and mute-all entries. Each debounced click reaches
 * the listener as type 0, 1 or 2, and only beauty also closes the dialog. updateSilence switches
 * the mute entry's label and icon to match the room's state.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;

/**
 * 聊天更多
 */
public class LiveMoreDialog extends LiveBaseDialog {
    private TextView tv_silence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_live);
        findViewById(R.id.tv_beauty).setOnClickListener(mClickListener);
        findViewById(R.id.tv_turn).setOnClickListener(mClickListener);
        tv_silence = findViewById(R.id.tv_silence);
        tv_silence.setOnClickListener(mClickListener);
    }

    /**
     * Status 0 means not everyone is muted, so the entry offers "mute all"; any other value offers
     * "unmute". Calls made before onCreate are ignored because the view is still null.
     */
    public void updateSilence(int status) {
        if (tv_silence != null) {
            if (status == 0)//未全员禁言
            {
                tv_silence.setText("全员禁言");
                tv_silence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_silence, 0, 0);
            } else {
                tv_silence.setText("解除禁言");
                tv_silence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_banned, 0, 0);
            }
        }
    }

    private OnClickTypeListener listener;

    public LiveMoreDialog(Context context) {
        // Always uses the NoBgDialog theme.
        super(context, R.style.NoBgDialog);
    }

    public void setOnClickTypeListener(OnClickTypeListener listener) {
        this.listener = listener;
    }


    private UnDoubleClickListenerEx mClickListener = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            // With no listener set, a click does nothing, and the dialog is not dismissed either.
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.tv_beauty://美颜
                        listener.onClickType(0);
                        // Beauty is the only option that closes the menu; flip and mute leave it
                        // open.
                        dismiss();
                        break;
                    case R.id.tv_turn://翻转
                        listener.onClickType(1);
                        break;
                    case R.id.tv_silence://全员禁言/解除禁言
                        listener.onClickType(2);
                        break;
                }
            }
        }
    };

    public interface OnClickTypeListener {
        void onClickType(int type);
    }
}
