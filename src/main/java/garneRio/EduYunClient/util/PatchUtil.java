package garneRio.EduYunClient.util;

import android.content.Context;

import java.io.IOException;

import garneRio.EduYunClient.EduYunClientApp;

public class PatchUtil {

    /**
     * @param patch     差分文件
     * @param newApkOut 合并后的新的apk
     */
    public static void ApplyPatchToOwn(Context context, String patch, String newApkOut) throws IOException {
        // The installed APK is the base that the patch is applied to.
        String oldApk = EduYunClientApp.getInstance(context).getApplicationInfo().sourceDir;
        int result = applyPatch(oldApk, patch, newApkOut);
        if (result != 0) {
            throw new IOException("applyPatch failed with code " + result);
        }

    }

    /**
     * Native; ApplyPatchToOwn throws IOException when its int result is non-zero.
     */
    private static native int applyPatch(String oldfile, String patchfile, String newfile);

}
