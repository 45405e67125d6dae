/*
 * Tests the map's fit-to-span step by controlling when backend answers and the permission grant
 * happen. The test holds the backend to keep answers back and idles the main looper by hand, so
 * the child's marker is on the map before location is allowed. openMap walks from the device list
 * to a created MapActivity and waits for the care list (15/8) and position (15/1) requests.
 * allowLocation then feeds the permission result so the phone's fix from LOCATION_PROPERTY
 * arrives. markers counts Marker overlays, and the map status's bound and target show what was
 * fitted.
 */
package garneRio.EduYunClient.device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map opened for the child's badge, which has no position of its own; the server
 * answers with the child's watch. When the phone's own fix comes in (after the parent allows
 * location), the map fits the child and the phone into view (BaiduMapUtil.ZoomToSpan through a
 * MapOverlayManager).
 */
@RunWith(RobolectricTestRunner.class)
public class MapSpanTest {

    @After
    public void tearDown() {
        // The phone's fix lives in a system property that outlives the test, so it is cleared
        // after each one.
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    @Test
    public void badgeWithoutPosition_phoneFix_fitsChildAndPhone() throws Exception {
        final BackendStandIn backend = DeviceHost.backend();
        backend.put(15, 8, new JSONObject("{\"mapGetChildIMEIByUidResult\":[{\"uid_child\":30001,\"imei\":\"860000000000001\",\"img\":\"\"}]}"));
        String watch = "{\"position\":[{\"uid_child\":\"30001\",\"imei\":\"860000000000001\",\"child_name\":\"小明\",\"addr\":\"人民路1号\","
                + "\"lat_baidu\":39.9,\"lng_baidu\":116.4,\"bat\":75,\"product_type_id\":3,\"report_time\":\"2024-05-01T08:30:00\"}]}";
        // Two answers for 15/1 in order: the first, with only an imei, answers the badge's query;
        // the second carries the watch's position at 39.9,116.4.
        backend.put(15, 1, new JSONObject("{\"imei\":\"860000000000004\"}"), new JSONObject(watch));
        MapActivity map = openMap(backend, 2);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.security_mapview)).getMap();
        // Inside the held block, idling runs the posted 15/1 answer. The toast, the single marker
        // and the permission request are all checked before any later reply can land.
        synchronized (backend) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("当前没有定位信息，请确认设备状态正常", ShadowToast.getTextOfLatestToast());
            assertEquals("860000000000004", backend.requests(15, 1).get(0).context().getString("imei"));
            assertEquals(1, markers(baiduMap));

