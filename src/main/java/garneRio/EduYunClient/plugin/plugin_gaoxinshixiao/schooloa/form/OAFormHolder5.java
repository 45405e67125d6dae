package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * 参数单选类型的表单
 */

public class OAFormHolder5 extends OAFormHolder3 {

    /**
     * Shares the text row of the date form; only the hint and the tap action differ.
     */
    public OAFormHolder5(View itemView, int oaStyle, OAFormAdapter adapter) {
        super(itemView, oaStyle, adapter);
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint("请选择");
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Like the date and time rows, can_edit is checked here, so the parameter
                // picker does not open for read-only forms.
                if (mForm == null || mForm.can_edit == 0) {
                    return;
                }
                //点击选择参数
                mOAFormAdapter.onOAFormSelectParam(mForm, getLayoutPosition());
            }
        });
    }
}
