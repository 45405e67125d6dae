/*
 * Shows the file name of a form's attachment and, when clicked, asks the adapter to choose an
 * attachment for this row.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class OAFormHolder9 extends OAFormHolder {

    public TextView ctl_type_9_fujian_text;

    public OAFormHolder9(View itemView, int oaStyle, OAFormAdapter adapter) {
        super(itemView, oaStyle, adapter);

        ctl_type_9_fujian_text = itemView.findViewById(R.id.ctl_type_9_fujian_text);

        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                //点击选择附件
                mOAFormAdapter.onOAFormSelectFujian(mForm, getLayoutPosition());
            }
        });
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
        // A name is set only when form.value is the path of an existing file; for example,
        // /a/b/report.pdf shows report.pdf.
        String name = null;
        if (!TextUtils.isEmpty(mForm.value)) {
            File file = new File(mForm.value);
            if (file.exists()) {
                name = file.getName();
            }
        }

        // setText(null) leaves the row blank when no existing file was found.
        ctl_type_9_fujian_text.setText(name);

        //附件不存在就清空路径
        if (TextUtils.isEmpty(name)) {
            mForm.value = null;
        }
    }
}
