/*
 * Keeps the packaged web pages unpacked in a private directory. A serialized HtmlDat record on
 * disk tracks which page version is current, which is unpacked and what newer version the server
 * offers. A lazily created singleton loads that record on one background executor and then
 * installs it on the main thread. Version checks and copy requests are queued on the same executor
 * and then hop to the main thread, so they read the record only after it is installed. copyHtml
 * chooses between opening the update screen, reusing the unpacked files and unzipping the html.zip
 * asset again, and it reports the outcome to a listener on the main thread.
 */
package garneRio.EduYunClient.webView.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.ui.home.InitializeActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;

public class HtmlCopyUtil
{
    /**
     * Name of the zip in the app's assets that unzipHtml extracts into outputDirectory.
     */
    private static final String HTML_ASSETNAME = "html.zip";
    /**
     * Single thread, so disk reads, disk writes and unzipping run one at a time in submission
     * order. Tasks that post to the main looper from here keep that order there too.
     */
    public static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();//保存html.dat文件以及解压html.zip是在子线程直行的，
    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static HtmlCopyUtil mInstance = null;
    /**
     * Application context, so the singleton keeps no activity alive.
     */
    private Context mContext;
    /**
     * Absolute path of the app-private "webview" directory, which unzipHtml deletes and refills.
     */
    public String outputDirectory;//zip解压缩输出位置。
    /**
     * Null until initHtmlDat's main-thread post runs. Background tasks change this live object and
     * persist copies of it.
     */
    private HtmlDat mHtmlDat;

    /**
     * Returns the live record, not a copy, and may return null before the initial load reaches the
     * main thread.
     */
    public HtmlDat getHtmlDat()
    {
        return mHtmlDat;
    }

