package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * Menu of operations sliding up from the bottom of the screen, full width. Subclasses build the
 * rows in doSetContentView; a tap on row i reports OnClick(i) to the OnOperateListener, and the
 * cancel row reports -1. The rows can be renamed, shown and hidden once the dialog has been shown.
 */
public abstract class OperateDialog extends BaseDialog {

    public OperateDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean updateAttributes(WindowManager.LayoutParams lp) {
        super.updateAttributes(lp);
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.anim_slide_begin_bottom;
        return true;
    }

    public abstract void setOnClickListener(OnOperateListener lis);

    /**
     * Replaces the text of operation row which.
     */
    public abstract void setText(int which, CharSequence text);

    /**
     * Shows every operation row.
     */
    public abstract void showOperate();

    /**
     * Shows only operation row which.
     */
    public abstract void showOperate(int which);

    /**
     * Shows only the given operation rows.
     */
    public abstract void showOperate(int[] which);

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) operation row which.
     */
    public abstract void setVisibility(int which, int visibility);

    public interface OnOperateListener {
        /**
         * position is the index of the tapped operation, or -1 for cancel.
         */
        void OnClick(int position);
    }
}
