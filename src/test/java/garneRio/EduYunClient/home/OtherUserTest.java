/*
 * Drives another user's profile screen under Robolectric. openProfile puts a 20/52 reply on
 * BackendStandIn, logs in, asks the host to open uid 20003's user centre, and follows the started
 * HecenterActivity until the expected nickname shows. Each test then works from that screen: the
 * labels and the add-friend request, the remark screen reached from 更多, and the head opened full
 * screen and saved. The last test starts a picture screen with no address. The reply must be put
 * before the screen opens, because the screen's request is answered from whatever 20/52 holds at
 * that moment.
 */
package garneRio.EduYunClient.home;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.picture.PictureActivity;
import garneRio.EduYunClient.ui.user.HeaddfriendActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.ui.user.HeremaknameActivity;

import static garneRio.EduYunClient.home.HomeSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile (20/52) and what it opens; their picture full screen, saved. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserTest {
    /** Puts a small PNG on the backend stand-in (as an uploaded object) and returns its address. */
    private static String putPicture(BackendStandIn backend, String path) throws Exception {
        // A 20×20 ARGB bitmap compressed to PNG at quality 100 gives real image bytes for the
        // picture screen to download. StandIn.upload returns the address that the profile's img
        // fields then carry.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return StandIn.upload(backend, path, png.toByteArray());
    }

    /**
     * Builds a non-friend reply for uid 20003 with img and img_thumbnail both set to the given
     * address. With is_friend false the add-friend button is expected to be visible. The trailing
     * name is the text openProfile waits for.
     */
    private static HecenterActivity openLiSi(BackendStandIn backend, String img) throws Exception {
        return openProfile(backend, new JSONObject().put("uid", 20003).put("nick_name", "李四").put("real_name", "李小四")
                .put("img", img).put("img_thumbnail", img).put("is_friend", false).put("gender", 1), "李四");
    }

    /** Opens 20003's profile with the given 20/52 reply and waits until it shows the name given. */
    private static HecenterActivity openProfile(BackendStandIn backend, JSONObject reply, String shown) throws Exception {
        backend.put(20, 52, reply);
        HomeFragmentActivity home = StandIn.login("13800000001");
        // The profile is opened through the host interface for uid 20003, and StandIn.follow then
        // builds the activity that home started.
        HostImpl.getHostInterface(home).goUserCenterActivity(home, 20003);
        final HecenterActivity he = StandIn.follow(home);
        // The nickname is filled from the 20/52 reply after the activity is set up, so the wait
        // must pass before any view is read.
        StandIn.waitFor(() -> shown.contentEquals(((TextView) he.findViewById(R.id.nick_name)).getText()));
        return he;
    }

    /**
     * With an empty picture address, this test checks the name labels, the ids in the first
     * request and the intent started by the add-friend button.
     */
    @Test
    public void otherUser_profileShown_addFriendOpensRequest() throws Exception {
        BackendStandIn backend = StandIn.backend();
        HecenterActivity he = openLiSi(backend, "");
        // user_name shows the real name from the reply wrapped in parentheses.
        assertEquals("(李小四)", ((TextView) he.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, he.findViewById(R.id.addFriend).getVisibility());
        // The first recorded 20/52 request carries the viewer as uid_from, which is 20001 for the
        // logged-in account, and the profile owner as uid_to (20003).
        JSONObject sent = backend.requests(20, 52).get(0).context();
        assertEquals(20001, sent.getLong("uid_from"));
        assertEquals(20003, sent.getLong("uid_to"));
        click(he.findViewById(R.id.addFriend));
        // The add-friend button starts HeaddfriendActivity directly. It passes the other user's
        // uid as the long extra heuid; if the extra were missing, the default of 0 would fail the
        // check.
        android.content.Intent next = shadowOf(he).getNextStartedActivity();
        assertEquals(HeaddfriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20003L, next.getLongExtra("heuid", 0));
    }

    /** A friend's remark with emoji: 更多 → 备注名 opens the remark screen with the remark the field keeps. */
    @Test
    public void friendRemarkWithEmoji_remarkScreenOpens() throws Exception {
        // With is_friend true and a remark of two characters plus an emoji, the profile's nickname
        // view shows the whole remark, so that is the text to wait for.
        HecenterActivity he = openProfile(StandIn.backend(), new JSONObject().put("uid", 20003).put("nick_name", "李四").put("is_friend", true)
                .put("remark_friend", "四哥\uD83D\uDE00"), "四哥\uD83D\uDE00");
        // opration is the profile's 更多 button. Its dialog row 备注名 starts HeremaknameActivity.
        click(he.findViewById(R.id.opration));
        HomeSteps.tapDialogRow("备注名");
        HeremaknameActivity remark = StandIn.follow(he);
        // The remark field holds only the two characters; the emoji the profile displayed is not
        // in it.
        assertEquals("四哥", ((TextView) remark.findViewById(R.id.he_remak_name)).getText().toString());
    }

    /** The head opens the picture full screen; once downloaded it can be saved. */
    @Test
    public void otherUsersHead_fullScreen_saved() throws Exception {
        BackendStandIn backend = StandIn.backend();
        // The picture is uploaded first, so its address exists when the profile reply is built
        // around it.
        String img = putPicture(backend, "/img/lisi.png");
        HecenterActivity he = openLiSi(backend, img);
        click(he.findViewById(R.id.user_head));
        final PictureActivity picture = StandIn.follow(he);
        // The full-screen picture receives the head's address as its url extra.
        assertEquals(img, picture.getIntent().getStringExtra("url"));
        // picture_save becomes visible after the download. The test waits for it before checking
        // photoView and tapping save.
        StandIn.waitFor(() -> picture.findViewById(R.id.picture_save).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.photoView).getVisibility());
        click(picture.findViewById(R.id.picture_save));
        // The toast text doubles as the failure message. Only its prefix is compared, because the
        // saved location follows it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存在："));
    }

    /** A picture screen started without an address says so and closes. */
    @Test
    public void pictureWithoutUrl_closes() throws Exception {
        // The backend is set up but nobody logs in. A PictureActivity built without extras shows
        // the toast "url null" and is finishing by the end of setup.
        StandIn.backend();
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class).setup().get();
        assertEquals("url null", ShadowToast.getTextOfLatestToast());
        assertTrue(picture.isFinishing());
    }
}
