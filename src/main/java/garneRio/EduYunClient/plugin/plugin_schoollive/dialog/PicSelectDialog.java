/*
 * Lets the user pick an image from the gallery or take a photo into a caller-chosen file, using a
 * two-option bottom dialog supplied by the host. The caller first calls show with a target path,
 * which is kept in picturePath. The tap handler then launches the picker or the camera with
 * startActivityForResult, so results arrive in the activity's onActivityResult under the two
 * request codes below. After a camera result, getPath gives back the same path the photo was
 * written to.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.io.File;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.Utility;

public class PicSelectDialog implements OperateDialog.OnOperateListener {
    public static final short REQUEST_CODE_CARD_CAMERA = 0x54A2;
    public static final short REQUEST_CODE_CARD_PICK = 0x54A3;
    private Activity activity;
    private OperateDialog dialog;
    private String picturePath;

    public PicSelectDialog(Activity activity) {
        this.activity = activity;
        // The option order fixes the positions handled in OnClick: index 0 is the gallery entry
        // and index 1 is the camera entry.
        dialog = HostImpl.getHostInterface(activity)
                .getBottomOperateDialog(activity, new String[]{"从相册选择", "拍照"});
        dialog.setOnClickListener(this);
    }

    public void show(String targetPicturePath) {
        // An empty or null path throws an Error, so the dialog never opens without a camera output
        // target.
        if (TextUtils.isEmpty(targetPicturePath)) {
            throw new Error("传入的图片路径不能为空");
        }
        picturePath = targetPicturePath;
        dialog.show(activity);
    }

    public String getPath() {
        return picturePath;
    }

    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, REQUEST_CODE_CARD_PICK);
                break;
            case 1:
                if (Utility.getCameraNum() == 0) {
                    EduYunClientApp.getInstance(activity).showMessage("当前设备不支持该功能!");
                    return;
                }
                // Without camera permission it only asks for it; nothing is launched, so the user
                // must tap the camera option again after granting.
                if (!PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                            65450);
                } else {
                    intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes its image to picturePath, which is why show must have set
                    // it before this branch runs.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
                    activity.startActivityForResult(intent, REQUEST_CODE_CARD_CAMERA);
                }
                break;
        }
    }
}
