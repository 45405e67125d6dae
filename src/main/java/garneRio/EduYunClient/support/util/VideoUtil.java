/*
 * Produces thumbnail frames and display sizes for videos. Local files are opened with
 * MediaMetadataRetriever, the frame at time 0 is taken, the retriever is released, and the frame
 * is scaled so its longer side is at most 512 px. setVideoframe hands that work to
 * DBUtils.DB_THREAD, caches the result in VIDEO_MAP_IMG and posts it to the ImageView on the UI
 * thread. For remote paths the size is read from the width and height embedded in the file name
 * instead of decoding the video.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.WeakHashMap;

import garneRio.EduYunClient.db.DBUtils;

/**
 * 视频显示帮助类
 */

public class VideoUtil {
    //采用弱连接
    public static WeakHashMap<String,Bitmap> VIDEO_MAP_IMG = new  WeakHashMap<>();
    public static Bitmap getvideoframe(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // Retrieval errors are caught and leave bitmap null; release runs in finally so the
            // retriever is freed on either path.
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(0);
        }catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            }catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        if(bitmap==null) return null;
        final int INTERVAL_H = 512;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int originalMax = Math.max(originalWidth, originalHeight);

        if (originalMax > INTERVAL_H) {
            // The scale factor keeps the aspect ratio, e.g. 1920x1080 gives 512/1920 and a 512x288
            // result; frames already within 512 px are returned unscaled.
            float ratio = INTERVAL_H / ((float) originalMax);
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.round(ratio * originalWidth),
                    Math.round(ratio * originalHeight), true);
        }
        return bitmap;
    }

    public static void setVideoframe(final Activity activity, final String videopath,final ImageView picView){
        // Decoding and scaling are handed to DBUtils.DB_THREAD; the view update is posted with
        // runOnUiThread because views must be touched on the UI thread.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap = null;
                try {
                    File file = new File(videopath);
                    retriever.setDataSource(file.getAbsolutePath());
                    bitmap = retriever.getFrameAtTime(0);
                }catch (RuntimeException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    }catch (RuntimeException | java.io.IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // On failure nothing is cached and the view is left unchanged.
                if(bitmap==null) return;

                final int INTERVAL_H = 512;
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                int originalMax = Math.max(originalWidth, originalHeight);

                if (originalMax > INTERVAL_H) {
                    float ratio = INTERVAL_H / ((float) originalMax);
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            Math.round(ratio * originalWidth),
                            Math.round(ratio * originalHeight), true);
                }
                // Cached under the original path string as the key.
                VIDEO_MAP_IMG.put(videopath,bitmap);
                final Bitmap finalBitmap = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Callers must tag the view with the same path first; if the view has been
                        // re-tagged for another video meanwhile, the stale frame is dropped.
                        if(picView.getTag().equals(videopath)){
                            picView.setImageBitmap(finalBitmap);
                        }
                    }
                });
            }
        });

    }

    //获得视频需要的大小,网络视频以_分开标识宽高为mp4_w_h
    public static Point getVideoSize(String path,boolean local){
        if(TextUtils.isEmpty(path)) return null;
        // The local size comes from the scaled frame, so a 1920x1080 file reports 512x288, not its
        // true size.
        if(local){
            File file = new File(path);
            if(file.exists()){
                Bitmap bitmap = getvideoframe(path);
                if(bitmap!=null){
                    return  new Point(bitmap.getWidth(),bitmap.getHeight());
                }
            }
        }else{
            // Remote names carry the size between the first and last underscores, e.g.
            // clip_640_360.mp4 gives width 640 and height 360, read up to the last '.'. With one
            // underscore, or nothing between two, null is returned.
            int idx1 = path.indexOf('_');
            int idx2 = path.lastIndexOf('_');
            if(idx1>0&&idx2>0&&(idx2-idx1)>1){
                try {
                    int width = Integer.parseInt(path.substring(idx1 + 1, idx2));
                    int idx3 = path.lastIndexOf('.');
                    int height = Integer.parseInt(path.substring(idx2 + 1, idx3 > 0 ? idx3 : path.length()));
                    return new Point(width,height);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @param targetSize 这个参数必须传
     */
    public static Bitmap getVideoSize(@NonNull Point targetSize,String path, boolean local){
        // Same lookup as the other overload, but the size is written into targetSize; only a local
        // file returns the bitmap, while a remote path fills targetSize and returns null.
        if(TextUtils.isEmpty(path)||targetSize ==null) return null;
        if(local){
            File file = new File(path);
            if(file.exists()){
                Bitmap bitmap = getvideoframe(path);
                if(bitmap!=null){
                    targetSize.x = bitmap.getWidth();
                    targetSize.y = bitmap.getHeight();
                    return  bitmap;
                }
            }
        }else{
            int idx1 = path.indexOf('_');
            int idx2 = path.lastIndexOf('_');
            if(idx1>0&&idx2>0&&(idx2-idx1)>1){
                try {
                    targetSize.x = Integer.parseInt(path.substring(idx1 + 1, idx2));
                    int idx3 = path.lastIndexOf('.');
                    // If the width parses but the height fails, targetSize.x is already
                    // overwritten while y keeps its old value.
                    targetSize.y = Integer.parseInt(path.substring(idx2 + 1, idx3 > 0 ? idx3 : path.length()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //获得视频的第一个截图
    public static Bitmap getVideoFirstFrame(String videoPath){
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // As in getvideoframe, exceptions here are caught and the retriever is always
        // released.
        try {
            media.setDataSource(videoPath);// videoPath本地视频的路径
            // Takes the sync frame at or after time 0 and returns it unscaled, or null if
            // retrieval failed.
            bitmap = media.getFrameAtTime(0,MediaMetadataRetriever.OPTION_NEXT_SYNC);
        }catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                media.release();
            }catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }
}
