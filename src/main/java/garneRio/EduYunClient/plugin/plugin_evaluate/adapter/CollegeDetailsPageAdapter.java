/*
 * Serves a caller-built list of fragments to a ViewPager by position. The list is kept as given,
 * and a null list gives zero pages.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 院校详情的三页（简介、开设专业、分数线），页面由调用方建好后传入。
 */
public class CollegeDetailsPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;

    public CollegeDetailsPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Only called for positions below getCount, so a null list never reaches this line.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
