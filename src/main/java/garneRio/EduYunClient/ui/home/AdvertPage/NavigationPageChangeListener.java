/*
 * Lights one navigation dot for the selected ViewPager page. setData supplies the dot count and
 * the dot views, and onPageSelected records the page and repaints every dot, wrapping the page
 * index with modulo so an endlessly paging adapter still maps onto the dots.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

//首页广告圆点状态变换
public class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {
	private int position;
	private int count;
	private int drawableId_normal;
	private int drawableId_curr;
	private ImageView[] imageViews;

	/**
	 * 导航圆点背景图
	 *
	 * @param drawableId_normal 未选中状态导航圆图标
	 * @param drawableId_curr   选中状态导航圆图标
	 */
	public NavigationPageChangeListener(int drawableId_normal, int drawableId_curr) {
		this.drawableId_curr = drawableId_curr;
		this.drawableId_normal = drawableId_normal;
	}

	public void setData(int count, ImageView[] imageViews) {
		this.count = count;
		this.imageViews = imageViews;
	}

	//OnPageChangeListener interface
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		setPointStatus(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Last page passed to onPageSelected, or 0 before any selection.
	 */
	public int getPosition() {
		return position;
	}

	private void setPointStatus(int position) {
		// Nothing is painted until setData gives a positive count and a non-empty dot array.
		if (count <= 0 || imageViews == null || imageViews.length <= 0)
			return;

		// For example count 3 and page 4 light dot 1; if count exceeds the array length, an index
		// past the end lights no dot.
		int newPosition = position % count;
		for (int i = 0; i < imageViews.length; i++) {
			if (newPosition != i)//首页导航圆点颜色变化方法
				imageViews[i].setBackgroundResource(drawableId_normal);
			else
				imageViews[i].setBackgroundResource(drawableId_curr);
		}
	}

}
