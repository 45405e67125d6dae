/*
 * Base row holder for an OAForm field. It keeps the adapter, the adapter's activity, the control
 * type and the currently bound form, and it fills the shared label and required marker when the
 * layout has them. Subclasses call super.updateForm first and then read mForm for their own views.
 * updateFormData and stopFormData are empty hooks that subclasses may override, and the adapter
 * calls updateFormData on payload binds.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

public class OAFormHolder extends RecyclerView.ViewHolder {
    public static final int FORM_PICTURE_MAX_SIZE = 9;
    public static final int FORM_PICTURE_SPAN_COUNT = 3;
    public Activity mActivity;
    public int mFormType;
    public OAFormAdapter mOAFormAdapter;
    public OAForm mForm;


    // 通用item:formname + is_ness
    public TextView ctl_type_all_formlabel_flag;
    public TextView ctl_type_all_formlabel;

    public OAFormHolder(@NonNull View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView);
        this.mFormType = formType;
        this.mOAFormAdapter = oaFormAdapter;
        this.mActivity = oaFormAdapter.getActivity();
        ctl_type_all_formlabel_flag = itemView.findViewById(R.id.ctl_type_all_formlabel_flag);
        ctl_type_all_formlabel = itemView.findViewById(R.id.ctl_type_all_formlabel);
    }

    public void updateForm(OAForm oaForm) {
        this.mForm = oaForm;
        if (ctl_type_all_formlabel_flag != null) {
            // is_ness 0 hides the required marker; any other value shows it.
            ctl_type_all_formlabel_flag.setVisibility(mForm.is_ness == 0 ? View.GONE : View.VISIBLE);
        }

        if (ctl_type_all_formlabel != null) {
            // A form named Title shows as Title followed by a full-width colon.
            ctl_type_all_formlabel.setText(String.format("%s：",mForm.name));
        }
    }

    public void stopFormData() {
    }

    public void updateFormData() {
    }

}
