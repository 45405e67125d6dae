/*
 * Plain data holder for the earnings screen; both fields are public and unset by default.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.intentdata;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 我的收益界面数据：my_gain 积分收益；mall_web 兑换礼品页在 assets 下的路径（以“/”开头）
 */
public class MyEarningsIntentData extends EduYunIntentData {
    public int my_gain;
    public String mall_web;
}
