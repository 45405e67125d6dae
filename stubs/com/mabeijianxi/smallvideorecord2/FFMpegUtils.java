// Stand-in for small-video-record (com.mabeijianxi.smallvideorecord2.FFMpegUtils), the FFmpeg
// command wrapper. No FFmpeg here: the thumbnail is taken with Android's MediaMetadataRetriever
// (first frame, scaled to the "WxH" size, saved as JPEG).
package com.mabeijianxi.smallvideorecord2;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FFMpegUtils {
    /** False when the video cannot be read or the picture cannot be written. */
    public static boolean captureThumbnails(String videoPath, String outputPath, String wh) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return false;
            }
            String[] size = wh.split("x");
            Bitmap thumb = Bitmap.createScaledBitmap(frame, Integer.parseInt(size[0]), Integer.parseInt(size[1]), true);
            try (OutputStream out = new FileOutputStream(outputPath)) {
                return thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (RuntimeException | IOException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
