/*
 * Text field row: binding fills the EditText from the form and applies the form's length limit and
 * editable flag, and typing writes the trimmed text back into the bound form's value.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.MTextUtil;

public class OAFormHolder1 extends OAFormHolder {
    public EditText ctl_type_1_edit;
    /**
     * The length limit last applied to the edit box. It starts at 0, so a first form whose lenght
     * is 0 skips the setInputLength call.
     */
    public int ctl_type_1_edit_intputlength;
    public TextWatcher ctl_type_1_edit_textwatcher;


    public OAFormHolder1(@NonNull View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
        ctl_type_1_edit = itemView.findViewById(R.id.ctl_type_1_edit);
        ctl_type_1_edit_textwatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mForm!=null){
                   // Stored trimmed, so leading or trailing spaces the user types are not kept in
                   // the value.
                   mForm.value = s.toString().trim();
                }
            }
        };
    }

    @Override
    public void updateForm(OAForm oaForm) {
        super.updateForm(oaForm);
        // The input length is only reapplied when it changes, to avoid resetting the filter on
        // every bind. It is set before setText, so a recycled row's old limit does not cut the
        // new value.
        if (ctl_type_1_edit_intputlength != mForm.lenght) {
            ctl_type_1_edit_intputlength = mForm.lenght;
            MTextUtil.setInputLength(ctl_type_1_edit, ctl_type_1_edit_intputlength);
        }
        // The watcher is detached while the bound value is loaded, so loading does not write a
        // trimmed copy back into the form. Removing it before adding it also keeps a recycled row
        // from holding it twice.
        ctl_type_1_edit.removeTextChangedListener(ctl_type_1_edit_textwatcher);
        ctl_type_1_edit.setText(mForm.value);
        ctl_type_1_edit.addTextChangedListener(ctl_type_1_edit_textwatcher);
        // can_edit 0 makes the field read-only.
        ctl_type_1_edit.setEnabled(oaForm.can_edit!=0);
    }
}
