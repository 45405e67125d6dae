/*
 * Opens CaptureActivity for device scanning, with extra "IntentData" set to 4, or shows a message
 * when no camera is found.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.app.Activity;
import android.content.Intent;

import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Utility;

public class ScanUtil {
    public static void scanDevice(Activity activity){
        if (Utility.getCameraNum() == 0){
            HostImpl.getHostInterface(activity).showMessage("当前设备不支持该功能!");
            return;
        }
        Intent intent = new Intent(activity,CaptureActivity.class);
        intent.putExtra("IntentData",4);
        activity.startActivity(intent);
    }
}
