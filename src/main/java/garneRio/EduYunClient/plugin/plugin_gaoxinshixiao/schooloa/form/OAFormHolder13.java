/*
 * Date picker row on the OAFormHolder3 layout. Refreshes parse the form's value into a date helper
 * and show its display string, and clicks ask the adapter for a date selection.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectDateUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

// 选择日期
public class OAFormHolder13 extends OAFormHolder3 {
    private final OASelectDateUtils ctl_type_13_utils;
    public OAFormHolder13(@NonNull View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
        // One helper per holder, reused for every form bound to it; updateFormData re-parses
        // mForm.value on each refresh.
        ctl_type_13_utils = new OASelectDateUtils();
    }

    @Override
    public void updateForm(OAForm oaForm) {
        super.updateForm(oaForm);
    }

    @Override
    public void updateFormData() {
        ctl_type_13_utils.parseParam(mForm.value);
        ctl_type_3_content.setText(ctl_type_13_utils.getShowStr());
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint("请选择日期");
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(mForm==null||mForm.can_edit==0) return;
                // Passes isDate as true to the date selection callback.
                mOAFormAdapter.onOAFormSelectDate(mForm, getLayoutPosition(),true);
            }
        });
    }
}
