/*
 * Copies a bitmap into a mutable ARGB_8888 bitmap and draws a watermark at its top-right corner.
 */
package garneRio.EduYunClient.plugin.plugin_mark.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 图片处理
 */
public class ImageUtil {

    /**
     * 在图片右上角加水印，返回新图，原图不变
     *
     * @param context
     * @param src          原图
     * @param watermark    水印图
     * @param paddingRight 水印距右边的像素
     * @param paddingTop   水印距上边的像素
     */
    public static Bitmap createWaterMaskRightTop(Context context, Bitmap src, Bitmap watermark, int paddingRight, int paddingTop) {
        if (src == null) {
            return null;
        }
        // A Canvas needs a mutable bitmap, so drawing goes onto this copy and src stays unchanged.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        // Example: src width 500, watermark width 100 and paddingRight 10 put the watermark's left
        // edge at x = 390.
        canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth() - paddingRight, paddingTop, null);
        return result;
    }
}
