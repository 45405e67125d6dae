/*
 * Base for the app's activities that ties each screen into shared app services. It reports create,
 * resume and destroy to a host interface, registers a receiver for version-info broadcasts, and
 * shows an update dialog when the cached update data calls for one. It also keeps one current
 * loading dialog, chosen by task id, and caches dialogs per id so a task reuses its own. onCreate
 * sets up the host interface and receiver that onResume and onDestroy rely on, and onDestroy
 * undoes each registration. Static helpers set the status bar colour, light icons and top padding
 * for subclasses and other windows.
 */
package garneRio.EduYunClient.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.socialize.UMShareAPI;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.DesktopUnreadUtils;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.update.UpdateDialog;
import garneRio.EduYunClient.update.UpdateNotification;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.HostInterfaceImpl;
import garneRio.EduYunClient.util.WaterMarkUtil;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.mall.AliPayActivity;

public abstract class BaseActivity extends PermissionActivity
        implements Loading.LoadUtil, IdentityBean.onIdentityChangeListener {
    /**
     * Text shown when the current identity has no access; the region check below sets it once,
     * when the class loads.
     */
    public static String IDENTITY_NO_POWER;//无权限查看
    static {
        if (EduYunClientApp.isShanxi()){
            IDENTITY_NO_POWER = "请加入班级";//请加入班级
        }else {
            IDENTITY_NO_POWER = "无权限查看";//无权限查看
        }
    }

    public static final String INTENT_DATA = "IntentData";
    public static final String INTENT_DATA_PUSH = "intent_data_push";
    public static final String INTENT_DATA_ANIM = "intent_data_anim";
    protected HostInterfaceImpl mHostInterface;
    protected BroadcastReceiver baseBroadcastReceiver;
    /**
     * True between onResume and onPause, so other code can tell whether this screen is in the
     * foreground.
     */
    public boolean isRunning = false;
    /**
     * Makes sure the watermark is added once per activity instance, even though onStart runs on
     * every return to the screen.
     */
    private boolean isWater = false;
    /**
     * The loading dialog last shown or reused; every show, dismiss and query call acts on this one
     * dialog.
     */
    private Loading mLoading;
    protected UnDoubleClickListenerEx mUnDoubleClickListener;

    /**
     * Loading dialogs cached by task id, so asking again for an id reuses its dialog instead of
     * building a new one.
     */
    private SparseArray<Loading> mLoadingArray = new SparseArray<>();

    @Override
    public int showLoad() {
        // Task id 0 is the default slot.
        return showLoad(0);
    }

    @Override
    public int showLoad(int taskId) {
        // Negative ids fold into slot 0, so -1, the "nothing showing" value from getloadingTaskId,
        // never names a dialog.
        if (taskId < 0){
            taskId = 0;
        }
        if (mLoading != null) {
            // Same task: show again only if hidden; a failure to show is printed, not thrown.
            if (mLoading.getTaskId() == taskId){
                if (!mLoading.isShowing()) {
                    try {
                        mLoading.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return taskId;
            }else {
                // A different task takes over. For example, showLoad(2) while task 1 is current
                // cancels task 1's dialog, leaving it cached, then fetches or creates task 2's
                // dialog and makes it current.
                mLoading.cancel();
            }
        }
        Loading loading = mLoadingArray.get(taskId, null);
        if (loading == null) {
            mLoading = new LoadingImpl(this, taskId);
            mLoadingArray.put(taskId, mLoading);
        } else {
            mLoading = loading;
        }
        try {
            mLoading.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskId;
    }

    @Override
    public void dismissLoad() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    @Override
    public void dismissLoad(int taskId) {
        // Dismisses only when the given task owns the current dialog, so a late finish of task 1
        // cannot hide task 2's loading.
        if (mLoading != null && mLoading.getTaskId() == taskId) {
            mLoading.dismiss();
        }
    }

    @Override
    public boolean isloading() {
        return mLoading != null && mLoading.isShowing();
    }

    @Override
    public boolean isloading(int taskId) {
        return mLoading != null && mLoading.getTaskId() == taskId && mLoading.isShowing();
    }

    @Override
    public int getloadingTaskId() {
        // -1 means no dialog is showing; showLoad never returns -1 because negative ids become 0.
        if (mLoading != null && mLoading.isShowing()) {
            return mLoading.getTaskId();
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: onResume, onDestroy and the receiver's top-activity check all call into
        // the host interface.
        mHostInterface = HostImpl.getHostInterface(this);
        mHostInterface.activityCreate(this);
        // Resets the launcher badge count to 0 each time one of these activities is created.
        DesktopUnreadUtils.sendBadgeNumber(this, 0);
        // Subclasses supply both objects through overridable factories; onDestroy unregisters the
        // same receiver object registered here.
        mUnDoubleClickListener = getUnDoubleClickListener();
        baseBroadcastReceiver = getBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.get_newest_version_info");
        registerReceiver(baseBroadcastReceiver, filter);
        // On creation the dialog appears only when the data is valid, an update is needed and this
        // version is not marked as reminded; the mandatory and notification checks of
        // needShowUpdate are not applied here.
        if (UpdateData.isValid() && UpdateData.NeedUpdate()
                && !EduYunClientApp.getInstance(this).isVersionRemind(UpdateData.getInstance().data.version)) {
            showUpdateDialog(UpdateData.getInstance().data);
        }
        // Matches the removal in onDestroy, so identity changes stop reaching this activity once
        // it is destroyed.
        BaseData.getInstance(this).addOnIdentityChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isWater){
            isWater = true;
            WaterMarkUtil.showTestWater(this);
        }
    }

    /**
     * Base returns null; subclasses override it to supply the listener that onCreate stores in
     * mUnDoubleClickListener.
     */
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        mHostInterface.setTopActivity(this);
        // Asks for version info on every resume, except in WebViewActivity and AliPayActivity,
        // where it asks only when UpdateData reports that a fetch is due.
        if (UpdateData.isNeedGetVersionInfo() ||
                (!(this instanceof WebViewActivity) && !(this instanceof AliPayActivity))) {
            UpdateData.RequestGetVersionInfo(this, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }


    public void showMessage(String text) {
        EduYunClientApp.getInstance(this).showMessage(text);
    }

    protected BroadcastReceiver getBroadCastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "action.get_newest_version_info":
                        // Only the top activity reacts, so stacked activities that each registered
                        // this receiver do not all open a dialog.
                        if (!mHostInterface.isTopActivity(BaseActivity.this)) {
                            return;
                        }
                        // A missing "success" extra counts as success.
                        boolean success = intent.getBooleanExtra("success", true);
                        if (success) {
                            if (needShowUpdate()) {
                                showUpdateDialog(UpdateData.getInstance().data);
                            }
                        }
                        break;
                }

            }
        };
    }

    //当前Activity是否需要显示更新弹框
    protected boolean needShowUpdate() {
        // Checks run in order. Invalid data, no needed update, or an update notification already
        // showing each stop the dialog. A mandatory update then shows whatever the reminded flag
        // says; otherwise only a version not yet marked reminded shows.
        if (!UpdateData.isValid()) {
            return false;
        }
        if (!UpdateData.NeedUpdate()) {
            return false;
        }
        if (UpdateNotification.isShow(this)) {
            return false;
        }
        if (UpdateData.isMandatory()) {
            return true;
        }
        return !EduYunClientApp.getInstance(this).isVersionRemind(UpdateData.getInstance().data.version);
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations, and dismisses the current loading dialog before
        // super.onDestroy so it is not left showing.
        BaseData.getInstance(this).removeOnIdentityChangeListener(this);
        mHostInterface.activityDestroy(this);
        dismissLoad();
        unregisterReceiver(baseBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the UMeng share SDK, so share flows started from any subclass get
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    protected void goLoginActivity() {
        ActivityListUtil.goLoginActivity(this);
    }


    protected void BackActivity(Class<?> activity) {
        ActivityListUtil.BackActivity(this, activity);
    }

    //设置状态栏颜色
    protected void setStatusBarColor() {
        // Default: an opaque white bar with dark icons (light status bar mode).
        setStatusBarColor(0xFFFFFFFF, true);
    }

    @Override
    public void onIdentityChange(IdentityBean identity) {
    }

    protected void setStatusBarColor(@ColorInt int color, boolean lightStatusBar) {
        // Below API 23 nothing changes. From 23 on, system bar background drawing is turned on and
        // translucency off so the colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
            setLightStatusBar(lightStatusBar);
        }
    }

    protected void setLightStatusBar(boolean lightStatusBar) {
        setLightStatusBar(getWindow(), lightStatusBar);
    }

    public static void setViewFitStatusBar(View view){
        setViewFitStatusBar(null, view);
    }

    public static void setViewFitStatusBar(Window window, View view) {
        // Sets top padding to the status bar height so content under a translucent bar is not
        // covered; left, right and bottom padding become 0. With a null window only the padding is
        // applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            view.setPadding(0, ScreenlUtil.getStatusBarHeight(view.getContext()), 0, 0);
        }
    }

    public static void setLightStatusBar(Window window, boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = window.getDecorView();
            // Reads the current flags and flips only the light-status-bar bit, keeping any other
            // system UI flags.
            int systemUI = view.getSystemUiVisibility();
            if (isLight) {
                systemUI |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUI &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            view.setSystemUiVisibility(systemUI);
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult to hand the install permission result to
     * UpdateNotification.
     */
    public final static int REQUEST_INSTALL_PACKAGES_CODE = 4122;
    private UpdateDialog mUpdateDialog;

    protected void showUpdateDialog(UpdateData.VersionData data) {
        // Any earlier update dialog is cancelled first, so repeated broadcasts do not stack
        // dialogs.
        if (mUpdateDialog != null) {
            mUpdateDialog.cancel();
        }
        mUpdateDialog = new UpdateDialog(this, data);
        mUpdateDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_INSTALL_PACKAGES_CODE) {
            // Counts as granted only when a first result exists and equals PERMISSION_GRANTED; an
            // empty result array counts as denied.
            UpdateNotification.requestInstallResult(this,
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
