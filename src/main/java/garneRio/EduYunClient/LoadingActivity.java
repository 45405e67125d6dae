/*
 * Launch screen that decides whether the user goes to the home screen, profile completion or
 * login, optionally showing an advertisement first. onCreate builds the views, then waits until
 * work already queued on the identity executor has run before calling loginCheck on the main
 * thread. loginCheck starts login if needed, shows the launch animation with a 2000 ms timer and
 * fetches the advertisement in parallel. When the timer fires, addAD shows the downloaded
 * advertisement for up to 2500 ms or navigates at once. goActitity is the single navigation point;
 * it is deferred while permissions are being requested and retried from
 * onRequestPermissionsResult.
 */
package garneRio.EduYunClient;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.Advertisement.AdvertisementEntity;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.PermissionActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Receives the login outcome through logon, which only records success.
 */
public class LoadingActivity extends PermissionActivity implements Net_login.onLoginListener {
    /**
     * goActitity reads whatever value this holds when it runs; nothing in this class waits for
     * logon before navigating.
     */
    boolean loginSuccess = false;
    /**
     * Set by the download callback; showAD treats null as "no advertisement to show".
     */
    private Bitmap bitmap;
    private TextView jumpText;
    private GifImageView gifImageView;
    private MsgHandler mHandler;
    /**
     * Message codes for MsgHandler; the two values differ so each timer can be removed separately.
     */
    private final static int MSG_AD_TIMEOUT = 0xff0f0f01;
    private final static int MSG_SPLASH_TIMEOUT = 0xff0f0f02;

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is brought forward, the launch flow is skipped so it does not run
        // again over the app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_loading);
        // Created with no looper argument inside onCreate, so its messages run on the main thread.
        mHandler = new MsgHandler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            BaseActivity.setLightStatusBar(getWindow(), true);
        }
        init();
        //等身份线程的任务执行完后，再回到主线程检查登录
        IdentityBeanDB.IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // loginCheck touches views and starts activities, so it is posted back to the main
                // looper instead of running on the executor thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loginCheck();
                    }
                });
            }
        });
    }

    /**
     * Both are set in loginCheck and read by goActitity, so no navigation may happen before
     * loginCheck runs.
     */
    boolean needLogin;
    PushInfoEntity pushInfoEntity;

    private void loginCheck() {
        needLogin = needlogin();
        pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("IntentData");
        updatedb();
        if (needLogin) {
            new Net_login(this).beginLogin();
        }
        // A logged-in launch carrying push data skips the animation and advertisement and
        // navigates straight away.
        if (!needLogin) {
            if (pushInfoEntity != null) {
                goActitity();
                return;
            }
        }
        // The 2000 ms timer and the advertisement download race; the advertisement is used only if
        // its bitmap arrives first.
        beginGif();
        updateAdvertisementEntity();
    }

    @Override
    public void startAppSetting() {
        // Cancelling both timers stops the splash from navigating away while the user is in the
        // app settings screen.
        mHandler.removeMessages(MSG_AD_TIMEOUT);
        mHandler.removeMessages(MSG_SPLASH_TIMEOUT);
        super.startAppSetting();
    }

    /**
     * MSG_SPLASH_TIMEOUT fires after 2000 ms and calls addAD, which decides whether the advertisement can
     * be shown.
     */
    private void beginGif() {
        gifImageView.setImageResource(R.drawable.a_launchpage);
        mHandler.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT, 2000);
    }

    /**
     * The advertisement only shows if its bitmap finishes downloading before MSG_SPLASH_TIMEOUT fires; a
     * later download is stored but never displayed.
     */
    private void updateAdvertisementEntity() {
        AdvertisementEntity.update(this, new AdvertisementEntity.OnUpdateListener() {
            @Override
            public void result() {
                AdvertisementEntity entity = ((EduYunClientApp) getApplication()).entity;
                // Nothing is downloaded when the entry had no image URL, so bitmap stays null and
                // the timer path navigates directly.
                if (!TextUtils.isEmpty(entity.image_url)) {
                    FileCacheForImage.DownloadImage(entity.image_url, gifImageView,
                            new FileCacheForImage.ImageCacheListener() {
                                @Override
                                public void onStarted(View v, String url) {

                                }

                                @Override
                                public void onFailed(View v, String url) {

                                }

                                @Override
                                public void onCompleted(View v, Bitmap bitmap1, String url, String path) {
                                    // Only stored here; showAD decides later whether to display
                                    // it.
                                    bitmap = bitmap1;
                                }
                            });
                }
            }
        });
    }
    /**
     * 先判断是否需要更新数据库
     */
    private void updatedb() {
        // Opening and closing a writable database on DB_THREAD keeps that database work off the
        // main thread.
        GrowthLocalVideoCache.updateDB(this);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                BaseDBHelper dbHelper = new BaseDBHelper(LoadingActivity.this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (db != null) {
                    db.close();
                }
            }
        });
    }

    /**
     * 判断是否需要登录
     */
    private boolean needlogin() {
        boolean loginStatus = EduYunClientApp.getInstance(this).getLoginStatus();
        // Login is needed unless both the saved login status and the stored base data are present;
        // for example a true status with no data still requires login.
        return !(loginStatus && BaseData.getInstance(this).hasData());
    }

    private void addAD() {
        if (showAD()) {
            // The advertisement stays up for 2500 ms unless a tap on jump_text or a non-web
            // advertisement cancels this message first.
            mHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, 2500);
        } else {
            goActitity();
        }
    }

    /**
     * Set when navigation was blocked by a pending permission request, so the permission result
     * can resume it.
     */
    private boolean doGoActivity = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Navigation resumes only when it was deferred and the permissions were granted; nothing
        // here navigates on a refusal.
        if (doGoActivity && mSuperPermissionsGranted) {
            goActitity();
        }
    }

    private void goActitity() {
        if (mSuperRequestPermissions) {//权限检查
            doGoActivity = true;
            return;
        }
        if (!needLogin) {//不需要登录
            if (BaseData.getInstance(this).isDataPerfected()) {//已提交个人信息
                // When a home screen is already in the activity list, no second one is started.
                if (ActivityListUtil.isActivityExists(this, HomeFragmentActivity.class)) {
                    return;
                }
                Intent intent = new Intent(this, HomeFragmentActivity.class);
                if (pushInfoEntity != null) {
                    intent.putExtra("IntentData", pushInfoEntity);
                }
                // The share extra is forwarded only when non-empty, for both the logged-in and
                // freshly-logged-in home paths.
                if (!StringFormatUtil.isStringEmpty(getIntent().getStringExtra("start_app_from_share_extra"))) {
                    intent.putExtra("start_app_from_share_extra", getIntent().getStringExtra("start_app_from_share_extra"));
                }
                startActivity(intent);
            } else {//未提交个人信息
                Intent intent = new Intent(this, PerfectInfoActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                finish();
            }
        } else {//需要登录
            // Reflects only a logon callback that has already arrived; otherwise the user is sent
            // to LoginActivity.
            if (loginSuccess) {//已登录
                if (BaseData.getInstance(this).isDataPerfected()) {//已完善过个人资料
                    Intent intent = new Intent(this, HomeFragmentActivity.class);
                    if (!StringFormatUtil.isStringEmpty(getIntent().getStringExtra("start_app_from_share_extra"))) {
                        intent.putExtra("start_app_from_share_extra", getIntent().getStringExtra("start_app_from_share_extra"));
                    }
                    startActivity(intent);
                } else {//未完善过个人资料，去完善
                    Intent intent = new Intent(this, PerfectInfoActivity.class);
                    intent.putExtra("login", true);
                    startActivity(intent);
                }
            } else {//未登录，去登录
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        finish();
    }

    /**
     * 初始化
     */
    private void init() {
        /** 清除更新文件 */
        UpdateData.clean();
        /** 清除他的更新安装包 */
        LocalCacheUtil.deleteApkCache(this);

        // Both the skip text and the whole layout share this listener, dispatched by view id.
        UnDoubleClickListenerEx onClickListener = new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.jump_text:
                        mHandler.removeMessages(MSG_AD_TIMEOUT);
                        goActitity();
                        break;
                    case R.id.load_layout:
                        // jumpText only becomes visible in showAD, so taps on the background are
                        // ignored until an advertisement is on screen.
                        if (jumpText.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        AdvertisementEntity entity = ((EduYunClientApp) getApplication()).entity;
                        // A type-0 advertisement opens its URL in another app without cancelling
                        // MSG_AD_TIMEOUT, so the 2500 ms timer still navigates afterwards.
                        if (entity.oper_type == 0) {
                            if (!TextUtils.isEmpty(entity.web_url)) {
                                Uri content_url = Uri.parse(entity.web_url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                                startActivity(intent);
                            }
                        } else {
                            mHandler.removeMessages(MSG_AD_TIMEOUT);
                            goActitity();
                        }
                        break;
                }
            }
        };
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.load_layout);
        relativeLayout.setOnClickListener(onClickListener);
        jumpText = (TextView) findViewById(R.id.jump_text);
        jumpText.setOnClickListener(onClickListener);
        // Created in code and added at index 0 so it sits beneath the layout's other children,
        // such as the skip text.
        gifImageView = new GifImageView(this);
        gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(gifImageView, 0);
    }

    private boolean showAD() {
        // Null means the download has not completed, failed or was never started.
        if (bitmap == null) return false;
        jumpText.setVisibility(View.VISIBLE);
        // FIT_XY stretches the advertisement to fill the whole screen regardless of its aspect
        // ratio.
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifImageView.setImageBitmap(bitmap);
        return true;
    }

    @Override
    public void logon(int errorcode, String errormessage) {
        // Any non-zero error code leaves loginSuccess false, which routes goActitity to
        // LoginActivity.
        if (errorcode == 0) {
            loginSuccess = true;
        }
    }

    /**
     * Left empty so Back cannot interrupt the launch flow.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Maps the two timer messages to their steps: the splash timeout chooses between advertisement
     * and navigation, and the advertisement timeout navigates.
     */
    class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AD_TIMEOUT:
                    goActitity();
                    break;
                case MSG_SPLASH_TIMEOUT:
                    addAD();
                    break;
            }
        }
    }
}
