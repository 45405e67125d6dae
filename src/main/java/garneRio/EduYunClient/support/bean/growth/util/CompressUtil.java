/*
 * Turns a picture file into a new JPEG in the temp directory that fits a size budget and carries a
 * requested rotation. rotatePictureFile maps sizeLevel to a byte budget and compares it with the
 * file length. Small files and unknown levels go to noCompress. Larger files are decoded by
 * decodeStream, shrunk by compressBitmap and written by saveBitmap. Every branch returns either
 * the new file's path or, when nothing was written, the original path, so a caller must delete
 * only a returned path that differs from its input.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;

public class CompressUtil {

    /**
     * JPEG quality on the 0–100 scale given to Bitmap.compress; sizes are measured at this
     * quality, so changing it moves the measurement and the written file together.
     */
    private static final int SAVE_QUALITY = 90;

    /**
     * 压缩生成新的图片文件，并旋转图片
     * @param sizeLevel     期望图片大小等级
     * @return              返回处理后的图片（注不用的图片要手动删除该图片，否则占用内存空间；图片生成在TempPath下）
     */
    public static String rotatePictureFile(Context context, String path, int sizeLevel, int degree){
        //决定压缩率
        long specSize = 0;//Byte
        // Levels 0, 1 and 2 give budgets of 102400, 307200 and 512000 bytes; any other level
        // leaves specSize at 0, which means no compression.
        switch (sizeLevel){
            case 0:
                specSize = 100*1024;
                break;
            case 1:
                specSize = 300*1024;
                break;
            case 2:
                specSize = 500*1024;
                break;
        }
        if (specSize == 0){         //不压缩
            return noCompress(context,path,degree);
        }else{
            //先判断源文件是否小于目标文件
            long orgFileSize = 0;
            try {
                // File.length() returns 0 for a missing file, so a bad path goes to noCompress
                // instead of being decoded here.
                orgFileSize = new File(path).length();
            }catch (Exception e){}
            if (orgFileSize <= specSize){       //源文件小
                return noCompress(context,path,degree);
            }else{
                //加载图片
                Bitmap bitmap = decodeStream(path,1);
                //进行压缩
                bitmap = compressBitmap(bitmap,specSize);
                //保存图片
                String newPath = saveBitmap(context,bitmap,degree);
                // saveBitmap yields null when decoding gave no bitmap or writing threw, and the
                // source path is handed back instead.
                if (TextUtils.isEmpty(newPath)){
                    return path;
                }else{
                    return newPath;
                }
            }
        }
    }

    /** 不压缩，根据源文件生成新文件 */
    private static String noCompress(Context context, String path, int degree){
        // With no rotation requested the source is returned untouched and nothing is decoded, so
        // the orientation turn inside decodeStream only takes effect when a new file is written.
        if (degree == 0){
            return path;
        }
        //加载图片
        Bitmap bitmap = decodeStream(path,1);
        //保存图片
        String newPath = saveBitmap(context,bitmap,degree);
        if (TextUtils.isEmpty(newPath)){
            return path;
        }else{
            return newPath;
        }
    }

    /** 根据bitmap生成新的图片文件 */
    private static String saveBitmap(Context context, Bitmap bitmap, int degree){
        if (bitmap != null){
            try {
                String dir = FilePathUtil.getTempPath(context) + File.separator;
                // Names come from the clock in milliseconds and carry no extension; a clash gets a
                // "_1" suffix, and only one such retry is made.
                String name = "IMG_" + System.currentTimeMillis();
                File file = new File(dir + name);
                if (file.exists()){
                    name = "IMG_" + System.currentTimeMillis() + "_1";
                    file = new File(dir + name);
                }
                // This caller-given turn is applied on top of any turn decodeStream already made,
                // and after compressBitmap has sized the image.
                if (degree != 0){       //更改摄影角度
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    bitmap = Bitmap.createBitmap(bitmap,
                            0, 0,
                            bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                }
                FileOutputStream stream=new FileOutputStream(file);
                // Written as JPEG at SAVE_QUALITY, the same format and quality measured in
                // compressBitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, stream);
                stream.flush();
                stream.close();
                return dir + name;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }else {
            return null;
        }
    }

    /** 压缩  */
    private static Bitmap compressBitmap(Bitmap bitmap, long specSize){
        if (bitmap == null){
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, baos);
        // This is the size of the encoded JPEG in memory, not of the source file, so a large file
        // that encodes under the budget comes back at full size.
        int bmpSize = baos.toByteArray().length;
        if (bmpSize <= specSize){
            return bitmap;
        }

        //尺寸压缩(一次性压缩到期望大小)
        float scale = (float) Math.sqrt((double) specSize/bmpSize);
        // Encoded size is taken to follow pixel count, so each side is scaled by the square root
        // of the ratio: a 307200-byte budget against a 1228800-byte encode gives sqrt(0.25) = 0.5,
        // halving width and height and quartering the pixels.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap compressBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        baos.reset();
        compressBitmap.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, baos);
        // Each extra pass shrinks both sides to 90%, about 81% of the pixels, and re-encodes until
        // the JPEG fits the budget.
        while (baos.toByteArray().length > specSize){     //估算值不准确，所以循环
            matrix.setScale(0.9f,0.9f);
            compressBitmap = Bitmap.createBitmap(compressBitmap, 0, 0, compressBitmap.getWidth(), compressBitmap.getHeight(), matrix, true);
            baos.reset();
            compressBitmap.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, baos);
        }
        return compressBitmap;
    }

    /**
     * 根据地址返回Bitmap对象，内存溢出时增大压缩倍率重试
     * @param path              文件地址
     * @param inSampleSize      压缩倍率
     */
    private static Bitmap decodeStream(String path, int inSampleSize){
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        boolean compress = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // A sample size of 1 decodes at full size; larger values decode a reduced image, which
            // is how the retry below saves memory.
            options.inSampleSize = inSampleSize;
            //设置图片的颜色显示方式
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            fileInputStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);

            // The degree read for the file is applied here, so the bitmap is already turned by it
            // before any caller rotation. If decoding returned null, getWidth throws, the generic
            // handler catches it and null is returned.
            int degree = FileCacheForImage.readPictureDegree(path);
            if (degree!=0) { // 旋转图片
                Matrix m = new Matrix();
                m.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
        } catch (OutOfMemoryError error) {
            // Only running out of memory sets the retry flag; other failures return whatever
            // bitmap was made, possibly null.
            compress = true;
            if (fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (compress){
            // The retry decodes again with a sample size one larger, for example 1 then 2, and
            // repeats on each further OutOfMemoryError.
            bitmap = decodeStream(path,inSampleSize+1);
        }
        return bitmap;
    }
}
