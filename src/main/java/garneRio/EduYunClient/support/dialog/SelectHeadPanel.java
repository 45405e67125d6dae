/*
 * Shows a bottom menu for setting a head portrait from the camera or the gallery. show must first
 * receive a non-empty output path. The chosen row then starts the capture or pick through
 * HeadPortraitUtil, each with its own request code. needCrop and cropPicture wrap HeadPortraitUtil
 * for a cropping step that uses REQUEST_CODE_CROP.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.Utility;

public class SelectHeadPanel implements OperateDialog.OnOperateListener {
    /**
     * The three codes are consecutive and all fit in a short (maximum 32767), so the result of
     * each launched step can be told apart.
     */
    public static final short REQUEST_CODE_CAMERA = 27313;
    public static final short REQUEST_CODE_PICK = 27314;
    public static final short REQUEST_CODE_CROP = 27315;
    private Activity activity;
    private OperateDialog dialog;
    private String picturePath;

    @Override
    public void OnClick(int i) {
        switch (i) {
            case 0://拍照
                // When the device has no camera, the user gets a message and nothing is launched.
                if (Utility.getCameraNum() == 0) {
                    EduYunClientApp.getInstance(activity).showMessage("当前设备不支持该功能!");
                    return;
                }
                // The photo is written to the path stored by the most recent show call.
                HeadPortraitUtil.image_capture(activity, picturePath, REQUEST_CODE_CAMERA);
                break;
            case 1://选择图片
                HeadPortraitUtil.action_pick(activity, REQUEST_CODE_PICK);
                break;
        }
    }

    public SelectHeadPanel(Activity activity) {
        this.activity = activity;
        int contentTextsize = (int) (ResourcesUtil.getInstance(activity).getMediumTextSize() + 0.5f);
        CharSequence[] menu_items = new CharSequence[2];
        // The span ends below, 2 and 5, equal the character counts of "拍照" and "从相册选择", so each
        // size span covers its whole label.
        menu_items[0] = new SpannableString("拍照");
        ((SpannableString) menu_items[0]).setSpan(new AbsoluteSizeSpan(contentTextsize), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu_items[1] = new SpannableString("从相册选择");
        ((SpannableString) menu_items[1]).setSpan(new AbsoluteSizeSpan(contentTextsize), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, menu_items);
        dialog.setOnClickListener(this);
    }

    public void show(Activity activity, String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            // A null or empty path throws an Error rather than an Exception, so catch (Exception)
            // blocks will not intercept it.
            throw new Error("传入的图片路径不能为空");
        }
        this.picturePath = picturePath;
        dialog.show(activity);
    }

    public String getPath() {
        return this.picturePath;
    }

    /*判断是否需要裁剪*/
    public boolean needCrop(String picturePath) {
        return HeadPortraitUtil.needCrop(picturePath);
    }

    public String cropPicture(Uri uri) {
        return HeadPortraitUtil.cropPicture(activity, uri, REQUEST_CODE_CROP);
    }
}
