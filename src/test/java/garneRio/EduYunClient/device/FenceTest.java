/*
 * Checks a watch's fence screens: the list loaded by 7/29, the alarm switch sent by 7/50, and
 * deletion through 7/30. It also covers the edit screen's city picker and its place search, both
 * driven through the map library's GeoCoder, PoiSearch and LocationClient classes, which are fed
 * here with fixed results. Most tests reach the list through the watch hub with fencesFromHub,
 * while fencesOfTheWatch builds FenceActivity directly with the watch as its extra. Any phone
 * location set as a system property is cleared after each test.
 */
package garneRio.EduYunClient.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.clock.ClockActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.ChangeCityActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceEditActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.support.bean.DeviceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The electronic fences of a watch, from the watch hub's row (the hub opened from the device list). */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = DeviceHost.backend();
    }

    @After
    public void tearDown() {
        // newFence_searchRightAfterCentring sets this property to give the phone a position;
        // clearing it keeps that position out of later tests.
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    @Test
    public void fences_listedWithNameAndRadius() throws Exception {
        // Two fences: 学校 with its alarm off and radius 200, and 家 with its alarm on and radius
        // 100.
        backend.put(7, 29, new JSONObject("{\"mt_fence\":[{\"id\":71,\"name\":\"学校\",\"addr\":\"人民路1号\",\"alarm\":false,"
                + "\"lat\":39.9,\"lng\":116.4,\"radius\":200,\"day\":\"12345\",\"alarm_mode\":3},"
                + "{\"id\":72,\"name\":\"家\",\"addr\":\"花园小区\",\"alarm\":true,\"lat\":39.8,\"lng\":116.3,\"radius\":100,\"day\":\"67\"}]}"));
        DeviceListActivity list = DeviceHost.deviceList();
        FenceActivity fences = DeviceHost.hub(list, 0, R.id.set_fence);
        // rows waits for both fences; the 7/29 request that loaded them names the watch's imei.
        RecyclerView rows = DeviceHost.rows(fences, R.id.fence_recyclerview, 2);
        assertEquals("860000000000001", backend.requests(7, 29).get(0).context().getString("imei"));
        View school = DeviceHost.bind(rows, 0);
        assertEquals("学校", ((TextView) school.findViewById(R.id.fence_name)).getText().toString());
        // The radius is shown with its unit: 200 becomes 半径200米.
        assertEquals("半径200米", ((TextView) school.findViewById(R.id.fence_radiu)).getText().toString());
    }

    /**
     * The two-fence answer shared by both helpers below; the tests rely on row 0 being id 71 with
     * its alarm off and row 1 being id 72 with its alarm on.
     */
    private static final String TWO_FENCES = "{\"mt_fence\":[{\"id\":71,\"name\":\"学校\",\"addr\":\"人民路1号\",\"alarm\":false,"
            + "\"lat\":39.9,\"lng\":116.4,\"radius\":200,\"day\":\"12345\",\"alarm_mode\":3},"
            + "{\"id\":72,\"name\":\"家\",\"addr\":\"花园小区\",\"alarm\":true,\"lat\":39.8,\"lng\":116.3,\"radius\":100,\"day\":\"67\"}]}";

    /** The watch hub's "电子围栏", its two fences loaded. */
    private FenceActivity fencesFromHub() throws Exception {
        backend.put(7, 29, new JSONObject(TWO_FENCES));
        FenceActivity fences = DeviceHost.hub(DeviceHost.deviceList(), 0, R.id.set_fence);
        // Returns only after both fence rows are in the recycler, so callers can bind rows 0 and 1
        // straight away.
        DeviceHost.rows(fences, R.id.fence_recyclerview, 2);
        return fences;
    }

    /**
     * The fence list as the watch's hub opens it (DeviceSetActivity: FenceActivity with the device),
     * its two fences loaded. The hub is stood for because the device list's rows can't be tapped
     * (device_main_layout is 0 high in item_my_device, another part's layout).
     */
    private FenceActivity fencesOfTheWatch() throws Exception {
        backend.put(7, 29, new JSONObject(TWO_FENCES));
        DeviceHost.parent();
        // Entry 0 of allTerminalSelResult is the watch, imei ...0001, passed as the "device"
        // extra.
        DeviceData watch = new DeviceData(new JSONObject(DeviceHost.DEVICES).getJSONArray("allTerminalSelResult").getJSONObject(0));
        DeviceHost.frames();
        // setup() runs the activity through create, start and resume, so the fence load starts
        // before rows() waits on it.
        FenceActivity fences = Robolectric.buildActivity(FenceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FenceActivity.class).putExtra("device", watch)).setup().get();
        DeviceHost.rows(fences, R.id.fence_recyclerview, 2);
        return fences;
    }

    @Test
    public void alarmSwitch_refusedRowReverts_acceptedRowKeeps() throws Exception {
        // The 7/50 answers are matched by the request's id: fence 71 is answered "1" and fence 72
        // is answered "0".
        backend.put(7, 50, new JSONObject("{\"id\":71}"), "1");
        backend.put(7, 50, new JSONObject("{\"id\":72}"), "0");
        FenceActivity fences = fencesFromHub();
        RecyclerView rows = fences.findViewById(R.id.fence_recyclerview);

        // Fence 71 starts off, so the tap sends alarm 1; its refused answer shows 设置失败 and the
        // switch goes back to off.
        DeviceHost.click(((Switch) DeviceHost.bind(rows, 0).findViewById(R.id.fence_switch_button)));
        DeviceHost.waitToast("设置失败");
        assertEquals(1, backend.requests(7, 50).get(0).context().getInt("alarm"));
        assertFalse(((Switch) DeviceHost.bind(rows, 0).findViewById(R.id.fence_switch_button)).isChecked());

        // Fence 72 starts on, so the tap sends alarm 0; its answer is accepted and the switch
        // stays off.
        DeviceHost.click(((Switch) DeviceHost.bind(rows, 1).findViewById(R.id.fence_switch_button)));
        DeviceHost.waitToast("设置成功");
        assertEquals(0, backend.requests(7, 50).get(1).context().getInt("alarm"));
        assertFalse(((Switch) DeviceHost.bind(rows, 1).findViewById(R.id.fence_switch_button)).isChecked());
    }

    @Test
    public void fenceDeleted_afterConfirming() throws Exception {
        backend.put(7, 30, new JSONObject("{\"res\":1}"));
        FenceActivity fences = fencesFromHub();
        RecyclerView rows = fences.findViewById(R.id.fence_recyclerview);
        // A long press on the row opens the confirm dialog, and the delete is sent only after
        // confirming.
        StandIn.press(StandIn.row(rows, 0).findViewById(R.id.fence_layout));
        DeviceHost.confirm();
        DeviceHost.waitToast("删除成功");
        JSONObject sent = backend.requests(7, 30).get(0).context();
        // The delete sends type 2 with fence 71 and the watch's imei; afterwards the list holds
        // one row, and row 0 is now 家.
        assertEquals(2, sent.getInt("type"));
        assertEquals(71, sent.getJSONObject("mt_fence").getInt("id"));
        assertEquals("860000000000001", sent.getJSONObject("mt_fence").getString("imei"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("家", ((TextView) DeviceHost.bind(rows, 0).findViewById(R.id.fence_name)).getText().toString());
    }

    /** The edit screen's "切换城市" lists the cities of area.db by first letter; 广州市 (under 广东省) picked moves the map there. */
    @Test
    public void changeCity_listsCitiesFromTheFile_andMovesTheMap() throws Exception {
        // The geocoder is given 广州市's coordinates so that picking the city can move the map there.
        GeoCoder.putResult("广州市", new LatLng(23.13, 113.26));
        FenceActivity fences = fencesFromHub();
        DeviceHost.click(DeviceHost.bind((RecyclerView) fences.findViewById(R.id.fence_recyclerview), 0).findViewById(R.id.fence_layout));
        FenceEditActivity edit = DeviceHost.open(fences);
        // "切换城市" sits in the search panel, closed at start; the title's search icon opens it.
        assertFalse(edit.findViewById(R.id.fence_change_city).isShown());
        // The tap goes to the parent of the title's right view, which opens the search panel.
        DeviceHost.click((View) edit.getTitleBar().getRightView().getParent());
        assertTrue(edit.findViewById(R.id.fence_change_city).isShown());
        DeviceHost.click(edit.findViewById(R.id.fence_change_city));
        // peek leaves the intent queued, so DeviceHost.open can still take it, and the same intent
        // is reused below as the request for receiveResult.
        Intent pick = shadowOf(edit).peekNextStartedActivity();
        ChangeCityActivity cities = DeviceHost.open(edit);
        final ExpandableListView list = cities.findViewById(R.id.city_listview);
        // The city list fills asynchronously from area.db; the test waits until at least one
        // letter group is present.
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        int g = 0;
        while (!Character.valueOf('G').equals(groups.getGroup(g))) g++;
        int c = 0;
        while (!"广州市".equals(((CityData) groups.getChild(g, c)).name)) c++;
        // fathercode 440000 places 广州市 under 广东省.
        assertEquals(440000, ((CityData) groups.getChild(g, c)).fathercode);
        // The child's packed position is turned into a list position so that setSelection can
        // scroll to it.
        final int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
        list.setSelection(flat);
        // Only rows on screen have views, so the test waits for layout to finish with the row in
        // the visible range; toString describes the condition being waited for.
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isLayoutRequested() && flat >= list.getFirstVisiblePosition() && flat <= list.getLastVisiblePosition();
            }

            @Override
            public String toString() {
                return "城市 " + flat + " shown in its list";
            }
        });
        // getChildAt counts from the first visible row, hence flat minus getFirstVisiblePosition.
        DeviceHost.click(list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.city_name));
        assertTrue(cities.isFinishing());
        // The pick is delivered to the edit screen by hand, with the intent peeked earlier and the
        // result that the city screen set.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前城市：广州市".equals(((TextView) edit.findViewById(R.id.fence_current_city)).getText().toString());
            }
        });
    }
    /**
     * A new fence centres the map on the phone; the map reports its own move, so the search panel
     * opened right after names the map's city (成都市) and a search asks in it.
     */
    @Test
    public void newFence_searchRightAfterCentring_asksInTheMapsCity() throws Exception {
        final LatLng here = new LatLng(30.66, 104.06);
        // The phone's position is read from this property as "lat,lng"; both location permissions
        // are granted so the screen can ask for it.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "30.66,104.06");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Reverse geocoding the map's centre gives 成都市 and 天府广场.
        GeoCoder.putResult("成都市", "天府广场", here);
        PoiSearch.putPoi(new PoiInfo("p1", "春熙路", "锦江区春熙路1号", "成都市", new LatLng(30.657, 104.08)));
        FenceActivity fences = fencesOfTheWatch();
        // On the fence list, the title's right view starts a new fence.
        DeviceHost.click((View) fences.getTitleBar().getRightView().getParent());
        final FenceEditActivity edit = DeviceHost.open(fences);
        final MapView map = edit.findViewById(R.id.fence_map);
        // The test waits until the map centre sits on the phone's position to within 1e-6 degrees.
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LatLng target = map.getMap().getMapStatus().target;
                return target != null && Math.abs(target.latitude - here.latitude) < 1e-6 && Math.abs(target.longitude - here.longitude) < 1e-6;
            }
        });
        // The search panel is opened right after centring; its city must come from the map's own
        // move, so the test waits for 当前城市：成都市.
        DeviceHost.click((View) edit.getTitleBar().getRightView().getParent());
        final TextView city = edit.findViewById(R.id.fence_current_city);
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前城市：成都市".equals(city.getText().toString());
            }
        });
        // With one place held for 春熙路, the search fills the address with that place's address.
        StandIn.type((TextView) edit.findViewById(R.id.fence_search_edit), "春熙路");
        DeviceHost.click(edit.findViewById(R.id.fence_search_button));
        final TextView address = edit.findViewById(R.id.fence_address);
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "锦江区春熙路1号".equals(address.getText().toString());
            }
        });

        // Two places found: their rows are seen whole, and the one tapped is taken.
        PoiSearch.putPoi(new PoiInfo("p2", "天府广场", "青羊区人民南路1号", "成都市", new LatLng(30.66, 104.07)));
        // With these two places added, the search for 广场 lists two rows in complete_listview.
        PoiSearch.putPoi(new PoiInfo("p3", "万达广场", "锦江区二环路2号", "成都市", new LatLng(30.64, 104.1)));
        StandIn.type((TextView) edit.findViewById(R.id.fence_search_edit), "广场");
        DeviceHost.click(edit.findViewById(R.id.fence_search_button));
        RecyclerView found = DeviceHost.rows(edit, R.id.complete_listview, 2);
        // Each row's seen height must equal its full height, so no row is cut off.
        for (int i = 0; i < 2; i++) {
            View row = DeviceHost.bind(found, i);
            assertEquals(row.getHeight(), StandIn.seen(row).height());
        }
        // Tapping row 1 takes 万达广场, and its address replaces the earlier one.
        DeviceHost.click(DeviceHost.bind(found, 1).findViewById(R.id.item_string));
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "锦江区二环路2号".equals(address.getText().toString());
            }
        });
    }
}
