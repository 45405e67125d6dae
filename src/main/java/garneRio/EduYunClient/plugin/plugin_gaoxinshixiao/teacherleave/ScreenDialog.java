/*
 * Filter dialog with four check boxes. Confirm builds a comma-joined string of the checked codes,
 * passes it to the listener if one is set, then dismisses. Cancel only dismisses. The boxes are
 * found in onCreate, and both buttons are wired there too, so reading the status happens only
 * after the layout exists. The window is sized to its content over a dimmed, transparent
 * background.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import garneRio.EduYunClient.R;

/**
 * Status filter of the leave lists: any of 审核中 (0), 已通过 (1), 未通过 (2), 已取消 (3). Confirm
 * passes the chosen codes joined by commas, e.g. "0,2", or "" when none is checked. The dialog is
 * kept and reused, so the boxes keep the last choice.
 */
public class ScreenDialog extends Dialog {

    /**
     * May be null; confirm then only dismisses.
     */
    private onScreenListener mListener;
    private CheckBox cb_auditing, cb_pass, cb_not_pass, cb_cancel;

    public ScreenDialog(@NonNull Activity activity, onScreenListener listener) {
        super(activity);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_teacher_leave_screen);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the height is set; the width keeps the window's default.
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // A transparent window background lets the layout's own background define the dialog's
            // shape.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        cb_auditing = findViewById(R.id.cb_auditing);
        cb_pass = findViewById(R.id.cb_pass);
        cb_not_pass = findViewById(R.id.cb_not_pass);
        cb_cancel = findViewById(R.id.cb_cancel);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The listener runs before dismiss, while the boxes still hold the choice.
                    mListener.onScreenDialog(getStatus());
                }
                dismiss();
            }
        });
    }

    /**
     * Codes are appended in fixed order regardless of the order the boxes were checked; checking
     * 已取消 and then 审核中 still gives "0,3".
     */
    private String getStatus() {
        StringBuilder builder = new StringBuilder();
        appendStatus(builder, cb_auditing, 0);
        appendStatus(builder, cb_pass, 1);
        appendStatus(builder, cb_not_pass, 2);
        appendStatus(builder, cb_cancel, 3);
        return builder.toString();
    }

    private static void appendStatus(StringBuilder builder, CheckBox box, int status) {
        if (box.isChecked()) {
            // A comma goes only before the second and later codes, so there is never a leading or
            // trailing comma.
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(status);
        }
    }

    public interface onScreenListener {
        void onScreenDialog(String status);
    }
}
