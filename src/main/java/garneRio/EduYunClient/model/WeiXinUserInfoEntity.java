package garneRio.EduYunClient.model;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 微信用户信息（sns/userinfo），按本机用户 uid 保存在 WeiXinUserInfoDBHelper 的库中
 */
@db_table(name = "WeiXinUserInfoEntity")
public class WeiXinUserInfoEntity {

    @db_primarykey
    @db_column(name = "uid")
    private long uid;
    @db_column(name = "openid")
    private String openid;
    @db_column(name = "nickname")
    private String nickname;
    @db_column(name = "sex")
    private int sex;
    @db_column(name = "city")
    private String city;
    @db_column(name = "country")
    private String country;
    @db_column(name = "province")
    private String province;
    @db_column(name = "headimgurl")
    private String headimgurl;
    @db_column(name = "unionid")
    private String unionid;

    public WeiXinUserInfoEntity() {
    }

    public WeiXinUserInfoEntity(JSONObject jo) {
        if (jo == null)
            return;
        openid = jo.optString("openid");
        nickname = jo.optString("nickname");
        sex = jo.optInt("sex");
        city = jo.optString("city");
        country = jo.optString("country");
        province = jo.optString("province");
        headimgurl = jo.optString("headimgurl");
        unionid = jo.optString("unionid");
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
