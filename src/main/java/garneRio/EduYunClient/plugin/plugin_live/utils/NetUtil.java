package garneRio.EduYunClient.plugin.plugin_live.utils;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * 直播公共工具类
 */
public class NetUtil {


    public static final String PIC_PREFIX_Test = "http://media-test.example/live/";
    public static final String PIC_PREFIX = "http://media.example/live/";

    /**
     * Chooses the image URL prefix by EduYunClientApp.isTest(), either the test host or the
     * production host.
     */
    public static String getPicPrefix(){
        if(EduYunClientApp.isTest()){
            return PIC_PREFIX_Test;
        }
        return PIC_PREFIX;
    }

}
