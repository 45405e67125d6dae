/*
 * Hosts a two-tab screen where each tab is a SafetyEduMovieFragment for one content type, switched
 * either by swiping the ViewPager or by tapping one of two radio buttons. onCreate must call
 * initView before getPageTagsData, because loading the tags ends in notifyDataSetChanged on the
 * adapter that initView creates. The tag list mHomePageTags is shared state: the adapter reads it
 * for the page count, the titles and the type id given to each fragment. Fragments that the
 * adapter destroys are parked in cacheFragments, and getFragment hands them out again with a new
 * type id instead of building new ones.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class SafetyEduActviity extends BaseActivity {
    private ViewPager home_viewpager;
    private SafetyFragmentPagerAdapter mAdapter;
    private RadioButton rb_left;
    private RadioButton rb_right;
    private final List<SafetyEduMovieFragment> cacheFragments = new ArrayList<>();//缓存的Fragment
    private final List<PageTags> mHomePageTags = new ArrayList<>();//首页标签列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_edu_home_shanxi);
        // The translucent status flag only exists from KitKat on, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLightStatusBar(true);
        }
        initView();
        getPageTagsData();
    }

    /**
     * The tags are fixed here as id 4 and then id 5, so page 0 shows type 4 and page 1 shows type
     * 5. pageTagList then publishes them to the pager.
     */
    private void getPageTagsData() {
        List<PageTags> pageTags = new ArrayList<>();
        PageTags tags1 = new PageTags();
        tags1.id = 4;
        tags1.name = "专题课";
        pageTags.add(tags1);

        PageTags tags2 = new PageTags();
        tags2.id = 5;
        tags2.name = "小学堂";
        pageTags.add(tags2);
        pageTagList(pageTags);
    }

    /**
     * Null input leaves the current tags and pager as they are. Otherwise the list is replaced
     * rather than merged, so a second call does not duplicate tabs.
     */
    private void pageTagList(List<PageTags> pageTags) {
        if (pageTags != null) {
            mHomePageTags.clear();
            mHomePageTags.addAll(pageTags);
            setHome_viewpager();
        }
    }

    private void setHome_viewpager() {
        // With just two pages, a limit of 2 keeps both fragments alive while swiping between them.
        home_viewpager.setOffscreenPageLimit(2);
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        ImageView iv_exit = (ImageView) findViewById(R.id.iv_exit);
        iv_exit.setOnClickListener(mUnDoubleClickListener);
        rb_left = (RadioButton) findViewById(R.id.rb_left);
        rb_right = (RadioButton) findViewById(R.id.rb_right);
        home_viewpager = findViewById(R.id.home_mainPager);
        // The adapter starts empty, because getCount reads mHomePageTags, which onCreate fills
        // only after initView returns.
        mAdapter = new SafetyFragmentPagerAdapter(getSupportFragmentManager());
        home_viewpager.setAdapter(mAdapter);
        int currentItem = home_viewpager.getCurrentItem();
        rb_left.setOnClickListener(mUnDoubleClickListener);
        rb_right.setOnClickListener(mUnDoubleClickListener);
        home_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step with swipes. Positions other than 0 and 1 change
                // nothing.
                switch (position) {
                    case 0:
                        rb_left.setChecked(true);
                        break;
                    case 1:
                        rb_right.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Tapping a radio button moves the pager, which fires onPageSelected and checks
                // the same button again.
                switch (view.getId()) {
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.rb_left:
                        home_viewpager.setCurrentItem(0);
                        break;
                    case R.id.rb_right:
                        home_viewpager.setCurrentItem(1);
                        break;
                }
            }
        };
    }

    public class SafetyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        SafetyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position ranges over 0 to getCount() minus 1, so it always indexes an existing tag.
            PageTags tags = mHomePageTags.get(position);
            return getFragment(tags.id);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The cast holds because getItem only returns SafetyEduMovieFragment instances.
            // Destroyed fragments join the cache so that getFragment can reuse them.
            cacheFragments.add((SafetyEduMovieFragment) object);
        }

        @Override
        public int getCount() {
            return mHomePageTags.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            PageTags tags = mHomePageTags.get(position);
            return tags.name;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all current
            // pages, which sends each old page through destroyItem into the cache.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }


    private SafetyEduMovieFragment getFragment(int id) {
        // Takes the oldest cached fragment first. setTypeID replaces its arguments, so the next
        // onCreateView reads the new id.
        if (cacheFragments.size() > 0) {
            SafetyEduMovieFragment fragment = cacheFragments.get(0);
            fragment.setTypeID(id);
            cacheFragments.remove(0);
            return fragment;
        } else {
            return SafetyEduMovieFragment.newInstance(id);
        }
    }

    /**
     * id is the content type passed to the fragment, and name is the page title.
     */
    private class PageTags {
        private int id;
        private String name;
    }


}
