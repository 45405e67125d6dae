/*
 * A dialog for entering an audit decision on one ApplyForItemBean, with an agree or disagree radio
 * group and a reason field. showExamine stores the bean, shows the dialog and clears any earlier
 * input. Every text or radio change re-runs inputValid to enable or disable confirm. Confirm,
 * guarded against double clicks, maps the choice to an ApplyForSthConfig operate code and passes
 * id, status and trimmed reason to the listener. clickConfirm does not dismiss the dialog itself.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ApplyForItemBean;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * 审核意见Dialog
 */
public class ApplyForExamineDialog extends BaseDialog {
    /**
     * Set only by showExamine; while it is null, clickConfirm does nothing.
     */
    private ApplyForItemBean mBean;
    private EditText editText;
    private View mConfirm;
    private RadioGroup mGroup;
    private onExamineApplyForSthListener mListener;

    public ApplyForExamineDialog(@NonNull Context context, onExamineApplyForSthListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void doSetContentView() {
        setContentView(R.layout.view_apply_for_examine_dialog);
        TextView title = (TextView) findViewById(R.id.apply_for_examine_title);
        title.setText(Html.fromHtml("<font color='#e20000'>*</font>审核意见"));
        editText = (EditText) findViewById(R.id.apply_for_examine_reason);
        editText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkConfirmBtn();
            }
        });
        MTextUtil.wipe_Emoji(editText);
        MTextUtil.wipe_Space(editText);
        mConfirm = findViewById(R.id.apply_for_examine_confirm);
        mConfirm.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                clickConfirm();
            }
        });
        findViewById(R.id.apply_for_examine_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mGroup = (RadioGroup) findViewById(R.id.apply_for_examine_radio_group);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                checkConfirmBtn();
            }
        });
    }

    /**
     * clearCheck and setText(null) both fire the change listeners, so confirm is re-evaluated and
     * ends up disabled for each new bean.
     */
    public void showExamine(ApplyForItemBean bean) {
        mBean = bean;
        show();
        mGroup.clearCheck();
        editText.setText(null);
    }

    private void clickConfirm() {
        if (mBean == null || mListener == null) return;
        // -1 is RadioGroup's value for no selection.
        int checkId = mGroup.getCheckedRadioButtonId();
        if (checkId == -1) {
            showMessage("请选择审核意见");
            return;
        }
        final String reason = editText.getText().toString().trim();
        final int status;
        // Any checked id other than agree counts as disagree and needs a non-empty trimmed reason;
        // for example, "   " is rejected.
        if (checkId == R.id.apply_for_examine_agree) {
            status = ApplyForSthConfig.APPLYFORSTH_OPERATE_AGREE;
        } else {
            status = ApplyForSthConfig.APPLYFORSTH_OPERATE_DISAGREE;
            if (TextUtils.isEmpty(reason)) {
                showMessage("请输入审核备注");
                return;
            }
        }
        mListener.onExamineApplyForSth(getContext(), mBean.id, status, reason);
    }

    private void checkConfirmBtn() {
        mConfirm.setEnabled(inputValid());
    }

    /**
     * Applies the same rule as clickConfirm: false with nothing checked, false for disagree with a
     * blank reason, and true for agree even with an empty reason.
     */
    private boolean inputValid() {
        int checkId = mGroup.getCheckedRadioButtonId();
        if (checkId == -1) {
            return false;
        } else if (checkId == R.id.apply_for_examine_disagree) {
            String reason = editText.getText().toString().trim();
            if (TextUtils.isEmpty(reason))
                return false;
        }
        return true;
    }

    /**
     * status is APPLYFORSTH_OPERATE_AGREE (1) or APPLYFORSTH_OPERATE_DISAGREE (2); item_apply_id
     * is the bean's id.
     */
    public interface onExamineApplyForSthListener {
        void onExamineApplyForSth(Context context, int item_apply_id, int status, String reason);
    }
}
