/*
 * Turns the OAFormHolder3 text row into a date-time field: display and refresh stay the same, but
 * the hint differs and a click asks the adapter for a date-time picker.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class OAFormHolder4 extends OAFormHolder3 {

    public OAFormHolder4(View itemView, int oaStyle, OAFormAdapter adapter) {
        super(itemView, oaStyle, adapter);
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
    }

    /**
     * Runs from OAFormHolder3's constructor once ctl_type_3_content has been found; forms that are
     * not bound or are read-only ignore the click.
     */
    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint("请选择时间");
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mForm == null || mForm.can_edit == 0) {
                    return;
                }
                //点击选择日期时间
                mOAFormAdapter.onOAFormSelectDateTime(mForm, getLayoutPosition());
            }
        });
    }
}
