/*
 * Chooses which module grid adapter a RecyclerView shows for an identity: the Shanxi adapter
 * first, then the student adapter, else the common one. lastAdapter is reused only when its exact
 * runtime class matches, so a subclass does not count. Otherwise a new adapter is built over
 * moduleBeans, the RecyclerView gets a GridLayoutManager with that adapter's span count, and the
 * adapter is installed. The caller should keep the returned adapter and pass it back as
 * lastAdapter next time. When the old adapter is reused, moduleBeans is not applied to it.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * 首页模块适配器工具类
 */
public class ModuleAdapterUtils {
    /**
     * 检测身份，并在适配器不存在或者类型不正确的情况下，更新适配器
     */
    public static ModuleBaseAdapter checkAdapter(Activity activity, IdentityBean bean, RecyclerView RV, ModuleBaseAdapter lastAdapter, List<ModuleBean> moduleBeans) {
        ModuleBaseAdapter adapter;
        // The Shanxi check comes first, so an identity that is both Shanxi and student gets the
        // Shanxi adapter.
        if (bean.isShanxi()) {
            if (lastAdapter != null && ModuleShanxiAdapter.class.equals(lastAdapter.getClass())) {
                adapter = lastAdapter;
            } else {
                adapter = new ModuleShanxiAdapter(activity, moduleBeans);
                // The layout manager is rebuilt for each new adapter because span counts may
                // differ between adapter types.
                RV.setLayoutManager(new GridLayoutManager(activity, adapter.getSpanCount()));
                RV.setAdapter(adapter);
            }
        } else if (bean.isStudent()) {
            if (lastAdapter != null && ModuleStudentBigAdapter.class.equals(lastAdapter.getClass())) {
                adapter = lastAdapter;
            } else {
                adapter = new ModuleStudentBigAdapter(activity, moduleBeans);
                RV.setLayoutManager(new GridLayoutManager(activity, adapter.getSpanCount()));
                RV.setAdapter(adapter);
            }
        } else {
            // 这里需要判断普通适配器是否已经初始化过
            if (lastAdapter != null && ModuleCommonAdapter.class.equals(lastAdapter.getClass())) {
                adapter = lastAdapter;
            } else {
                adapter = new ModuleCommonAdapter(activity, moduleBeans);
                RV.setLayoutManager(new GridLayoutManager(activity, adapter.getSpanCount()));
                RV.setAdapter(adapter);
            }
        }
        return adapter;
    }
}
