/*
 * Base adapter for the home module grid. Subclasses supply the default icon per module id and the
 * item layout per view type, while this class inflates cells, binds them through
 * ModuleBaseHolderImpl and overlays unread-message counts. The counts sit in a SparseIntArray
 * keyed by module_id and are loaded by updateModuleMsg from ModuleUtils. By default
 * updateModuleMsg then notifies every item with the ADAPTER_UPDATE_MSG payload, so only badges are
 * refreshed. Until updateModuleMsg is first called, every count reads as 0.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.module.ModuleIconUtils;
import garneRio.EduYunClient.ui.module.ModuleUtils;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public abstract class ModuleBaseAdapter extends RecyclerView.Adapter<ModuleBaseHolder> {
    private static final int DEFAULT_RECYCLER_SPAN_COUNT = 5;//默认显示列数
    /**
     * The list passed in is stored without copying, and getModuleBeans returns that same list, so
     * outside changes need a notify call.
     */
    protected final List<ModuleBean> mModules;
    protected ModuleIconUtils mIconUtils;
    protected Activity mActivity;
    private SparseIntArray mModuleMsgArray;

    public ModuleBaseAdapter(Activity activity, List<ModuleBean> moduleBeans) {
        mActivity = activity;
        mModules = moduleBeans;
        mIconUtils = ModuleIconUtils.getInstance(activity);
    }

    @Override
    public int getItemCount() {
        return mModules.size();
    }

    public List<ModuleBean> getModuleBeans() {
        return mModules;
    }

    public abstract Drawable getDefaultIcon(int module_id);

    public abstract int getItemLayoutId(int viewType);

    @NonNull
    @Override
    public ModuleBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets a ModuleBaseHolderImpl, so every cell opens its module when tapped.
        View root = LayoutInflater.from(mActivity).inflate(getItemLayoutId(viewType), parent, false);
        return new ModuleBaseHolderImpl(root, mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleBaseHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads the cell is fully rebound. An ADAPTER_UPDATE_MSG payload refreshes only
        // the badge, using the module id the holder already holds. Any other payload goes to
        // onBindViewHolderPayload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    if ((int) payload == ADAPTER_UPDATE_MSG) {
                        updateModuleHolderMsg(holder, getModuleMsg(holder.getModuldeId()));
                    } else {
                        onBindViewHolderPayload(holder, position, payload);
                    }
                } else {
                    onBindViewHolderPayload(holder, position, payload);
                }
            }
        }
    }

    /**
     * Hook for subclass-specific payloads; the base version ignores them.
     */
    public void onBindViewHolderPayload(@NonNull ModuleBaseHolder holder, int position, Object payload) {

    }

    @Override
    public void onBindViewHolder(@NonNull ModuleBaseHolder holder, int position) {
        // For example, a module with id 12 gets its default icon from getDefaultIcon(12) and its
        // badge from the count stored under key 12, or 0 if none is stored.
        ModuleBean module = mModules.get(position);
        holder.setModule(module, getDefaultIcon(module.module_id));
        updateModuleHolderMsg(holder, getModuleMsg(module.module_id));
    }

    /**
     * ModuleAdapterUtils uses this value as the GridLayoutManager column count.
     */
    public int getSpanCount() {
        return DEFAULT_RECYCLER_SPAN_COUNT;
    }

    public void updateModuleHolderMsg(ModuleBaseHolder holder, int msg) {
        // isFormate is false here, so the badge only shows or hides and its text is not changed.
        // Subclasses can override this to show numbers.
        holder.updateMsg(msg, false);
    }

    public void updateModuleMsg(@NonNull IdentityBean bean) {
        updateModuleMsg(bean, true);
    }

    /**
     * With isNotify false the counts are only reloaded, and visible cells keep their old badges
     * until they are next bound.
     */
    public void updateModuleMsg(@NonNull IdentityBean bean, boolean isNotify) {
        mModuleMsgArray = ModuleUtils.getInstance(mActivity).getIdentityModuleMsg(bean);
        if (isNotify) {
            notifyItemRangeChanged(0, getItemCount(), ADAPTER_UPDATE_MSG);
        }
    }

    private static final int ADAPTER_UPDATE_MSG = 0xff11;

    /**
     * Returns 0 for any module without a stored count, and for every module before counts are
     * loaded; 0 hides the badge.
     */
    private int getModuleMsg(int module_id) {
        if (mModuleMsgArray != null) {
            return mModuleMsgArray.get(module_id, 0);
        }
        return 0;
    }
}
