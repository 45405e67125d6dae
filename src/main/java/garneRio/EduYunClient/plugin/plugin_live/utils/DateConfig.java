/*
 * Day counts for each calendar view's range; two of them use 365 + 62 = 427 days.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

public class DateConfig {
    /**
     * 我的课程日历显示天数，按整年+62天
     */
    public static final int CALENDAT_SHOW_DAYS_MY_COURSE = 365 + 62;

    /**
     * 申请日历显示天数
     */
    public static final int CALENDAT_SHOW_DAYS_ORDER_COURSE = 60;

    /**
     * 发布日历显示天数
     */
    public static final int CALENDAT_SHOW_DAYS_PUBLISH_COURSE = 60;

    /**
     * Teaching calendar range, also 427 days.
     */
    public static final int CALENDAT_SHOW_DAYS_TEACHING = 365 + 62;
}
