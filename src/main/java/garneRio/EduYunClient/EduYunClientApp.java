package garneRio.EduYunClient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mapapi.SDKInitializer;
import com.danikula.videocache.HttpProxyCacheServer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import garneRio.EduYunClient.Advertisement.AdvertisementEntity;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.emoji.FaceConversionUtil;
import garneRio.EduYunClient.net.OSSImpl;
import garneRio.EduYunClient.plugin.plugin_mark.MarkworkService;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceGroup;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;
import garneRio.EduYunClient.util.HostInterfaceImpl;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.inf.onHostNetWorkInterface;

/**
 * 应用入口：持有登录数据、主程序接口和各模块共用的对象，启动时初始化第三方 SDK。
 * 本构建是主版本（包名 garneRio.EduYunClient，非山西/高新实小/电视版，正式环境），
 * 服务器地址可由系统属性 eduyun.server 覆盖（见 NetworkUtils.server）。
 */
public class EduYunClientApp extends Application implements onHostNetWorkInterface {
    // 推送接收器（AliCloudMessageReceiver）按这些名字读取登录状态和声音、振动设置
    private static final String APP_SETTING = "EduYunClientApp";
    private static final String KEY_LOGIN_STATUS = "isLogin";
    private static final String KEY_PUSH_VOICE = "pushSound";
    private static final String KEY_PUSH_VIBRATION = "pushVibration";
    private static final String KEY_VERSION_REMIND = "version_remind";

    public static IWXAPI wxapi;

    public BaseData baseData;
    public AdvertisementEntity entity;
    public OSSUtil ossImpl;
    public ResourcesUtil resourcesUtil;
    public FaceConversionUtil mFaceConversionUtil;
    public HttpProxyCacheServer mHttpServer;
    public final List<Activity> mAppActivities = new ArrayList<>();

    private HostInterfaceImpl mHostInterface;
    private BaiduMapLocalUtils mBaiduMapLocalUtils;
    private XXWebInterfaceGroup mWebInterfaceGroup;
    private AnalyticsWebInterface mWebInterface;
    private MarkworkService mInternetService;
    private final List<MarkPaperListResponse.Paper> mPaperList = new ArrayList<>();
    private final Map<Class<?>, Object> mAppCache = new HashMap<>();
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        //主程序接口要先于BaseData创建，BaseData读取身份数据库时会用到
        mHostInterface = new HostInterfaceImpl(this);
        resourcesUtil = new ResourcesUtil(this);
        baseData = new BaseData(this, getPackageName());
        ossImpl = new OSSImpl(this);
        mFaceConversionUtil = new FaceConversionUtil(this);
        mFaceConversionUtil.initEmoji();
        mHttpServer = new HttpProxyCacheServer(this);
        //图片加载（广告页、阅卷答卷图片）
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        //微信
        wxapi = WXAPIFactory.createWXAPI(this, AppKeyConfig.WECHAT_ID, true);
        wxapi.registerApp(AppKeyConfig.WECHAT_ID);
        //百度地图
        SDKInitializer.initialize(this);
        //阿里云推送
        PushServiceFactory.init(this);
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    public static EduYunClientApp getInstance(Context context) {
        return (EduYunClientApp) context.getApplicationContext();
    }

    /**
     * 山西版
     */
    public static boolean isShanxi() {
        return false;
    }

    /**
     * 高新实小版
     */
    public static boolean isGaoxinshixiao() {
        return false;
    }

    /**
     * 电视（平板）版
     */
    public static boolean isTV() {
        return false;
    }

    /**
     * 测试环境
     */
    public static boolean isTest() {
        return false;
    }

    /**
     * 定制版本的标识，主版本为空
     */
    private static String getFlavors() {
        if (isShanxi()) return "shanxi";
        if (isGaoxinshixiao()) return "gaoxinshixiao";
        return "";
    }

