/*
 * Checks that a picture chosen from the album on the 我的 tab becomes the user's head. The flow
 * seeds the 7/78 reply, logs in, opens 我的, taps the head and picks 从相册选择. The ACTION_PICK is
 * answered with a JPEG written to the app cache, and the test waits for the upload toast. It then
 * reads the key sent in 7/78, finds the stored object under uid 20001's avatar directory, and
 * checks that BaseData took the img address from the reply.
 */
package garneRio.EduYunClient.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static garneRio.EduYunClient.home.HomeSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** On "我的", a tap on the head offers 拍照 / 从相册选择; a square album picture is uploaded (OSS, 7/78) as the new head. */
@RunWith(RobolectricTestRunner.class)
public class UserHeadTest {

    @Test
    public void myCentre_headFromAlbum_uploadedAndKept() throws Exception {
        // Both addresses in the reply are built on the backend's own url, so the final img
        // comparison uses the same base.
        BackendStandIn backend = HomeSteps.backendWith(b -> b.put(7, 78, new JSONObject().put("res", 1)
                .put("img", b.url() + "/img/h.jpg").put("thumbnail_img", b.url() + "/img/h_s.jpg")));
        HomeFragmentActivity home = StandIn.login("13800000001");
        click(StandIn.withText(home.getWindow().getDecorView(), "我的"));
        StandIn.advance(100);
        View me = HomeSteps.tab(home, "我的");
        click(me.findViewById(R.id.user_head));
        // The dialog must offer 拍照 as well, but only its presence is checked.
        assertNotNull(StandIn.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        HomeSteps.tapDialogRow("从相册选择");
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Width and height are both 40, so the picked picture is square. It is written as JPEG at
        // quality 90 into the app's cache directory.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The pick returns RESULT_OK with a file Uri for that JPEG, which leads to the upload and
        // the 头像上传成功 toast.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        HomeSteps.waitForToast("头像上传成功");
        // The url field of 7/78 is the object key. The stored object sits under eduyunclient/ plus
        // uid 20001's avatar directory plus that key.
        String key = backend.requests(7, 78).get(0).context().getString("url");
        assertNotNull(backend.object("eduyunclient/" + garneRio.EduYunClient.support.util.oss.OSSUtil.getAvatarDirectory(20001) + key));
        assertEquals(backend.url() + "/img/h.jpg", BaseData.getInstance(home).img);
    }
}
