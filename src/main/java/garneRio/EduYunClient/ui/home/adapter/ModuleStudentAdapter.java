/*
 * Student variant of ModuleCommonAdapter: it swaps the item layout and takes each default icon, by
 * position, from the student icon set; everything else is inherited.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleStudentAdapter extends ModuleCommonAdapter {
	public ModuleStudentAdapter(Activity activity, List<ModuleBean> moduleBeans) {
		super(activity, moduleBeans);
	}

	@Override
	public Drawable getDefaultIcon(int position) {
		return mIconUtils.getStudentModuleDrawable(position);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.view_home_student_module_item;
	}

}
