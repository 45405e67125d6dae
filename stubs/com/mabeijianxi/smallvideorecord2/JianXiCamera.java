// Stand-in for small-video-record (com.mabeijianxi.smallvideorecord2.JianXiCamera): the
// recorder's settings; here only the folder recordings go to (DCIM/JianXiCamera/, ending in a
// separator).
package com.mabeijianxi.smallvideorecord2;

import android.os.Environment;

import java.io.File;

public class JianXiCamera {
    private static String videoCachePath;

    public static synchronized String getVideoCachePath() {
        if (videoCachePath == null) {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            videoCachePath = new File(dcim, "JianXiCamera").getAbsolutePath() + File.separator;
        }
        return videoCachePath;
    }
}
