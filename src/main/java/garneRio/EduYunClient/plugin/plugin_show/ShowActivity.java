/*
 * Hosts the show feed as a ViewPager of pages: one FuncShowFragment per function title, plus a
 * fixed MyShowFragment that always sits last. Title lists arrive through FuncTitle callbacks and
 * drive resetFuncTitles. That method recycles the existing pages, rebuilds the page list and asks
 * ShowUtil for the first page of every list. ShowUtil results come back through showResult and end
 * that page's refresh or load-more state. ShowDBImpl change events refresh the pages, and the
 * filter screen's OK result makes every function page reload.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.data.FuncTitle;
import garneRio.EduYunClient.plugin.plugin_show.fragment.FuncShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.fragment.MyShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.fragment.ShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ShowActivity extends BaseTitleActivity implements ShowUtil.OnGetShowListener, ShowDBImpl.onShowChangeListener,FuncTitle.onFuncTitlesListener {
    private XTabLayout mTablayout;
    ViewPager mViewPager;
    MPagerAdapter mAdapter;
    final List<FuncTitle> funcTitles = new ArrayList<>();
    public ShareUtil mShare;
    /**
     * Pool kept on the activity; it allows up to 100 recycled views of view type 0.
     */
    public RecyclerView.RecycledViewPool mRecyclePool;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        mRecyclePool = new RecyclerView.RecycledViewPool();
        mRecyclePool.setMaxRecycledViews(0,100);
        // initView must come before the data requests, because resetFuncTitles, reached from the
        // title callbacks, uses mViewPager, mTablayout, mAdapter and myShowFragment.
        initView();
        showLoad();
        FuncTitle.getFuncTitles(this,this);
        ShowUtil.getShowList(this);
        ShowDBImpl.addOnShowChangeListener(this);
        ShowDBImpl.check(this);
        mShare = JumpUtil.getShareUtil(this);
        ShowUtil.addOnGetShowListener(this);
    }

    /**
     * True only between onResume and onPause; showResult uses it so error messages appear only
     * while the screen is in front.
     */
    private boolean bResume = false;

    @Override
    public void onResume() {
        super.onResume();
        bResume = true;
        ShowUtil.updateShows(this);
    }

    @Override
    public void onPause() {
        bResume = false;
        super.onPause();
    }

    /**
     * Rebuilds the pages from funcTitles. The current index is read first because the page list is
     * emptied below. Every old page, including myShowFragment, goes into fragmentCache and is
     * reset, so getFragment can reuse it. myShowFragment is always appended last, after the
     * function pages. The old index is kept if it still fits, else page 0 is chosen. Example:
     * three titles with "my" page 3 selected, then one title arrives; the count becomes 2, 3 >= 2,
     * so tab 0 is selected.
     */
    private void resetFuncTitles(){
        int curItem = mViewPager.getCurrentItem();
        int size = funcTitles.size();
        fragmentCache.addAll(fragments);
        for(ShowFragment fragment:fragmentCache){
            fragment.resetData();
        }
        fragments.clear();
        // Announcing the emptied list first makes the pager drop the old pages before the new ones
        // are added.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        if (size == 0) {
            mTablayout.setVisibility(View.GONE);
        } else {
            mTablayout.setVisibility(View.VISIBLE);
            FuncShowFragment showFragment;
            for (int i = 0; i < size; i++) {
                FuncTitle funcTitle = funcTitles.get(i);
                showFragment = getFragment();
                showFragment.setFunc_id(funcTitle.func_id);
                fragments.add(showFragment);
            }
        }
        fragments.add(myShowFragment);
        mAdapter.notifyDataSetChanged();
        int selectItem = curItem;
        if(selectItem < 0 || selectItem >= mAdapter.getCount()){
            selectItem = 0;
        }
        mTablayout.getTabAt(selectItem).select();

        // Each list is requested from 0, which showResult treats as a fresh load.
        ShowUtil.requestMyShowList(this,0);
        for (FuncTitle title : funcTitles) {
            ShowUtil.requestFuncShowList(this,title.func_id,0);
        }
    }

    /**
     * Takes cached pages from the front of the cache. Entries that are not FuncShowFragment, such
     * as the reset myShowFragment, are discarded and the next entry is tried. A new page is
     * created only when the cache runs out.
     */
    private FuncShowFragment getFragment(){
        if(fragmentCache.size() > 0){
            ShowFragment fragment = fragmentCache.get(0);
            fragmentCache.remove(0);
            if(fragment instanceof  FuncShowFragment){
                return (FuncShowFragment) fragment;
            }else{
                return getFragment();
            }
        }
        FuncShowFragment fragment = new FuncShowFragment(this);
        fragment.setShowActivity(this);
        return fragment;
    }

    /**
     * Pages kept for reuse across rebuilds. Paired with fragments, the live page list the adapter
     * reads; ShowFragment instances are Views, so the pager holds them directly.
     */
    final List<ShowFragment> fragmentCache = new ArrayList<>();
    final List<ShowFragment> fragments = new ArrayList<>();

    /**
     * Serves the page Views straight from fragments. Because getItemPosition returns
     * POSITION_NONE, every notifyDataSetChanged makes the pager instantiate all pages again.
     * destroyItem leaves views in the container, so containView stops a view from being added
     * twice.
     */
    private class MPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = fragments.get(position);
            if(!containView(container,view)){
                container.addView(view);
            }
            return view;
        }

        boolean containView(ViewGroup container,View item){
            int count = container.getChildCount();
            if(count > 0){
                for(int i = 0;i < count;i++){
                    if(item == container.getChildAt(i)){
                        return true;
                    }
                }
            }
            return false;
        }



        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the function titles belong to the trailing "my" page, which gets the
            // fixed label.
            if(position >= 0 && position < funcTitles.size()){
                return funcTitles.get(position).func_name;
            }
            return "我的";
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the static listener lists and clears the shared show and function state
        // held in ShowDBImpl and ShowUtil.
        ShowDBImpl.removeOnShowChangeListener(this);
        ShowUtil.removeOnGetShowListener(this);
        ShowDBImpl.clearShowList();
        ShowUtil.clearfuncComplete();
        super.onDestroy();
    }

    @Override
    public void showAll() {
        refresh();
    }

    @Override
    public void showFuncChange(int func_id) {
        // Only the first page whose func_id matches is refreshed.
        for(ShowFragment fragment:fragments){
            if(func_id == fragment.getFunc_id()){
                fragment.refresh();
                break;
            }
        }
    }

    @Override
    public void showChange(long show_id, String show_key) {
        refresh();
    }

    @Override
    public void showDelete(long show_id, String show_key) {
        refresh();
    }

    private void refresh(){
        for(ShowFragment fragment:fragments){
            fragment.refresh();
        }
    }
    MyShowFragment myShowFragment;
    private void initView(){
        mTablayout = findViewById(R.id.func_title_tablayout);
        mViewPager = findViewById(R.id.func_viewpager);
        mAdapter = new MPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mTablayout.setupWithViewPager(mViewPager);
        myShowFragment = new MyShowFragment(this);
        myShowFragment.setShowActivity(this);
        myShowFragment.setFunc_id(0);

        findViewById(R.id.show_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                startActivity(new Intent(ShowActivity.this,ShowPublishActivity.class));
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.show_name));
        setDefaultBack();
        setTitleRightImage(R.drawable.screening_show);
    }

    @Override
    public void onClickRight() {
        // Request code 11 is the one onActivityResult checks.
        startActivityForResult(new Intent(this, ShowFilterActivity.class),11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == 11){
                // Only function pages reload; the last page, "my", is left alone. Example: 4 pages
                // with page 1 current. Pages 0 and 2 call startRequest. Page 1 tries startRefresh
                // and falls back to startRequest if that returns false. Page 3 is skipped.
                int size = fragments.size();
                if(size > 1){
                    int lastIndex = size - 1;//不包含我的
                    int position = mViewPager.getCurrentItem();
                    ShowFragment fragment;
                    for(int i = 0;i < lastIndex;i++){
                        fragment = fragments.get(i);
                        if(i == position){
                            if(!fragment.startRefresh()){
                                fragment.startRequest();
                            }
                        }else{
                            fragment.startRequest();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showResult(int func_id,long show_id, int resultCount,String err) {
        for(ShowFragment fragment:fragments){
            if(func_id == fragment.getFunc_id()){
                // A show_id of 0 ends the pull-to-refresh state, as for the requests made with 0
                // in resetFuncTitles.
                if(show_id == 0){
                    fragment.stopRefresh();
                }
                if(TextUtils.isEmpty(err)){
                    // Fewer than 10 results counts as the end of the list; for example 7 results
                    // pass true.
                    fragment.loadComplete(resultCount < 10);
                }else{
                    fragment.stopLoadMore();
                }
                break;
            }
        }
        // The error is shown only if the screen is resumed and the page in view is the one that
        // failed.
        if(bResume && !TextUtils.isEmpty(err)){
            int position = mViewPager.getCurrentItem();
            if(position < fragments.size()){
                if(fragments.get(position).getFunc_id() == func_id){
                    showMessage(err);
                }
            }
        }
    }

    @Override
    public void onFuncList(List<FuncTitle> funcs) {
        // A null list keeps the old titles and dismisses no loading view, but the pages are still
        // rebuilt.
        if(funcs != null){
            dismissLoad();
            funcTitles.clear();
            funcTitles.addAll(funcs);
        }
        resetFuncTitles();
    }

    @Override
    public void onFuncResult(List<FuncTitle> funcs) {
        if(funcs != null){
            dismissLoad();
            boolean equal = false;
            // The pages are rebuilt only if the new list differs by size or by equals at any
            // position, so an identical list keeps the current pages and requests.
            if(funcs.size() == funcTitles.size()){
                equal = true;
                for(int i = 0,size = funcs.size();i < size;i++){
                    if(!funcs.get(i).equals(funcTitles.get(i))){
                        equal = false;
                        break;
                    }
                }
            }
            if(!equal){
                funcTitles.clear();
                funcTitles.addAll(funcs);
                resetFuncTitles();
            }
        }
    }
}
