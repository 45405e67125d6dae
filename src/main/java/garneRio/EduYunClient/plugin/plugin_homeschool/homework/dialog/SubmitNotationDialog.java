/*
 * Full-width dialog at the bottom of the screen with one text field, whose character counter
 * Utility.textHintFormat ties to MAX_LENGTH. The caller opens it with editContent, which stores
 * the entity, sets is_only_save on it, shows the dialog and then fills the field. Confirming
 * writes the trimmed text back into that same entity, dismisses the dialog, then calls the
 * listener; cancelling only dismisses.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkMarkCommitEntity;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * 编辑批注文字（最多 50 字）。确定后把文字写进 HomeworkMarkCommitEntity 并回调，取消则不改动。
 */
public class SubmitNotationDialog extends BaseDialog implements View.OnClickListener {
    public static final int MAX_LENGTH = 50;

    /**
     * May be null; confirming then only updates the entity.
     */
    private final onSubmitNotationListener mListener;
    private EditText et_notation;
    private TextView tv_notation_count;
    /**
     * The entity being edited, replaced on each editContent and changed in place on confirm.
     */
    private HomeworkMarkCommitEntity mEntity;

    public interface onSubmitNotationListener {
        /**
         * @param content the annotation text
         * @param count   its length, out of MAX_LENGTH
         */
        void onSubmitNotationDialog(HomeworkMarkCommitEntity entity, String content, int count);
    }

    public SubmitNotationDialog(Context context, onSubmitNotationListener listener) {
        super(context, R.style.dialog_default_style);
        mListener = listener;
    }

    @Override
    protected void doSetContentView() {
        setContentView(R.layout.dialog_submit_notation);
        et_notation = findViewById(R.id.et_notation);
        tv_notation_count = findViewById(R.id.tv_notation_count);
        Utility.textHintFormat(et_notation, tv_notation_count, MAX_LENGTH);
        findViewById(R.id.tv_notation_cancel).setOnClickListener(this);
        findViewById(R.id.tv_notation_sure).setOnClickListener(this);
    }

    @Override
    protected boolean updateAttributes(WindowManager.LayoutParams lp) {
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        return true;
    }

    /**
     * Opens the editor for entity. Text it already holds is shown; an empty one keeps what was
     * typed last time.
     *
     * @param is_only_save 0 the annotation is submitted, 1 it is only saved
     */
    public void editContent(HomeworkMarkCommitEntity entity, int is_only_save) {
        mEntity = entity;
        // The entity must not be null, because it is written to before any check; is_only_save
        // stays set even if the dialog is then cancelled.
        mEntity.is_only_save = is_only_save;
        show();// the first show builds the content view
        // Runs after show because the views only exist once the content view has been built.
        showEntity();
    }

    private void showEntity() {
        if (et_notation != null && mEntity != null && !TextUtils.isEmpty(mEntity.content)) {
            et_notation.setText(mEntity.content);
            et_notation.setSelection(et_notation.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_notation_cancel:
                dismiss();
                break;
            case R.id.tv_notation_sure:
                // The count passed on is the trimmed length: "  ab " gives "ab" and 2.
                String content = et_notation.getText().toString().trim();
                if (mEntity != null) {
                    mEntity.content = content;
                }
                // Dismissed before the listener runs, so the listener can reopen this dialog
                // through editContent.
                dismiss();
                if (mListener != null) {
                    mListener.onSubmitNotationDialog(mEntity, content, content.length());
                }
                break;
        }
    }
}
