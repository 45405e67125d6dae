/*
 * Student module adapter with a larger item layout that reports three grid columns through
 * getSpanCount, for callers that size a GridLayoutManager from it.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

class ModuleStudentBigAdapter extends ModuleCommonAdapter {//一行三列
	private static final int RECYCLER_BIG_SPAN_COUNT = 3;
	ModuleStudentBigAdapter(Activity activity,List<ModuleBean> moduleBeans) {
		super(activity,moduleBeans);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.view_home_student_big_module_item;
	}

	@Override
	public int getSpanCount() {
		return RECYCLER_BIG_SPAN_COUNT;
	}
}
