/*
 * Subject picker row on the OAFormHolder3 layout. It shows the display string of an
 * OASelectSDEnumUtils helper made from the form and, on click, passes that helper to the adapter's
 * subject selection callback.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

// 选择科目
public class OAFormHolder12 extends OAFormHolder3 {
    private OASelectSDEnumUtils ctl_type_12_utils=null;
    public OAFormHolder12(@NonNull View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void updateForm(OAForm oaForm) {
        // Compared by reference before super replaces mForm, so only a different form object drops
        // the helper; rebinding the same object keeps the current selection.
        if (oaForm!=mForm) ctl_type_12_utils=null;
        super.updateForm(oaForm);
    }

    /**
     * The helper is built once for each newly bound form. Each refresh writes its value string
     * back into mForm.value and shows its display string.
     */
    @Override
    public void updateFormData() {
        if (ctl_type_12_utils==null){
            ctl_type_12_utils=new OASelectSDEnumUtils(mForm.value,mForm.show_value);
        }
        mForm.value= ctl_type_12_utils.getValueStr();
        ctl_type_3_content.setText(ctl_type_12_utils.getShowStr());
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint("请选择科目");
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Clicks do nothing before a bind or when can_edit is 0. The helper passed stays
                // null until updateFormData first runs for the bound form.
                if(mForm==null||mForm.can_edit==0) return;
                mOAFormAdapter.onOAFormSelectSubject(mForm, getLayoutPosition(),ctl_type_12_utils);
            }
        });
    }
}
