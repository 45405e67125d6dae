package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Shows the photos of a leave request full size: "img_str" the image urls, "showphoto" the index
 * to open at. The project's image viewer (ImageDetailActivity) shows them; this screen only hands
 * them over and closes.
 */
public class PhotoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> img_str = getIntent().getStringArrayListExtra("img_str");
        int showphoto = getIntent().getIntExtra("showphoto", 0);
        if (img_str != null && !img_str.isEmpty()) {
            // An out-of-range index, including a negative one, opens at the first photo.
            if (showphoto < 0 || showphoto >= img_str.size()) {
                showphoto = 0;
            }
            HostImpl.getHostInterface(this).imageDetail(this, img_str, showphoto, true);
        }
        // Closes in every case, and with no images nothing is opened at all.
        finish();
    }
}
