/*
 * Runs an in-app update: one instance is kept in the application cache, downloads the new APK
 * through FileCacheUtil, shows progress and failure in a single notification, then starts the
 * system installer. Control goes downloadApk → startDownload → the FileCacheUtil callbacks
 * progress and result → either a patch merge on a worker thread or a plain rename → beginInstall →
 * installApk. On Android O and later, without install permission, it opens the app's
 * unknown-sources settings screen and continues through requestInstallResult when an activity next
 * resumes. release detaches from FileCacheUtil and hands this instance back to setAppCache with
 * true.
 */
package garneRio.EduYunClient.update;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.util.PatchUtil;

public class UpdateNotification implements FileCacheUtil.onDownloadListener{
    /**
     * Every notify and cancel uses this one id, so each new state replaces the shown notification
     * instead of adding another.
     */
    private final static int UPDATE_NOTIFICATION_ID = 0xF1F2;

    /**
     * Target file name in the download directory, built from the package name; any existing file
     * with this name is deleted before each install (see result).
     */
    private String defaultApkName;//合成后的名字
    private DecimalFormat percent = new DecimalFormat("#.##");
    private NotificationManager notificationManager;
    /**
     * Milliseconds of the last progress notify; it starts at 0, so the first progress callback
     * always posts.
     */
    private long lastUpdateTime;//上次通知更新时间
    private Context mContext;
    private UpdateData.VersionData version;
    /**
     * Progress as a percentage from 0 to 100, kept so that updateFail can show where the download
     * stopped.
     */
    private float mProgress;
    private String noticeTitle;

    /**
     * 构造一个通知，必须加版本号，主要用来做为缓存
     * @param context
     * @param version 版本号
     */
    private UpdateNotification(Context context,@NonNull UpdateData.VersionData version){
        // The application context is stored so that the cached instance holds no Activity.
        mContext = context.getApplicationContext();
        this.version = version;
        notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered here and removed only in release, so every path that ends the update must
        // pass through release.
        FileCacheUtil.addDownloadListener(this);
        noticeTitle = String.format("",mContext.getResources().getText(R.string.app_name));
        defaultApkName =EduYunClientApp.GetMD5(context.getPackageName())+".apk";
    }

    /**
     * Returns the cached instance when there is one; the version argument is then ignored and the
     * first caller's version stays until release.
     */
    public static UpdateNotification getInstance(Context context,@NonNull UpdateData.VersionData version){
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object obj = app.getAppCache(UpdateNotification.class);
        UpdateNotification notification;
        if(obj instanceof UpdateNotification){
            notification = (UpdateNotification) obj;
        }else{
            notification = new UpdateNotification(context,version);
            app.setAppCache(notification);
        }
        return notification;
    }

    /**
     * Continuation after the install-permission settings screen: true installs from
     * apkDownloadPath, which beginInstall set; false removes the notification, releases, and ends
     * the process if the update is mandatory. Does nothing when no instance is cached.
     */
    public static void requestInstallResult(Context context,boolean result){
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object obj = app.getAppCache(UpdateNotification.class);
        if(obj instanceof UpdateNotification){
            UpdateNotification notification = (UpdateNotification) obj;
            if(result){
                notification.installApk();
            }else{
                notification.cancel();
                notification.release();
                if(notification.version.is_mandatory)
                    System.exit(0);
            }
        }
    }

    /**
     * True while an UpdateNotification sits in the application cache.
     */
    public static boolean isShow(Context context){
        return EduYunClientApp.getInstance(context).getAppCache(UpdateNotification.class) instanceof UpdateNotification;
    }

    public void downloadApk(){
        // Posts a 0% notification first, so something is shown before the first progress callback
        // arrives.
        checkNotification();
        startDownload();
    }

    private void startDownload(){
        // No URL means nothing to download, so the code goes straight to the failure state, which
        // also releases.
        if(TextUtils.isEmpty(version.download_url)){
            //下载地址为空
            updateFail();
        }else{
            FileCacheUtil.DownloadFile(mContext,version.download_url);
        }
    }

    private void updateDownloadProgress(float progress) {
        // The callback gives a fraction; for example 0.4567 becomes 45.67, which is shown as
        // "45.67" by the #.## format and as 45 on the bar.
        mProgress = progress*100;
        long time = System.currentTimeMillis();
        // Skipped calls still update mProgress; for example, after a post at time t, a callback at
        // t+1000 is skipped and one at t+1600 posts.
        if(time-lastUpdateTime>=1500){//每1.5秒刷新一次
            lastUpdateTime = time;
            NotificationCompat.Builder builder = getBuilder();
            setProgress( builder, mProgress);
            notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
        }
    }

    private void updateFail(){
        NotificationCompat.Builder builder = getBuilder();
        builder.setContentTitle("");
        setProgress( builder, mProgress);
        // Not ongoing, unlike the progress notifications, so the user can dismiss the failure
        // notice.
        builder.setOngoing(false);
        notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
        // Releasing stops further download callbacks from reaching this instance.
        release();
    }

