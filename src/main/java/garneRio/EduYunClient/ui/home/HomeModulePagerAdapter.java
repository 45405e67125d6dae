/*
 * Shows a caller-supplied list of views as ViewPager pages, with no pages while the list is unset.
 */
package garneRio.EduYunClient.ui.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomeModulePagerAdapter extends PagerAdapter {

    List<View> viewList;

    public void setPagers(List<View> viewList){
        this.viewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // Each view is tagged with its page index as an Integer.
        view.setTag(Integer.valueOf(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager drop and re-create all pages on
        // each notifyDataSetChanged, so a list passed to setPagers shows at once.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