    public static HtmlCopyUtil getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new HtmlCopyUtil(context);
        }
        return mInstance;
    }

    /**
     * 询问服务器，当前web版本是否是最新的
     */
    public void requestNewHtmlVersion(final int appVersion)
    {
        // Queued behind initHtmlDat and then posted to the main thread, so mHtmlDat is already set
        // when its current version is read for the request URL. The network call itself runs on a
        // new thread.
        EXECUTOR_SERVICE.execute(new Runnable()
        {
            @Override
            public void run()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String url = NetworkUtils.getGetHtmlPackage(String.valueOf(mHtmlDat.currWebVersion), appVersion);
                        new Thread(new Runnable() {//开启子线程，旨在不堵塞UI
                            @Override
                            public void run() {
                                HttpURLConnection urlConnection = null;
                                try {
                                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                                    // Connect and read are each limited to 3 seconds. A timeout
                                    // throws and is only logged, leaving the stored record
                                    // unchanged.
                                    urlConnection.setConnectTimeout(3000);
                                    urlConnection.setReadTimeout(3000);
                                    urlConnection.connect();
                                    int leng;
                                    byte[] buffer = new byte[8192];
                                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                                    InputStream inputStream = urlConnection.getInputStream();
                                    // Reads the whole response body into memory before decoding it
                                    // as UTF-8 JSON.
                                    while ((leng = inputStream.read(buffer, 0, buffer.length)) > 0) {
                                        arrayOutputStream.write(buffer, 0, leng);
                                    }
                                    inputStream.close();
                                    JSONObject jsonObject = new JSONObject(Charset.forName("UTF-8").decode(ByteBuffer.wrap(arrayOutputStream.toByteArray())).toString());
                                    // Only a status of 1 updates the record. A null download_url
                                    // is stored as null, and copyHtml then treats the update as
                                    // unavailable.
                                    if (jsonObject.optInt("status") == 1) {
                                        String download_url = null;
                                        if (!jsonObject.isNull("download_url")) {
                                            download_url = jsonObject.optString("download_url");
                                        }
                                        // optLong gives 0 when version is absent, and 0 never
                                        // exceeds the current version that initHtmlDat has raised
                                        // to its floor.
                                        long version = jsonObject.optLong("version");
                                        //异步保存新版本信息。
                                        saveNewVersion(download_url, version);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (urlConnection != null) {
                                        urlConnection.disconnect();
                                    }
                                }
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * Starts the asynchronous load of the record at once, so every task submitted to the executor
     * later runs after that load.
     */
    private HtmlCopyUtil(Context context)
    {
        this.mContext = context.getApplicationContext();
        this.outputDirectory = context.getDir("webview", 0).getAbsolutePath();
        initHtmlDat();
    }

    /**
     * 异步保存html.zip地址以及版本信息
     */
    private void saveNewVersion(final String download_url, final long newWebVersion)
    {
        // Fields are changed on the executor thread, then a copy is written, so the object being
        // serialized is not the one later tasks keep changing.
        EXECUTOR_SERVICE.execute(new Runnable()
        {
            @Override
            public void run()
            {
                mHtmlDat.download_url = download_url;
                mHtmlDat.newWebVersion = newWebVersion;
                saveHtmlDat(new HtmlDat(mHtmlDat));
            }
        });
    }

    /**
     * html.dat lives in a separate "webviewdat" directory, so deleting the unzip directory leaves
     * it intact.
     */
    private String getHtmlDatFilePath(Context context)
    {
        return context.getDir("webviewdat", 0).getAbsolutePath() + File.separator + "html.dat";
    }

    private void initHtmlDat()
    {
        // Reads the record from disk on the executor. A missing, unreadable or wrongly typed file
        // falls back to a blank record whose versions are all 0.
        EXECUTOR_SERVICE.execute(new Runnable()
        {
            @Override
            public void run()
            {
                HtmlDat htmlDat = null;
                File file = new File(getHtmlDatFilePath(mContext));
                if (file.exists())
                {
                    FileInputStream fileInputStream = null;
                    ObjectInputStream objectInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(file);
                        objectInputStream = new ObjectInputStream(fileInputStream);
                        htmlDat = (HtmlDat) objectInputStream.readObject();
                    }
                    catch (Exception e)
                    {
                        //读取失败时使用默认数据
                    }
                    finally
                    {
                        try
                        {
                            if (objectInputStream != null)
                            {
                                objectInputStream.close();
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            if (fileInputStream != null)
                            {
                                fileInputStream.close();
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                if (htmlDat == null)
                {
                    htmlDat = new HtmlDat();
                }

                final HtmlDat finalDat = htmlDat;
                // Assigned on the main thread. Later executor tasks post their own runnables
                // behind this one, so they see the loaded record.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mHtmlDat = finalDat;
                        // Raises a current version below the fixed floor to that floor and saves a
                        // copy. A blank record then has currWebVersion above its unzipWebVersion
                        // of 0, so the first copyHtml unzips the asset.
                        if(mHtmlDat.currWebVersion<20181214110100000L){
                            mHtmlDat.currWebVersion = 20181214110100000L;
                            saveHtmlDat(new HtmlDat(mHtmlDat));//保存备份
                        }
                    }
                });
            }
        });
    }

    /**
     * Queued on the executor, so writes land in call order. Callers pass a copy so that later
     * changes to mHtmlDat don't alter what gets written.
     */
    public void saveHtmlDat(final HtmlDat htmlDat)
    {
        EXECUTOR_SERVICE.execute(new Runnable()
        {
            @Override
            public void run()
            {
                File file = new File(getHtmlDatFilePath(mContext));
                ObjectOutputStream objectOutputStream = null;
                try
                {
                    // After a delete, FileOutputStream creates the file again, so both branches
                    // end with the object written to a fresh file.
                    if (file.exists())
                    {
                        file.delete();
                    }
                    else
                    {
                        File parentFile = file.getParentFile();
                        if (parentFile != null)
                        {
                            parentFile.mkdirs();
                        }
                        file.createNewFile();
                    }
                    objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
                    objectOutputStream.writeObject(htmlDat);
                }
                catch (Exception e)
                {
                    // On any failure the partial file is removed, so the next load falls back to a
                    // blank record.
                    file.delete();
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (objectOutputStream != null)
                        {
                            objectOutputStream.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * The decision runs on the main thread after all earlier executor work, so it sees the loaded
     * record and any version saved before it.
     */
    public void copyHtml(final Activity activity, final ActivityWebIntentData data, final boolean checkversion, final onCopyHtmlListener listener)
    {
        EXECUTOR_SERVICE.execute(new Runnable()
        {
            @Override
            public void run()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // For example, with current 100, new 200, a URL set and checkversion true,
                        // InitializeActivity starts and the listener gets false. With checkversion
                        // false, the same record falls through to the directory check.
                        if (mHtmlDat.currWebVersion < mHtmlDat.newWebVersion && checkversion && !TextUtils.isEmpty(mHtmlDat.download_url))
                        {
                            Intent intent = new Intent(activity, InitializeActivity.class);
                            intent.putExtra("IntentData", data);
                            activity.startActivity(intent);
                            onhtml(listener, false);
                        }
                        else if (new File(outputDirectory).exists() && mHtmlDat.currWebVersion == mHtmlDat.unzipWebVersion)
                        {
                            // The directory already holds the current version, so success is
                            // reported without extracting anything.
                            onhtml(listener, true);
                        }
                        else
                        {
                            // Reached when the directory is missing or its unzipped version
                            // differs from the current one.
                            unzipHtml(listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Records currWebVersion as unzipped and saves a copy only after extraction succeeds. An
     * IOException reports false and leaves unzipWebVersion unchanged, so the next copyHtml tries
     * again.
     */
    private void unzipHtml(final onCopyHtmlListener listener)
    {
        EXECUTOR_SERVICE.execute(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    // Clearing first removes files from an earlier extraction that the asset no
                    // longer contains.
                    LocalCacheUtil.deleteDir(new File(outputDirectory));
                    unZip(HTML_ASSETNAME, outputDirectory);
                    mHtmlDat.unzipWebVersion = mHtmlDat.currWebVersion;
                    saveHtmlDat(new HtmlDat(mHtmlDat));
                    onhtml(listener, true);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    onhtml(listener, false);
                }
            }
        });
    }

    /**
     * Receives the copy result on the main thread. false is also sent when the update screen was
     * started instead.
     */
    public interface onCopyHtmlListener{
        void onCopyHtml(boolean success);
    }

    /**
     * Posts to the main looper even when already on it, so the callback runs after the current
     * task returns. A null listener is skipped.
     */
    private static void onhtml(final onCopyHtmlListener listener, final boolean success)
    {
        if (listener != null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onCopyHtml(success);
                }
            });
        }
    }

    /**
     * Opens the named asset and extracts it; unzipfile closes the stream when it completes.
     */
    private void unZip(String assetName, String outputDirectory) throws IOException
    {
        InputStream inputStream = mContext.getAssets().open(assetName);
        unzipfile(inputStream, outputDirectory);
    }

    /**
     * A missing path returns silently; otherwise the file is extracted the same way as the asset.
     */
    public void unZipLocal(String path, String outputDirectory) throws IOException
    {
        File inputfile = new File(path);
        if (!inputfile.exists())
        {
            return;
        }
        FileInputStream inputStream = new FileInputStream(inputfile);
        unzipfile(inputStream, outputDirectory);
    }

    /**
     * Walks the entries in order and writes each file under outputDirectory at its relative path,
     * creating directories as needed. One 1 MB buffer is reused for every entry.
     */
    private void unzipfile(InputStream inputStream, String outputDirectory) throws IOException
    {
        //打开压缩文件
        ZipInputStream inZip = new ZipInputStream(inputStream);
        //读取一个进入点
        ZipEntry zipEntry = inZip.getNextEntry();
        //使用1Mbuffer
        byte[] buffer = new byte[1024 * 1024];
        //解压时字节计数
        int length = 0;
        File file;
        // The trailing separator keeps a sibling path such as "webview2" from passing the prefix
        // check.
        String canonicalOutput = new File(outputDirectory).getCanonicalPath() + File.separator;
        //如果zipEntry为空说明已经处理完zip里所有文件和文件夹
        while (zipEntry != null)
        {
            //跳过指向目标目录之外的条目
            if (!new File(outputDirectory + File.separator + zipEntry.getName()).getCanonicalPath().startsWith(canonicalOutput))
            {
                // An entry such as "../a.html" resolves above the directory, so it is skipped
                // without its data being read.
                zipEntry = inZip.getNextEntry();
                continue;
            }
            //如果是文件夹，则直接在目标目录创建子目录
            if (zipEntry.isDirectory())
            {
                file = new File(outputDirectory + File.separator + zipEntry.getName());
                file.mkdirs();
            }
            //如果是文件则将文件写入目录
            else
            {
                //文件全路径名
                String absFileName = outputDirectory + File.separator + zipEntry.getName();
                //创建解压目标目录
                file = new File(absFileName);
                // Parent directories are created here because a zip need not list directory
                // entries before the files inside them.
                File folder = file.getParentFile();
                folder.mkdirs();
                if (!file.exists())
                {
                    //创建文件
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);

                // read returns -1 at the end of the current entry, so this loop copies exactly one
                // entry.
                while ((length = inZip.read(buffer)) > 0)
                {
                    //在缓冲区中读取
                    //将字节计数内容写入输出流
                    out.write(buffer, 0, length);
                }
                out.close();
            }
            //单个文件解压完进入下一个文件
            zipEntry = inZip.getNextEntry();
        }
        // Closing the zip stream also closes the asset or file stream it wraps.
        inZip.close();
    }
}
