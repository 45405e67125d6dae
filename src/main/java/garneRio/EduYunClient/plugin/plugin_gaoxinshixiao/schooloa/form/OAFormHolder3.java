/*
 * Shows a form's value in a single text row and, when clicked, asks the owning adapter to open a
 * date picker for this row. Subclasses keep the row and its refresh logic, and change only the
 * hint and click handling through initHolderItemView.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * 日期类型的表单
 */

public class OAFormHolder3 extends OAFormHolder {

    public TextView ctl_type_3_content;

    public OAFormHolder3(View itemView, int oaStyle, OAFormAdapter adapter) {
        super(itemView, oaStyle, adapter);

        ctl_type_3_content = itemView.findViewById(R.id.ctl_type_3_content);

        // Called after ctl_type_3_content is found, because overrides of initHolderItemView set
        // its hint.
        initHolderItemView();
    }

    /**
     * 更新表单-外部调用
     */
    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        updateFormData();
    }

    @Override
    public void updateFormData() {
        ctl_type_3_content.setText(mForm.value);
    }

    /**
     * 初始化界面hint和事件
     */
    protected void initHolderItemView() {
        ctl_type_3_content.setHint("请选择日期");
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Forms that are not yet bound, and forms with can_edit 0, ignore the click.
                if (mForm == null || mForm.can_edit == 0) {
                    return;
                }
                //点击选择日期
                mOAFormAdapter.onOAFormSelectDate(mForm, getLayoutPosition(), false);
            }
        });
    }
}
