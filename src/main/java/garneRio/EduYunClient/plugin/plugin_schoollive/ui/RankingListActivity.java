/*
 * Shows the guard ranking for one live session as a two-page pager, with tab-style headers above
 * it that stay in step with the page shown. Launched through go() with an anchor name and live id.
 * onCreate reads those extras, binds the views and starts the rank request. onResume clears the
 * shared static rank lists in GetRankEntity, and the request callback fills them and only then
 * builds the pager. Header clicks and page swipes both apply the same highlight rules: the active
 * header is orange with its underline shown.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GetRankEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.fragment.GuardRankingFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class RankingListActivity extends BaseTitleActivity {
    private ViewPager ranking_mainPager;
    private List<Fragment> homeFragmentList;
    /**
     * Number of ranking pages; index 0 belongs to layout_this and index 1 to layout_all, matching
     * the click and page-change handlers.
     */
    private int fragmentCount = 2;
    /**
     * Last pager index seen by the adapter's finishUpdate; starts at 0, which is the page selected
     * when the pager is built.
     */
    private int typeNumNow = 0;
    private LinearLayout layout_this, layout_all;
    private String anchor_name = "";
    /**
     * Replaced in getIntentData, which falls back to 0 (not this 1) when the extra is absent.
     */
    private int live_id = 1;
    private TextView tv_this, tv_all, tv_thisline, tv_allline;

    /**
     * Static launcher; the two extras it writes are the keys getIntentData reads back.
     */
    public static void go(Context context, String anchor_name, int live_id) {
        Intent intent = new Intent(context, RankingListActivity.class);
        intent.putExtra("anchor_name", anchor_name);
        intent.putExtra("live_id", live_id);
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        // Title reads anchor_name followed by the fixed ranking label; a missing extra leaves
        // anchor_name null.
        setTitleMiddle(anchor_name + "的" + "守护榜");
        setDefaultBack();
    }

    @Override
    public void onResume() {
        // Runs on every resume, including returns from other screens, so the shared static lists
        // are emptied before the base class resumes.
        initData();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so live_id is set before getGetRankList sends it.
        getIntentData();
        setContentView(R.layout.activity_ranking_list);
        initView();

        // Until this request succeeds the ViewPager has no adapter, so no page is shown.
        getGetRankList();
    }

    private void getIntentData() {
        anchor_name = getIntent().getStringExtra("anchor_name");
        live_id = getIntent().getIntExtra("live_id", 0);
    }


    private void initData() {
        // Empty lists rather than null, so readers of these static fields between resume and the
        // callback see zero entries.
        GetRankEntity.this_rank = new ArrayList<>();
        GetRankEntity.all_rank = new ArrayList<>();
    }

    private void initView() {
        ranking_mainPager = findViewById(R.id.ranking_mainPager);
        layout_this = findViewById(R.id.layout_this);
        layout_all = findViewById(R.id.layout_all);
        tv_this = findViewById(R.id.tv_this);
        tv_all = findViewById(R.id.tv_all);
        tv_thisline = findViewById(R.id.tv_thisline);
        tv_allline = findViewById(R.id.tv_allline);
        // Both headers share one click listener, which tells them apart by view id.
        layout_this.setOnClickListener(mUnDoubleClickListener);
        layout_all.setOnClickListener(mUnDoubleClickListener);

    }

    private void initFragmentPager() {
        homeFragmentList = new ArrayList<>();
        // Each fragment gets only its index (0 or 1); the rank data it shows is in the static
        // GetRankEntity lists set just before this runs.
        for (int i = 0; i < fragmentCount; i++) {
            GuardRankingFragment partnerUsersFragment = GuardRankingFragment.newInstance(i);
            //fragment集成在pager里面
            homeFragmentList.add(partnerUsersFragment);
        }
        ranking_mainPager.setAdapter(new HomeFragmentPagerAdapter(getSupportFragmentManager()));
        // A limit equal to the page count (2) keeps both fragments alive, so switching tabs does
        // not recreate them.
        ranking_mainPager.setOffscreenPageLimit(homeFragmentList.size());
        ranking_mainPager.setCurrentItem(0);
        ranking_mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //监听滑到第几页
                //底部导航的点击是跟着页面切换
                switch (position) {
                    case 0:
                        tv_this.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_thisline.setVisibility(View.VISIBLE);
                        tv_all.setTextColor(getResources().getColor(R.color.auth_pass_black));
                        tv_allline.setVisibility(View.GONE);
                        break;
                    case 1:
                        tv_this.setTextColor(getResources().getColor(R.color.auth_pass_black));
                        tv_thisline.setVisibility(View.GONE);
                        tv_all.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_allline.setVisibility(View.VISIBLE);
                        break;
                }
                ranking_mainPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Each header restyles both headers and then moves the pager; the later
                // onPageSelected call applies the same styling again.
                switch (v.getId()) {
                    case R.id.layout_this:
                        tv_this.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_thisline.setVisibility(View.VISIBLE);
                        tv_all.setTextColor(getResources().getColor(R.color.auth_pass_black));
                        tv_allline.setVisibility(View.GONE);
                        ranking_mainPager.setCurrentItem(0);
                        break;
                    case R.id.layout_all:
                        tv_this.setTextColor(getResources().getColor(R.color.auth_pass_black));
                        tv_thisline.setVisibility(View.GONE);
                        tv_all.setTextColor(getResources().getColor(R.color.orange_navbar));
                        tv_allline.setVisibility(View.VISIBLE);
                        ranking_mainPager.setCurrentItem(1);
                        break;
                }
            }
        };
    }

    //    -------------------------------------------------------------getList网络请求--------------------------------

    private void getGetRankList() {
        GetRankEntity.getGetRankList(this, this, live_id, new GetRankEntity.onGuardListener() {
            @Override
            public void onGuard(List<GetRankEntity.Guard> this_rank, List<GetRankEntity.Guard> all_rank, String errMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any status other than "ok_json" counts as failure: a message is shown
                        // and the pager is never built for this request.
                        if (!errMessage.equals("ok_json")) {
                            showMessage("网络异常");
                            return;
                        }
                        // The fetched lists are stored before initFragmentPager so the new
                        // fragments find data in GetRankEntity.
                        GetRankEntity.this_rank = this_rank;
                        GetRankEntity.all_rank = all_rank;
                        initFragmentPager();
                    }
                });
            }
        });
    }

    //fragment切换
    public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public HomeFragmentPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the list built in initFragmentPager, so this adapter must not be
            // attached before that list exists.
            return homeFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return homeFragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            //两个都是相等的时候，直接return
            if (typeNumNow == ranking_mainPager.getCurrentItem())
                return;
            //Pager发生变化的时候，抓取当前这个pager
            typeNumNow = ranking_mainPager.getCurrentItem();

        }
    }
}
