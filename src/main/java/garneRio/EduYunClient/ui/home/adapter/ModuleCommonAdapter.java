/*
 * Adapter that ModuleAdapterUtils uses for identities that are neither Shanxi nor student. It
 * takes default icons from ModuleIconUtils by module id, uses one item layout for every view type,
 * and inherits the five-column span count.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * 普通模块视图适配器
 */
public class ModuleCommonAdapter extends ModuleBaseAdapter {
    ModuleCommonAdapter(Activity activity, List<ModuleBean> moduleBeans) {
        super(activity, moduleBeans);
    }

    @Override
    public Drawable getDefaultIcon(int module_id) {
        return mIconUtils.getModuleDrawable(module_id);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.view_home_common_module_item;
    }
}
