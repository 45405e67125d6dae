/*
 * With 20/43 answering 0, opening the single chat's settings and tapping the do-not-disturb row
 * flips its switch icon to open at once. After the 设置失败 toast, the icon is back to down. The
 * request still carries mode_type 1, so the failure comes from the answer, not from a request that
 * never went out.
 */
package garneRio.EduYunClient.chat;

import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The conversation settings' error path: the server refuses do-not-disturb (20/43 answers 0). */
@RunWith(RobolectricTestRunner.class)
public class ChatRefusalsTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    @Test
    public void doNotDisturbRefused_failureShown_switchBackOff() throws Exception {
        backend.put(20, 43, 0);
        ChatActivity chat = ChatSteps.openSingleChat(ChatSteps.login("13800000001"), 20002);
        StandIn.tap(chat.findViewById(R.id.setting));
        ChatSettingActivity settings = StandIn.follow(chat);
        ImageView avoidSwitch = settings.findViewById(R.id.message_avoid).findViewById(R.id.checkbox_img);
        StandIn.tap(settings.findViewById(R.id.message_avoid));
        // The icon changes before the server answers, so the check after the toast shows that the
        // failure path reverts it.
        assertEquals(R.drawable.open, shadowOf(avoidSwitch.getDrawable()).getCreatedFromResId());
        StandIn.waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.requests(20, 43).get(0).context().getInt("mode_type"));
        assertEquals(R.drawable.down, shadowOf(avoidSwitch.getDrawable()).getCreatedFromResId());
    }
}