            // The permission was asked with request code 1, the code allowLocation answers.
            assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);
            allowLocation(map);
        }
        // the child's marker, the phone's and two corners mirrored around the child
        assertEquals(4, markers(baiduMap));
        // With the child at 39.9,116.4 as center and the phone 0.05 north and east of it, a span
        // mirrored around the child reaches 0.05 the other way too. The bound then holds both
        // points, and the target stays exactly on the child.
        LatLngBounds bound = baiduMap.getMapStatus().bound;
        assertNotNull(bound);
        assertTrue(bound.contains(new LatLng(39.9, 116.4)));
        assertTrue(bound.contains(new LatLng(39.95, 116.45)));
        assertEquals(39.9, baiduMap.getMapStatus().target.latitude, 1e-6);
        assertEquals(116.4, baiduMap.getMapStatus().target.longitude, 1e-6);
    }

    /**
     * The reply lists first the watch without a position, then another child with one: when the
     * phone's fix comes in, the map fits that child and the phone (the span's center is the first
     * marked point, not the first listed one).
     */
    @Test
    public void firstChildWithoutPosition_phoneFix_fitsTheMarkedChild() throws Exception {
        final BackendStandIn backend = DeviceHost.backend();
        backend.put(15, 8, new JSONObject("{\"mapGetChildIMEIByUidResult\":[{\"uid_child\":30001,\"imei\":\"860000000000001\",\"img\":\"\"}]}"));
        // The first entry has 0,0 coordinates and no address, so it gets no marker; only the
        // second child is marked.
        backend.put(15, 1, new JSONObject("{\"position\":[{\"uid_child\":\"30001\",\"imei\":\"860000000000001\",\"child_name\":\"小明\",\"lat_baidu\":0,\"lng_baidu\":0,\"product_type_id\":3},"
                + "{\"uid_child\":\"30002\",\"imei\":\"860000000000009\",\"child_name\":\"小红\",\"addr\":\"人民路1号\",\"lat_baidu\":39.9,\"lng_baidu\":116.4,\"bat\":75,"
                + "\"product_type_id\":3,\"report_time\":\"2024-05-01T08:30:00\"}]}"));
        MapActivity map = openMap(backend, 0);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.security_mapview)).getMap();
        synchronized (backend) {
            shadowOf(Looper.getMainLooper()).idle();
            // One marker means the unplaced child was skipped; the bound checks below then show
            // the span was built around the marked child.
            assertEquals(1, markers(baiduMap));
            allowLocation(map);
        }
        LatLngBounds bound = baiduMap.getMapStatus().bound;
        assertNotNull(bound);
        assertTrue(bound.contains(new LatLng(39.9, 116.4)));
        assertTrue(bound.contains(new LatLng(39.95, 116.45)));
    }

    /**
     * The map from the "地图" of the device list's row, with the phone's own fix at 39.95,116.45 once
     * location is allowed. The screen is created (the permission asked) and stays under the permission
     * dialog while the network answers. The backend answers nothing while the test holds it, so the
     * care list reloaded after the badge's empty answer waits until the phone's fix is in. Returns once
     * the watch positions (15/1) were asked and their answer posted, not yet run.
     */
    private static MapActivity openMap(BackendStandIn backend, int row) throws Exception {
        // Set before the list opens, so the fix is in place whenever the map starts locating.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "39.95,116.45");
        DeviceListActivity list = DeviceHost.deviceList();
        DeviceHost.click(DeviceHost.row(list, row).findViewById(R.id.device_main_layout));
        DeviceHost.click(DeviceHost.row(list, row).findViewById(R.id.device_map));

        MapActivity map;
        // Creating the map while the backend is held means the 15/8 request it sends cannot be
        // answered before create() returns.
        synchronized (backend) {
            map = create(list);
        }
        // After release, waits for 15/8 and its answer. The idle below runs that answer on the
        // main thread, which sends 15/1.
        sent(backend, 15, 8, 1);
        synchronized (backend) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        sent(backend, 15, 1, 1);
        return map;
    }

    /** The parent allows location in the permission dialog the map asked (request 1), and the map runs on. */
    private static void allowLocation(MapActivity map) {
        // Granting in the shadow application makes later permission checks pass; calling the
        // callback directly plays the dialog's answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling runs what the callback posted, so markers and map status can be read right after
        // it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map the list started, created only: it waits behind the location permission dialog. */
    private static MapActivity create(final DeviceListActivity list) throws Exception {
        // Polls until the list has started an activity. peek leaves the intent in place for
        // getNextStartedActivity below.
        StandIn.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(list).peekNextStartedActivity() != null;
            }
        });
        DeviceHost.frames();
        // The started intent is consumed here and built into the activity, so MapActivity receives
        // the list's extras.
        return Robolectric.buildActivity(MapActivity.class, shadowOf(list).getNextStartedActivity()).create().get();
    }

    /** Waits, without running the looper, until the backend took count requests of command/command2 and its answer got posted. */
    private static void sent(BackendStandIn backend, int command, int command2, int count) throws Exception {
        // 20-second deadline. The failure message lists everything sent so far, to show which
        // request never came.
        long end = System.currentTimeMillis() + 20000;
        while (backend.requests(command, command2).size() < count) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no request " + command + "/" + command2 + ", sent " + DeviceHost.sent());
            }
            Thread.sleep(10);
        }
        // The count only shows the request arrived; the fixed 300 ms pause covers the answer being
        // posted afterwards.
        Thread.sleep(300);
    }

    private static int markers(BaiduMap map) {
        int count = 0;
        // Only Marker overlays are counted; any other overlay kind on the map is ignored.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                count++;
            }
        }
        return count;
    }
}
