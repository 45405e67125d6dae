/*
 * Dialog that collects a required reason and hands it to a listener. Text given before the view
 * exists is buffered in content and applied in onCreate; after that it goes straight into the edit
 * field. Confirm trims the input, refuses blank text with a prompt, passes the rest to
 * onConfirmListener, then clears the field and closes. Cancel only closes.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CourseModifyReasonDialog extends AlertDialog {

    private EditText mEdit;
    private String content;
    /**
     * May be null, in which case confirm still clears the field and closes.
     */
    private onConfirmListener mListener;

    public CourseModifyReasonDialog(Context context, onConfirmListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_course_modify_reason_dialog);
        Resources res = getContext().getResources();
        RoundFrameLayout layout = findViewById(R.id.dialog_layout);
        layout.setRoundRadius(res.getDimension(R.dimen.common_dp_5));

        // The transparent inset background leaves a common_dp_30 margin on the left and right
        // around the rounded layout.
        int inset = res.getDimensionPixelOffset(R.dimen.common_dp_30);
        Window window = getWindow();
        if (window != null) {
            Drawable back = new ColorDrawable(Color.TRANSPARENT);
            InsetDrawable insetDrawable = new InsetDrawable(back, inset, 0, inset, 0);
            window.setBackgroundDrawable(insetDrawable);
            // Clearing this flag lets the input method appear for the edit field inside the
            // dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        mEdit = findViewById(R.id.dialog_edit);
        MTextUtil.wipe_Emoji(mEdit);
        // Applies text buffered by setContent before the views existed; a null value leaves the
        // field empty.
        mEdit.setText(content);//if has reason in holder

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = mEdit.getText().toString().trim();
                if (TextUtils.isEmpty(temp)) {
                    HostImpl.getHostInterface(getContext()).showMessage("请输入修改课时时间的原因");
                    return;
                }
                if (mListener != null) {
                    mListener.onClickConfirm(temp);
                }
                // The field is cleared after the hand-off; the activity keeps the reason and
                // passes it back through show when the dialog is opened again.
                mEdit.setText("");
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        // Before onCreate runs the field is still null, so the text is buffered for onCreate to
        // apply.
        if (mEdit == null) {
            this.content = content;
        } else {
            mEdit.setText(content);
        }
    }

    public void show(String content) {
        // An empty or null reason is ignored, and the field keeps whatever it already holds.
        if (!TextUtils.isEmpty(content)) {
            setContent(content);
        }
        show();
    }

    public interface onConfirmListener {
        void onClickConfirm(String content);
    }
}