    private void setProgress(NotificationCompat.Builder builder,float progress){
        builder.setContentText(String.format("",percent.format(progress)));
        // The bar's maximum is 100 and the cast truncates, so 45.67 fills to 45.
        builder.setProgress(100,(int)progress,false);
    }

    /**
     * Builds a fresh builder on each call, with title, 0% text, max priority and ongoing set;
     * callers then override text or progress as needed.
     */
    private NotificationCompat.Builder getBuilder() {
        //创建  Notification
        //因为Android O中，setChannelId 是必须的，否则状态栏不显示通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        //设置状态栏图标
        builder.setSmallIcon(R.drawable.ic_launcher);
        //[必备项]设置通知显示的标题
        builder.setContentTitle(noticeTitle);
        //设置通知显示的内容
        setProgress( builder,0);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setOngoing(true);//设置不可清除
        return builder;
    }

    private void checkNotification(){
        NotificationCompat.Builder builder = getBuilder();
        notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
    }

    private void cancel(){
        // Only removes the notification; the download, listener and cache entry are left as they
        // are.
        notificationManager.cancel(UPDATE_NOTIFICATION_ID);
    }

    private void release(){
        FileCacheUtil.removeDownloadListener(this);
        EduYunClientApp.getInstance(mContext).setAppCache(this, true);
    }

    @Override
    public void result(String key, String path) {
        // The listener is global and keys are download URLs, so callbacks for other downloads are
        // ignored.
        if(key.equals(version.download_url)){//此次都任务是我的
            // An empty path is how a failed download is reported.
            if(TextUtils.isEmpty(path)){
                updateFail();
            }else{
                //下载完成
                //进行更新缓存
                File file = new File(path);
                File newFile = new File(file.getParent(),defaultApkName);
                // Deletes the stale copy first, so neither the rename nor the patch output meets
                // an earlier file.
                if(newFile.exists())
                    newFile.delete();
                // Incremental updates download a patch that PatchUtil merges into newFile;
                // otherwise the download is the full APK and is only renamed.
                if(version.incremental){
                    applyPatch(newFile.getPath(),path);
                }else{
                    file.renameTo(newFile);
                    beginInstall(newFile.getPath());
                }
            }
        }
    }

    @Override
    public void progress(String key, float percent, long current, long total) {
        if(key.equals(version.download_url))//此次都任务是我的
            updateDownloadProgress(percent);
    }

    /**
     * Set by beginInstall and read by installApk, which may run much later through
     * requestInstallResult.
     */
    private String apkDownloadPath;
    private void applyPatch(String newpath,String dowloadpath){
        NotificationCompat.Builder builder = getBuilder();
        builder.setContentText("正在合并更新包");
        // Indeterminate bar, because the merge reports no progress.
        builder.setProgress(100,0,true);
        notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
        // The merge runs off the main thread; on success, beginInstall is posted back to the main
        // looper because it starts activities and registers lifecycle callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PatchUtil.ApplyPatchToOwn(mContext,newpath,dowloadpath);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            beginInstall(newpath);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a merge error the failure notice is shown and the instance released;
                    // beginInstall is not reached.
                    updateFail();
                }
            }
        }).start();
    }

    private void beginInstall(String path){
        // The progress notification is removed before any permission or installer screen appears.
        cancel();
        apkDownloadPath = path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O 首先需要判断是否拥有安装的权限
            if(mContext.getPackageManager().canRequestPackageInstalls()){
                installApk();
            }else{
                // The settings screen is started from the last activity in the host list; with no
                // activities nothing is started and the update stops here with its notification
                // already cancelled.
                List<Activity> activitys = HostImpl.getHostInterface(mContext).getActivities();
                int activitySize = activitys.size();
                if(activitySize>0){
                    // Installing unknown apps is not a runtime permission (a request for it is always
                    // denied): its Settings screen is opened, and when the app is back in front the
                    // install goes on if the user allowed it there, or is refused as before if not.
                    final Application app = (Application) mContext;
                    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityResumed(Activity activity) {
                            // Unregisters first, so only the first activity resumed after leaving
                            // settings triggers the result.
                            app.unregisterActivityLifecycleCallbacks(this);
                            requestInstallResult(activity, mContext.getPackageManager().canRequestPackageInstalls());
                        }
                        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
                        @Override public void onActivityStarted(Activity activity) {}
                        @Override public void onActivityPaused(Activity activity) {}
                        @Override public void onActivityStopped(Activity activity) {}
                        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                        @Override public void onActivityDestroyed(Activity activity) {}
                    });
                    // The package: URI opens the settings page for this app specifically.
                    activitys.get(activitySize-1).startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:"+mContext.getPackageName())));
                }
            }
        }else {
            installApk();
        }
    }

    private void installApk(){
        File file = new File(apkDownloadPath);
        // Returns silently when the APK file is missing; the notification and cache entry are then
        // left as they are.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://"+file.toString());
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // After handing off to the installer, the notification is removed and the instance
        // released.
        cancel();
        release();
    }
}
