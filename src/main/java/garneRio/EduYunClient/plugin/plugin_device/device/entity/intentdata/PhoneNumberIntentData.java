/*
 * Carries the vibrate flag, imei, SOS numbers and center number between pages, using the same
 * names as DeviceEntity fields.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 页面切换保存的数据
 */

public class PhoneNumberIntentData extends EduYunIntentData {
    public int viberate;      //（0.关，1.开），
    public String imei;
    public String sos1;
    public String sos2;
    public String sos3;
    public String sos_count;
    public String center_count;
    public String center;     //中心号码
}
