/*
 * Text field row with a character counter. Binding fills the EditText from the form and applies
 * the form's length limit and editable flag, typing writes the trimmed text back to the form, and
 * the counter shows the typed length against the limit.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.MTextUtil;

public class OAFormHolder2 extends OAFormHolder {
    public EditText ctl_type_2_edit;
    public TextView ctl_type_2_edit_count;
    public int ctl_type_2_edit_intputlength;
    public TextWatcher ctl_type_2_edit_textwatcher;


    public OAFormHolder2(@NonNull View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
        ctl_type_2_edit = itemView.findViewById(R.id.ctl_type_2_edit);
        ctl_type_2_edit_count = itemView.findViewById(R.id.ctl_type_2_edit_count);
        // This counter watcher is added once and never removed, so it also fires when updateForm
        // loads a value, which keeps the counter right for each bound form.
        ctl_type_2_edit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateInputCount(s.length());
            }
        });
        ctl_type_2_edit_textwatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mForm != null) {
                    mForm.value = s.toString().trim();
                }
            }
        };
    }

    @Override
    public void updateForm(OAForm oaForm) {
        super.updateForm(oaForm);
        // The limit is updated before setText, so the counter refresh that setText triggers
        // already uses the new form's limit.
        if (ctl_type_2_edit_intputlength != mForm.lenght) {
            ctl_type_2_edit_intputlength = mForm.lenght;
            MTextUtil.setInputLength(ctl_type_2_edit, ctl_type_2_edit_intputlength);
        }
        ctl_type_2_edit.removeTextChangedListener(ctl_type_2_edit_textwatcher);
        ctl_type_2_edit.setText(mForm.value);
        ctl_type_2_edit.addTextChangedListener(ctl_type_2_edit_textwatcher);
        ctl_type_2_edit.setEnabled(oaForm.can_edit!=0);
    }

    private void updateInputCount(int count) {
        // A limit of 0 hides the counter as INVISIBLE, which keeps its space. The visibility
        // checks skip redundant setVisibility calls.
        if (ctl_type_2_edit_intputlength == 0) {
            if (ctl_type_2_edit_count.getVisibility() != View.INVISIBLE) {
                ctl_type_2_edit_count.setVisibility(View.INVISIBLE);
            }
        } else {
            if (ctl_type_2_edit_count.getVisibility() != View.VISIBLE) {
                ctl_type_2_edit_count.setVisibility(View.VISIBLE);
            }
            // For example, 12 characters with a limit of 200 shows 12/200. The count is the raw
            // length, including spaces that the stored value trims.
            ctl_type_2_edit_count.setText(String.format(Locale.getDefault(), "%d/%d", count, ctl_type_2_edit_intputlength));
        }
    }
}
