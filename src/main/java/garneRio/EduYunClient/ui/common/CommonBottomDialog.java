package garneRio.EduYunClient.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * Full-width dialog sliding up from the bottom of the screen. Subclasses set their content in
 * onCreate after calling super.
 */
public class CommonBottomDialog extends BaseDialog {

    public CommonBottomDialog(Context context) {
        super(context);
    }

    @Override
    protected void doSetContentView() {
        // The content is set by the subclass's onCreate.
    }

    @Override
    protected boolean updateAttributes(WindowManager.LayoutParams lp) {
        // The base returns false and leaves lp untouched. Returning true is what makes BaseDialog
        // apply these values.
        super.updateAttributes(lp);
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The slide-up animation comes from the style resource. Gravity BOTTOM with full width
        // keeps it anchored to the screen's lower edge.
        lp.windowAnimations = R.style.anim_slide_begin_bottom;
        return true;
    }
}
