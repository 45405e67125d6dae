/*
 * Runs the school live home screen: a tab bar and pager whose pages come from a server tag list,
 * plus a button that routes the user by their live-permission status. onCreate requests report
 * types and the gift list, then shows a loading state and asks for the home tags. Results come
 * back through onHomePageTagList and onHomePageTagResult. Both write into mHomePageTags and call
 * resetTags, which rebuilds every page. Pages destroyed by the adapter are parked in
 * cacheFragments and handed out again with a new tag id. homePageRcsResult holds the latest status
 * result, and the live button either uses it or first fetches it.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation.AccusationType;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.HomePageRcsResult;
import garneRio.EduYunClient.plugin.plugin_schoollive.fragment.SchoolLiveFramgnet;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;

public class SchoolLiveHomeActivity extends BaseTitleActivity implements SchoolLiveNetUtils.onHomePageTagListener {

    /**
     * Loading tag set when the live button has to fetch the status first; onHomePageTagResult
     * checks it to continue straight into clickLive.
     */
    private static final int LOADING_GET_STATE = 17;

    private XTabLayout mTablayout;
    private ViewPager home_viewpager;
    private HomeFragmentPagerAdapter mAdapter;

    /**
     * Backing data of the adapter: its size is the page count, and each entry gives a page's title
     * and tag id.
     */
    private final List<HomePageTag> mHomePageTags = new ArrayList<>();
    /**
     * Fragments returned by destroyItem, reused by getFragment before any new one is created.
     */
    private final List<SchoolLiveFramgnet> cacheFragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_schoollive);
        initView();
        AccusationType.requestAccusationTypes(this);
        getGift();
        showLoad();
        // Loading shown here is dismissed by a non-null result in either callback, or by the error
        // branch of onHomePageTagResult.
        SchoolLiveNetUtils.getHomePageTags(this, this);
    }


    private void getGift() {
        GiftEntity.getGift(this, new OnNetRequestListener<GiftEntity>() {
            @Override
            public void onRequest(GiftEntity result, String errMsg) {
                // An error message does not stop processing; a non-null result is still
                // downloaded.
                if (!TextUtils.isEmpty(errMsg)) {
                    showMessage(errMsg);
                }
                if (result != null) {
                    for (int i = 0; i < result.giftList.size(); i++) {
                        GiftEntity.Gift gift = result.giftList.get(i);
                        DownloadFileTask task = new DownloadFileTask();
                        String giftFolderPath = LocalCacheUtil.getGiftImagePath(SchoolLiveHomeActivity.this);
                        File folder = new File(giftFolderPath);
                        // mkdir creates only the last folder level, so the parent of the gift path
                        // must already exist.
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        // Takes the file name from the last "/" up to the last "." after it (or
                        // to the end); the "/" is kept and appended to the folder path.
                        int slash = gift.pic.lastIndexOf("/");
                        int dot = gift.pic.lastIndexOf(".");
                        String path = gift.pic.substring(slash >= 0 ? slash : 0, dot > slash ? dot : gift.pic.length());
                        String giftPath = giftFolderPath + path;
                        // Each gift is downloaded by its own task, from the pic URL to
                        // giftFolderPath plus that name.
                        task.execute(gift.pic, giftPath);
                    }
                }
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("校园直播");
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, SearchHomeActivity.class));
    }

    private void initView() {
        mTablayout = findViewById(R.id.schoollive_home_tab);
        home_viewpager = findViewById(R.id.home_mainPager);
        // The adapter is attached while mHomePageTags is still empty, so the pager starts with
        // zero pages until a tag list arrives.
        mAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        home_viewpager.setAdapter(mAdapter);
        mTablayout.setupWithViewPager(home_viewpager);
        findViewById(R.id.home_select_live).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Without a status result, the button shows the tagged loading and re-requests;
                // onHomePageTagResult sees the tag and then calls clickLive.
                if (homePageRcsResult == null) {
                    showLoad(LOADING_GET_STATE);
                    SchoolLiveNetUtils.requestHomePageTags(SchoolLiveHomeActivity.this, SchoolLiveHomeActivity.this);
                } else {
                    clickLive();
                }
            }
        });
    }

    private void clickLive() {
        if (homePageRcsResult == null) {
            return;
        }
        // Status 0 shows the under-review message and opens the review screen; 1 and 5 both open
        // SelectLiveActivity, with 5 adding IntentData=false; every other value opens the
        // application screen with the result's protocol.
        switch (homePageRcsResult.apply_status) {
            case 0:
                showMessage("您的直播/录播权限还在审核中哦~");
                startActivity(new Intent(SchoolLiveHomeActivity.this, AutidingActivity.class));
                break;
            case 1:
                startActivity(new Intent(SchoolLiveHomeActivity.this, SelectLiveActivity.class));
                break;
            case 5:
                Intent intent = new Intent(SchoolLiveHomeActivity.this, SelectLiveActivity.class);
                intent.putExtra("IntentData", false);
                startActivity(intent);
                break;
            default:
                Intent intent1 = new Intent(SchoolLiveHomeActivity.this, ApplyForLiveAvtivity.class);
                intent1.putExtra("protocol", homePageRcsResult.protocol);
                startActivity(intent1);
                break;
        }
    }

    private void resetTags() {
        // The selected index is read before the data change so it can be restored after the pages
        // are rebuilt.
        int selectIndex = home_viewpager.getCurrentItem();
        int count = mHomePageTags.size();
        // getItemPosition returns POSITION_NONE, so this rebuilds every page, and destroyItem
        // moves the old fragments into cacheFragments.
        mAdapter.notifyDataSetChanged();
        home_viewpager.setOffscreenPageLimit(count);
        // With zero or one tag the tab bar is hidden, because there is nothing to switch between.
        if (count <= 1) {
            mTablayout.setVisibility(View.GONE);
        } else {
            mTablayout.setVisibility(View.VISIBLE);
        }
        // An out-of-range index falls back to 0; for example, if index 3 was selected and only 2
        // tags remain, tab 0 is selected.
        if (selectIndex < 0 || selectIndex >= mAdapter.getCount()) {
            selectIndex = 0;
        }
        mTablayout.getTabAt(selectIndex).select();
    }

    //fragment切换
    public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

        HomeFragmentPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(mHomePageTags.get(position).id);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The cast holds because every item comes from getFragment; parking it here lets the
            // next getItem reuse it.
            cacheFragments.add((SchoolLiveFramgnet) object);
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
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as changed so notifyDataSetChanged rebuilds them all against the
            // new tag list.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onHomePageTagList(List<HomePageTag> list) {
        // A null list is ignored, leaving any loading state shown.
        if (list != null) {
            dismissLoad();
            mHomePageTags.clear();
            mHomePageTags.addAll(list);
            resetTags();
        }
    }

    /**
     * Null until the first non-null status result; the live button's behaviour depends on it.
     */
    private HomePageRcsResult homePageRcsResult;

    @Override
    public void onHomePageTagResult(HomePageRcsResult result, String errMsg) {
        if (result != null) {
            homePageRcsResult = result;
            // If the button started this load, the user's tap is completed by routing through
            // clickLive instead of offering the resume-live dialog.
            if (isloading(LOADING_GET_STATE)) {
                dismissLoad();
                clickLive();
            } else {
                dismissLoad();
                // A positive live_id offers to return to that live, but only on loads the button
                // did not start.
                if (homePageRcsResult.live_id > 0) {
                    liveDailog();
                }
            }
            // Pages are rebuilt only when the tag list differs, so a repeated status fetch with
            // the same tags leaves the pager alone.
            if (!HomePageTag.isListEquals(result.list, mHomePageTags)) {
                mHomePageTags.clear();
                mHomePageTags.addAll(result.list);
                resetTags();
            }
        } else if (isloading()) {
            dismissLoad();
            showMessage(errMsg);
        }
    }

    private SchoolLiveFramgnet getFragment(int tagId) {
        SchoolLiveFramgnet fragment;
        // Reuses the oldest parked fragment first and retargets it to the new tag id.
        if (cacheFragments.size() > 0) {
            fragment = cacheFragments.remove(0);
            fragment.setTypeID(tagId);
            return fragment;
        }
        return SchoolLiveFramgnet.newInstance(tagId);
    }

    private void liveDailog() {
        // Confirm reopens the anchor screen with the live id and convention; cancel ends that live
        // instead.
        CommonDialogImpl.Build(this).setTitle(getResources().getString(R.string.back_live))
                .setMessage(getResources().getString(R.string.your_fans)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SchoolLiveHomeActivity.this, LivingAnchorActivity.class);
                intent.putExtra("live_id", homePageRcsResult.live_id);
                intent.putExtra("convention", homePageRcsResult.convention);
                startActivity(intent);
            }
        }).setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the live with an empty third argument; only an error message is acted on,
                // and success gives no feedback.
                EndLiveEntity.endLive(SchoolLiveHomeActivity.this, homePageRcsResult.live_id, homePageRcsResult.live_name, "", new OnNetRequestListener<EndLiveEntity>() {
                    @Override
                    public void onRequest(EndLiveEntity result, String errMsg) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            showMessage(errMsg);
                        }

                    }
                });
            }
        }).showconfirm();

    }
}
