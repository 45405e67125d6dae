/*
 * Module grid adapter that uses the Shanxi item layout and icons chosen by position, and always
 * passes true when it refreshes a holder's message.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleShanxiAdapter extends ModuleBaseAdapter {
	ModuleShanxiAdapter(Activity activity, List<ModuleBean> moduleBeans) {
		super(activity,moduleBeans);
	}

	@Override
	public Drawable getDefaultIcon(int position) {
		return mIconUtils.getShanxiModuleDrawable(position);
	}

	@Override
	public void updateModuleHolderMsg(ModuleBaseHolder moduleBaseHolder, int position) {
		moduleBaseHolder.updateMsg(position, true);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.view_home_shanxi_module_item;
	}
}
