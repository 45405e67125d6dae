/*
 * A bottom-sheet style base dialog. In onCreate it removes the title, makes the background
 * transparent, stretches the window to full width at its content's height and docks it to the
 * bottom of the screen, then lets a touch outside cancel it. Subclasses inherit showMessage, which
 * passes text to the application singleton.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * 直播间底部弹窗的基类：无标题、透明背景，铺满屏幕宽度并停靠在底部，点击外部关闭。
 * <p>
 * Subclasses call super.onCreate before setContentView, since the window feature is requested
 * here.
 */
public class LiveBaseDialog extends Dialog {

    public LiveBaseDialog(Context context) {
        super(context);
    }

    public LiveBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LiveBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches the decor view before the layout params are changed and re-applied below.
            window.getDecorView();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The changed gravity and size take effect only once the params are handed back to the
            // window.
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * Shows a short message to the user.
     */
    protected void showMessage(String message) {
        // Each call looks the app instance up again from the dialog's context instead of keeping a
        // reference.
        EduYunClientApp.getInstance(getContext()).showMessage(message);
    }
}
