/*
 * Checks copying from the growth feed. After login, the first feed page (18/29) is scripted with
 * one post and the module is opened from the home screen. The test then waits until the post's
 * text shows in the list. A long press on that text opens a popup whose 复制 entry writes the text
 * to the clipboard and shows a confirming toast.
 */
package garneRio.EduYunClient.media;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A long press on a post's text in the growth feed offers 复制, which puts the text on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class CopyTextTest {

    @Test
    public void growthPost_longPressCopy_putsTheTextOnTheClipboard() throws Exception {
        BackendStandIn backend = StandIn.backend();
        Activity home = MediaHost.login("13800000001");
        // One post whose context is the text the clipboard must end up holding exactly.
        backend.put(18, 29, new JSONObject("{\"list\":[{\"id\":71,\"context\":\"今天学会了跳绳\",\"uid_send\":20002,"
                + "\"nick_name\":\"小明妈妈\",\"create_time\":\"2026-12-01 10:00:00\"}],\"topics\":[]}"));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOME_GROW_LINE);
        final GrowthActivity growth = StandIn.follow(home);
        MediaHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.withText(growth.findViewById(R.id.growth_listview), "今天学会了跳绳") != null;
            }
        });
        View text = StandIn.withText(growth.findViewById(R.id.growth_listview), "今天学会了跳绳");
        // Makes sure the view found by its text is the post's content view, the one the test then
        // presses.
        assertEquals(R.id.growth_item_content, text.getId());
        StandIn.press(text);
        // Lets the long press and the popup it opens run before the latest popup window is read.
        StandIn.advance(20);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        StandIn.tap(StandIn.withText(menu.getContentView(), "复制"));
        ClipboardManager clipboard = (ClipboardManager) growth.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item holds the post text unchanged.
        assertEquals("今天学会了跳绳", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        MediaHost.waitToast("已复制文本至剪贴板");
    }
}
