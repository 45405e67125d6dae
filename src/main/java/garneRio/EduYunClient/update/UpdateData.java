/*
 * Caches the result of the latest app version check for the whole process. RequestGetVersionInfo
 * records the request time and fetches JSON on a background thread from the update URL plus the
 * current version code. It then posts to the main looper, where SetInstance stores the result in
 * the static singleton. After that, either a broadcast is sent or the listener is called if the
 * activity is still reachable. The static queries read that singleton. isNeedGetVersionInfo limits
 * fetches to one per five minutes unless a mandatory update is known. VersionData holds the parsed
 * fields and compares by version string.
 */
package garneRio.EduYunClient.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class UpdateData {
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    public static final int UPDATE_OFFSET_TIME = 5 * 60 * 1000;//应用更新间隔时间
    private static UpdateData mInstance;
    public boolean update;
    public VersionData data;

    /**
     * Creates the singleton on first use and always overwrites update. data is replaced by a copy
     * only when equals says it differs, and since equals compares version alone, a reply with the
     * same version but new notes keeps the old copy. A null argument always clears data, because
     * equals(null) is false.
     */
    private static void SetInstance(boolean update, VersionData data) {
        if (mInstance == null) {
            mInstance = new UpdateData();
        }
        mInstance.update = update;
        if (mInstance.data == null || !mInstance.data.equals(data)) {
            if (data == null) {
                mInstance.data = null;
            } else {
                mInstance.data = new VersionData(data);
            }
        }
    }

    /**
     * Stays 0 until the first request. It is stamped when a request starts, not when it succeeds.
     */
    private static long lastupdatetime;

    public static boolean isNeedGetVersionInfo() {
        // Example: a fetch 240000 ms ago gives 240000 > 300000, which is false, so no new fetch
        // happens unless a mandatory update is cached. At 300001 ms a fetch is due.
        return lastupdatetime <= 0 || System.currentTimeMillis() - lastupdatetime > UPDATE_OFFSET_TIME || isMandatory();
    }

    public static UpdateData getInstance() {
        return mInstance;
    }

    public static boolean isValid() {
        // Invalid when nothing is cached, or when an update is flagged but no version data came
        // with it.
        return !(mInstance == null || (mInstance.update && mInstance.data == null));
    }

    /**
     * Clears the cached result but not lastupdatetime, so the five-minute limit still applies
     * afterwards.
     */
    public static void clean() {
        mInstance = null;
    }

    public static boolean NeedUpdate() {
        return isValid() && mInstance.isNeedUpdate();
    }

    public static boolean isMandatory() {
        return isValid() && mInstance.data != null && mInstance.data.is_mandatory;
    }

    public static String getNewVersionName(Context context) {
        // Falls back to the installed app's version name when no update is known.
        if (isValid() && mInstance.update) {
            return mInstance.data.system_version;
        }
        return HostImpl.getHostInterface(context).getAppVersionName();
    }

    private boolean isNeedUpdate() {
        return update;
    }

    public static final String ACTION_GET_NEW_VERSION_INFO = "action.get_newest_version_info";

    public static void RequestGetVersionInfo(final Activity activity, final OnVersionListener listener) {
        // Stamped before the network call, so a failed fetch also holds off the next one for five
        // minutes.
        lastupdatetime = System.currentTimeMillis();
        // The listener is guarded through a weak reference, while the broadcast and the
        // main-looper handler use the application context.
        final WeakReference<Activity> reference = new WeakReference<>(activity);
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(NetworkUtils.UPDATE_APP_VERSION_INFO_URL + HostImpl.getHostInterface(activity).getAppVersionCode());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // The connect timeout is 3 s and the read timeout is 5 s. Exceeding either
                    // throws into the catch below.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();
                    InputStream is = urlConnection.getInputStream();
                    ByteArrayOutputStream bytestr = new ByteArrayOutputStream();
                    byte[] buff = new byte[8 * 1024];
                    int readed = 0;
                    while ((readed = is.read(buff)) != -1) {
                        bytestr.write(buff, 0, readed);
                    }
                    is.close();
                    bytestr.close();
                    // Decodes the bytes with the platform default charset.
                    String value = bytestr.toString();
                    boolean update = false;
                    JSONObject json = null;
                    // An empty body counts as a successful check with no update. Malformed JSON
                    // throws and takes the failure path.
                    if (!TextUtils.isEmpty(value)) {
                        json = new JSONObject(value);
                        update = json.optBoolean("need_update");
                    }
                    if (update) {
                        // Parsing happens on the worker thread. The singleton is only written
                        // inside the posted runnable on the main looper.
                        final VersionData versionData = new VersionData(json);
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                SetInstance(true, versionData);
                                // The success broadcast carries no GET_SUCCESS extra; only the
                                // failure path puts it, as false.
                                if (listener == null) {
                                    Intent intent = new Intent(ACTION_GET_NEW_VERSION_INFO);
                                    context.sendBroadcast(intent);
                                } else {
                                    // If the activity has been collected, the listener is skipped,
                                    // but SetInstance has already updated the cache.
                                    if (reference.get() != null) {//没有被销毁
                                        listener.result(true, true, versionData);
                                    }
                                }
                            }
                        });
                    } else {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                SetInstance(false, null);
                                if (listener == null) {
                                    Intent intent = new Intent(ACTION_GET_NEW_VERSION_INFO);
                                    context.sendBroadcast(intent);
                                } else {
                                    if (reference.get() != null) {//没有被销毁
                                        listener.result(true, false, null);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the singleton is left untouched, so any earlier result stays
                    // cached.
                    if (listener == null) {
                        Intent intent = new Intent(ACTION_GET_NEW_VERSION_INFO);
                        intent.putExtra(GET_SUCCESS, false);
                        context.sendBroadcast(intent);
                    } else {
                        Activity temp = reference.get();
                        if (temp != null) {
                            // This path is posted through the activity rather than the context
                            // handler, so nothing runs once the activity is gone.
                            temp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.result(false, false, null);
                                }
                            });
                        }
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    public static final String GET_SUCCESS = "success";

    public static class VersionData {
        /**
         * Absent or null keys leave fields at their defaults. A package_size that is not a plain
         * number, such as "12kb", becomes 0.
         */
        public VersionData(JSONObject json) {
            if (!json.isNull("version")) {
                version = json.optString("version");
            }
            if (!json.isNull("update_date")) {
                update_date = StringFormatUtil.getDate(json.optString("update_date"));
            }
            if (!json.isNull("context")) {
                context = json.optString("context");
            }
            if (!json.isNull("download_url")) {
                download_url = json.optString("download_url");
            }
            if (!json.isNull("system_version")) {
                system_version = json.optString("system_version");
            }
            incremental = json.optBoolean("incremental");
            is_mandatory = json.optBoolean("is_mandatory");
            if (!json.isNull("version_current")) {
                version_current = json.optString("version_current");
            }
            if (!json.isNull("md5")) {
                md5 = json.optString("md5");
            }
            if (!json.isNull("package_size")) {
                try {
                    package_size = Long.parseLong(json.optString("package_size"));
                } catch (Exception e) {
                    package_size = 0;
                }
            }
        }

        /**
         * A null source leaves every field at its default.
         */
        VersionData(VersionData data) {
            if (data == null) {
                return;
            }
            version = data.version;
            update_date = data.update_date;
            context = data.context;
            download_url = data.download_url;
            system_version = data.system_version;
            incremental = data.incremental;
            is_mandatory = data.is_mandatory;
            version_current = data.version_current;
            md5 = data.md5;
            package_size = data.package_size;
        }

        public String version;//指定最新版本号
        public Date update_date;//版本日期
        public String context;//修正的更新内容
        public String download_url;//下载地址(更新地址)
        public String system_version;//最新系统版本 前端版本号显示规则 0.0.0
        public boolean incremental;//是否差量升级 true差量升级  false 整包升级
        public boolean is_mandatory;//是否强制 true 强制  false 非强制
        public String version_current;//差量时候的 当前版本号
        public String md5;//服务器上存放包的md5
        public long package_size;//包字节大小

        /**
         * Equality rests on version alone. An object with an empty or null version equals nothing
         * but itself.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            if (obj instanceof VersionData) {
                if (!TextUtils.isEmpty(version)) {
                    return version.equals(((VersionData) obj).version);
                }
            }
            return false;
        }
    }

    /**
     * 返回网络请求结果
     */
    public interface OnVersionListener {
        /**
         * @param success    网络请求发送成功
         * @param need_update 是否需要更新
         * @param data       最新应用版本数据
         */
        void result(boolean success, boolean need_update, VersionData data);
    }
}
