/*
 * Offers a bottom sheet to pick a credential, education or honor image from the gallery or to take
 * one with the camera. It starts the matching activity with a request code chosen by image type.
 * The type is held per instance and in a static field. The constructor and show() write the static
 * one, and both OnClick and the static cropPicture read it, so the most recently constructed or
 * shown picker decides the codes used. needCrop and cropPicture let a caller cut large images to a
 * 600-pixel square.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import java.io.File;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

public class PicSelect implements OperateDialog.OnOperateListener {
    private OperateDialog dialog;
    private Activity activity;
    private String picturePath;
    /**
     * Request codes come in camera, pick and crop sets for each of the three image types.
     */
    public static final short REQUEST_CODE_CARD_CAMERA = (short) 0x54a2;
    public static final short REQUEST_CODE_CARD_PICK = (short) 0x54a3;
    public static final short REQUEST_CODE_CARD_CROP = (short) 0x54a4;
    public static final short REQUEST_CODE_EDU_CAMERA = (short) 0x54a5;
    public static final short REQUEST_CODE_EDU_PICK = (short) 0x54a6;
    public static final short REQUEST_CODE_EDU_CROP = (short) 0x54a7;
    public static final short REQUEST_CODE_HONOR_CAMERA = (short) 0x54a8;
    public static final short REQUEST_CODE_HONOR_PICK = (short) 0x54a9;
    public static final short REQUEST_CODE_HONOR_CROP = (short) 0x54a0;
    public static final int CROP_SIZE = 600;
    // 图片类型：6833 证件，6834 学历，6835 荣誉
    private static int type;
    /**
     * Per-instance copy of the type. show() restores it into the static field, because another
     * PicSelect constructed later overwrites that field.
     */
    private final int selectType;
    String headTempPath;

    /**
     * t is expected to be 6833, 6834 or 6835; for any other value, no pick, camera or crop
     * activity is started.
     */
    public PicSelect(Activity activity,int t) {
        this.activity = activity;
        type = t;
        selectType = t;
        ResourcesUtil.getInstance(activity).getMediumTextSize();
        // Item order matters: index 0 is the gallery and index 1 the camera, matching the cases in
        // OnClick.
        CharSequence[] mItems = {new SpannableString("从相册选择"), new SpannableString("拍照")};
        SpannableString mSpan1 = (SpannableString) mItems[0];
        mSpan1.setSpan(14, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString mSpan2 = (SpannableString) mItems[1];
        mSpan2.setSpan(14, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog = new CommonBottomOperateDialog(activity,mItems);
        dialog.setOnClickListener(this);
    }

    public void show(Activity context, String picturePath) {
        // An empty path throws an Error, since the camera writes its output to this file.
        if (TextUtils.isEmpty(picturePath)) {
            throw new Error("传入的图片路径不能为空");
        }
        this.picturePath = picturePath;
        type = selectType;
        dialog.show(context);
    }

    public String getPath(){
        return picturePath;
    }

    /**
     * 是否需要对图片进行裁剪：宽或高大于CROP_SIZE时需要
     */
    public static boolean needCrop(String path){
        if(TextUtils.isEmpty(path))
            return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the dimensions, not the pixels. An 800x500 image gives
        // true and a 600x600 image gives false. A file that fails to decode leaves the sizes at -1
        // and gives false.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(path, options);
        return options.outHeight > CROP_SIZE || options.outWidth > CROP_SIZE;
    }

    /**
     * Asks an external crop activity for a 1:1, 600x600 JPEG written to a new timestamped temp
     * file. It returns that path so the caller can read the result, and returns it even when the
     * type matched no request code.
     */
    public static String cropPicture(Uri imgeUri,Activity activity){
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(imgeUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        String cutPath = FilePathUtil.getTempPath(activity)+ "/IMG_" + System.currentTimeMillis();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        if(type==6833)
            activity.startActivityForResult(intent, REQUEST_CODE_CARD_CROP);
        else if(type==6834)
            activity.startActivityForResult(intent, REQUEST_CODE_EDU_CROP);
        else if(type==6835)
            activity.startActivityForResult(intent, REQUEST_CODE_HONOR_CROP);
        return cutPath;
    }

    public void setTempPath(String path){
        headTempPath = path;
    }

    @Override
    public void OnClick(int which) {
        switch (which) {
            case 0: { // 从相册选择图片
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                if (type == 6833)
                    activity.startActivityForResult(intent, REQUEST_CODE_CARD_PICK);
                else if(type == 6834)
                    activity.startActivityForResult(intent, REQUEST_CODE_EDU_PICK);
                else if(type == 6835)
                    activity.startActivityForResult(intent, REQUEST_CODE_HONOR_PICK);
            }
            break;
            case 1: { //拍照
                // 判断是否有摄像头
                int cameraNum = Utility.getCameraNum();
                // With no camera, a message is shown and nothing starts.
                if (cameraNum == 0) {
                    EduYunClientApp.getInstance(activity).showMessage("当前设备不支持该功能!");
                    break;
                }
                // 动态权限检查
                if (!PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)) {
                    // Without camera permission, only the permission request is made; the user
                    // must tap the camera item again once it is granted.
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA}, 0xffaa);
                    break;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo to the picturePath set in show().
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
                if (type == 6833)
                    activity.startActivityForResult(takePictureIntent, REQUEST_CODE_CARD_CAMERA);
                else if(type == 6834)
                    activity.startActivityForResult(takePictureIntent, REQUEST_CODE_EDU_CAMERA);
                else if(type == 6835)
                    activity.startActivityForResult(takePictureIntent, REQUEST_CODE_HONOR_CAMERA);
            }
            break;
        }
    }
}
