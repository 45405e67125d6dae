/*
 * Feeds a ViewPager with one new GrowthSomeoneDetailFragment per entry in the shared detailObjects
 * list, and gives each fragment the activity and its entry.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

class GrowthSomeoneDetailAdapter extends FragmentStatePagerAdapter {

    private final List<GrowthSomeoneDetailObject> detailObjects;

    private GrowthSomeoneDetailActivity gActivity;

    GrowthSomeoneDetailAdapter(GrowthSomeoneDetailActivity gActivity,
                               List<GrowthSomeoneDetailObject> detailObjects) {
        super(gActivity.getSupportFragmentManager());
        this.detailObjects = detailObjects;
        this.gActivity = gActivity;
    }


    @Override
    public Fragment getItem(int position) {
        GrowthSomeoneDetailFragment fragment = new GrowthSomeoneDetailFragment();

        fragment.setData(gActivity, getEntity(position));
        return fragment;
    }

    GrowthSomeoneDetailObject getEntity(int position) {
        return detailObjects.get(position);
    }

    @Override
    public int getCount() {
        return detailObjects.size();
    }

    /**
     * Returning POSITION_NONE for every page makes notifyDataSetChanged recreate all fragments, so
     * changes to detailObjects show up.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
