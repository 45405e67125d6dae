/*
 * Uploads images and files to an Alibaba Cloud OSS bucket and builds their access URLs. One
 * OSSClient is created lazily and reused, with its endpoint taken from NetworkUtils.server. When a
 * different server is configured, the client is given that server's authority for the
 * IP-with-header mode, and URLs switch from the bucket-subdomain form to /bucket/key paths. The
 * two upload overloads block the calling thread, while upload_ex can run on the AsyncTask pool and
 * posts progress and result to the main thread.
 */
package garneRio.EduYunClient.net;

import android.content.Context;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.ByteArrayOutputStream;

import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * 阿里云OSS文件上传。ENDPOINT 为OSS服务地址，设置了系统属性 eduyun.server 时指向该服务器
 * （见 NetworkUtils.server），对象按 /bucket/key 路径访问
 */
public class OSSImpl extends OSSUtil {
    /**
     * Default endpoint; each branch below compares getEndpoint() with it to tell whether another
     * server is configured.
     */
    private static final String ENDPOINT = "http://oss-cn-hangzhou.aliyuncs.com";
    private static final String BUCKET = "eduyunclient";
    private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    /**
     * Created on the first getOSS call and kept for this instance, so a server setting changed
     * afterwards does not reach it.
     */
    private OSS mOSS;

    public OSSImpl(Context context) {
        super(context);
    }

    /**
     * 服务地址在使用时读取，应用启动时不读取服务器设置
     */
    private static String getEndpoint() {
        return NetworkUtils.server(ENDPOINT);
    }

    @Override
    public String getOSSBucket() {
        return BUCKET;
    }

    @Override
    public synchronized OSS getOSS() {
        if (mOSS == null) {
            OSSCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
            ClientConfiguration conf = new ClientConfiguration();
            // 15-second connect and socket timeouts, with at most 2 retries after an error.
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxErrorRetry(2);
            if (!ENDPOINT.equals(getEndpoint())) {//按IP访问设置的服务器时，Host头取其地址
                conf.setIpWithHeader(Uri.parse(getEndpoint()).getAuthority());
            }
            mOSS = new OSSClient(mContext, getEndpoint(), provider, conf);
        }
        return mOSS;
    }

    /**
     * 文件访问地址的前缀
     */
    @Override
    public String getOSSImageHeader() {
        String endpoint = getEndpoint();
        if (!ENDPOINT.equals(endpoint)) {//指向设置的服务器时按路径访问
            return endpoint + "/" + BUCKET + "/";
        }
        // Puts the bucket name and a dot right after the scheme, so the bucket becomes a subdomain
        // of the endpoint host.
        return ENDPOINT.replace("://", "://" + BUCKET + ".") + "/";
    }

    @Override
    public String getOSSUrl(String directory, String name) {
        // directory is joined with no separator, matching the directory + key object names used by
        // the uploads; directory "album/" and name "a.jpg" give the header followed by
        // "album/a.jpg".
        return getOSSImageHeader() + directory + name;
    }

    /**
     * 上传图片（JPEG），同步执行，成功返回key
     */
    @Override
    public String upload(String directory, String key, Bitmap bitmap) {
        // Returns null without uploading when the bitmap or key is missing; an exception from
        // putObject is printed and also yields null.
        if (bitmap == null || TextUtils.isEmpty(key)) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 90, with the whole image held in memory before the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        try {
            getOSS().putObject(new PutObjectRequest(BUCKET, directory + key, bos.toByteArray()));
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传本地文件，同步执行，成功返回key
     */
    @Override
    public String upload(String directory, String key, String name) {
        // name is the local file path handed to PutObjectRequest.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) return null;
        try {
            getOSS().putObject(new PutObjectRequest(BUCKET, directory + key, name));
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传本地文件，进度和结果在主线程通知；失败时key为空，result为原因
     */
    @Override
    public void upload_ex(final String directory, final String key, final String name, final onUploadListener listener, boolean isAsyncTask) {
        // Everything in run happens on whichever thread runs it; only the listener calls are moved
        // to the main thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String result = null;
                String uploaded = null;
                try {
                    PutObjectRequest put = new PutObjectRequest(BUCKET, directory + key, name);
                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                            if (listener != null) {
                                // Integer percentage: 512 of 2048 bytes gives 25, and a total of 0
                                // gives 0 instead of dividing by zero.
                                final int progress = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.progress(progress, currentSize, totalSize);
                                    }
                                });
                            }
                        }
                    });
                    getOSS().putObject(put);
                    // Set only after putObject returns without throwing, so a null key means
                    // failure.
                    uploaded = key;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = e.getMessage();
                }
                if (listener != null) {
                    final String finalKey = uploaded;
                    final String finalResult = result;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The URL is built on the main thread and only for a successful
                            // upload; on failure the key and URL are null and the third argument
                            // holds the exception message.
                            listener.result(finalKey, finalKey == null ? null : getOSSUrl(directory, finalKey), finalResult);
                        }
                    });
                }
            }
        };
        // With isAsyncTask false the upload blocks the caller, but the listener calls are still
        // posted and arrive after upload_ex has returned.
        if (isAsyncTask) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        } else {
            task.run();
        }
    }

    private static void post(Runnable runnable) {
        // A new main-looper Handler each time; posted tasks run in post order on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
