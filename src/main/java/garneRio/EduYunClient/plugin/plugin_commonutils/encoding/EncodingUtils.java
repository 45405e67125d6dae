/*
 * Builds a QR code bitmap from text and saves it. ZXing encodes the content with UTF-8 and
 * error-correction level H into a matrix, and createQRCode paints that matrix black on white. It
 * can overlay a centred logo through addLogo, then round-trips the image through JPEG at quality
 * 50. The decoded result is handed to QRCodeUtils.saveQRCode and returned, while null or empty
 * content and encoding failures return null.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.encoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.plugin.plugin_commonutils.utils.QRCodeUtils;

/**
 *
 * 二维码制作
 *
 */
public class EncodingUtils {

    /**
     * 生成二维码Bitmap
     *
     * @param content       内容
     * @param width         图片宽度
     * @param height        图片高度
     * @param mBitmap       二维码中心的Logo图标（可以为null）
     * @param filePath      用于存储二维码图片的文件路径
     * @return 生成的二维码图片，失败时为null
     */
    public static Bitmap createQRCode(String content, int width, int height, Bitmap mBitmap, String filePath) {
        try {
            // Null or empty content returns before encoding, so nothing is saved in that case.
            if (content == null || "".equals(content)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hst= new HashMap<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别 ，这里选择最高H级别
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The matrix is requested at exactly the bitmap size, so matrix.get(x, y) is defined
            // for every pixel the loops below visit.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,hst);
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row: with width 200, the module at x=3, y=2
                        // goes to index 2*200+3 = 403; opaque black for set modules, opaque white
                        // otherwise.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // The logo is optional; a null logo skips addLogo and keeps the plain code.
            if (mBitmap != null) {
                // 添加logo图片
                bitmap = addLogo(bitmap , mBitmap);
            }
            //以JPEG质量50压缩
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG carries no alpha and is lossy, so the bitmap saved and returned is the decoded
            // quality-50 copy, not the freshly drawn one.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            InputStream bis = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(bis);//重新读取压缩后的图片

            QRCodeUtils.saveQRCode(bitmap, filePath);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 向二维码图片上添加logo
     *
     * @param src       原二维码图片
     * @param logo      logo图片
     * @return 新的二维码图片
     *
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        // A null or zero-sized source returns null, while a null or zero-sized logo returns the
        // source unchanged.
        if(src == null){
            return null;
        }
        if(logo == null){
            return src;
        }
        //分别获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if(srcWidth == 0 || srcHeight == 0){
            return null;
        }
        if(logoWidth == 0 || logoHeight == 0){
            return src;
        }

        //1.计算logo缩放比例，使其宽度为二维码宽度的1/5
        float sx = (float)srcWidth*1/5/logoWidth;

        //2.描绘二维码
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);

            //安置LOGO位置
            canvas.scale(sx, sx, srcWidth / 2,  srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2 , (srcHeight - logoHeight) / 2, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure yields null instead of a partly drawn bitmap.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }
}
