/*
 * Opens the shared live-class comment dialog with its own listener adapter: text the dialog sends
 * goes on to the page's LiveEmojiSendListener, while the emoji callback is handled here by
 * switching between the emoji panel and the soft keyboard.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * 校园直播间的评论输入弹窗：沿用直播课的互动输入框（输入框、表情面板、发送），只把要发送的文字交给页面。
 * <p>
 * Tapping the emoji icon toggles the emoji panel here, hiding the keyboard while the panel is
 * open.
 */
public class LiveEmojiDialog extends garneRio.EduYunClient.plugin.plugin_live.view.dialog.LiveEmojiDialog {

    public LiveEmojiDialog(final Activity context, final LiveEmojiSendListener listener) {
        super(context, new garneRio.EduYunClient.plugin.plugin_live.view.dialog.LiveEmojiDialog.LiveEmojiSendListener() {
            @Override
            public void sendContent(String content) {
                // A null listener is allowed; the sent text is then dropped.
                if (listener != null) {
                    listener.sendContent(content);
                }
            }

            @Override
            public void emoji(RelativeLayout relativeLayout, EditText inVisiEdit) {
                // Opening the panel first hides the keyboard through the given edit field's window
                // token, so the two are never shown together; closing the panel does not bring the
                // keyboard back.
                if (relativeLayout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inVisiEdit.getWindowToken(), 0);
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public interface LiveEmojiSendListener {
        void sendContent(String content);
    }
}
