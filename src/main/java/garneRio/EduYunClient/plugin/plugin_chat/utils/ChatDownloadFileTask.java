/*
 * A background task that uploads one local file to OSS and gives the resulting OSS URL to a
 * listener on the main thread. Watch voice files are uploaded unchanged under "upload_voice/". Any
 * other file is first compressed by PictureCompress and stored under "ChatResources/". Set the
 * listener and the voice flag before calling execute, because doInBackground reads the flag.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.os.AsyncTask;

import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * 图片压缩上传
 */

public class ChatDownloadFileTask extends AsyncTask<String, Long, String> {
    private Context mContext;
    private int compressType;
    private boolean isVoiceForWatch = false;//是否为手表语音消息

    public ChatDownloadFileTask(Context context, int type) {
        compressType = type;
        // Keeps the application context so the running task does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    TaskListener taskListener = null;
    long totalSize = 0;

    public void setTaskListener(TaskListener listener) {
        taskListener = listener;
    }

    public void setUploadPath(boolean isVoiceForWatch) {//手表语音单独存放
        this.isVoiceForWatch = isVoiceForWatch;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only strings[0], the local file path, is read.
        OSSUtil ossUtil = OSSUtil.getInstance(mContext);
        if (isVoiceForWatch) {
            String commitID = ossUtil.upload("upload_voice/", OSSUtil.getOSSFileName(strings[0]), strings[0]);
            return ossUtil.getOSSUrl("upload_voice/", commitID);
        } else {
            // compressType is passed to the compressor, and a value of 2 also changes how the OSS
            // picture name is built.
            String compressUrl = PictureCompress.compressPicture(mContext, strings[0], compressType);
            String commitID = ossUtil.upload("ChatResources/", OSSUtil.getOSSPictureName(compressUrl, compressType == 2), compressUrl);
            return ossUtil.getOSSUrl("ChatResources/", commitID);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread and forwards whatever getOSSUrl returned.
        if (taskListener != null)
            taskListener.result(result);
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (taskListener != null) {
            // The percent is progress[0] divided by totalSize, times 100, truncated; for example,
            // 512 of 2048 gives 25.
            float f = (float) progress[0] / (float) totalSize;
            int percent = (int) (f * 100);
            taskListener.progress(percent, progress[0], totalSize);
        }
    }

    public interface TaskListener {
        void progress(int precent, long current, long total);

        void result(String path);
    }
}
