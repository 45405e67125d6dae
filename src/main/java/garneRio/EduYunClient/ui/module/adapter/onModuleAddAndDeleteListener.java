/*
 * Callback the edit adapter fires when an item's add or remove icon is tapped.
 */
package garneRio.EduYunClient.ui.module.adapter;

import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public interface onModuleAddAndDeleteListener {
    void onModuleAddResult(ModuleBean module, int position);

    void onModuleDeleteResult(ModuleBean module, int position);
}
