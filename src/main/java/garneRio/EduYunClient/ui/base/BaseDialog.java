package garneRio.EduYunClient.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * Dialog without a title bar or window frame whose content is built on first show by
 * doSetContentView(). Subclasses adjust the window in updateDialogWindow (called before the
 * content is set) and its layout attributes in updateAttributes (applied when it returns true).
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // requestFeature only works before any content is added. That is why
            // updateDialogWindow must run before doSetContentView.
            updateDialogWindow(window);
        }
        doSetContentView();
        if (window != null) {
            // The attributes are applied after the content is set. Edits to lp take effect only
            // through setAttributes.
            WindowManager.LayoutParams lp = window.getAttributes();
            if (updateAttributes(lp)) {
                window.setAttributes(lp);
            }
        }
    }

    /**
     * Sets the content view; runs once, on the first show.
     */
    protected abstract void doSetContentView();

    /**
     * Subclasses that override this should call super to keep the dialog without a title and with
     * a transparent frame.
     */
    protected void updateDialogWindow(Window window) {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns true when lp was changed and must be applied to the window.
     */
    protected boolean updateAttributes(WindowManager.LayoutParams lp) {
        return false;
    }

    /**
     * Shows a short message to the user.
     */
    protected void showMessage(String message) {
        EduYunClientApp.getInstance(getContext()).showMessage(message);
    }

    /**
     * Shows the dialog unless the activity is gone or finishing.
     */
    public void show(Activity activity) {
        // Showing a dialog for a finishing activity can fail with a bad window token. In that case
        // the call is a silent no-op.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show();
    }
}
