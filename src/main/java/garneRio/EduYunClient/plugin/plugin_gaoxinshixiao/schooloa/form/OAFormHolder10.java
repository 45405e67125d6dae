package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

// 选择教师
public class OAFormHolder10 extends OAFormHolder3 {
    private OASelectSDEnumUtils ctl_type_10_utils=null;
    private OAForm ctl_type_10_form=null;
    public OAFormHolder10(@NonNull View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void updateForm(OAForm oaForm) {
        super.updateForm(oaForm);
    }

    /**
     * The selection helper is built once per bound form, from that form's value and show_value. Later
     * refreshes of the same form reuse it and copy its value string back into the form.
     */
    @Override
    public void updateFormData() {
        if (ctl_type_10_utils==null||ctl_type_10_form!=mForm){
            ctl_type_10_utils=new OASelectSDEnumUtils(mForm.value,mForm.show_value);
            ctl_type_10_form=mForm;
        }
        mForm.value= ctl_type_10_utils.getValueStr();
        ctl_type_3_content.setText(ctl_type_10_utils.getShowStr());
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint("请选择教师");
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Clicks are ignored before a form is bound or when can_edit is 0.
                if(mForm==null||mForm.can_edit==0) return;
                mOAFormAdapter.onOAFormSelectTeacher(mForm, getLayoutPosition(),ctl_type_10_utils);
            }
        });
    }
}
