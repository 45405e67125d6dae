/*
 * Splits a flat list of module entries into pages of ten. Each page is a grid RecyclerView inside
 * a ViewPager that cannot scroll vertically. updateModules replaces the list and appends a
 * trailing "more" entry, so there is always at least one page. destroyItem parks detached page
 * views in viewList, and getItem takes views from there before inflating new ones; each view's tag
 * holds a MyPagerHolder. The static helpers walk the ViewPager's attached children through those
 * tags, either to push identity data or to reach the first grid cell.
 */
package garneRio.EduYunClient.ui.home.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ModulePagerAdapter extends PagerAdapter {
	private static final int PAGE_COUNT = 10;
	private final List<View> viewList = new ArrayList<>();
	private Activity mActivity;
	private final List<ModuleBean> modulebeans = new ArrayList<>();
	/**
	 * One shared instance that is appended at the end of the list on every update.
	 */
	private final ModuleBean mMoreModule = new ModuleBean();

	public ModulePagerAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Only pages currently attached to the ViewPager are updated; pooled views in viewList were
	 * removed from the container and are not reached.
	 */
	public static void updateModuleMsg(@NonNull IdentityBean identityBeanData, ViewPager viewPagerModule) {
		int childCount = viewPagerModule.getChildCount();
		for (int i = 0; i < childCount; i++) {
			Object object = viewPagerModule.getChildAt(i).getTag();
			if (object instanceof MyPagerHolder) {
				MyPagerHolder myPagerHolder = (MyPagerHolder) object;
				myPagerHolder.mAdapter.updateModuleMsg(identityBeanData);
			}
		}
	}

	/**
	 * 获取第一页RecyclerView的第一个子View
	 */
	public static View getModuleChildView(ViewPager viewPager) {
		if (viewPager.getChildCount() > 0) {
			Object obj = viewPager.getChildAt(0).getTag();
			if (obj instanceof MyPagerHolder) {
				RecyclerView recyclerView = ((MyPagerHolder) obj).mRecycler;
				if (recyclerView.getChildCount() > 0) {
					return recyclerView.getChildAt(0);
				}
			}
		}
		return null;
	}

	public boolean isTwoRow() {
		// True once the list holds six or more items, and the appended "more" entry is counted.
		return modulebeans.size() > 5;
	}

	public void updateModules(List<ModuleBean> modulebeans_) {
		modulebeans.clear();
		if (modulebeans_ != null && modulebeans_.size() > 0) {
			modulebeans.addAll(modulebeans_);
		}
		// Added even for null or empty input, so after this call the list is never empty and its
		// last item is mMoreModule.
		modulebeans.add(mMoreModule);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = modulebeans.size();
		if (size == 0) {
			size = 0;
		} else {
			// Ceiling division by PAGE_COUNT: 10 items give 9/10+1 = 1 page, and 11 items give
			// 10/10+1 = 2 pages.
			int i = size - 1;
			int h = i / PAGE_COUNT;
			size = h + 1;
		}
		return size;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
		return view == o;
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup viewGroup, int i) {
		View view = getItem(viewGroup);
		// Inflated views get their holder in getItem, and only tagged views enter the pool, so
		// this is expected to be non-null.
		MyPagerHolder myPagerHolder = (MyPagerHolder) view.getTag();
		if (myPagerHolder != null) {
			int oldCount = myPagerHolder.mAdapter.getItemCount();
			List<ModuleBean> moduleBeanList = myPagerHolder.mAdapter.getModuleBeans();
			moduleBeanList.clear();
			int size = modulebeans.size();
			// 第i页显示 i*PAGE_COUNT 起的最多PAGE_COUNT个模块
			for (int j = 0; j < PAGE_COUNT; j++) {
				int index = i * PAGE_COUNT + j;
				moduleBeanList.add(modulebeans.get(index));
				// Stops at the last list item so a short final page does not read past the end;
				// with 23 items, page 2 covers indices 20 to 22.
				if (index == size - 1) {
					break;
				}
			}
			RecyclerUtil.notifyItemChanged(myPagerHolder.mAdapter, oldCount, moduleBeanList.size());
		}
		viewGroup.addView(view);
		return view;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		View itemView = (View) object;
		container.removeView(itemView);
		Object obj = itemView.getTag();
		if (obj instanceof MyPagerHolder) {
			// Only views that carry a holder are kept for reuse by getItem.
			viewList.add(itemView);
		}
	}

	private View getItem(ViewGroup viewGroup) {
		if (viewList.size() > 0) {
			return viewList.remove(0);
		} else {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_home_module_pager_item, viewGroup, false);
			view.setTag(new MyPagerHolder(mActivity, view));
			return view;
		}
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// With POSITION_NONE, every data change destroys and re-instantiates all pages, so each
		// page refills from the current list.
		return POSITION_NONE;
	}

	private static final class MyPagerHolder {
		private ModuleCommonAdapter mAdapter;
		private RecyclerView mRecycler;

		MyPagerHolder(Activity activity, View view) {
			mRecycler = view.findViewById(R.id.home_module_pager_recycler);
			MDefaultItemAnimator itemAnimator = new MDefaultItemAnimator();
			// A zero remove duration makes items disappear at once when a reused page receives
			// fewer modules.
			itemAnimator.setRemoveDuration(0L);
			mRecycler.setItemAnimator(itemAnimator);
			mAdapter = new ModuleCommonAdapter(activity, new ArrayList<>());
			// The column count comes from the inner adapter's getSpanCount.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, mAdapter.getSpanCount()) {
				@Override
				public boolean canScrollVertically() {//禁止滑动
					return false;
				}
			};
			mRecycler.setLayoutManager(gridLayoutManager);
			mRecycler.setAdapter(mAdapter);
		}
	}
}
