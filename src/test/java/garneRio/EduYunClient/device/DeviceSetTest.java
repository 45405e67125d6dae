/*
 * Tests the device settings screens: from the device list each test reaches a settings hub or a
 * screen behind one of its rows through DeviceHost, with replies queued on a scripted backend
 * keyed by request number pairs. It checks the started intents and the device carried in their
 * "device" extra, the toasts, and the JSON the app sent. setUp gives each test DeviceHost's
 * default device list; tests needing another list replace the backend before opening any screen.
 * Many screens load their data after opening, so tests wait on shown text or counts with
 * waitFrames or waitFor before acting.
 */
package garneRio.EduYunClient.device;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.buddy.BuddyActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge.SchoolBadgeSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.RemindActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.TelSetCActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.NoDisturbActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.ScheduleActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.SetActivity_w_n;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.WifiActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.card.FamilyTelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.card.TelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.WhiteTelWatchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hubs of the devices and their rows, and the phone numbers on
 * the device, each row screen opened from the hub's row (DeviceHost.hub).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetTest {
    /**
     * Replaced by tests that need a different device list; that must happen before deviceList
     * opens the first screen.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = DeviceHost.backend();
    }

    /** The device list's "设置" opens the hub of the device's type. */
    @Test
    public void settingsRow_opensTheHubOfTheType() throws Exception {
        // The CARD_BOUND list gives four rows, so the loop covers three hub types; rows 0 and 1
        // both open DeviceSetActivity.
        backend = DeviceHost.backend(DeviceHost.CARD_BOUND);
        DeviceListActivity list = DeviceHost.deviceList();
        String[] hubs = {DeviceSetActivity.class.getName(), DeviceSetActivity.class.getName(),
                SchoolBadgeSetActivity.class.getName(), SetActivity_w_n.class.getName()};
        for (int i = 0; i < hubs.length; i++) {
            DeviceHost.click(DeviceHost.settings(list, i));
            // getNextStartedActivity takes each intent off the queue, so the next pass reads the
            // intent its own tap started.
            Intent hub = shadowOf(list).getNextStartedActivity();
            assertEquals(hubs[i], hub.getComponent().getClassName());
            // Rows 0 to 3 carry imei 860000000000001, 860000000000002, 860000000000004 and
            // 860000000000005 in that order.
            assertEquals(i == 0 ? "860000000000001" : i == 1 ? "860000000000002" : i == 2 ? "860000000000004" : "860000000000005",
                    ((DeviceData) hub.getParcelableExtra("device")).imei);
        }
    }

    /** The type-2 watch's hub, its last rows (定时提醒, 免打扰时段, wifi设置) tapped on the default screen. */
    @Test
    public void watchNHub_lastRowsReachedByTouch() throws Exception {
        // Row 3 of the default list opens the hub checked here.
        SetActivity_w_n hub = DeviceHost.hubOf(DeviceHost.deviceList(), 3);
        int[] rows = {R.id.set_remind, R.id.set_time, R.id.set_wifi};
        String[] labels = {"定时提醒", "免打扰时段", "wifi设置"};
        String[] screens = {ScheduleActivity.class.getName(), NoDisturbActivity.class.getName(), WifiActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            // The label is checked before tapping, so a row showing another entry fails here
            // instead of at the started screen.
            assertEquals(labels[i], DeviceHost.label(hub, rows[i]));
            DeviceHost.click(hub.findViewById(rows[i]));
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i], opened.getComponent().getClassName());
            // Every screen gets the hub's own device, imei 860000000000005.
            assertEquals("860000000000005", ((DeviceData) opened.getParcelableExtra("device")).imei);
        }
    }

    /** A type-8 watch's numbers; the second emergency number (exigent_tel_edit2) typed by touch is checked. */
    @Test
    public void watchCNumbers_secondEmergencyNumberTyped() throws Exception {
        // String.replace swaps every product_type_id 3 in the default list for 8, turning those
        // rows into type-8 watches.
        backend = DeviceHost.backend(DeviceHost.DEVICES.replace("\"product_type_id\":3,", "\"product_type_id\":8,"));
        // One family number and no emergency or monitoring numbers.
        backend.put(7, 72, new JSONObject("{\"mt_family\":[{\"tel\":\"13900000011\"}],"
                + "\"mt_exigent\":[],\"mt_stmonitor\":[]}"));
        final TelSetCActivity tel = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_phone);
        // The numbers arrive after the screen opens; waiting for the first family field to fill
        // ensures the reply was applied.
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13900000011".contentEquals(((EditText) tel.findViewById(R.id.family_tel_edit1)).getText());
            }
        });
        // 0/3 reads as no emergency numbers out of three slots.
        assertEquals("0/3", ((TextView) tel.findViewById(R.id.exigent_tel_num)).getText().toString());
        // Typing the family number into emergency slot 2 and tapping the title bar's right button
        // is rejected as a repeat, and no 7/73 save is sent.
        StandIn.type((EditText) tel.findViewById(R.id.exigent_tel_edit2), "13900000011");
        StandIn.tapRight(tel);
        assertEquals("紧急号码2重复设置", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(7, 73).isEmpty());
    }

    /** A type-8 watch's reminders (7/64), one without a time; reloaded as after a save, an empty reply leaves no row and shows the empty view. */
    @Test
    public void watchCReminders_emptyReloadShowsNoRows() throws Exception {
        backend = DeviceHost.backend(DeviceHost.DEVICES.replace("\"product_type_id\":3,", "\"product_type_id\":8,"));
        // Two reminders for the first device; the second has a null remind_time.
        backend.put(7, 64, new JSONArray("[{\"id\":5,\"imei\":\"860000000000001\",\"remind_time\":\"2030-01-02 08:30:00\",\"context\":\"\"},"
                + "{\"id\":6,\"imei\":\"860000000000001\",\"remind_time\":null,\"context\":\"\"}]"));
        final RemindActivity remind = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_remind);
        final RecyclerView rows = DeviceHost.rows(remind, R.id.remind_recyclerview, 2);
        // Binding both rows sends the null time through the adapter.
        DeviceHost.bind(rows, 0);
        DeviceHost.bind(rows, 1);
        // After the reset the single 7/64 request waited on below can only be the reload's.
        backend.reset();
        // An empty string reply, not an empty JSON array.
        backend.put(7, 64, "");
        // Reloads the list the way the screen does after a save.
        RemindActivity.updateremindlist(remind);
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring no pending layout and no children means the old rows were removed, not
                // just hidden behind the empty view.
                return backend.requests(7, 64).size() == 1 && remind.findViewById(R.id.remind_nodata).isShown()
                        && !rows.isLayoutRequested() && rows.getChildCount() == 0;
            }
        });
    }

    /** The watch hub's "摇一摇小伙伴": the buddies (7/55), one deleted after confirming (7/56). */
    @Test
    public void watchBuddies_listedAndOneDeleted() throws Exception {
        // Two buddies with res 0.
        backend.put(7, 55, new JSONObject("{\"res\":0,\"friends\":[{\"friendid\":\"f1\",\"phone\":\"13900000021\",\"nick_name\":\"豆豆\"},"
                + "{\"friendid\":\"f2\",\"phone\":\"13900000022\",\"nick_name\":\"果果\"}]}"));
        DeviceListActivity list = DeviceHost.deviceList();
        final BuddyActivity buddies = DeviceHost.hub(list, 0, R.id.set_buddy);
        View none = buddies.findViewById(R.id.buddy_nodata);
        // The no-data view stays hidden while buddies are listed.
        assertFalse(none.isShown());
        final RecyclerView rows = DeviceHost.rows(buddies, R.id.buddy_recyclerview, 2);
        // The buddy request carries the imei of row 0's device.
        assertEquals("860000000000001", backend.requests(7, 55).get(0).context().getString("imei"));
        View row = DeviceHost.bind(rows, 1);
        assertEquals("果果", ((TextView) row.findViewById(R.id.buddy_name)).getText().toString());
        // Queued before the press, so the delete's reply is ready when it is confirmed.
        backend.put(7, 56, "0");
        StandIn.press(StandIn.row(rows, 1).findViewById(R.id.main_layout));
        DeviceHost.confirm();
        DeviceHost.waitToast("删除成功");
        // Row 1, 果果, was deleted, so its friendid f2 was sent.
        assertEquals("f2", backend.requests(7, 56).get(0).context().getString("friendid"));
        assertEquals(1, rows.getAdapter().getItemCount());
        // With one buddy left the no-data view stays hidden.
        assertFalse(none.isShown());

        // the last one deleted: the no-data line shows 暂无数据
        Thread.sleep(250);
        StandIn.press(StandIn.row(rows, 0).findViewById(R.id.main_layout));
        DeviceHost.confirm();
        // The last delete only shows after its reply, so the test waits for the empty adapter.
        DeviceHost.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertTrue(StandIn.withText(none, "暂无数据").isShown());
    }

    @Test
    public void cardFamilyNumbers_loadedEditedAndSaved() throws Exception {
        // A card-bound list; 7/49 gives the number counts, one family number, and 7/5 that number
        // in sort slot 1.
        backend = DeviceHost.backend(DeviceHost.CARD_BOUND);
        backend.put(7, 49, new JSONObject("{\"family_count\":1,\"white_count\":0,\"exigent_count\":0,\"monitor_count\":0}"));
        backend.put(7, 5, new JSONArray("[{\"tel\":\"13900000011\",\"sort\":1}]"));
        DeviceListActivity list = DeviceHost.deviceList();
        final TelActivity tel = DeviceHost.hub(list, 1, R.id.set_phone);
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 1/4 reads as one family number of four slots.
                return "1/4".contentEquals(((TextView) tel.findViewById(R.id.phone_set_family_number)).getText());
            }
        });
        DeviceHost.click(tel.findViewById(R.id.phone_set_family_button));
        final FamilyTelActivity family = StandIn.follow(tel);
        final EditText key1 = family.findViewById(R.id.family_tel_edit1);
        DeviceHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13900000011".contentEquals(key1.getText());
            }
        });
        // A two-digit entry is refused with a toast naming key 2, and no 7/14 save is sent.
        StandIn.type((EditText) family.findViewById(R.id.family_tel_edit2), "12");
        StandIn.tapRight(family);
        assertEquals("2号键输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(7, 14).isEmpty());

        StandIn.type((EditText) family.findViewById(R.id.family_tel_edit2), "13900000012");
        // Queued before the save; this test expects res 2 to show 保存成功.
        backend.put(7, 14, new JSONObject("{\"res\":2}"));
        StandIn.tapRight(family);
        DeviceHost.waitToast("保存成功");
        JSONArray sent = backend.requests(7, 14).get(0).context().getJSONArray("mt_family");
        // All four slots are sent, and entry 1 carries sort 2, key 2's slot.
        assertEquals(4, sent.length());
        assertEquals("13900000012", sent.getJSONObject(1).getString("tel"));
        assertEquals(2, sent.getJSONObject(1).getInt("sort"));
        assertEquals(Activity.RESULT_OK, shadowOf(family).getResultCode());
        // The number extra is 2, the two numbers now set, handed back to TelActivity.
        assertEquals(2, shadowOf(family).getResultIntent().getIntExtra("number", 0));
    }

    /** The watch's white list, its count not fetched on the hub (no reply), so the list screen loads it (7/6): a number changed there is saved (7/15). */
    @Test
    public void watchWhiteList_loadedOnTheScreen_changedNumberSaved() throws Exception {
        // No 7/6 reply is queued yet, so the hub's request gets none; once it is recorded the
        // reply below serves the list screen's own request.
        final TelSetGActivity tel = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_phone);
        DeviceHost.waitFrames(() -> backend.requests(7, 6).size() == 1);
        backend.put(7, 6, new JSONArray("[{\"id\":1,\"imei\":\"860000000000001\",\"tel\":\"13900000011\"}]"));
        DeviceHost.click(tel.findViewById(R.id.phone_set_white_button));
        WhiteTelWatchActivity white = DeviceHost.open(tel);
        // Item 0 of the white ListView is the fetched number's row.
        final EditText number = StandIn.item((android.widget.ListView) white.findViewById(R.id.white_listview), 0)
                .findViewById(R.id.item_tel_edit);
        DeviceHost.waitFrames(() -> "13900000011".contentEquals(number.getText()));
        StandIn.type(number, "13900000012");
        backend.put(7, 15, new JSONObject("{\"res\":2}"));
        StandIn.tapRight(white);
        DeviceHost.waitToast("保存成功");
        // The save sends mt_white with the changed number in its first entry.
        assertEquals("13900000012", backend.requests(7, 15).get(0).context().getJSONArray("mt_white").getJSONObject(0).getString("tel"));
    }

    /** The watch's white list as the hub fetched it (7/6): a number changed and left unsaved is not shown when the list is opened again. */
    @Test
    public void watchWhiteList_unsavedChangeNotShownAgain() throws Exception {
        // Queued before the hub opens, so the hub's own 7/6 request gets this list and shows 1/6.
        backend.put(7, 6, new JSONArray("[{\"id\":1,\"imei\":\"860000000000001\",\"tel\":\"13900000011\"}]"));
        final TelSetGActivity tel = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_phone);
        DeviceHost.waitFrames(() -> "1/6".contentEquals(((TextView) tel.findViewById(R.id.phone_set_white_number)).getText()));
        DeviceHost.click(tel.findViewById(R.id.phone_set_white_button));
        WhiteTelWatchActivity white = DeviceHost.open(tel);
        StandIn.type((EditText) StandIn.item((android.widget.ListView) white.findViewById(R.id.white_listview), 0)
                .findViewById(R.id.item_tel_edit), "13900000012");
        // Leaves the list without saving.
        white.onBackPressed();
        DeviceHost.click(tel.findViewById(R.id.phone_set_white_button));
        WhiteTelWatchActivity again = DeviceHost.open(tel);
        EditText number = StandIn.item((android.widget.ListView) again.findViewById(R.id.white_listview), 0).findViewById(R.id.item_tel_edit);
        // The reopened list shows the fetched number, not the unsaved edit.
        assertEquals("13900000011", number.getText().toString());
    }
}
