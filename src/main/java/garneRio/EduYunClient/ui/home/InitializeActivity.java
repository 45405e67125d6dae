/*
 * Shows download progress for a zipped web bundle and installs it before opening WebViewActivity.
 * onCreate reads the stored HtmlDat, starts downloading its download_url and registers as a
 * FileCacheUtil listener. Progress callbacks for that URL fill the bar and the percentage, and the
 * result callback drives installation. The zip is unpacked on HtmlCopyUtil's executor into a
 * sibling "_tmp" directory, which then replaces the private "webview" directory. The new version
 * is saved on the main thread, the zip is deleted and the web screen is started with the original
 * IntentData.
 */
package garneRio.EduYunClient.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.util.HtmlCopyUtil;
import garneRio.EduYunClient.webView.util.HtmlDat;

public class InitializeActivity extends BaseActivity implements FileCacheUtil.onDownloadListener {
    private ProgressBar mPro_module;
    private TextView mModule_name, mPercent_text;
    /**
     * Passed unchanged to WebViewActivity.
     */
    private ActivityWebIntentData data;
    /**
     * Version record: newWebVersion names the module shown, and download_url filters the listener
     * callbacks.
     */
    private HtmlDat mDat;
    /**
     * Absolute path of the app-private "webview" directory that receives the unpacked files.
     */
    private String outputDirectory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize);
        // From KitKat up, the status and navigation bars become translucent and the status bar
        // uses light styling; older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            this.setLightStatusBar(true);
        }
        initView();
        data = (ActivityWebIntentData) getIntent().getSerializableExtra("IntentData");
        mDat = HtmlCopyUtil.getInstance(this).getHtmlDat();
        outputDirectory = getDir("webview", MODE_PRIVATE).getAbsolutePath();
        // For example, newWebVersion 12 shows "Html12.zip".
        String fullFileName = "Html" + mDat.newWebVersion + ".zip";
        mModule_name.setText(fullFileName);
        downloadHtml(mDat.download_url);
        FileCacheUtil.addDownloadListener(this);
    }

    @Override
    public void onDestroy() {
        // Clears the keep-screen-on set in initView and unregisters, so later download callbacks
        // no longer reach this activity.
        mPro_module.setKeepScreenOn(false);
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void downloadHtml(String url) {
        FileCacheUtil.DownloadFile(this, url);
    }

    private void intentToWeb(boolean isNewWebVersion) {
        Intent newIntent = new Intent(InitializeActivity.this, WebViewActivity.class);
        newIntent.putExtra("IntentData", data);
        // checkversion is set false only when the new bundle was not installed; on success the
        // extra is left absent.
        if (!isNewWebVersion) {
            newIntent.putExtra("checkversion", false);
        }
        startActivity(newIntent);
        // Finishing removes this screen, so going back from the web view does not return here.
        finish();
    }

    private void initView() {
        mPro_module = findViewById(R.id.module_pro);
        mModule_name = findViewById(R.id.module_name);
        mPercent_text = findViewById(R.id.percent_text);
        mPro_module.setMax(100);
        // The screen stays on for the whole download and unzip.
        mPro_module.setKeepScreenOn(true);
    }

    /**
     * Back is ignored so the user cannot leave during installation.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void result(String url, String path) {
        // Callbacks for other downloads are ignored.
        if (mDat.download_url.equals(url)) {
            // An empty path means no file was obtained, so the web screen opens without installing
            // anything.
            if (TextUtils.isEmpty(path)) {
                intentToWeb(false);
            } else {
                HtmlCopyUtil.EXECUTOR_SERVICE.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isNewWebVersion = true;
                        try {
                            // Unpacking into a separate directory leaves the current bundle in
                            // place until the unzip succeeds; any leftover from an earlier run is
                            // removed first.
                            File tempDir = new File(outputDirectory + "_tmp");
                            if (tempDir.exists()) {
                                LocalCacheUtil.deleteDir(tempDir);
                            }
                            tempDir.mkdirs();
                            // 解压文件
                            HtmlCopyUtil.getInstance(InitializeActivity.this).unZipLocal(path, tempDir.getAbsolutePath());
                            // 删除原目录
                            LocalCacheUtil.deleteDir(new File(outputDirectory));
                            // By this point the old directory has already been deleted; a failed
                            // rename is turned into an IOException so the install counts as
                            // failed.
                            if (!tempDir.renameTo(new File(outputDirectory))) {
                                throw new IOException("rename failed");
                            }
                            // The version fields are updated on the main thread, with
                            // unzipWebVersion set to the new version, and a new HtmlDat built from
                            // mDat is saved.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mDat.currWebVersion = mDat.newWebVersion;
                                    mDat.unzipWebVersion = mDat.currWebVersion;
                                    HtmlCopyUtil.getInstance(InitializeActivity.this).saveHtmlDat(new HtmlDat(mDat));
                                }
                            });
                        } catch (IOException e) {
                            // Any IOException from the unzip or the rename leaves the saved
                            // versions untouched and opens the web screen with checkversion false.
                            e.printStackTrace();
                            isNewWebVersion = false;
                        }
                        // The downloaded zip is deleted on both success and failure.
                        File old = new File(path);
                        if (old.exists()) {
                            old.delete();
                        }
                        intentToWeb(isNewWebVersion);
                    }
                });
            }
        }
    }

    @Override
    public void progress(String url, float progress, long downSize, long totalSize) {
        if (mDat.download_url.equals(url)) {
            // Rounds to the nearest whole percent, treating progress as a fraction: 0.456 gives
            // 45.6 + 0.5 = 46.1, which is cast to 46.
            int i = (int) (100 * progress + 0.5f);
            mPro_module.setProgress(i);
            mPercent_text.setText(String.format(Locale.getDefault(),"%d%%", i));
        }
    }
}
