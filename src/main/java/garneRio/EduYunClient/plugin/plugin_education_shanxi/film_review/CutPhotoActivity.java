/*
 * Lets the user crop a photo whose file path arrives in the "IntentData" extra, and returns the
 * crop as a new JPEG. On create the image is decoded at reduced size, turned upright from its EXIF
 * orientation and placed in the ClipImageLayout; if decoding yields null the activity finishes
 * without setting a result. The right title button clips the current view, saves it under the temp
 * directory and returns its path in the "result_path" extra with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.image.ClipImageLayout;

public class CutPhotoActivity extends BaseTitleActivity {
    private ClipImageLayout clipImageLayout;
    private String path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        path  = getIntent().getStringExtra("IntentData");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipimage);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clipimagelayout);
        initView();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The millisecond timestamp gives each saved crop its own file name, such as
        // IMG_<millis>.jpg in the temp folder.
        String resultPath = FilePathUtil.getTempPath(this) + "/IMG_"+System.currentTimeMillis()+".jpg";
        Bitmap bitmap = clipImageLayout.clip();
        FileUtil.saveBitmap(bitmap,resultPath);
        Intent intent = new Intent();
        intent.putExtra("result_path",resultPath);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void initView() {
        int bitmapDegree = readBitmapDegree(path);
        Bitmap bitmap = createBitmap(path);
        if(bitmap != null){
            if(bitmapDegree == 0){
                clipImageLayout.setImageBitmap(bitmap);
            }else{
                clipImageLayout.setImageBitmap(rotateBitmap(bitmapDegree,bitmap));
            }
        }else{
            finish();
        }
    }

    /**
     * 压缩目标宽度
     */
    private static final int displayScale = 1080;
    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with
     * inSampleSize = outWidth / 1080 using integer division. A 4000-pixel-wide photo gives 3,
     * which the decoder may round down to a power of two, while anything under 2160 pixels wide is
     * decoded at full size. Returns null for a null path or when opening or decoding the file
     * fails.
     */
    private Bitmap createBitmap(String filepath) {
        if (filepath == null) {
            return null;
        }
        Bitmap image = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        int orgSize = displayScale;
        int skip = options.outWidth;
        if (skip > orgSize) {
            options.inSampleSize = skip / orgSize;
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        options.inPurgeable = true;
        FileInputStream is = null;
        try {
            is = new FileInputStream(filepath);
            // Opening the stream first means a missing or unreadable file throws an IOException
            // here, which leaves image null.
            image = BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Maps only the four plain orientation tags to degrees; mirrored or transposed values, and any
     * failure to read the file, give 0, so the image is shown unrotated.
     */
    private int readBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientationAttribute = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientationAttribute) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Builds a new bitmap of the whole source through the rotation matrix, so 90 and 270 swap
        // width and height; filtering is turned off.
        Bitmap rotatedBitmap = Bitmap
                .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return rotatedBitmap;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("编辑照片");
        setTitleRight("完成");
        setDefaultBack();
    }
}
