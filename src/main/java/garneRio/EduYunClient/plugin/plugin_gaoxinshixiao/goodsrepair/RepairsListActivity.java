/*
 * Hosts four repair-list tabs. Each page is a RepairsListFragment created with one status code
 * from RepairsConfig, and XTabLayout takes its tab text from the same adapter. The offscreen limit
 * keeps every page alive once it has been created.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.fragment.RepairsListFragment;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class RepairsListActivity extends BaseTitleActivity {

    private XTabLayout repairs_tab;
    private ViewPager repairs_mainPager;

    private RepairsPagerAdapter mAdapter;

    @Override
    public void initTitle() {
        setTitleMiddle("报修列表");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs_home);
        initView();
    }

    private void initView() {
        repairs_tab = findViewById(R.id.repairs_tab);
        repairs_mainPager = findViewById(R.id.repairs_mainPager);
        mAdapter = new RepairsPagerAdapter(getSupportFragmentManager());
        repairs_mainPager.setAdapter(mAdapter);
        // Called after setAdapter so the tab layout can build one tab per adapter page.
        repairs_tab.setupWithViewPager(repairs_mainPager);
        // With four pages and a limit of 3, every page is within 3 of every other page, so none is
        // destroyed while switching tabs.
        repairs_mainPager.setOffscreenPageLimit(3);
    }

    private class RepairsPagerAdapter extends FragmentStatePagerAdapter {
        RepairsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every page count as changed when the adapter is notified, so
            // fragments are rebuilt with fresh arguments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Mapping: 0 gives 99 (all), 1 gives 1, 2 gives 2, and 3 gives 3. Because getCount is
            // 4, default is never reached and it repeats the last code.
            switch (position) {
                case 0:
                    return RepairsListFragment.newInstance(RepairsConfig.REPAIRS_ALL);
                case 1:
                    return RepairsListFragment.newInstance(RepairsConfig.REPAIRS_CHECK_PENDING);
                case 2:
                    return RepairsListFragment.newInstance(RepairsConfig.REPAIRS_DISPOSE);
                case 3:
                    return RepairsListFragment.newInstance(RepairsConfig.REPAIRS_FOR_ACCEPTANCE);
                default:
                    return RepairsListFragment.newInstance(RepairsConfig.REPAIRS_FOR_ACCEPTANCE);
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle; raising it alone would give new
            // positions the default fragment and title.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the tab order used in getItem.
            switch (position){
                // Position 3 reaches default and gets 待验收, matching REPAIRS_FOR_ACCEPTANCE.
                case 0:
                    return "全部";
                case 1:
                    return "待审核";
                case 2:
                    return "待处理";
                default:
                    return "待验收";
            }
        }
    }
}
