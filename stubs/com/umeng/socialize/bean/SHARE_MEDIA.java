// Stand-in for the Umeng share SDK (com.umeng.socialize): the share targets the project offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
