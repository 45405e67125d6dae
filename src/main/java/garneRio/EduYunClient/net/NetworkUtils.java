/*
 * Holds the server and share addresses the client uses, and picks a test or production set once,
 * when the class is first loaded. The static initializer fills the static fields according to
 * EduYunClientApp.isTest(). It then passes the request endpoints through server(), so a system
 * property can redirect them. Callers read the fields directly, build share links with the static
 * builders, or go through the NetWorkUtilsInterface getters, which only return the statics already
 * set.
 */
package garneRio.EduYunClient.net;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;

public class NetworkUtils implements NetWorkUtilsInterface{
    public static String SERVER_URL;//应用服务器地址,使用tcp通道的接口（服务器地址）
    public static String SHARE_PERSON_URL;//个人分享
    private static String SHARE_GROWTH_URL;//成长分享
    private static String SHARE_SCHOOL_LIVE;//校园直播分享
    public static String SHARE_CLASS_URL;//班级分享
    public static String UPDATE_APP_VERSION_INFO_URL;//App升级信息
    public static String ALIPAY_CALLBACK_URL_HEAD;//支付宝支付回调服务器地址头部
    public static String WEB_DOWNLOAD_HEADER;// 下载服务器
    public static String WEB_PLUGIN_SHARE_CHAT_GROUP;//分享群到本地服务器的地址
    public static String SHARE_SHOW_URL;//晒宝贝分享URL
    public static String SHARE_EDU_NOTICE;//教育咨询分享URL
    public static String SHARE_CLASS_COURSE;//在线课堂分享URL
    public static String SHARE_TEACHER_PAGE;//老师主页分享URL
    public static String SHARE_OTO;//在线教学、老师主页、课程通用分享地址

    public final static String WEB_ALIPAY_APK_DOWNLOAD = "https://t.alipayobjects.com/L1/71/100/and/alipay_wap_dc.apk";//支付宝支付客户端下载
    public final static String WEB_ALIPAY_HEADER = "platformapi/startapp";// alipayHeader

    public final static String WEB_SHARE_INFO = "api/Comm/CheckShareRight.aspx";//判断群权限
    public final static String WEB_ADVERTISEMENT_INFO_GET ="api/Comm/GetStartAdvertisement.aspx";//广告
    public final static String WEB_SYNC_CLASS_LOGIN ="api/SyncClassLogin.aspx";//识别登录

    static {
        // The branch is taken once per class load, so a later change in isTest() does not refresh
        // these fields.
        if (EduYunClientApp.isTest()) {
            SERVER_URL = "http://chattest.campus.example:40007/GateServer.aspx";
            SHARE_PERSON_URL = "http://203.0.113.10:10004/share/sharehomepage.html?uid=";
            SHARE_GROWTH_URL = "http://203.0.113.10:10004/share/sharegrowup.html?uid=";

             SHARE_CLASS_URL = "http://203.0.113.10:10004/share/shareclass.html?uid=";

            // The flavor parameter is added here, before server() runs further down, so the
            // override keeps whatever path and query this call appends and swaps only the scheme
            // and host.
            UPDATE_APP_VERSION_INFO_URL = EduYunClientApp.versionUrladdFlavorsParam("http://203.0.113.10:8007/Version.svc/Version/0");

            ALIPAY_CALLBACK_URL_HEAD = "http://203.0.113.10:10004";

            WEB_DOWNLOAD_HEADER = "http://203.0.113.10:10000/download.aspx";
            WEB_PLUGIN_SHARE_CHAT_GROUP = "http://203.0.113.10:10004/share/sharegroup.html?uid=";
            //晒宝贝分享URL
            SHARE_SHOW_URL = "http://203.0.113.10:10004/share/shareshow.html?uid=";
            //教育资讯url
            SHARE_EDU_NOTICE = "http://203.0.113.10:10004/share/sharemessagedetail.html?uid=";
            //课程分享url
            SHARE_CLASS_COURSE = "http://203.0.113.10:10004/share/wangkedetail.html?course_id=";
            //老师主页分享url
            SHARE_TEACHER_PAGE = "http://203.0.113.10:10004/share/wangketeacherdetail.html?teacher_id=";
            // SHARE_OTO holds the same teacher-page address as SHARE_TEACHER_PAGE in both
            // branches.
            SHARE_OTO = "http://203.0.113.10:10004/share/wangketeacherdetail.html?teacher_id=";
            SHARE_SCHOOL_LIVE="http://203.0.113.10:10004/zhibo/sharezhiboIM.html?uid=";
        } else {
            SERVER_URL = "http://gate.campus.example/GateServer.aspx";
            SHARE_PERSON_URL = "http://spareapi.campus.example/share/sharehomepage.html?uid=";
            SHARE_GROWTH_URL = "http://spareapi.campus.example/share/sharegrowup.html?uid=";
            //main class share
            SHARE_CLASS_URL = "http://spareapi.campus.example/share/shareclass.html?uid=";

            UPDATE_APP_VERSION_INFO_URL = EduYunClientApp.versionUrladdFlavorsParam("http://servercheckv3.campus.example/Version.svc/Version/0");
            ALIPAY_CALLBACK_URL_HEAD = "http://apiv3.campus.example";
            WEB_DOWNLOAD_HEADER = "http://spareapi.campus.example/download.aspx";
            WEB_PLUGIN_SHARE_CHAT_GROUP = "http://spareapi.campus.example/share/sharegroup.html?uid=";
            //晒宝贝分享URL
            SHARE_SHOW_URL = "http://spareapi.campus.example/share/shareshow.html?uid=";
            //教育资讯url
            SHARE_EDU_NOTICE = "http://api.campus.example/share/sharemessagedetail.html?uid=";
            //课程分享url
            SHARE_CLASS_COURSE = "http://spareapi.campus.example/share/wangkedetail.html?course_id=";
            //老师主页分享
            SHARE_TEACHER_PAGE = "http://spareapi.campus.example/share/wangketeacherdetail.html?teacher_id=";
            //在线教学通用分享课程分享url
            SHARE_OTO = "http://spareapi.campus.example/share/wangketeacherdetail.html?teacher_id=";
            SHARE_SCHOOL_LIVE="http://spareapi.campus.example/zhibo/sharezhiboIM.html?uid=";
        }
        //服务器设置（系统属性 eduyun.server，如 http://127.0.0.1:8080）覆盖上面请求的地址
        SERVER_URL = server(SERVER_URL);
        // Only these four request addresses go through the override; the share page addresses keep
        // the host chosen in the branch above.
        UPDATE_APP_VERSION_INFO_URL = server(UPDATE_APP_VERSION_INFO_URL);
        ALIPAY_CALLBACK_URL_HEAD = server(ALIPAY_CALLBACK_URL_HEAD);
        WEB_DOWNLOAD_HEADER = server(WEB_DOWNLOAD_HEADER);
    }

