/*
 * Drives the device list under Robolectric against a BackendStandIn. Opening the list sends the
 * parent's uid, and the list draws one row per device. Tapping an unbound row expands it to show a
 * bind button, which opens the child picker (ChildrenActivity). Picking a child sends the device's
 * imei with that child's uid_child, and the picker hands the chosen ChildBean back to the list.
 * Each backend.put is placed before the click whose request it answers.
 */
package garneRio.EduYunClient.device;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.support.bean.ChildBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's devices from "我的-设备中心", binding one to a cared-for child. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Each test takes its backend from DeviceHost, and every answer put and request read below
        // goes through this field.
        backend = DeviceHost.backend();
    }

    @Test
    public void deviceList_showsRows_andBindsAnUnboundOne() throws Exception {
        DeviceListActivity list = DeviceHost.deviceList();
        // Opening the list has already sent one 7/45 request, whose context carries the parent's
        // uid 20002.
        assertEquals(20002, backend.requests(7, 45).get(0).context().getLong("uid"));
        // Row 0 is a bound watch showing its name, its imei prefixed with ID:, and its battery as
        // a percentage; row 1 is a device with no child.
        View watch = DeviceHost.row(list, 0);
        assertEquals("小明", ((TextView) watch.findViewById(R.id.device_name)).getText().toString());
        assertEquals("ID:860000000000001", ((TextView) watch.findViewById(R.id.device_imei)).getText().toString());
        assertEquals("75%", ((TextView) watch.findViewById(R.id.device_percent)).getText().toString());
        View card = DeviceHost.row(list, 1);
        assertEquals("未绑定", ((TextView) card.findViewById(R.id.device_name)).getText().toString());

        // The row is fetched again after the click, so the visibility check reads the view as it
        // is bound now.
        DeviceHost.click(card.findViewById(R.id.device_main_layout));
        card = DeviceHost.row(list, 1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.device_bind_layout).getVisibility());
        // The bind answer must be in place before the tap on device_bind sends the 7/40 request.
        backend.put(7, 40, "0");
        DeviceHost.click(card.findViewById(R.id.device_bind));
        final ChildrenActivity picker = DeviceHost.next(list);
        final ListView children = picker.findViewById(R.id.love_list);
        // The children arrive asynchronously, so the test waits for all three rows before tapping
        // one.
        DeviceHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return children.getAdapter().getCount() == 3;
            }
        });
        // Row 1 is selected, then the finish button found in the view at position 2 is pressed,
        // binding imei ...0002 to uid_child 30002.
        StandIn.tapItem(children, 1);
        DeviceHost.click(StandIn.item(children, 2).findViewById(R.id.finish));
        DeviceHost.waitToast("绑定成功");
        assertEquals("860000000000002", backend.requests(7, 40).get(0).context().getString("imei"));
        assertEquals(30002, backend.requests(7, 40).get(0).context().getLong("uid_child"));
        assertTrue(picker.isFinishing());
        // The picker finishes with RESULT_OK and puts the chosen ChildBean under the "love" extra;
        // that extra is how the list learns which child was bound.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(30002, ((ChildBean) result.getParcelableExtra("love")).uid_child);
    }
}
