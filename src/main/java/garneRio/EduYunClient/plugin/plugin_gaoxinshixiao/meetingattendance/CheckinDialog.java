/*
 * Shows a dialog of three check boxes that act as one choice among codes 99, 0 and 1, and
 * preselects the code passed in. Each box's click handler sets all three boxes and stores its code
 * in selected. Confirm reports selected to the optional listener and closes the dialog, while
 * cancel only closes it.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import garneRio.EduYunClient.R;

public class CheckinDialog extends Dialog {

    private onCheckinListener mListener = null;
    private CheckBox cb_all, cb_yes, cb_no;
    /**
     * Codes are 99 for cb_all, 0 for cb_no and 1 for cb_yes. Any other value passed in leaves the
     * boxes as the layout defines them, and is reported unchanged if the user confirms without
     * tapping a box.
     */
    private int selected = -1;

    public CheckinDialog(@NonNull Context context, int selected, onCheckinListener mListener) {
        super(context);
        this.mListener = mListener;
        this.selected = selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_type);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the height is changed, to wrap content, so the window keeps its default width.
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The transparent window background lets the layout draw its own shape, while
            // FLAG_DIM_BEHIND darkens the screen behind the dialog.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        cb_all = findViewById(R.id.cb_all);
        cb_no = findViewById(R.id.cb_no);
        cb_yes = findViewById(R.id.cb_yes);

        if (selected == 99) {
            cb_all.setChecked(true);
            cb_no.setChecked(false);
            cb_yes.setChecked(false);
        }
        if (selected == 0) {
            cb_all.setChecked(false);
            cb_no.setChecked(true);
            cb_yes.setChecked(false);
        }
        if (selected == 1) {
            cb_all.setChecked(false);
            cb_no.setChecked(false);
            cb_yes.setChecked(true);
        }
        // A CheckBox toggles itself before its listener runs. Tapping an already checked box would
        // clear it, but the listener sets it back to checked, so one box always stays checked.
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_all.setChecked(true);
                cb_no.setChecked(false);
                cb_yes.setChecked(false);
                selected = 99;
            }
        });
        cb_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_all.setChecked(false);
                cb_no.setChecked(true);
                cb_yes.setChecked(false);
                selected = 0;
            }
        });
        cb_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_all.setChecked(false);
                cb_no.setChecked(false);
                cb_yes.setChecked(true);
                selected = 1;
            }
        });

        // Cancel closes without calling the listener, so the caller gets no code.
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clickConfirm();
            }
        });
    }

    /**
     * Receives the chosen code, which is 99, 0, 1 or the value passed to the constructor.
     */
    public interface onCheckinListener {
        void onCheckinDialog(int type);
    }

    /**
     * The listener is optional, and the dialog closes whether or not one is set. For example,
     * tapping cb_no and then confirm reports 0.
     */
    private void clickConfirm() {
        if (mListener != null) {
            mListener.onCheckinDialog(selected);
        }
        this.dismiss();
    }
}
