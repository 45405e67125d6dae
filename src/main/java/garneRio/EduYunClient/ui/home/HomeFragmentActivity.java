/*
 * Hosts the four main tabs in a layout built in code: a weighted fragment container above a row of
 * text tabs. showPage is the single switch point, used by tab clicks, the launch intent,
 * onNewIntent and the static setHomePage. It adds each tab's fragment lazily, tagged with its page
 * name, and afterwards only hides or shows it. Incoming intents are also checked for push payloads
 * and share links, and their extras are removed after use. Activity results and identity changes
 * are forwarded to the tab fragments, which are found by tag.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.StartFromShareUtil;

/**
 * 主界面：首页、通讯录、消息、我的四个标签页
 */
public class HomeFragmentActivity extends BaseActivity {
    public static final int PAGE_HOME = 0;
    public static final int PAGE_CONTACT = 1;
    public static final int PAGE_MESSAGE = 2;
    public static final int PAGE_USER_CENTER = 3;
    private static final String EXTRA_HOME_PAGE = "home_page";
    /**
     * These names double as fragment tags. Their order must match the PAGE_ constants and the
     * switch in createPage.
     */
    private static final String[] PAGE_NAMES = {"首页", "通讯录", "消息", "我的"};

    /**
     * There is one tab view per page, indexed by page number. createContentView fills the array
     * before showPage recolors the tabs.
     */
    private final TextView[] mTabs = new TextView[PAGE_NAMES.length];
    private int mContainerId;
    /**
     * Starting at -1 means the first showPage call is never skipped as already current.
     */
    private int mCurrentPage = -1;

    /**
     * 切换到指定标签页；主界面不在时打开主界面
     */
    public static void setHomePage(Activity activity, int page) {
        // A live instance from the host's activity list is reused. Finishing activities are
        // skipped so the page is not set on one that is about to close.
        for (Activity a : HostImpl.getHostInterface(activity).getActivities()) {
            if (a instanceof HomeFragmentActivity && !a.isFinishing()) {
                ((HomeFragmentActivity) a).showPage(page);
                return;
            }
        }
        // With no live instance, the page travels as an extra and onCreate applies it.
        Intent intent = new Intent(activity, HomeFragmentActivity.class);
        intent.putExtra(EXTRA_HOME_PAGE, page);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        // 通讯录缓存：读本地库后向服务器同步（DBCacheUtil.initDBCache 在调用线程读库）
        final android.content.Context app = getApplicationContext();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                DBCacheUtil.initDBCache(app);
            }
        });
        // With no page extra, the home tab is shown. An out-of-range value is ignored by showPage,
        // which leaves no tab shown.
        showPage(getIntent().getIntExtra(EXTRA_HOME_PAGE, PAGE_HOME));
        handleIntent(getIntent());
    }

    /** 我的 starts the head picture's camera / album / crop from this activity, so their results come here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If that tab was never opened there is no fragment under the tag, and the result goes
        // nowhere further.
        Fragment me = getSupportFragmentManager().findFragmentByTag(PAGE_NAMES[PAGE_USER_CENTER]);
        if (me != null) me.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent makes later getIntent calls return this new intent.
        setIntent(intent);
        // Only an explicit page extra switches tabs, so a push or share intent keeps the current
        // tab.
        if (intent.hasExtra(EXTRA_HOME_PAGE)) {
            showPage(intent.getIntExtra(EXTRA_HOME_PAGE, PAGE_HOME));
        }
        handleIntent(intent);
    }

    /**
     * 推送消息（IntentData）和分享链接启动（start_app_from_share_extra）打开对应页面
     */
    private void handleIntent(Intent intent) {
        PushInfoEntity pushInfo = (PushInfoEntity) intent.getSerializableExtra("IntentData");
        if (pushInfo != null) {
            // The extra is removed before it is handled, so the same intent object is not acted on
            // twice.
            intent.removeExtra("IntentData");
            PushUtils.goPushDetailActivity(this, pushInfo);
        }
        String share = intent.getStringExtra(StartFromShareUtil.START_APP_FROM_SHARE_EXTRA);
        if (!TextUtils.isEmpty(share)) {
            intent.removeExtra(StartFromShareUtil.START_APP_FROM_SHARE_EXTRA);
            // A missing or non-numeric start_type makes parseInt throw. The catch logs the error
            // and the link is not followed.
            Uri uri = Uri.parse(share);
            try {
                StartFromShareUtil.skipToActivity(Integer.parseInt(uri.getQueryParameter("start_type")), uri, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // A generated id lets the fragment transactions target this container without an XML
        // layout.
        mContainerId = View.generateViewId();
        container.setId(mContainerId);
        // A height of 0 with weight 1 makes the container take all the space above the tab bar.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            final int page = i;
            TextView tab = new TextView(this);
            tab.setText(PAGE_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
            mTabs[i] = tab;
            // A width of 0 with weight 1 gives each tab an equal share of the bar's width.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * 显示标签页，已创建的页面只隐藏不销毁
     */
    public void showPage(int page) {
        // Invalid page numbers and repeated clicks on the current tab do nothing.
        if (page < 0 || page >= PAGE_NAMES.length || page == mCurrentPage) return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            Fragment fragment = manager.findFragmentByTag(PAGE_NAMES[i]);
            if (i == page) {
                if (fragment == null) {
                    transaction.add(mContainerId, createPage(i), PAGE_NAMES[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            // The selected tab is drawn blue and the others gray. Every tab is recolored on each
            // switch.
            mTabs[i].setTextColor(i == page ? 0xff1e9bf0 : 0xff666666);
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, for
        // example when setHomePage targets an activity that is not in front. Such a change may be
        // lost if that state is restored.
        transaction.commitAllowingStateLoss();
        mCurrentPage = page;
    }

    private Fragment createPage(int page) {
        switch (page) {
            case PAGE_HOME:
                return new HomeHomePageFragment();
            case PAGE_CONTACT:
                return new HomeContactFragment();
            case PAGE_MESSAGE:
                return new HomeMessageFragment();
            default:
                // Because showPage checks the range first, the only page that reaches default is
                // PAGE_USER_CENTER.
                return new HomeUserCenterFragment();
        }
    }

    /**
     * 身份切换后刷新首页和我的页面
     */
    @Override
    public void onIdentityChange(IdentityBean identity) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment home = manager.findFragmentByTag(PAGE_NAMES[PAGE_HOME]);
        // The instanceof check is false for null, so a tab that was never created is skipped.
        if (home instanceof HomeHomePageFragment) ((HomeHomePageFragment) home).onIdentityChange(identity);
        Fragment user = manager.findFragmentByTag(PAGE_NAMES[PAGE_USER_CENTER]);
        if (user instanceof HomeUserCenterFragment) ((HomeUserCenterFragment) user).onIdentityChange(identity);
    }

    /**
     * 返回键回到桌面，不退出主界面
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
