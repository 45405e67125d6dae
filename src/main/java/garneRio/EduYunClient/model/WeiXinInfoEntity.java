package garneRio.EduYunClient.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 微信授权（sns/oauth2/access_token）返回的数据，序列化后保存在 sp "weixin_login" 的 "weixin_info" 中
 */
public class WeiXinInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String access_token;
    private String openid;

    public WeiXinInfoEntity(JSONObject jo) {
        if (jo == null)
            return;
        access_token = jo.optString("access_token");
        openid = jo.optString("openid");
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
