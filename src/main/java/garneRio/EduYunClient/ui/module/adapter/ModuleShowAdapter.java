/*
 * Backs the module grid used only for showing modules and opening them on tap. It hands the base
 * adapter an empty list at first. Items whose module_id is 0 get view type 1 and a separate layout
 * as blank placeholders; all others get type 0. Each holder opens its module through
 * ModuleBean.handlerClickModule. Its extra image shows a red point when updateMsg gets a positive
 * type, or a "new" label when the bean's has_new is set. A static helper finds the first attached
 * child whose holder has a module image.
 */
package garneRio.EduYunClient.ui.module.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseAdapter;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseHolder;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * 功能    ：首页模块的适配器
 * <p>
 * 这个类只用来显示模块和进行模块的点击跳转，不做其它
 */
public class ModuleShowAdapter extends ModuleBaseAdapter {
    /**
     * Only stored here; this class never reads it, while the edit subclass uses it to choose
     * between add and remove.
     */
    protected boolean mMine;

    public ModuleShowAdapter(Activity activity, boolean mine) {
        super(activity, new ArrayList<ModuleBean>());
        mMine = mine;
    }

    @NonNull
    @Override
    public ModuleBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModuleHolder(LayoutInflater.from(mActivity).inflate(getItemLayoutId(viewType), parent, false), mActivity);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks a blank placeholder (module_id 0) and must stay in step with
        // getItemLayoutId below, which maps 1 to its own layout.
        ModuleBean module = mModules.get(position);
        if (module.module_id == 0) {
            return 1;//空白点击模块
        }
        return 0;
    }

    @Override
    public Drawable getDefaultIcon(int position) {
        return mIconUtils.getModuleDrawable(position);
    }

    private static class ModuleHolder extends ModuleBaseHolder {
        private ImageView newIcon;

        private ModuleHolder(View itemView, Activity activity) {
            super(itemView,activity);
            newIcon = getExtendImage();
            //点击跳转
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    ModuleBean module = getModuleBean();
                    if (module != null) {
                        // The two-argument call passes isFrist as false, so tapping a blank module
                        // (id 0) here opens nothing.
                        ModuleBean.handlerClickModule(mActivity, module);
                    }
                }
            });
        }

        @Override
        public void updateMsg(int type, boolean isPlay) {
            if (newIcon == null) {
                return;
            }
            // The message count wins over the new flag: type 3 shows the red point even when
            // has_new is 1, while type 0 with has_new 0 or a null bean hides the image.
            if (type > 0) {
                newIcon.setImageResource(R.drawable.redpoint);
                newIcon.setVisibility(View.VISIBLE);
            } else {
                ModuleBean module = getModuleBean();
                if (module == null) {
                    newIcon.setVisibility(View.GONE);
                } else if (module.has_new != 0) {
                    newIcon.setImageResource(R.drawable.new_label);
                    newIcon.setVisibility(View.VISIBLE);
                } else {
                    newIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    //获取首页模块类型的显示控件
    public static View getModuleChildView(RecyclerView recyclerView) {
        // Walks only the children currently attached to the RecyclerView, casts each one's holder
        // to this class's holder, and returns the first child whose holder has a module image, or
        // null if none does.
        int count = recyclerView.getChildCount();
        View childView;
        ModuleHolder holder;
        for (int i = 0; i < count; i++) {
            childView = recyclerView.getChildAt(i);
            holder = (ModuleHolder) recyclerView.getChildViewHolder(childView);
            if (holder.getModuleImage() != null) {
                return childView;
            }
        }
        return null;
    }

    @Override
    public int getItemLayoutId(int itemType) {
        // Type 1 comes from getItemViewType for module_id 0; every other type uses the normal item
        // layout.
        if (itemType == 1) {
            return R.layout.view_activity_module_type_item;
        }
        return R.layout.view_activity_module_new_item;
    }
}
