package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Head portrait intents: take a photo, pick one from the gallery, crop it square. Results come
 * back to the activity's onActivityResult with the request code given.
 */
public class HeadPortraitUtil {

    /** Size in pixels of the cropped head portrait. */
    private static final int CROP_SIZE = 300;

    /**
     * @return true when the picture is not square yet (false for an empty or unreadable path)
     */
    public static boolean needCrop(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // inJustDecodeBounds reads only the size without allocating pixels. An unreadable file
        // leaves the sizes at or below 0, so needCrop returns false.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0 && options.outWidth != options.outHeight;
    }

    /**
     * Starts the system crop screen for a square picture written to a new file in the temp folder.
     * @return the path the cropped picture will be written to, or null when no app can crop
     */
    public static String cropPicture(Activity activity, Uri uri, int requestCode) {
        // The millisecond time in the name gives each crop a new file.
        String outPath = FilePathUtil.getTempPath(activity) + File.separator + "HEAD_" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio with 300 x 300 output keeps the result square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // With return-data false, the picture is asked for in the EXTRA_OUTPUT file rather than in
        // the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Any failure to start the crop screen, including no crop app, gives null.
        try {
            activity.startActivityForResult(intent, requestCode);
            // The crop app writes this file. Check that it exists in onActivityResult before using
            // it.
            return outPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the gallery to pick one picture. */
    public static void action_pick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the camera writing its photo to path. */
    public static void image_capture(Activity activity, String path, int requestCode) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The parent folder is made here so the camera app only has to write the file. A mkdirs
        // failure is not checked.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
