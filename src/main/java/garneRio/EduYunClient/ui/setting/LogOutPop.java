/*
 * Bottom operate dialog offering a single red 退出登录 (log out) entry, which calls the
 * OnExitListener's exit when chosen.
 */
package garneRio.EduYunClient.ui.setting;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

public class LogOutPop extends CommonBottomOperateDialog implements OperateDialog.OnOperateListener {

    private OnExitListener listener;

    /**
     * Package-private, so only this package can create it; it registers itself as the click
     * listener so that OnClick receives the chosen entry's index.
     */
    LogOutPop(Activity activity, OnExitListener listener) {
        super(activity, new CharSequence[]{getText()});
        this.listener = listener;
        setOnClickListener(this);
    }

    private static SpannableString getText() {
        SpannableString sp = new SpannableString("退出登录");
        // The span runs from 0 to the label's length, so the whole text is red.
        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public void OnClick(int index) {
        // Index 0 is the only entry passed to the superclass; a null listener makes the choice do
        // nothing.
        if (index == 0) {
            if (listener != null) {
                listener.exit();
            }
        }
    }

    public interface OnExitListener {
        void exit();
    }
}
