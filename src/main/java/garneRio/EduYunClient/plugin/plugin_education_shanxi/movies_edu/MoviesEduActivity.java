/*
 * Shows a three-page swipeable screen whose pages are list fragments, with one radio button per
 * page kept in step with the pager. getPageTagsData builds the fixed tag list and hands it through
 * pageTagList into mHomePageTags. The adapter reads that list for the page count, the titles and
 * the type id of each page. Because getItemPosition always answers POSITION_NONE, each
 * notifyDataSetChanged destroys and rebuilds every page. Destroyed fragments go into
 * cacheFragments, and getFragment retypes and reuses them before it creates new ones.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class MoviesEduActivity extends BaseActivity{
    private ViewPager home_viewpager;
    private RadioGroup pop_ll;
    private RadioButton rb_left;
    private RadioButton rb_middle;
    private RadioButton rb_right;
    private ImageView iv_exit;
    private MoviesEduActivity.PageTags tags ;
    /**
     * Holds fragments the adapter has destroyed, in the order they were destroyed. getFragment
     * takes them from the front and removes them, so the list shrinks on reuse and grows on every
     * destroyItem.
     */
    private List<MoviesEduFragment> cacheFragments=new ArrayList<>();
    private HomeFragmentPagerAdapter mAdapter;
    /**
     * The list the adapter reads. It is refilled only through pageTagList, while pageTagsList is
     * scratch space that getPageTagsData rebuilds on each call.
     */
    private final List<MoviesEduActivity.PageTags> mHomePageTags = new ArrayList<>();
    private List<PageTags> pageTagsList=new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tags are rebuilt whatever the request or result code is. The notify then recreates
        // every page, so each page loads its list again.
        super.onActivityResult(requestCode, resultCode, data);
        getPageTagsData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Page order comes from insertion order: index 0 gets id 1, index 1 gets id 2 and index 2 gets
     * id 3. The indexes match the left, middle and right buttons, and the ids become the
     * fragments' type ids.
     */
    private void getPageTagsData(){
        pageTagsList.clear();

        // The shared tags field is overwritten for each entry, so only the list keeps all three
        // objects.
        tags =new PageTags();
        tags.id =1;
        tags.name="大赛";
        pageTagsList.add(tags);

        tags =new PageTags();
        tags.id = 2;
        tags.name="赏析";
        pageTagsList.add(tags);

        tags =new PageTags();
        tags.id =3;
        tags.name="微课";
        pageTagsList.add(tags);

        // Clears pageTagsList first, so repeated calls still yield exactly three tags.
        pageTagList(pageTagsList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_edu_home_shanxi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLightStatusBar(true);
        }
        // initUI must run first, because getPageTagsData ends in setHome_viewpager, which uses
        // home_viewpager and mAdapter.
        initUI();
        getPageTagsData();
    }

    private void initUI() {
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        iv_exit.setOnClickListener(mUnDoubleClickListener);
        pop_ll = (RadioGroup) findViewById(R.id.pop_ll);
        rb_left = (RadioButton) findViewById(R.id.rb_left);
        rb_middle = (RadioButton) findViewById(R.id.rb_middle);
        rb_right = (RadioButton) findViewById(R.id.rb_right);
        home_viewpager = (ViewPager) findViewById(R.id.home_mainPager);
        // The adapter is attached while mHomePageTags is still empty, so the pager shows no pages
        // until getPageTagsData notifies it.
        mAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        home_viewpager.setAdapter(mAdapter);
        home_viewpager.getCurrentItem();

        rb_left.setOnClickListener(mUnDoubleClickListener);
        rb_right.setOnClickListener(mUnDoubleClickListener);
        rb_middle.setOnClickListener(mUnDoubleClickListener);

        home_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping checks the matching button, the reverse of the click handler. Positions
                // above 2 change no button.
                switch(position){
                    case 0:
                        rb_left.setChecked(true);
                        break;
                    case 1:
                        rb_middle.setChecked(true);
                        break;
                    case 2:
                        rb_right.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void pageTagList(List<PageTags> pageTags) {
        // A null list leaves the current tags and pages as they are.
        if (pageTags != null) {
            mHomePageTags.clear();
            mHomePageTags.addAll(pageTags);
            setHome_viewpager();
        }
    }

    private void setHome_viewpager() {
        // With three pages, a limit of 3 keeps every created page alive instead of letting the
        // pager destroy off-screen ones.
        home_viewpager.setOffscreenPageLimit(3);
        mAdapter.notifyDataSetChanged();
    }

    public class PageTags{
        private String name;
        private int id;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx(){
            @Override
            public void onUnDoubleClick(View v) {
                // Each button jumps to its fixed page index, and the exit image closes the
                // activity.
                switch (v.getId()){
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.rb_left:
                        home_viewpager.setCurrentItem(0);
                        break;
                    case R.id.rb_middle:
                        home_viewpager.setCurrentItem(1);
                        break;
                    case R.id.rb_right:
                        home_viewpager.setCurrentItem(2);
                        break;
                }

            }
        };
    }

    public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

        HomeFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page gets the tag's id, not its position, as its type. For example, position 1
            // yields type 2.
            return getFragment(mHomePageTags.get(position).id);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Every page is a MoviesEduFragment, because getItem only returns what getFragment
            // builds, so this cast holds.
            cacheFragments.add((MoviesEduFragment)object);
        }

        @Override
        public int getCount() {
            return mHomePageTags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mHomePageTags.get(position).name;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;//更新PagerAdapter的重要方法
        }
    }

    /**
     * If the cache holds a fragment, the first one is given the new type and taken out. Otherwise
     * a new one is made. For example, after a rebuild has destroyed all three pages, getItem(0)
     * reuses the first destroyed fragment as type 1.
     */
    private MoviesEduFragment getFragment(int typeId) {
        MoviesEduFragment fragment;
        if(cacheFragments.size()>0){
            fragment = cacheFragments.get(0);
            fragment.setTypeID(typeId);
            cacheFragments.remove(0);
        }else{
            fragment = MoviesEduFragment.newInstance(typeId);
        }
        return fragment;
    }
}