    /**
     * 请求包中加入定制版本标识
     */
    public static void putJsonFlavors(JSONObject json) {
        String flavors = getFlavors();
        if (json == null || TextUtils.isEmpty(flavors)) return;
        try {
            json.put("flavors", flavors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网址中加入定制版本参数
     */
    public static String addFlavorsParam(String url) {
        String flavors = getFlavors();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(flavors)) return url;
        return url + (url.contains("?") ? "&" : "?") + "flavors=" + flavors;
    }

    /**
     * 版本检查地址，后面接版本号：.../Version/0/[定制版本/]版本号
     */
    public static String versionUrladdFlavorsParam(String url) {
        String flavors = getFlavors();
        return TextUtils.isEmpty(flavors) ? url + "/" : url + "/" + flavors + "/";
    }

    /**
     * 32位小写MD5
     */
    public static String GetMD5(String text) {
        if (text == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 密码加密（MD5）后再提交给服务器
     */
    public static String MD5Encrypt(String text) {
        return GetMD5(text);
    }

    public HostInterfaceImpl getHostInterface() {
        return mHostInterface;
    }

    /**
     * 主程序的链接（NetWorkUtilsImpl 通过 Application 取得）
     */
    @Override
    public NetWorkUtilsInterface getHostNetWorkInterface() {
        return new NetworkUtils();
    }

    public void showMessage(final String message) {
        if (TextUtils.isEmpty(message)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EduYunClientApp.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 可调试的安装包（debuggable）
     */
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private SharedPreferences getSetting() {
        return getSharedPreferences(APP_SETTING, Context.MODE_PRIVATE);
    }

    /**
     * 是否已登录（保存在本地，退出登录或token失效时清除）
     */
    public boolean getLoginStatus() {
        return getSetting().getBoolean(KEY_LOGIN_STATUS, false);
    }

    public void setLoginStatus(boolean login) {
        getSetting().edit().putBoolean(KEY_LOGIN_STATUS, login).commit();
    }

    public int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean getPushVoiceSetting() {
        return getSetting().getBoolean(KEY_PUSH_VOICE, true);
    }

    public void savePushVoiceSetting(boolean open) {
        getSetting().edit().putBoolean(KEY_PUSH_VOICE, open).apply();
    }

    public boolean getPushVibrationSetting() {
        return getSetting().getBoolean(KEY_PUSH_VIBRATION, true);
    }

    public void savePushVibrationSetting(boolean open) {
        getSetting().edit().putBoolean(KEY_PUSH_VIBRATION, open).apply();
    }

    /**
     * 该版本是否已设置不再提醒更新
     */
    public boolean isVersionRemind(String version) {
        return version != null && version.equals(getSetting().getString(KEY_VERSION_REMIND, null));
    }

    /**
     * 应用内按类型缓存的单例对象
     */
    public Object getAppCache(Class<?> clazz) {
        synchronized (mAppCache) {
            return mAppCache.get(clazz);
        }
    }

    public void setAppCache(Object object) {
        setAppCache(object, false);
    }

    /**
     * @param remove true时移除该对象的缓存
     */
    public void setAppCache(Object object, boolean remove) {
        if (object == null) return;
        synchronized (mAppCache) {
            if (remove) {
                if (mAppCache.get(object.getClass()) == object) {
                    mAppCache.remove(object.getClass());
                }
            } else {
                mAppCache.put(object.getClass(), object);
            }
        }
    }

    public synchronized BaiduMapLocalUtils getBaiduMapLocalUtils() {
        if (mBaiduMapLocalUtils == null) {
            mBaiduMapLocalUtils = new BaiduMapLocalUtils(this);
        }
        return mBaiduMapLocalUtils;
    }

    public synchronized XXWebInterfaceGroup getWebInterfaceGroup() {
        if (mWebInterfaceGroup == null) {
            mWebInterfaceGroup = new XXWebInterfaceGroup();
        }
        return mWebInterfaceGroup;
    }

    public synchronized AnalyticsWebInterface getWebInterface() {
        if (mWebInterface == null) {
            mWebInterface = new AnalyticsWebInterface();
        }
        return mWebInterface;
    }

    /**
     * 网络阅卷接口
     */
    public synchronized MarkworkService getInternetService() {
        if (mInternetService == null) {
            // Replies are delivered on the main thread, as Retrofit does by itself only on Dalvik.
            final Handler main = new Handler(Looper.getMainLooper());
            mInternetService = new Retrofit.Builder()
                    .baseUrl(MarkNetWorkUtils.SERVER_HOST)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new java.util.concurrent.Executor() {
                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    })
                    .build()
                    .create(MarkworkService.class);
        }
        return mInternetService;
    }

    /**
     * 网络阅卷的试卷列表，列表页和详情页共用
     */
    public List<MarkPaperListResponse.Paper> getPaperList() {
        return mPaperList;
    }

    public void addPaperList(MarkPaperListResponse.Paper paper) {
        mPaperList.add(paper);
    }
}
