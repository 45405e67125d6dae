package garneRio.EduYunClient.util;

import android.app.Activity;
import android.net.Uri;

import garneRio.EduYunClient.support.dialog.SelectHeadPanel;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;

/**
 * The user's head portrait menu (take a photo / pick from the gallery), built on SelectHeadPanel.
 * The camera writes to the path given with setTempPath. Results come back with
 * SelectHeadPanel's request codes: 27313 camera, 27314 gallery, 27315 crop.
 */
public class UserHeadPanel {

    private final SelectHeadPanel panel;
    /**
     * Null until setTempPath is called.
     */
    private String tempPath;

    public UserHeadPanel(Activity activity) {
        panel = new SelectHeadPanel(activity);
    }

    /** Path the camera writes the photo to; set it before show. */
    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    /**
     * Shows the menu. headPath is the current head portrait; the camera still writes to the temp
     * path, so a photo never overwrites the current head.
     */
    public void show(Activity activity, String headPath) {
        // Only tempPath reaches the panel, so call setTempPath before this or the panel gets null.
        panel.show(activity, tempPath);
    }

    public static boolean needCrop(String path) {
        return HeadPortraitUtil.needCrop(path);
    }

    /**
     * Starts cropping with request code 27315.
     * @return the path the cropped picture will be written to
     */
    public static String cropPicture(Uri uri, Activity activity) {
        // Returns at once; the cropped picture exists at the returned path only after the crop
        // result comes back with 27315.
        return HeadPortraitUtil.cropPicture(activity, uri, SelectHeadPanel.REQUEST_CODE_CROP);
    }
}
