/*
 * Edits one fence through its three popups and checks the values that the save request carries.
 * The backend holds a single fence, with radius 200, days 12345 and alarm_mode 3, plus a
 * successful save answer. The test opens the fence from the watch hub's fence list and changes
 * each value in order: the radius by one tap, then the days and the alarm mode, each with a
 * confirm. It then saves and reads back the 7/30 request.
 */
package garneRio.EduYunClient.device;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A fence edited through its radius, week and alarm popups (FencePop) is saved with the chosen values. */
@RunWith(RobolectricTestRunner.class)
public class FencePopTest {

    @Test
    public void popupChoices_sentWithTheSavedFence() throws Exception {
        BackendStandIn backend = DeviceHost.backend();
        // Starting values that each popup below changes: radius 200, days "12345" and alarm_mode
        // 3.
        backend.put(7, 29, new JSONObject("{\"mt_fence\":[{\"id\":71,\"name\":\"学校\",\"addr\":\"人民路1号\",\"alarm\":false,"
                + "\"lat\":39.9,\"lng\":116.4,\"radius\":200,\"day\":\"12345\",\"alarm_mode\":3}]}"));
        backend.put(7, 30, new JSONObject("{\"res\":1,\"type\":1}"));
        FenceActivity fences = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_fence);
        RecyclerView rows = DeviceHost.rows(fences, R.id.fence_recyclerview, 1);
        DeviceHost.click(DeviceHost.bind(rows, 0).findViewById(R.id.fence_layout));
        FenceEditActivity edit = DeviceHost.open(fences);

        DeviceHost.click(edit.findViewById(R.id.fence_radiu_button));
        Dialog radius = ShadowDialog.getLatestDialog();
        assertTrue(radius.isShowing());
        // Choosing 500 closes the radius popup at once, with no confirm step.
        DeviceHost.click(radius.findViewById(R.id.button_500));
        assertFalse(radius.isShowing());

        DeviceHost.click(edit.findViewById(R.id.fence_week_button));
        Dialog week = ShadowDialog.getLatestDialog();
        // Ticking day 6 on top of the loaded 12345 is sent as "123456".
        DeviceHost.click(week.findViewById(R.id.check_week_6));
        DeviceHost.click(week.findViewById(R.id.week_confirm));

        DeviceHost.click(edit.findViewById(R.id.fence_alarm_button));
        Dialog alarm = ShadowDialog.getLatestDialog();
        // From alarm_mode 3, tapping the leave box makes the label read 进入报警 and sets alarm_mode 1
        // for the save.
        DeviceHost.click(alarm.findViewById(R.id.check_alarm_leave));
        DeviceHost.click(alarm.findViewById(R.id.week_confirm));
        assertEquals("进入报警", ((android.widget.TextView) edit.findViewById(R.id.fence_alarm)).getText().toString());

        DeviceHost.click(edit.findViewById(R.id.fence_save));
        DeviceHost.waitToast("修改成功");
        // The 7/30 save carries type 1 (the delete in FenceTest sends type 2) and keeps fence id
        // 71 alongside the three new values.
        JSONObject sent = backend.requests(7, 30).get(0).context();
        assertEquals(1, sent.getInt("type"));
        JSONObject fence = sent.getJSONObject("mt_fence");
        assertEquals(71, fence.getInt("id"));
        assertEquals(500, fence.getInt("radius"));
        assertEquals("123456", fence.getString("day"));
        assertEquals(1, fence.getInt("alarm_mode"));
        // A successful save shows 修改成功 and finishes the edit screen.
        assertTrue(edit.isFinishing());
    }
}
