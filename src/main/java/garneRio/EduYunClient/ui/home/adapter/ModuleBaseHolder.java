/*
 * Holds the views of one module grid cell: icon, name, unread badge and an extra image exposed
 * through getExtendImage. setModule binds a ModuleBean, treating module_id 0 as the "more" entry
 * with a fixed icon and a name that falls back to "更多". updateMsg either writes the count into the
 * badge, capped so that anything above 99 shows "…", or only toggles its visibility. The icon and
 * badge views are null-checked, so layouts may omit them.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.module.ModuleUtils;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleBaseHolder extends RecyclerView.ViewHolder {
    protected ImageView moduleImg;
    protected Activity mActivity;
    private ModuleBean mBean;
    private TextView moduleName, moduleInfo;
    private ImageView moduleExt;

    public ModuleBaseHolder(View itemView, Activity activity) {
        super(itemView);
        mActivity = activity;
        moduleImg = itemView.findViewById(R.id.home_item_module_img);
        moduleName = itemView.findViewById(R.id.home_item_module_name);
        moduleInfo = itemView.findViewById(R.id.home_item_module_unread_count);
        moduleExt = itemView.findViewById(R.id.home_item_module_name_add_remove);
    }

    /**
     * Module id 0 marks the "more" entry; every other id is drawn through
     * ModuleUtils.setModuleImage with the adapter's default icon.
     */
    public void setModule(ModuleBean module, Drawable defaultDrawable) {
        mBean = module;
        if (mBean.module_id == 0) {
            // 这里是处理更多模块
            if (TextUtils.isEmpty(module.module_type_name)) {
                moduleName.setText("更多");
            } else {
                moduleName.setText(module.module_type_name);
            }
            if (moduleImg != null) {
                // Clears any tag on the image view before the fixed "more" icon is set.
                moduleImg.setTag(null);
                moduleImg.setImageResource(R.drawable.selector_home_icon_more);
            }
        } else {
            ModuleUtils.setModuleImage(moduleImg, module, defaultDrawable);
            moduleName.setText(module.module_name);
        }

    }

    /**
     * With isFormate true: 5 shows "5", 120 shows "…", and 0 or a negative count hides the badge.
     * With isFormate false only visibility changes and the text is left as it was. INVISIBLE keeps
     * the badge's space in the layout.
     */
    public void updateMsg(int msg, boolean isFormate) {
        if (moduleInfo != null) {
            if (isFormate) {
                if (msg <= 0) {
                    moduleInfo.setVisibility(View.INVISIBLE);
                } else {
                    moduleInfo.setVisibility(View.VISIBLE);
                    if (msg > 99) {
                        moduleInfo.setText("…");
                    } else {
                        moduleInfo.setText(String.valueOf(msg));
                    }
                }
            } else {
                if (msg > 0) {
                    moduleInfo.setVisibility(View.VISIBLE);
                } else {
                    moduleInfo.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void setDragState(boolean isDrag) {
    }

    public ImageView getExtendImage() {
        return moduleExt;
    }

    public ImageView getModuleImage() {
        return moduleImg;
    }

    public ModuleBean getModuleBean() {
        return mBean;
    }

    /**
     * Returns 0 before setModule is called, which is the same id as the "more" entry.
     */
    public int getModuldeId(){
        if (mBean!=null){
            return mBean.module_id;
        }
        return 0;
    }
}
