/*
 * Main settings screen that shows the installed or available version and routes taps on each row.
 * A tap can open another settings screen, a web page, a data-clearing dialog, a logout dialog or a
 * version check. Taps are handled in the listener returned by getUnDoubleClickListener. Clearing
 * data runs on the database thread and reports back on the main thread. The version check is tied
 * to the loading task LOAD_GET_VERSION, so its result is acted on only while that task is current.
 * The two dialogs and the version listener are created on first use and reused afterwards.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.update.UpdateNotification;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.NoticeUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewSettingActivity extends BaseTitleActivity {
    /**
     * Task id passed to showLoad so the version callback can tell its own loading state apart from
     * any other.
     */
    private final static int LOAD_GET_VERSION = 1;

    TextView versioninfo;
    ClearDataPop clearDataPop;
    LogOutPop logOutPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting);
        initView();

        String versionName;
        // The template holds a single %s for the version name; a different template is used when a
        // newer version exists.
        String content = "世纪守护v%s版本";

        // The newer version name is shown only when UpdateData holds valid data and reports an
        // update. Otherwise, including when no check has completed, the installed version fills
        // the default template.
        if (UpdateData.isValid()) {
            if (UpdateData.NeedUpdate()) {
                versionName = UpdateData.getNewVersionName(this);
                content = "有新版本v%s版本";
            } else {
                versionName = EduYunClientApp.getInstance(this).getAppVersionName();
            }
        } else {
            versionName = EduYunClientApp.getInstance(this).getAppVersionName();
        }
        versioninfo.setText(String.format(content, versionName));
    }

    private void initView() {
        versioninfo = (TextView) findViewById(R.id.setting_version);
        EduYunClientApp instance = EduYunClientApp.getInstance(this);
        // The config row is reachable only when both the test-build flag and the instance's debug
        // flag are set; otherwise it is hidden and gets no click listener.
        if (EduYunClientApp.isTest() && instance.isDebug()) {
            View configV = findViewById(R.id.setting_app_config);
            configV.setVisibility(View.VISIBLE);
            configV.setOnClickListener(mUnDoubleClickListener);
        } else {
            findViewById(R.id.setting_app_config).setVisibility(View.GONE);
        }
        findViewById(R.id.setting_safe_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_new_notice_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_privacy_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_opinion_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_clear_data).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_app_notice).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_about_app).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_version_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_exit_button).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("设置");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_about_app:
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        // The host depends on whether this is a test build; the page path and the
                        // installed version name are then appended to it.
                        if (EduYunClientApp.isTest()) {
                            data.url = "http://203.0.113.10:10004";
                        } else {
                            data.url = "http://api.school-portal.example";
                        }
                        data.url = data.url + "/home/aboutus.html?version=" + EduYunClientApp.getInstance(NewSettingActivity.this).getAppVersionName();
                        data.title = "关于世纪守护";
                        WebViewActivity.webActivity(NewSettingActivity.this, data);
                        break;
                    case R.id.setting_app_config:
                        startActivity(new Intent(NewSettingActivity.this, AppConfigActivity.class));
                        break;
                    case R.id.setting_app_notice:
                        // Reuses the local variable declared in the first case, but each case
                        // builds a fresh ActivityWebIntentData.
                        data = new ActivityWebIntentData();
                        if (EduYunClientApp.isTest()) {
                            data.url = "http://203.0.113.10:10004";
                        } else {
                            data.url = "http://api.school-portal.example";
                        }
                        data.url = data.url + "/home/updatelog.html?type=0";
                        data.title = "系统通知";
                        WebViewActivity.webActivity(NewSettingActivity.this, data);
                        break;
                    case R.id.setting_clear_data:
                        // The dialog and its callback are built once and kept in clearDataPop, so
                        // later taps just show it again.
                        if (clearDataPop == null) {
                            clearDataPop = new ClearDataPop(NewSettingActivity.this, new ClearDataPop.onClearData() {
                                @Override
                                public void clear() {
                                    // The loading indicator stays up until the runnable posted
                                    // below dismisses it.
                                    showLoad();
                                    // The file cache, the message data and the current user's
                                    // contacts are removed off the main thread, in that order.
                                    DBUtils.DB_THREAD.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileCacheUtil.getInstance(NewSettingActivity.this).clearCache();
                                            MessageUtil.clearData(NewSettingActivity.this);
                                            Context applicationContext = NewSettingActivity.this.getApplicationContext();
                                            DBCacheUtil.deleteAllContacts(applicationContext,BaseData.getInstance(applicationContext).uid);
                                            // Views may only be touched on the main thread, so
                                            // dismissing the loader and showing the result are
                                            // posted to the main looper.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLoad();
                                                    showMessage(getResources().getString(R.string.clear_local_data_success));
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                        clearDataPop.show(NewSettingActivity.this);
                        break;
                    case R.id.setting_exit_button:
                        // Built once like the clear-data dialog; the steps below run when
                        // LogOutPop calls exit.
                        if (logOutPop == null) {
                            logOutPop = new LogOutPop(NewSettingActivity.this, new LogOutPop.OnExitListener() {
                                @Override
                                public void exit() {
                                    //清除本地缓存中的密码信息
                                    BaseData.getInstance(NewSettingActivity.this).clearPwd();
                                    //注销云信
                                    NIMClient.getService(AuthService.class).logout();
                                    // 退出到登录界面
                                    ActivityListUtil.goLoginActivity(NewSettingActivity.this);
                                    //取消通知
                                    NoticeUtils.cancelNotify(NewSettingActivity.this);
                                    // Marks the app as logged out, after navigating to the login
                                    // screen and cancelling notifications.
                                    EduYunClientApp.getInstance(NewSettingActivity.this).setLoginStatus(false);
                                    ChatUtils.clearOccasionMessage();
                                    //注销推送别名
                                    PushServiceFactory.getCloudPushService().removeAlias(null, null);
                                    //退出登录的时候，写入sharedPreferences内的电影审核提醒数字，写为空
                                    SharedPreferences.Editor et = getSharedPreferences("SP_FILM_REVIEW", MODE_PRIVATE).edit();
                                    // Removing the key, rather than writing a value, leaves later
                                    // reads to fall back to their defaults.
                                    et.remove("KEY_FILM_REVIEW");
                                    // commit writes synchronously, so the key is gone before the
                                    // handler moves on.
                                    et.commit();
                                    //退出登录的时候，写入sharedPreferences内的微话本待审核数字，写为空
                                    SharedPreferences.Editor noticeReviewEt = getSharedPreferences("SP_MICRO_SCRIPT", MODE_PRIVATE).edit();
                                    noticeReviewEt.remove("KEY_MICRO_SCRIPT");
                                    noticeReviewEt.commit();
                                }
                            });
                        }
                        logOutPop.show(NewSettingActivity.this);
                        break;
                    case R.id.setting_new_notice_layout:
                        startActivity(new Intent(NewSettingActivity.this, NewMessagActivity.class));
                        break;
                    case R.id.setting_opinion_layout:
                        data = new ActivityWebIntentData();
                        if (EduYunClientApp.isTest()) {
                            data.url = "http://203.0.113.10:10004";
                        } else {
                            data.url = "http://api.school-portal.example";
                        }
                        // The feedback page receives the current user's uid and type=0 in its
                        // query string.
                        data.url = data.url + "/home/feedback.html?&uid=" + BaseData.getInstance(NewSettingActivity.this).uid + "&type=0";
                        data.title = "意见反馈";
                        WebViewActivity.webActivity(NewSettingActivity.this, data);
                        break;
                    case R.id.setting_privacy_layout:
                        startActivity(new Intent(NewSettingActivity.this, NotDisturbActivity.class));
                        break;
                    case R.id.setting_safe_layout:
                        startActivity(new Intent(NewSettingActivity.this, AccountSafeActivity.class));
                        break;
                    case R.id.setting_version_layout:
                        // Created on the first tap and stored in versionlistener, so repeated
                        // checks share one callback.
                        if (versionlistener == null) {
                            versionlistener = new UpdateData.OnVersionListener() {
                                @Override
                                public void result(boolean success, boolean needupdate, UpdateData.VersionData versionData) {
                                    // The result is ignored unless LOAD_GET_VERSION is still the
                                    // current loading task. A late reply therefore neither
                                    // dismisses a different loader nor opens a dialog.
                                    if (getloadingTaskId() == LOAD_GET_VERSION) {
                                        dismissLoad();
                                        if (success) {
                                            // An update prompt needs both the flag and version
                                            // data. If the update notification is already showing,
                                            // only a message appears instead of a second prompt.
                                            if (needupdate && versionData != null) {
                                                if (UpdateNotification.isShow(NewSettingActivity.this)) {
                                                    showMessage("正在下载更新");
                                                } else {
                                                    showUpdateDialog(versionData);
                                                }
                                            } else {
                                                // Reached when the check succeeded with no update,
                                                // and also when needupdate was set but no version
                                                // data came back.
                                                CommonDialog.Build(NewSettingActivity.this).setTitle(false).setMessage("您当前是最新版本!").showclose();
                                            }
                                        } else {
                                            showMessage("更新失败");
                                        }
                                    }
                                }
                            };
                        }
                        // The loader must carry this id before the request starts, because the
                        // callback compares against it.
                        showLoad(LOAD_GET_VERSION);
                        UpdateData.RequestGetVersionInfo(NewSettingActivity.this, versionlistener);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    UpdateData.OnVersionListener versionlistener;
}
