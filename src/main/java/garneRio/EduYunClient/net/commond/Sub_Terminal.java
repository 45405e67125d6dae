/*
 * Gives nine consecutive terminal commands, 1 through 9: reading settings, SOS and center numbers,
 * vibration, geofence alerts, recording, reboot, shutdown and locating the device.
 */
package garneRio.EduYunClient.net.commond;

/**
 * 云卡设备命令
 */
public class Sub_Terminal {


    public final static int S168_SETTING_INFO = 1;//获取storm168设置信息

    public final static int S168_SET_SOS = 2;//设置SOS 号码储存在服务器
    public final static int S168_SET_CENTER = 3;//设置中心号码
    public final static int S168_VIBERATE = 4;//震动
    public final static int S168_SET_FENCE_ALERT = 5 ;//设置电子围栏，保存到服务器
    public final static int S168_RECORD = 6; //开启录音
    public final static int S168_REBOOT = 7;//重启设备
    public final static int S168_SHUTDOWN = 8;//关闭设备
    public final static int S168_FIND_ME = 9;//寻找手表



}
