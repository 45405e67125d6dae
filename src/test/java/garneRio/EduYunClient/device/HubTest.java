/*
 * Drives the device settings hubs under Robolectric. Each test puts the backend's answers for
 * command pairs, opens the device list, enters one row's hub by index, then clicks rows, confirms
 * dialogs and waits for toasts or frames. Checks cover the screen (labels, switch states, enabled
 * rows, started activities) and what was sent, read back through backend.requests(command,
 * command2) and each request's context JSON. Answers are put before the list or hub opens, because
 * the hubs query on opening: the badge hub's 28/1 refusal toast appears right after it opens.
 */
package garneRio.EduYunClient.device;

import android.graphics.Rect;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge.SchoolBadgeSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge.SetPhoneNumberActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge.SetSOSPhoneNumberActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.SetActivity_w_n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hubs of the devices, opened from the device list's "设置", and their
 * remote actions, and the phone numbers' entry (the hub's "电话号码" row).
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * The backend for the running test; a test that needs another device list reassigns it before
     * opening the list, so later put and requests calls go to the new one.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Default device list: rows 0, 2 and 3 open a DeviceSetActivity, a SchoolBadgeSetActivity
        // and a SetActivity_w_n hub in the tests below.
        backend = DeviceHost.backend();
    }

    @Test
    public void watchHub_remoteShutdownConfirmed_rowsOpenTheirScreens() throws Exception {
        // A plain "0" answer to 7/59 counts as success, as the 远程关机成功 toast below shows.
        backend.put(7, 59, "0");
        DeviceListActivity list = DeviceHost.deviceList();
        DeviceSetActivity hub = DeviceHost.hubOf(list, 0);
        assertEquals("远程关机", DeviceHost.label(hub, R.id.set_close));
        assertTrue(hub.findViewById(R.id.set_close).isEnabled());
        DeviceHost.click(hub.findViewById(R.id.set_close));
        DeviceHost.confirm();
        DeviceHost.waitToast("远程关机成功");
        // The shutdown request carries row 0's IMEI, the same one the unbind and delete checks
        // expect.
        assertEquals("860000000000001", backend.requests(7, 59).get(0).context().getString("imei"));

        // getNextStartedActivity removes each started intent as it reads it, so the two checks
        // read the phone screen's intent and then the fence screen's, in click order.
        DeviceHost.click(hub.findViewById(R.id.set_phone));
        assertEquals(TelSetGActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        DeviceHost.click(hub.findViewById(R.id.set_fence));
        assertEquals(FenceActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // 设备信息 (7/70) lists the device's rows one under another.
        backend.put(7, 70, new JSONObject("{\"res\":1,\"scan_terminal_result\":{\"product_name\":\"儿童手表\",\"product_id\":\"W3\","
                + "\"product_num\":\"X3\",\"product_factory\":\"星河\",\"isbind\":1,\"product_type_id\":3,\"product_img\":\"\"}}"));
        DeviceHost.click(hub.findViewById(R.id.set_device_show));
        DeviceInfoActivity info = DeviceHost.open(hub);
        // StandIn.seen returns the visible bounds of the view holding the text; comparing the ID
        // row's top with the name row's bottom checks the vertical order.
        View rows = info.findViewById(R.id.device_info_layout);
        Rect name = StandIn.seen(StandIn.withText(rows, "产品名称：儿童手表"));
        assertTrue(StandIn.seen(StandIn.withText(rows, "产品ID：W3")).top >= name.bottom);
        StandIn.seen(StandIn.withText(rows, "生产厂家：星河"));
    }

    /** A type-8 watch's hub: its ring-mode row shows the label and the mode the watch reports (7/68). */
    @Test
    public void watchCHub_ringModeRowShowsTheReportedMode() throws Exception {
        // String.replace changes every occurrence, so every device of type 3 in the list becomes
        // type 8, not only the first.
        backend = DeviceHost.backend(DeviceHost.DEVICES.replace("\"product_type_id\":3", "\"product_type_id\":8"));
        // pattern 2 must show as 振动 in the row's extra text.
        backend.put(7, 68, new JSONObject("{\"pattern\":2}"));
        DeviceListActivity list = DeviceHost.deviceList();
        DeviceSetActivity hub = DeviceHost.hubOf(list, 0);
        assertEquals("手表响铃方式", DeviceHost.label(hub, R.id.set_model));
        final TextView mode = hub.findViewById(R.id.set_model).findViewById(R.id.set_item_extend_text);
        // The mode comes from an asynchronous reply, so the text is polled across frames instead
        // of asserted once.
        DeviceHost.waitFrames(() -> "振动".contentEquals(mode.getText()));
    }

    @Test
    public void cardHub_handsFreeRefused_switchReverted() throws Exception {
        // In CARD_BOUND, row 1 opens a DeviceSetActivity hub for the card.
        backend = DeviceHost.backend(DeviceHost.CARD_BOUND);
        // status 1 from 7/49 turns the hands-free switch on at load. The 7/19 answer "1" is a
        // refusal, as the failure toast later shows.
        backend.put(7, 49, new JSONObject("{\"status\":1,\"family_count\":0}"));
        backend.put(7, 19, "1");
        DeviceListActivity list = DeviceHost.deviceList();
        DeviceSetActivity hub = DeviceHost.hubOf(list, 1);
        final Switch handsFree = hub.findViewById(R.id.phone_state_switch_button);
        DeviceHost.waitFrames(handsFree::isChecked);
        // Setting the switch from the loaded state must not send 7/19; only a user tap does.
        assertTrue(backend.requests(7, 19).isEmpty());

        DeviceHost.click(handsFree);
        DeviceHost.waitToast("免提设置失败");
        // The tap turned the switch off, so hf false was sent. After the refusal the switch is
        // back on and no retry follows: exactly one 7/19.
        assertFalse(backend.requests(7, 19).get(0).context().getBoolean("hf"));
        assertTrue(handsFree.isChecked());
        assertEquals(1, backend.requests(7, 19).size());
    }

    @Test
    public void watchHub_unbound_thenDeleted() throws Exception {
        // 7/41 answers the unbind and 3/23 the delete; for 3/23, res 1 means accepted.
        backend.put(7, 41, "0");
        backend.put(3, 23, new JSONObject("{\"res\":1}"));
        DeviceListActivity list = DeviceHost.deviceList();
        DeviceSetActivity hub = DeviceHost.hubOf(list, 0);
        assertEquals("解除绑定", ((TextView) hub.findViewById(R.id.set_release_bound_)).getText().toString());
        DeviceHost.click(hub.findViewById(R.id.set_release_bound));
        DeviceHost.confirm();
        DeviceHost.waitToast("解除绑定成功");
        assertEquals("860000000000001", backend.requests(7, 41).get(0).context().getString("imei"));
        // The hub updates in place after unbinding: the label reads 未绑定 and the fence row is
        // disabled, without reopening the hub.
        assertEquals("未绑定", ((TextView) hub.findViewById(R.id.set_release_bound_)).getText().toString());
        assertFalse(hub.findViewById(R.id.set_fence).isEnabled());

        DeviceHost.click(hub.findViewById(R.id.set_delete_device));
        DeviceHost.confirm();
        // A successful delete closes the hub. The reply arrives asynchronously, so isFinishing is
        // polled.
        DeviceHost.waitFrames(hub::isFinishing);
        assertEquals("860000000000001", backend.requests(3, 23).get(0).context().getString("imei"));
    }

    @Test
    public void deleteRefused_hubStaysWithTheMessage() throws Exception {
        // res 0 from 3/23 is a refusal: the failure toast shows and the hub stays open, unlike the
        // res 1 case.
        backend.put(3, 23, new JSONObject("{\"res\":0}"));
        DeviceListActivity list = DeviceHost.deviceList();
        DeviceSetActivity hub = DeviceHost.hubOf(list, 0);
        DeviceHost.click(hub.findViewById(R.id.set_delete_device));
        DeviceHost.confirm();
        DeviceHost.waitToast("删除设备失败");
        assertFalse(hub.isFinishing());
    }

    @Test
    public void typeTwoHub_stepsShown_powerSwitchRefusedAndReverted_shutdownRefused() throws Exception {
        // today_step 1234 must appear in the health row as 健康计步（1234步）.
        backend.put(7, 86, new JSONObject("{\"status\":1,\"today_step\":1234}"));
        // retcode 0 is a refusal, and retmsg itself becomes the toast text.
        backend.put(7, 85, new JSONObject("{\"retcode\":0,\"retmsg\":\"手表不在线\"}"));
        backend.put(7, 84, new JSONObject("{\"retcode\":0}"));
        DeviceListActivity list = DeviceHost.deviceList();
        // Row 3 opens SetActivity_w_n, whose shutdown goes to 7/84, not the 7/59 used by the
        // DeviceSetActivity hub.
        SetActivity_w_n hub = DeviceHost.hubOf(list, 3);
        final Switch power = hub.findViewById(R.id.phone_enable_close_switch_button);
        final TextView health = hub.findViewById(R.id.set_health).findViewById(R.id.set_item_text);
        DeviceHost.waitFrames(() -> "健康计步（1234步）".contentEquals(health.getText()));
        // The switch is on after load, so the tap asks to power off and sends status 0. After the
        // refusal the switch is reverted to on.
        assertTrue(power.isChecked());

        DeviceHost.click(power);
        DeviceHost.waitToast("手表不在线");
        assertEquals(0, backend.requests(7, 85).get(0).context().getInt("status"));
        assertTrue(power.isChecked());

        DeviceHost.click(hub.findViewById(R.id.set_close));
        DeviceHost.confirm();
        DeviceHost.waitToast("关机失败");
        assertEquals("860000000000005", backend.requests(7, 84).get(0).context().getString("imei"));
        // A refused shutdown also leaves the power switch untouched.
        assertTrue(power.isChecked());
    }

    @Test
    public void badgeHub_findDevice_sentWithTheQueriedImei() throws Exception {
        // fencealert 1 turns the badge's switch on. The reply's imei is the one the find-device
        // request must carry.
        backend.put(28, 1, new JSONObject("{\"res\":1,\"imei\":\"860000000000004\",\"fencealert\":1,\"sos1\":\"13900000031\"}"));
        backend.put(28, 9, new JSONObject("{\"res\":1}"));
        DeviceListActivity list = DeviceHost.deviceList();
        SchoolBadgeSetActivity hub = DeviceHost.hubOf(list, 2);
        final Switch fenceAlert = hub.findViewById(R.id.phone_state_switch_button);
        DeviceHost.waitFrames(fenceAlert::isChecked);
        assertEquals("寻找设备", DeviceHost.label(hub, R.id.set_find));
        DeviceHost.click(hub.findViewById(R.id.set_find));
        DeviceHost.confirm();
        DeviceHost.waitToast("操作成功");
        assertEquals("860000000000004", backend.requests(28, 9).get(0).context().getString("imei"));
    }

    /** The badge's info query refused (28/1 res 0): SOS numbers typed behind "电话号码" still go to this badge (28/2). */
    @Test
    public void badgeHub_infoRefused_sosNumbersSentWithTheBadgesImei() throws Exception {
        // A refusal with a reason shows that reason as a toast.
        backend.put(28, 1, new JSONObject("{\"res\":0,\"reason\":\"设备离线\"}"));
        backend.put(28, 2, new JSONObject("{\"res\":1,\"reason\":\"设置成功\"}"));
        SchoolBadgeSetActivity hub = DeviceHost.hubOf(DeviceHost.deviceList(), 2);
        DeviceHost.waitToast("设备离线");
        DeviceHost.click(hub.findViewById(R.id.set_phone));
        SetPhoneNumberActivity phones = DeviceHost.open(hub);
        // The phone number screen sends its own 28/1, the second in total. Waiting for it keeps
        // the SOS step from starting before that reply is handled.
        DeviceHost.waitFrames(() -> backend.requests(28, 1).size() == 2);
        DeviceHost.click(phones.findViewById(R.id.set_sos_layout));
        SetSOSPhoneNumberActivity sos = DeviceHost.open(phones);
        StandIn.type((TextView) sos.findViewById(R.id.phonenumber1), "13900000031");
        // tapRight submits the typed number, which goes out as 28/2 with sos1 and the badge's
        // imei.
        StandIn.tapRight(sos);
        DeviceHost.waitToast("设置成功");
        JSONObject sent = backend.requests(28, 2).get(0).context();
        assertEquals("860000000000004", sent.optString("imei"));
        assertEquals("13900000031", sent.getString("sos1"));
    }
}
