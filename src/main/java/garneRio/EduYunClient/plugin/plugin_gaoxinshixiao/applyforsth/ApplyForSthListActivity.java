/*
 * Shows the claim list as three ViewPager tabs (all, pending and audited), each an
 * ApplyForSthFragment built from the list mode in IntentData plus a tab filter. onCreate closes
 * the screen for any mode other than record (0) or examine (1) before it inflates anything. The
 * same mode also chooses the title.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 申领记录与审核
 */
public class ApplyForSthListActivity extends BaseTitleActivity {
    private int mApplyAcType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which is record mode.
        mApplyAcType = getIntent().getIntExtra("IntentData", 0);
        if (mApplyAcType != ApplyForSthConfig.APPLYFORSTH_AC_LIST_RECORD && mApplyAcType != ApplyForSthConfig.APPLYFORSTH_AC_LIST_EXAMINE) {
            showMessage("invalid type");
            finish();
            return;
        }
        setContentView(R.layout.activity_apply_for_sth_list);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The fragments share a static recycler pool; setting it to null lets it go when this
        // screen is destroyed.
        ApplyForSthFragment.recyclerPool = null;//释放缓存
        super.onDestroy();
    }

    private void initView() {
        XTabLayout table = (XTabLayout) findViewById(R.id.apply_for_sth_tab);
        ViewPager view = (ViewPager) findViewById(R.id.apply_for_sth_mainPager);
        view.setAdapter(new ApplyForSthPagerAdapter(getSupportFragmentManager()));
        table.setupWithViewPager(view);
        // With three tabs, at most two pages are off-screen, so a limit of 3 keeps every tab's
        // fragment alive while swiping.
        view.setOffscreenPageLimit(3);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        switch (mApplyAcType) {
            case ApplyForSthConfig.APPLYFORSTH_AC_LIST_EXAMINE:
                setTitleMiddle("申领审核");
                break;
            case ApplyForSthConfig.APPLYFORSTH_AC_LIST_RECORD:
                setTitleMiddle("申领记录");
                break;
        }
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                v.getId();
            }
        };
    }

    private class ApplyForSthPagerAdapter extends FragmentStatePagerAdapter {
        ApplyForSthPagerAdapter(FragmentManager sl) {
            super(sl);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions must match getPageTitle: 0 is all (filter 99), 1 is pending (0), and 2 or
            // above is audited (1).
            switch (position) {
                case 1:
                    return ApplyForSthFragment.newInstance(mApplyAcType, ApplyForSthConfig.APPLYFORSTH_LIST_EXAMINE_ING);
                case 0:
                    return ApplyForSthFragment.newInstance(mApplyAcType, ApplyForSthConfig.APPLYFORSTH_LIST_EXAMINE_ALL);
                default:
                    return ApplyForSthFragment.newInstance(mApplyAcType, ApplyForSthConfig.APPLYFORSTH_LIST_EXAMINE_END);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "全部";
                case 1:
                    return "待审核";
                default:
                    return "已审核";
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every fragment as stale, so notifyDataSetChanged rebuilds all of
            // them.
            return POSITION_NONE;
        }
    }
}
