/*
 * Serializable holder of one meeting's name, times, place and booking flags, with no behaviour.
 * uid starts as an empty string, while the other text fields start as null.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import java.io.Serializable;

public class MeettingIntentBean implements Serializable {
    public String name;
    public String start_time;//开始时间
    public String end_time;//	结束时间
    public String place;//地点
    public int is_choose;//是否已申请
    public int can_choose;//是否能申请
    public String uid = "";//预约人信息
}
