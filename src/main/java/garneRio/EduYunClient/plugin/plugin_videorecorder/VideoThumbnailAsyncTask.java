/*
 * Shows a video's thumbnail in an ImageView and caches it beside the video with the ".ct" suffix.
 * execute uses the cached file if present; otherwise a background task has FFmpeg capture a
 * 320x240 JPEG, which is renamed to ".ct" and shown. For "/v/a.ts" the cache is "/v/a.ct" and the
 * temporary image is "/v/a.jpg".
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mabeijianxi.smallvideorecord2.FFMpegUtils;

import java.io.File;

/**
 * des:加载视频缩略图异步任务
 */
public class VideoThumbnailAsyncTask {
    ImageView mImageView;
    //原始文件名字（mp4）
    String path, tempthumbPath;
    //真正的缩略图 文件名字
    String thumbnailsPath;

    /**
     * The path must contain a dot, since the suffix is cut at its last dot.
     */
    public VideoThumbnailAsyncTask(ImageView mImageView, String path) {
        this.mImageView = mImageView;
        this.path = path;
        thumbnailsPath = path.substring(0, path.lastIndexOf(".")) + ".ct";
    }

    public void execute() {
        File thumbFile = new File(thumbnailsPath);
        if (thumbFile.exists()) {
            mImageView.setImageURI(Uri.parse(thumbnailsPath));
        }else {
            new ThumbnailsTask().execute();
        }
    }

    private class ThumbnailsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread after the capture, so the view can be updated here.
            FilesNameUtil.renameSuf(tempthumbPath, "ct");
            mImageView.setImageURI(Uri.parse(thumbnailsPath));
        }

        @Override
        protected String doInBackground(String... params) {
            if (!TextUtils.isEmpty(path)) {
                //将文件后缀改为mp4后交给FFmpeg生成缩略图
                String tspath = FilesNameUtil.renameSuf(path, "mp4");
                tempthumbPath = path.substring(0, path.lastIndexOf(".")) + ".jpg";
                FFMpegUtils.captureThumbnails(tspath, tempthumbPath, "320x240");
            }
            return null;
        }
    }
}
