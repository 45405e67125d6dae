/*
 * Builds and drives the home screen for the current identity: a title bar, an advert banner,
 * module grids or a module pager, a flipping strip of new messages or undone work, and an
 * education news list inside a pull-to-refresh container. onCreateView registers the fragment with
 * ModuleUtils, builds every view in initView, and then calls updateFragment. updateFragment starts
 * the advert, module and message loads, and each one reports back through its own callback to fill
 * the matching section. Identity changes, pull-to-refresh and the ModuleUtils listener callbacks
 * all come back to the same loaders. Each callback first checks that it refers to the identity now
 * shown, in mIdentity.
 */
package garneRio.EduYunClient.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.ui.home.AdvertPage.HomeBannerAdapter;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeEduNewsAdapter;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeNewMsgFlipper;
import garneRio.EduYunClient.ui.home.HomeMessage.HomePageResult;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeTagUntils;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeUndoneWorkEntity;
import garneRio.EduYunClient.ui.home.adapter.ModuleAdapterUtils;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseAdapter;
import garneRio.EduYunClient.ui.home.adapter.ModulePagerAdapter;
import garneRio.EduYunClient.ui.home.adapter.ModuleStudentAdapter;
import garneRio.EduYunClient.ui.home.advert.AdverBean;
import garneRio.EduYunClient.ui.home.advert.AdvertManager;
import garneRio.EduYunClient.ui.module.ModuleUtils;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.module.bean.ModuleConfigBean;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.view.DotIndicatorView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Acts as the ModuleUtils home-module listener and as the advert list callback, so AdvertManager
 * and ModuleUtils both receive this fragment itself.
 */
public class HomeHomePageFragment extends BaseFragment implements ModuleUtils.onHomeModuleChangeListener, onNetRequestListListener<AdverBean> {

    /**
     * Title text view; it doubles as the identity switcher, and updateFragment treats it being
     * null as a sign that the views are not built yet.
     */
    private TextView middle;
    private HomeTagView homeTagView;

    private TextView noEduMsg;
    private ListView eduNewsListView;
    private HomeEduNewsAdapter eduNewsAdapter;
    /**
     * Education news shown in the list; getHomeMsg refills it in place, and getMoreEduNews reads
     * its last item as the paging cursor.
     */
    private List<HomePageResult> eduNews;

    private HomeBannerAdapter bannerAdapter;
    private AutoScrollViewPager mBannerPager;

    private XRefreshView xRefreshView;

    private LinearLayout homeNewMessagePanel;
    private LinearLayout newMsglayout;
    private TextView msgCount;
    private HomeNewMsgFlipper msgFlipper;
    /**
     * Messages with a non-zero message_type_id, shown by msgFlipper; the lifecycle methods only
     * pause or resume the flipper once this list exists.
     */
    private List<HomePageResult> newMsgList;

    private LinearLayout home_undowork;
    private TextView undoCount;
    private HomeNewMsgFlipper undoFlipper;
    /**
     * Undone work items for the undo flipper; it stays null until the first successful getHomeUndo
     * result.
     */
    private List<HomeUndoneWorkEntity> undoList;

    private ImageView mIb_online;

    private LinearLayout mLl_no_education;
    private View mLl_online;
    /**
     * Identity currently shown; every listener callback compares against it and ignores updates
     * meant for another identity.
     */
    private IdentityBean mIdentity;
    private Drawable mLineDrawable;
    private LinearLayout eduNewsLoading;

    private ModuleBaseAdapter mModuleAdapter;
    private LinearLayout home_extra_module_student_layout;
    private ModuleBaseAdapter mStudentModuleAdapter;
    private RecyclerView mModuleRecycler;
    private DotIndicatorView mPagerDot;
    private ViewPager mModulePager;
    private ModulePagerAdapter mModulePagerAdapter;
    private View mPagerLayout;
    private ModuleUtils mModuleUtils;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the views exist; onDestroy removes this same listener.
        mModuleUtils = ModuleUtils.getInstance(inflater.getContext());
        mModuleUtils.addOnHomeModuleChangeListener(this);
        // The identity comes from BaseData here and replaces any value that onIdentityChange
        // stored before the view was created.
        mIdentity = BaseData.getInstance(container.getContext()).getIdentity();

