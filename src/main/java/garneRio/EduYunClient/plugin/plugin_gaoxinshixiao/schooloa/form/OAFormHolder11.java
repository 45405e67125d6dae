package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

// 选择班级
public class OAFormHolder11 extends OAFormHolder3 {
    private OASelectSDEnumUtils ctl_type_11_utils=null;
    public OAFormHolder11(@NonNull View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public void updateForm(OAForm oaForm) {
        if (oaForm!=mForm) ctl_type_11_utils=null;
        super.updateForm(oaForm);
    }

    /**
     * The helper is made lazily from the bound form on the first refresh and kept until another form is bound. The
     * form's value is then overwritten with the helper's value string.
     */
    @Override
    public void updateFormData() {
        if (ctl_type_11_utils==null){
            ctl_type_11_utils=new OASelectSDEnumUtils(mForm.value,mForm.show_value);
        }
        mForm.value= ctl_type_11_utils.getValueStr();
        ctl_type_3_content.setText(ctl_type_11_utils.getShowStr());
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint("请选择班级");
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Clicks are ignored before a form is bound or when can_edit is 0.
                if(mForm==null||mForm.can_edit==0) return;
                mOAFormAdapter.onOAFormSelectClass(mForm, getLayoutPosition(),ctl_type_11_utils);
            }
        });
    }
}
