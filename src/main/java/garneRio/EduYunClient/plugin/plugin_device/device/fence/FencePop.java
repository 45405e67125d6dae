package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the fence popups (alarm mode, weekdays, radius): a dialog without title bar or frame,
 * so the rounded layout a subclass sets in onCreate is the whole popup.
 */
class FencePop extends Dialog {

    FencePop(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before a subclass sets its content, since window features cannot be requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent window leaves only the layout's own rounded shape visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Shows the popup unless the activity is gone or finishing. Subclasses call this before
     * touching their views, which are bound in onCreate on the first show.
     */
    public void show(Activity activity) {
        // Showing a dialog for a finishing activity can fail with a bad window token, so nothing
        // is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show();
    }
}
