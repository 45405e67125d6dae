package garneRio.EduYunClient;

/**
 * 第三方平台的应用标识（占位值，发布时替换为在微信开放平台申请的值）
 */
public class AppKeyConfig {
    public static final String WECHAT_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
    public static final String WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";
}
