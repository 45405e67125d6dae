/*
 * Cell holder created for every ModuleBaseAdapter item. It makes the whole cell clickable through
 * UnDoubleClickListener and passes the bound module to ModuleBean.handlerClickModule with true;
 * taps before a module is bound are ignored.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.view.View;

import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleBaseHolderImpl extends ModuleBaseHolder {
    ModuleBaseHolderImpl(View itemView, Activity activity) {
        super(itemView, activity);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                ModuleBean module = getModuleBean();
                if (module != null) {
                    ModuleBean.handlerClickModule(mActivity, module, true);
                }
            }
        });
    }
}
