/*
 * Checks a watch's alarm list, opened through DeviceHost.hub from the device list's first row: how
 * one alarm shows, the empty state, a refused switch, and editing and deleting. Each test queues
 * the 7/21 list reply before opening the screen and the 7/22 change reply before the tap that
 * sends it. It then reads what was sent through requests(7, 22).context().
 */
package garneRio.EduYunClient.device;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.clock.ClockActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.clock.ClockEditActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The alarm clocks of a watch, from the watch hub's row (the hub opened from the device list). */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = DeviceHost.backend();
    }

    @Test
    public void clocks_listedWithTimeDaysAndState() throws Exception {
        // One alarm, id 81: alarm_time 730 shows as "07:30", day "135" as 周一，周三，周五, and limiter 1
        // as the switch on.
        backend.put(7, 21, new JSONObject("{\"mt_alarm\":[{\"id\":81,\"imei\":\"860000000000001\",\"alarm_time\":730,"
                + "\"day\":\"135\",\"limiter\":1,\"ring\":\"CH1\"}]}"));
        DeviceListActivity list = DeviceHost.deviceList();
        ClockActivity clocks = DeviceHost.hub(list, 0, R.id.set_clock);
        assertFalse(clocks.findViewById(R.id.clock_nodata).isShown());
        // DeviceHost.rows is given the expected row count, 1.
        RecyclerView rows = DeviceHost.rows(clocks, R.id.clock_recyclerview, 1);
        final View clock = DeviceHost.bind(rows, 0);
        assertEquals("07:30", ((TextView) clock.findViewById(R.id.clock_time)).getText().toString());
        assertEquals("周一，周三，周五", ((TextView) clock.findViewById(R.id.clock_week)).getText().toString());
        Switch on = clock.findViewById(R.id.clock_switch_button);
        assertTrue(on.isChecked());
    }

    /** A watch with no alarms: the reply carries no mt_alarm, and the empty view is shown. */
    @Test
    public void noClocks_showEmptyView() throws Exception {
        // The reply carries no mt_alarm key at all.
        backend.put(7, 21, new JSONObject("{}"));
        ClockActivity clocks = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_clock);
        final View empty = clocks.findViewById(R.id.clock_nodata);
        // Waits until exactly one 7/21 request has gone out and the empty view is shown; the
        // adapter then holds zero items.
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(7, 21).size() == 1 && empty.isShown();
            }
        });
        assertEquals(0, ((RecyclerView) clocks.findViewById(R.id.clock_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void clockSwitch_refused_rowRevertsToOn() throws Exception {
        backend.put(7, 21, new JSONObject("{\"mt_alarm\":[{\"id\":81,\"imei\":\"860000000000001\",\"alarm_time\":730,"
                + "\"day\":\"135\",\"limiter\":1,\"ring\":\"CH1\"}]}"));
        // A 7/22 reply of res 1 makes the switch change fail with "设置失败".
        backend.put(7, 22, new JSONObject("{\"res\":1}"));
        ClockActivity clocks = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_clock);
        RecyclerView rows = DeviceHost.rows(clocks, R.id.clock_recyclerview, 1);

        DeviceHost.click(((Switch) DeviceHost.bind(rows, 0).findViewById(R.id.clock_switch_button)));
        DeviceHost.waitToast("设置失败");
        JSONObject sent = backend.requests(7, 22).get(0).context();
        // Switching off sends type 1 with alarm 81 and limiter 0, the off state.
        assertEquals(1, sent.getInt("type"));
        assertEquals(81, sent.getJSONObject("mt_alarm").getInt("id"));
        assertEquals(0, sent.getJSONObject("mt_alarm").getInt("limiter"));
        // The switch is read from a new bind of row 0 after the toast and must be on again.
        assertTrue(((Switch) DeviceHost.bind(rows, 0).findViewById(R.id.clock_switch_button)).isChecked());
    }

    /** The clock's row opens its edit screen; 周六 and 周日 tapped tick 周末, then 删除 deletes the clock (7/22 type 2). */
    @Test
    public void clockEdit_weekendDaysTappedAndClockDeleted() throws Exception {
        backend.put(7, 21, new JSONObject("{\"mt_alarm\":[{\"id\":81,\"imei\":\"860000000000001\",\"alarm_time\":730,"
                + "\"day\":\"135\",\"limiter\":1,\"ring\":\"CH1\"}]}"));
        ClockActivity clocks = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_clock);
        RecyclerView rows = DeviceHost.rows(clocks, R.id.clock_recyclerview, 1);
        DeviceHost.click(DeviceHost.bind(rows, 0));
        ClockEditActivity edit = DeviceHost.open(clocks);

        CompoundButton weekend = edit.findViewById(R.id.check_week_end);
        // 周末 starts unticked for days 1, 3 and 5 and is ticked once both 周六 and 周日 are.
        assertFalse(weekend.isChecked());
        DeviceHost.click(edit.findViewById(R.id.check_week_6));
        DeviceHost.click(edit.findViewById(R.id.check_week_7));
        assertTrue(weekend.isChecked());

        // Here res 2 on 7/22 is taken as a deletion that succeeded, with type 2 sent and the edit
        // screen finishing.
        backend.put(7, 22, new JSONObject("{\"res\":2}"));
        DeviceHost.click(edit.findViewById(R.id.edit_delete));
        DeviceHost.waitToast("删除成功");
        JSONObject sent = backend.requests(7, 22).get(0).context();
        assertEquals(2, sent.getInt("type"));
        assertEquals(81, sent.getJSONObject("mt_alarm").getInt("id"));
        assertTrue(edit.isFinishing());
    }
}
