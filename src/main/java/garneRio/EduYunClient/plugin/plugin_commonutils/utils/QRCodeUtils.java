package garneRio.EduYunClient.plugin.plugin_commonutils.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成与保存
 */
public class QRCodeUtils {

    /**
     * 生成二维码图片
     *
     * @param content  二维码内容
     * @param width    图片宽度(px)
     * @param height   图片高度(px)
     * @param logoPath 中心logo图片的本地路径，为空或文件不存在时不加logo
     * @return 二维码图片，内容为空或生成失败时为null
     */
    public static Bitmap getQRCode(String content, int width, int height, String logoPath) {
        // Empty content or a non-positive size gives null instead of an exception.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 最高容错级别，中心logo遮挡部分后仍可识别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The quiet zone is one module wide instead of ZXing's default of four, so the code
            // fills more of the bitmap.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major layout: (x, y) is at y*width+x, so at width 300 the point (5, 2) is index
            // 605. Dark modules are opaque black, the rest opaque white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // A logo is added only for an existing regular file that decodes; otherwise the plain
            // code is returned.
            if (!TextUtils.isEmpty(logoPath) && new File(logoPath).isFile()) {
                Bitmap logo = BitmapFactory.decodeFile(logoPath);
                if (logo != null) {
                    addLogo(bitmap, logo);
                    // The logo is already drawn into the code bitmap, so its own bitmap can be
                    // freed.
                    logo.recycle();
                }
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            // Encoding or bitmap creation errors are only logged, and the caller gets null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * logo 画在二维码中心，宽高为二维码的1/5
     */
    private static void addLogo(Bitmap qrcode, Bitmap logo) {
        int w = qrcode.getWidth();
        int h = qrcode.getHeight();
        // The logo box is a fifth of each side: 300x300 gives 60x60 at (120,120)-(180,180). The
        // null source rect stretches the whole logo into it.
        int logoW = w / 5;
        int logoH = h / 5;
        // Below 5 px a side the box would be empty, so no logo is drawn.
        if (logoW <= 0 || logoH <= 0) return;
        Canvas canvas = new Canvas(qrcode);
        Rect dst = new Rect((w - logoW) / 2, (h - logoH) / 2, (w + logoW) / 2, (h + logoH) / 2);
        canvas.drawBitmap(logo, null, dst, null);
    }

    /**
     * 把二维码图片保存为PNG文件，必要时创建父目录
     */
    public static void saveQRCode(Bitmap bitmap, String filePath) {
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Failures here or while writing are only logged, and the caller gets no signal.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
