/*
 * Fetches the host interface from the application context, which must be an EduYunClientApp or the
 * cast throws ClassCastException.
 */
package garneRio.EduYunClient.support.impl;

import android.content.Context;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/**
 * 这里用来获取主程序中需要调用的一些接口
 */
public class HostImpl{
    public static HostInterfaceImpl getHostInterface(Context context){
        return((EduYunClientApp)context.getApplicationContext()).getHostInterface();
    }
}
