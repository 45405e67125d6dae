/*
 * Builds the login URL for a web page by appending the current user's uid and the current
 * identity's user type, school id and class id as query parameters; the one-argument form uses the
 * default page address.
 */
package garneRio.EduYunClient.net;

import android.content.Context;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;

/**
 * 山西版资源中心（赶考网）的登录地址：页面地址后接当前用户和身份
 */
public class GanKaoConfig {
    private static final String GANKAO_URL = "https://gankao.example/";

    public static String getGanKaoLoginUrl(Context context) {
        return getGanKaoLoginUrl(context, GANKAO_URL);
    }

    /**
     * @param url 不带参数的页面地址
     */
    public static String getGanKaoLoginUrl(Context context, String url) {
        BaseData baseData = BaseData.getInstance(context);
        IdentityBean identity = baseData.getIdentity();
        // The values are appended as-is, so url is expected to carry no query string of its own.
        return url + "?uid=" + baseData.uid + "&user_type=" + identity.user_type
                + "&school_id=" + identity.school_id + "&class_id=" + identity.class_id;
    }
}