        View view = inflater.inflate(R.layout.fragment_home_homepage, container, false);
        initView(view);
        updateFragment(mIdentity);
        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView before the fragment is torn down.
        mModuleUtils.removeOnHomeModuleChangeListener(this);
        super.onDestroy();
    }

    /**
     * Always stores the new identity, but rebuilds only when it differs by equals from the
     * previous one, so repeating the same identity triggers no reload.
     */
    public void onIdentityChange(IdentityBean identity) {
        IdentityBean lastIdentity = mIdentity;
        mIdentity = identity;

        if (lastIdentity == null || !lastIdentity.equals(identity)) {
            updateFragment(identity);
        }
    }

    private void updateFragment(IdentityBean identity) {
        // Before onCreateView has run, middle is still null, so only mIdentity changes; the
        // sections load later, when onCreateView calls this method.
        if (middle == null || identity == null) {
            return;
        }
        AdvertManager.getData(getContext(), identity, this);
        mModuleUtils.getLocaleModules(identity, this, null);
        if (!EduYunClientApp.isShanxi()) {
            String name = identity.getShowName();
            if (TextUtils.isEmpty(name)) {
                // Fallback title used when the identity has no display name.
                name = "\u6821\u56ed\u52a9\u624b";
            } else if (name.length() > 8) {
                // Long names are cut to their first 8 characters plus an ellipsis, so a
                // 10-character name becomes 11 characters on screen.
                name = name.substring(0, 8) + "...";
            }
            middle.setText(name);

            // module 27 is the online education entry
            if (!TextUtils.isEmpty(identity.no_modules) && identity.no_modules.contains("27")) {
                mLl_online.setVisibility(View.GONE);
            } else {
                mLl_online.setVisibility(View.VISIBLE);
            }
        }
        // The order matters: the panel visibility and the module adapter are settled before the
        // message requests, whose callbacks then show or hide their own sections.
        changeIdentityType(identity.user_type, identity.isShanxi());
        updateModuleAdapter(identity);
        updateMsg(identity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner scroll and the flipper are resumed here and paused in onPause, so they only
        // animate while the fragment is in the foreground.
        if (mBannerPager != null) {
            mBannerPager.startAutoScroll();
        }
        if (mIdentity != null) {
            // Refreshes the module messages each time the fragment returns to the foreground.
            mModuleUtils.updateModuleMsg(mIdentity);
            // Students resume the undo flipper and everyone else resumes the message flipper,
            // matching the split in onPause.
            if (mIdentity.isStudent()) {
                if (undoFlipper != null && undoList != null) {
                    undoFlipper.resume();
                }
            } else {
                if (msgFlipper != null && newMsgList != null) {
                    msgFlipper.resume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (mBannerPager != null) {
            mBannerPager.stopAutoScroll();
        }
        if (mIdentity != null) {
            if (mIdentity.isStudent()) {
                if (undoFlipper != null && undoList != null) {
                    undoFlipper.pause();
                }
            } else {
                if (msgFlipper != null && newMsgList != null) {
                    msgFlipper.pause();
                }
            }
        }
        super.onPause();
    }

    /**
     * These same list instances are handed to the module adapters, and onHomeModuleChange refills
     * them in place instead of reassigning them.
     */
    private final List<ModuleBean> homeModules = new ArrayList<>();
    private final List<ModuleBean> studentModules = new ArrayList<>();

    /**
     * Starts at -1, so the first changeIdentityType call with any other type sets the student
     * panel visibility.
     */
    private int mCurrentIdentityType = -1;

    private void initView(View view) {
        // The title is fitted under the status bar only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View title = view.findViewById(R.id.layout_title);
            BaseActivity.setViewFitStatusBar(title);
        }
        Context context = view.getContext();

        mLineDrawable = getResources().getDrawable(R.drawable.online_education);
        middle = view.findViewById(R.id.text_title_middle);
        homeTagView = view.findViewById(R.id.hometagview);
        // The Shanxi build shows a fixed slogan and disables the title; elsewhere the title is
        // tappable with a dropdown icon only when more than one identity exists.
        if (EduYunClientApp.isShanxi()) {
            middle.setEnabled(false);
            middle.setText("\u52b1\u5fd7\u6210\u957f \u5b88\u62a4\u672a\u6765");
        } else {
            int identityNumber = BaseData.getInstance(context).getIdentityList().size();
            if (identityNumber > 1) {
                middle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                middle.setEnabled(true);
                middle.setOnClickListener(mUnDoubleClickListener);
            } else {
                middle.setEnabled(false);
            }
        }
        mIb_online = view.findViewById(R.id.ib_online);
        mLl_online = view.findViewById(R.id.ll_online);
        mLl_no_education = view.findViewById(R.id.ll_no_education);
        mIb_online.setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.fl_title_right).setOnClickListener(mUnDoubleClickListener);

        xRefreshView = view.findViewById(R.id.home_rfView);
        // Load-more is on at first; the news callbacks later turn it on or off depending on how
        // many items are loaded.
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(context));
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is disabled for the length of a refresh; getHomeMsg or getMoreEduNews
                // turns it back on when news arrives.
                xRefreshView.setPullLoadEnable(false);
                if (mIdentity != null) {
                    updateMsg(mIdentity);
                    // A refresh reloads messages, modules, adverts and the tag view link for the
                    // current identity, each reporting back through its own callback.
                    mModuleUtils.requestModules(mIdentity, null);
                    AdvertManager.updateData(getContext(), mIdentity, HomeHomePageFragment.this);
                    HomeTagUntils.getUrl(getContext(),mIdentity, new OnResultListener<HomeTagUntils>() {
                        @Override
                        public void onResult(HomeTagUntils url, String error) {
                            if (url != null){
                                homeTagView.setUrl(url);
                                // The tag view is only ever made visible here, when
                                // all_link_status is 1; no branch in this fragment hides it again.
                                if (url.all_link_status == 1)
                                    homeTagView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // With no identity there is nothing to load, so the header is stopped at once
                    // instead of waiting for a callback.
                    xRefreshView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                // Appends up to three news items after the last loaded one; see the cursor logic
                // in getMoreEduNews.
                getMoreEduNews(3);
            }
        });

        initHomeBanner(view);

        initModuleRecycler(view);

        initNewMsg(view);
        initEduNews(view);

    }

    private int mModuleTop;

    private void initModuleRecycler(View view) {
        mModuleRecycler = view.findViewById(R.id.home_module_recycler);
        // Nested scrolling is off so the grid scrolls together with the outer refresh container.
        mModuleRecycler.setNestedScrollingEnabled(false);
        MDefaultItemAnimator itemAnimator = new MDefaultItemAnimator();
        // A remove duration of zero makes removed module cells disappear immediately when the list
        // shrinks.
        itemAnimator.setRemoveDuration(0);
        mModuleRecycler.setItemAnimator(itemAnimator);

        Resources res = view.getContext().getResources();
        // Pixel spacing that updateModulePagerHeight adds to each measured module row.
        mModuleTop = res.getDimensionPixelOffset(R.dimen.common_dp_6);

        mPagerLayout = view.findViewById(R.id.home_module_viewpager_layout);
        mModulePager = view.findViewById(R.id.home_module_viewpager);
        mPagerDot = view.findViewById(R.id.home_module_indicator);

        mPagerDot.attachToViewPager(mModulePager);
        mPagerDot.setCenter(true);
        mPagerDot.setIndicatorSelectColor(res.getColor(R.color.app_common_color));

        home_extra_module_student_layout = view.findViewById(R.id.home_student_modules_panel);
        RecyclerView recyclerView = home_extra_module_student_layout.findViewById(R.id.home_student_extra_module_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        itemAnimator = new MDefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        FragmentActivity activity = getActivity();
        // Without an activity, the student adapter and the pager adapter stay null; later code
        // null-checks both before using them.
        if (activity == null) {
            return;
        }
        mStudentModuleAdapter = new ModuleStudentAdapter(activity, studentModules);
        recyclerView.setAdapter(mStudentModuleAdapter);

        // The grid column count comes from the adapter, so the layout always matches the adapter's
        // cell arrangement.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, mStudentModuleAdapter.getSpanCount());
        recyclerView.setLayoutManager(layoutManager);

        mModulePagerAdapter = new ModulePagerAdapter(activity);
        mModulePager.setAdapter(mModulePagerAdapter);
    }

    private void updateModuleAdapter(IdentityBean identity) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Shanxi and student identities show the module recycler; every other identity shows the
        // paged module layout, and exactly one of the two is visible.
        boolean newStyle = identity.isShanxi() || identity.isStudent();
        if (newStyle) {
            mModuleRecycler.setVisibility(View.VISIBLE);

            // The returned adapter is stored so the next call can pass it back in together with
            // the shared homeModules list.
            mModuleAdapter = ModuleAdapterUtils.checkAdapter(activity, identity, mModuleRecycler, mModuleAdapter, homeModules);

            mPagerLayout.setVisibility(View.GONE);
        } else {
            mModuleRecycler.setVisibility(View.GONE);
            mPagerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the extra student module panel only for student identities (type 2).
     */
    private void changeIdentityType(int identityType, boolean isShanxi) {
        if (isShanxi) {
            mLl_no_education.setVisibility(View.GONE);
        } else {
            mLl_no_education.setVisibility(View.VISIBLE);
            // The student panel visibility changes only when the type differs from the last one
            // applied, so repeated calls with the same type do nothing.
            if (mCurrentIdentityType != identityType) {
                mCurrentIdentityType = identityType;
                if (mCurrentIdentityType == 2) {
                    home_extra_module_student_layout.setVisibility(View.VISIBLE);
                } else {
                    home_extra_module_student_layout.setVisibility(View.GONE);
                }
            }
        }
    }


    private void initHomeBanner(View view) {
        mBannerPager = view.findViewById(R.id.banner_viewpager);

        // The adapter also serves as the indicator's converter, so the dot count follows the
        // adapter's banner data.
        bannerAdapter = new HomeBannerAdapter(getActivity());
        mBannerPager.setAdapter(bannerAdapter);
        mBannerPager.setPageMargin(0);
        DotIndicatorView mIndicator = view.findViewById(R.id.banner_indicator);
        mIndicator.attachToViewPager(mBannerPager);
        mIndicator.setIndicatorConverter(bannerAdapter);
    }

    private void initNewMsg(View view) {
        homeNewMessagePanel = view.findViewById(R.id.home_newmessage_panel);
        // Hidden until a message or undo request returns at least one item.
        homeNewMessagePanel.setVisibility(View.GONE);
        newMsglayout = view.findViewById(R.id.home_newmessage);
        msgCount = newMsglayout.findViewById(R.id.home_newmsg_count);
        msgFlipper = newMsglayout.findViewById(R.id.home_newmsg_Flipper);

        home_undowork = view.findViewById(R.id.home_undowork);
        undoCount = home_undowork.findViewById(R.id.home_undo_count);
        undoFlipper = home_undowork.findViewById(R.id.home_undo_Flipper);

    }

    private void initEduNews(View view) {
        LinearLayout allEduNews = view.findViewById(R.id.home_edunews);
        eduNewsListView = allEduNews.findViewById(R.id.home_edunews_list);
        noEduMsg = allEduNews.findViewById(R.id.home_edunews_nomsg);

        eduNewsAdapter = new HomeEduNewsAdapter(getActivity());
        eduNewsLoading = (LinearLayout) (allEduNews.findViewById(R.id.home_edunews_loading));
        // The loading row stays visible until the first news result or a successful home message
        // result hides it.
        eduNewsLoading.setVisibility(View.VISIBLE);
        initGif((LinearLayout) allEduNews.findViewById(R.id.home_edunews_loading_layout));
        eduNewsListView.setAdapter(eduNewsAdapter);
        allEduNews.findViewById(R.id.home_edunews_more).setOnClickListener(mUnDoubleClickListener);
        allEduNews.findViewById(R.id.home_edunews).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Adds the loading animation as the first child of the given layout.
     */
    private void initGif(final LinearLayout loading) {
        GifImageView gifImageView = new GifImageView(getContext());
        gifImageView.setImageResource(R.drawable.bottomloading_small);

        // Index 0 puts the animation ahead of any children the layout already has.
        loading.addView(gifImageView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private UnDoubleClickListenerEx mUnDoubleClickListener = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.home_edunews_more:
                    // This branch and the one below read mIdentity.user_type, so both expect an
                    // identity to be loaded before the buttons are tapped.
                    SkipActivityUtil.startModule(getActivity(), mIdentity.user_type, 15);
                    break;
                case R.id.ib_online:
                    SkipActivityUtil.startModule(getActivity(), mIdentity.user_type, 27);
                    break;
                case R.id.text_title_middle:
                    // In the Shanxi build the title is disabled in initView, and this check also
                    // keeps the identity switcher from opening.
                    if (!EduYunClientApp.isShanxi()) {
                        Intent intent = new Intent(getActivity(), UserSwitchIdentityActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.fl_title_right:
                    // Devices that report zero cameras get a message and the capture screen is not
                    // opened.
                    if (Utility.getCameraNum() == 0) {
                        showMessage("\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301\u8be5\u529f\u80fd!");
                        break;
                    }
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                    break;
            }
        }
    };


    /**
     * Chooses what fills the message strip for the identity. Shanxi identities and any user_type
     * other than 2 get the combined query; a type 2 identity gets undone work when has_course_test
     * is 1, and otherwise only messages. For example, user_type 2 with has_course_test 0 goes to
     * getHomeMsgOnly.
     */
    public void updateMsg(IdentityBean identity) {
        if (identity == null) {
            return;
        }
        if (identity.isStudent()) {
            // Students load the first page of news here, because the undo and message-only paths
            // never fill eduNews.
            getMoreEduNews(1);
        }
        if (identity.isShanxi() || identity.user_type != 2) {
            getHomeMsg();
        } else {
            if (identity.has_course_test == 1) {
                getHomeUndo();
            } else {
                getHomeMsgOnly();
            }
        }
    }

    private void getHomeUndo() {
        HomeUndoneWorkEntity.getHomeUndoWork(getContext(), BaseData.getInstance(getContext()).uid, new HomeUndoneWorkEntity.onHomeUndoResultsListener() {
            @Override
            public void result(List<HomeUndoneWorkEntity> results, String error) {
                // Stops the refresh header on every outcome, success or failure.
                xRefreshView.stopRefresh();
                if (results != null) {
                    // The first result list is kept as undoList itself; later results are copied
                    // into that same list.
                    if (undoList == null)
                        undoList = results;
                    else {
                        undoList.clear();
                        undoList.addAll(results);
                    }

                    if (undoList.size() == 0) {
                        homeNewMessagePanel.setVisibility(View.GONE);
                    } else {
                        // The undo section and the message section share one panel, so showing one
                        // hides the other.
                        home_undowork.setVisibility(View.VISIBLE);
                        newMsglayout.setVisibility(View.GONE);
                        homeNewMessagePanel.setVisibility(View.VISIBLE);
                        setUndoWork();
                    }
                } else {
                    homeNewMessagePanel.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getHomeMsgOnly() {
        if (mIdentity == null) {
            return;
        }
        // Query type 1 is used here, while getHomeMsg uses type 0; items with message_type_id 0
        // are dropped below.
        HomePageResult.getHomePageResults(getContext(), 1, mIdentity, new HomePageResult.onHomePageResultsListener() {
            @Override
            public void result(List<HomePageResult> results, String error) {
                xRefreshView.stopRefresh();
                if (results != null) {
                    if (newMsgList == null)
                        newMsgList = new ArrayList<>();
                    else
                        newMsgList.clear();
                    // Keeps only real messages; for example, types [0, 2, 8] leave two items, and
                    // the counter shows "1/2".
                    for (int i = 0; i < results.size(); i++) {
                        if (results.get(i).message_type_id != 0) {
                            newMsgList.add(results.get(i));
                        }
                    }
                    if (newMsgList.size() == 0) {
                        homeNewMessagePanel.setVisibility(View.GONE);
                    } else {
                        newMsglayout.setVisibility(View.VISIBLE);
                        home_undowork.setVisibility(View.GONE);
                        homeNewMessagePanel.setVisibility(View.VISIBLE);
                        setNewMsg();
                    }
                } else {
                    homeNewMessagePanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads home results and splits them into education news (type 0) and new messages.
     */
    private void getHomeMsg() {
        if (mIdentity == null) {
            return;
        }
        // A single query with type 0 fills both the news list and the message strip.
        HomePageResult.getHomePageResults(getContext(), 0, mIdentity, new HomePageResult.onHomePageResultsListener() {
            @Override
            public void result(List<HomePageResult> results, String error) {
                xRefreshView.stopRefresh();

                if (results != null) {

                    // The loading row is hidden only on success; on failure, getMoreEduNews(1)
                    // below hides it when it completes.
                    eduNewsLoading.setVisibility(View.GONE);

                    if (eduNews == null)
                        eduNews = new ArrayList<>();
                    else
                        eduNews.clear();
                    if (newMsgList == null)
                        newMsgList = new ArrayList<>();
                    else
                        newMsgList.clear();
                    for (int i = 0; i < results.size(); i++) {
                        if (results.get(i).message_type_id == 0) {
                            eduNews.add(results.get(i));
                        } else {
                            newMsgList.add(results.get(i));
                        }
                    }
                    if (newMsgList.size() == 0) {
                        homeNewMessagePanel.setVisibility(View.GONE);
                    } else {
                        newMsglayout.setVisibility(View.VISIBLE);
                        home_undowork.setVisibility(View.GONE);
                        homeNewMessagePanel.setVisibility(View.VISIBLE);
                        setNewMsg();
                    }
                    if (eduNews.size() == 0) {
                        noEduMsg.setVisibility(View.VISIBLE);
                        noEduMsg.setText("\u6682\u65e0\u6570\u636e");
                        eduNewsListView.setVisibility(View.GONE);
                        // With no news there is nothing to append after, so load-more is turned
                        // off.
                        xRefreshView.setPullLoadEnable(false);
                    } else {
                        noEduMsg.setVisibility(View.GONE);
                        eduNewsListView.setVisibility(View.VISIBLE);
                        eduNewsAdapter.setInfoList(eduNews);
                        xRefreshView.setPullLoadEnable(true);
                    }
                } else {
                    // On failure the strip and its counter are cleared, and news is retried
                    // through the paged loader, which shows either data or a failure text.
                    homeNewMessagePanel.setVisibility(View.GONE);
                    msgCount.setText("");
                    getMoreEduNews(1);
                }

            }
        });
    }

    private void setUndoWork() {
        // undoList is never empty when this runs from getHomeUndo, so the counter starts at "1/N".
        if (undoList.size() == 0) {
            undoCount.setText("");
        } else
            undoCount.setText("1/" + undoList.size());
        undoFlipper.setUndoList(undoList);
        // The click and change listeners are set again on each call, replacing any earlier ones.
        undoFlipper.setOnItemClickListener(new HomeNewMsgFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(Object msg) {
                HomeUndoneWorkEntity model = (HomeUndoneWorkEntity) msg;
                ActivityWebIntentData data = new ActivityWebIntentData();
                // request is appended straight after the asset root, so it has to carry its own
                // leading path separator.
                data.url = "file:///android_asset" + model.request;
                data.title = model.subject_name;
                WebViewActivity.webActivity(getActivity(), data);

            }
        });
        undoFlipper.setOnMsgChangeListener(new HomeNewMsgFlipper.OnMsgChangeListener() {
            @Override
            public void onMsgChange(int index) {
                if (undoList.size() == 0) {
                    undoCount.setText("");
                } else
                    undoCount.setText((index + 1) + "/" + undoList.size());
            }
        });
        // Starts the undo rotation; the message flipper is started separately in setNewMsg.
        undoFlipper.startHomeWork();
    }

    private void setNewMsg() {
        if (newMsgList.size() == 0) {
            msgCount.setText("");
        } else
            msgCount.setText("1/" + newMsgList.size());
        msgFlipper.setMsgList(newMsgList);
        msgFlipper.setOnItemClickListener(new HomeNewMsgFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(Object msg) {
                HomePageResult model = (HomePageResult) msg;
                FragmentActivity activity = getActivity();
                // Does nothing when the fragment is no longer attached to an activity.
                if (activity == null) {
                    return;
                }
                // maps the message type to the module opened from the home page
                switch (model.message_type_id) {
                    case 8:
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -239, model);
                        break;
                    case 27:
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -237, model);
                        break;
                    case 26:
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -238, model);
                        break;
                    case 2:
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -248, model);
                        break;
                    case 3:
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -247, model);
                        break;
                    case 4:
                        SkipActivityUtil.startModuleWithHomePage(activity, mIdentity, -240, model);
                        break;
                }
            }
        });
        msgFlipper.setOnMsgChangeListener(new HomeNewMsgFlipper.OnMsgChangeListener() {
            @Override
            public void onMsgChange(int index) {
                if (newMsgList.size() == 0) {
                    msgCount.setText("");
                } else
                    msgCount.setText((index + 1) + "/" + newMsgList.size());
            }
        });
        // Starts the message rotation once the list and both listeners are in place.
        msgFlipper.start();
    }

    /**
     * Loads education news from the start for a page size of 1, otherwise after the last loaded item.
     *
     * @param pageSize 1 replaces the current list, other values append to it
     */
    private void getMoreEduNews(final int pageSize) {
        if (mIdentity == null) {
            return;
        }
        // The cursor is the original_id of the last loaded news item, or 0 for a page of 1 or when
        // nothing is loaded yet, so a page of 1 starts from the beginning.
        long after = 0;
        // For example, with 8 items loaded and a request for 3, the cursor is the original_id of
        // item 8, and the result is appended after it.
        if (pageSize != 1 && eduNews != null && eduNews.size() > 0) {
            HomePageResult model = eduNews.get(eduNews.size() - 1);
            after = model.original_id;
        }

        HomePageResult.getMoreEduNewsResults(getContext(), mIdentity, after, pageSize, new HomePageResult.onHomePageResultsListener() {
            @Override
            public void result(List<HomePageResult> results, String error) {
                // Stops the load-more footer and hides the first-load indicator whatever the
                // result.
                xRefreshView.stopLoadMore();
                eduNewsLoading.setVisibility(View.GONE);
                if (results != null) {
                    if (eduNews == null) {
                        eduNews = new ArrayList<>();
                    }
                    // A page size of 1 replaces the list; any other size keeps the existing items
                    // and appends.
                    if (pageSize == 1) {
                        eduNews.clear();
                    }
                    eduNews.addAll(results);
                    if (eduNews.size() != 0) {
                        noEduMsg.setVisibility(View.GONE);
                        eduNewsListView.setVisibility(View.VISIBLE);
                        eduNewsAdapter.setInfoList(eduNews);
                        xRefreshView.setPullLoadEnable(true);
                        // Load-more stays available while 9 or fewer items are loaded; for
                        // example, 8 plus 3 gives 11, which turns it off.
                        if (eduNews.size() > 9) {
                            xRefreshView.setPullLoadEnable(false);
                        } else {
                            xRefreshView.setPullLoadEnable(true);
                        }
                    } else {
                        noEduMsg.setVisibility(View.VISIBLE);
                        noEduMsg.setText("\u6682\u65e0\u6570\u636e");
                        eduNewsListView.setVisibility(View.GONE);
                        xRefreshView.setPullLoadEnable(false);
                    }
                } else {
                    noEduMsg.setVisibility(View.VISIBLE);
                    // Failure text shown when the request returns no list; it differs from the
                    // empty-data text above.
                    noEduMsg.setText("\u83b7\u53d6\u5931\u8d25");
                    eduNewsListView.setVisibility(View.GONE);
                    xRefreshView.setPullLoadEnable(false);
                }
            }
        });
    }

    @Override
    public void onHomeModuleIndexUpdate(@NonNull IdentityBean identity, @NonNull ModuleConfigBean moduleConfigBean) {
        // Updates meant for an identity other than the one shown are ignored.
        if (!identity.equals(mIdentity)) {
            return;
        }
        // The online entry image is only loaded while the entry is visible; the drawable read in
        // initView is passed as the third argument.
        if (mLl_online.getVisibility() == View.VISIBLE) {
            FileCacheForImage.setImageUrl(mIb_online, moduleConfigBean.wangke_pic, mLineDrawable);
        }
    }

    @Override
    public void onHomeModuleChange(@NonNull IdentityBean identity, List<ModuleBean> pagerModules, List<ModuleBean> studentHomeModules, List<ModuleBean> studentExtraModules) {
        if (!identity.equals(mIdentity)) {
            return;
        }
        if (identity.isStudent() || identity.isShanxi()) {
            // The previous counts stay -1 when an adapter does not exist yet, and that skips the
            // change notifications below.
            int lastRecyclerCount = -1;
            if (mModuleAdapter != null) {
                lastRecyclerCount = mModuleAdapter.getItemCount();
            }
            homeModules.clear();
            int studentExtraCount = -1;
            // For students, studentHomeModules fill the main grid and pagerModules fill the extra
            // student grid; for non-student Shanxi identities, pagerModules fill the main grid.
            if (identity.isStudent()) {
                if (mStudentModuleAdapter != null) {
                    studentExtraCount = mStudentModuleAdapter.getItemCount();
                }
                studentModules.clear();
                if (studentHomeModules != null) {
                    homeModules.addAll(studentHomeModules);
                }
                if (pagerModules != null) {
                    studentModules.addAll(pagerModules);
                }
            } else if (pagerModules != null) {
                homeModules.addAll(pagerModules);
            }
            if (lastRecyclerCount >= 0) {
                mModuleAdapter.updateModuleMsg(identity, false);
                // Passes the old and the new item counts so the helper can notify the adapter of
                // changed, added or removed cells.
                RecyclerUtil.notifyItemChanged(mModuleAdapter, lastRecyclerCount, mModuleAdapter.getItemCount());
            }
            if (studentExtraCount >= 0) {
                mStudentModuleAdapter.updateModuleMsg(identity, false);
                RecyclerUtil.notifyItemChanged(mStudentModuleAdapter, studentExtraCount, mStudentModuleAdapter.getItemCount());
            }
        } else if (mModulePagerAdapter != null) {
            // Other identities use the paged layout, which also needs its dots and height
            // recomputed after new modules arrive.
            mModulePagerAdapter.updateModules(pagerModules);
            updateModulePagerLayout();
        }
    }

    @Override
    public void onHomeModuleMsgChange(@NonNull IdentityBean identity) {
        if (!identity.equals(mIdentity)) {
            return;
        }
        if (mModuleAdapter != null) {
            // Refreshes the module messages in each module view that exists for the identity
            // shown.
            mModuleAdapter.updateModuleMsg(identity);
        }
        if (mStudentModuleAdapter != null) {
            mStudentModuleAdapter.updateModuleMsg(identity);
        }
        ModulePagerAdapter.updateModuleMsg(identity, mModulePager);
    }

    private void updateModulePagerLayout() {
        if (mModulePagerAdapter != null) {
            int count = mModulePagerAdapter.getCount();
            // Dots are hidden when there are zero or one pages, since there is nothing to page
            // between.
            mPagerDot.setVisibility(count <= 1 ? View.GONE : View.VISIBLE);
            postUpdateModulePagerHeight();
        }
    }

    private void postUpdateModulePagerHeight() {
        // The work is posted to the pager's message queue so the height is read after the pending
        // layout pass rather than immediately.
        mModulePager.post(new Runnable() {
            @Override
            public void run() {
                updateModulePagerHeight();
            }
        });
    }

    /**
     * Sizes the pager to its measured module row, retrying until the child is laid out.
     */
    private void updateModulePagerHeight() {
        ViewGroup.LayoutParams layoutParams = mModulePager.getLayoutParams();
        // Each missing piece (layout params, a module child, or a positive measured height) posts
        // another attempt, so this keeps retrying until the child has been measured.
        if (layoutParams == null) {
            postUpdateModulePagerHeight();
            return;
        }
        View child = ModulePagerAdapter.getModuleChildView(mModulePager);
        if (child == null) {
            postUpdateModulePagerHeight();
            return;
        }

        int childHeight = child.getMeasuredHeight();
        if (childHeight <= 0) {
            postUpdateModulePagerHeight();
            return;
        }
        // For example, a child of 80 px with mModuleTop of 9 px gives 89 px, or 178 px when the
        // adapter reports two rows.
        childHeight += mModuleTop;
        if (mModulePagerAdapter.isTwoRow()) {
            childHeight *= 2;
        }
        layoutParams.height = childHeight;
        mModulePager.setLayoutParams(layoutParams);
    }

    @Override
    public void onNetRequestList(List<AdverBean> results, int error, String errorDescribe) {
        // Error results and results that arrive before the banner adapter exists are ignored; a
        // successful update restarts auto-scroll for the new pages.
        if (results != null && bannerAdapter != null) {
            bannerAdapter.updateBanner(results);
            mBannerPager.startAutoScroll();
        }
    }
}
