/*
 * Supplies a pager with detail fragments, each given its own arguments. Position 0 gets the h5
 * string, position 1 the three major ids from the MajorRequest, and position 2 the request string.
 * Fragments are built on first request and kept in a map keyed by position, so later getItem calls
 * for that position return the same instance. The page count is the num passed to the constructor.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;

import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsLeftFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsMiddleFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsRightFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;

public class MajorDetailsPageAdapter extends FragmentPagerAdapter {
    /**
     * Cache of created fragments by position; entries are never removed while the adapter lives.
     */
    private HashMap<Integer, Fragment> mFragmentHashMap = new HashMap<>();
    private int num;
    /**
     * The default instance is replaced by the constructor argument, so position 1 reads its ids
     * from the caller's request.
     */
    private MajorRequest majorRequest = new MajorRequest();
    private final String h5;
    private String request;

    public MajorDetailsPageAdapter(FragmentManager fm, int num, MajorRequest majorRequest, String h5, String request) {
        super(fm);
        this.num = num;
        this.h5 = h5;
        this.majorRequest = majorRequest;
        this.request=request;
    }

    @Override
    public Fragment getItem(int i) {
        return createFragment(i);
    }

    private Fragment createFragment(int position) {
        Fragment fragment = mFragmentHashMap.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new MajorDetailsLeftFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("h5", h5);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new MajorDetailsMiddleFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("major_p_id", majorRequest.major_p_id);
                    bundle1.putInt("major_s_id", majorRequest.major_s_id);
                    bundle1.putInt("major_id", majorRequest.major_id);
                    fragment.setArguments(bundle1);
                    break;
                case 2:
                    fragment = new MajorDetailsRightFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("request", request);
                    fragment.setArguments(bundle2);
                    break;
            }
            mFragmentHashMap.put(position, fragment);
        }
        return fragment;
    }


    /**
     * Only positions 0 to 2 get a fragment, so num is expected to be at most 3.
     */
    @Override
    public int getCount() {
        return num;
    }
}
