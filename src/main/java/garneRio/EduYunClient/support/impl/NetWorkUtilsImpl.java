/*
 * Fetches the URL provider from the application context, which must implement
 * onHostNetWorkInterface, or the cast throws ClassCastException before any URL is read.
 */
package garneRio.EduYunClient.support.impl;

import android.content.Context;

import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.inf.onHostNetWorkInterface;

/**
 * 这里用来获取主程序中需要调用的一些链接
 */
public class NetWorkUtilsImpl {
    public static NetWorkUtilsInterface getNetWorkInterface(Context context){
        return ((onHostNetWorkInterface)(context.getApplicationContext())).getHostNetWorkInterface();
    }
}