    /**
     * 设置了系统属性 eduyun.server 时，把地址的协议和主机部分换成它
     */
    public static String server(String url) {
        // The property is read on every call, so getGetHtmlPackage sees a value set after class
        // load, while the fields above keep whatever was present during static initialization.
        String server = System.getProperty("eduyun.server");
        return server == null || server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Appends to the base address, which ends in uid=, so uid 42 and grow_up_id 7 give
     * ...uid=42&grow_up_id=7; neither value is encoded.
     */
    public static String getShareGrowthUrl(long uid,int grow_up_id)
    {
        return SHARE_GROWTH_URL + uid  +"&grow_up_id=" + grow_up_id;
    }
    /**
     * Same pattern for live sharing: uid 42 and live_id 3 give ...uid=42&live_id=3.
     */
    public static String getShareSchoolLiveUrl(long uid,int live_id)
    {
        return SHARE_SCHOOL_LIVE + uid  +"&live_id=" + live_id;
    }

    /**
     * These instance getters return the statics fixed at class load, so every instance sees the
     * same values.
     */
    @Override
    public String getUpdateAppVersionInfoUrl() {
        return UPDATE_APP_VERSION_INFO_URL;
    }

    @Override
    public String getAlipayCallbackUrlHead() {
        return ALIPAY_CALLBACK_URL_HEAD;
    }

    @Override
    public String getWebDownloadHeader() {
        return WEB_DOWNLOAD_HEADER;
    }

    /**
     * The payment header and client download constants are identical in both branches and never
     * pass through server().
     */
    @Override
    public String getWebAlipayHeader() {
        return WEB_ALIPAY_HEADER;
    }

    @Override
    public String getWebAlipayApkDownload() {
        return WEB_ALIPAY_APK_DOWNLOAD;
    }

    @Override
    public String getWebPluginShareChatGroup() {
        return WEB_PLUGIN_SHARE_CHAT_GROUP;
    }

    @Override
    public String getShareShowUrl() {
        return SHARE_SHOW_URL;
    }

    @Override
    public String getShareEduNotice() {
        return SHARE_EDU_NOTICE;
    }

    @Override
    public String getShareClassCourse() {
        return SHARE_CLASS_COURSE;
    }

    @Override
    public String getShareTeacherPage() {
        return SHARE_TEACHER_PAGE;
    }

    @Override
    public String getShareOto() {
        return SHARE_OTO;
    }

    /**
     * Builds the package-check address anew on each call and puts version and appVersion into the
     * query verbatim.
     */
    public static String getGetHtmlPackage(String version,int appVersion) {
        if (EduYunClientApp.isTest()) {
            // The flavor parameter is appended first and server() is applied last, so an override
            // replaces only the host and keeps the full query.
            return server(EduYunClientApp.addFlavorsParam("http://203.0.113.10:10004/api/comm/GetHTMLPackage?localversion=" + version + "&appVersion=" + appVersion + "&mobileType=0"));
        } else {
            return server(EduYunClientApp.addFlavorsParam("http://spareapi.campus.example/api/comm/GetHTMLPackage?localversion=" +version + "&appVersion=" + appVersion + "&mobileType=0"));
        }
    }
}
