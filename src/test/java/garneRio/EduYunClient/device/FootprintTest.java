/*
 * Tests footprint replay, reached from the map of the "安全定位" module. setUp grants the location
 * permission and answers the calls the map needs to place the child's watch. timeScreen then taps
 * the watch's marker and the 足迹 button to reach SelectTimeActivity. Each test puts the 15/2 route
 * answer before confirming: a three-point route opens PlayBackActivity and then the point list
 * (FootprintRecord, which reads 15/9). An empty route shows a hint and opens nothing.
 */
package garneRio.EduYunClient.device;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.FootprintRecord;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.PlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.SelectTimeActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Footprint replay, from the "安全定位" module's map (the child's watch placed by 15/8 and
 * 15/1), its "足迹" button, the time screen (15/2), the replay and its point list (15/9).
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintTest {
    /**
     * Three points at 10-minute steps; the replay and the point list below are both sized from
     * this array.
     */
    private static final String ROUTE = "{\"imei\":\"860000000000001\",\"time_begin\":\"2024-05-01 08:00:00\",\"time_end\":\"2024-05-01 09:00:00\","
            + "\"mTPositionRepotLogRouteEntityResult\":["
            + "{\"report_time\":\"2024-05-01T08:10:00\",\"lat_baidu\":39.90,\"lng_baidu\":116.40,\"addr\":\"人民路1号\",\"imei\":\"860000000000001\"},"
            + "{\"report_time\":\"2024-05-01T08:20:00\",\"lat_baidu\":39.91,\"lng_baidu\":116.41,\"addr\":\"人民路9号\",\"imei\":\"860000000000001\"},"
            + "{\"report_time\":\"2024-05-01T08:30:00\",\"lat_baidu\":39.92,\"lng_baidu\":116.42,\"addr\":\"实验小学\",\"imei\":\"860000000000001\"}]}";

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = DeviceHost.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // 15/8 maps child 30001 to the watch's imei, and 15/1 places it at latitude 39.9, which is
        // how timeScreen finds its marker.
        backend.put(15, 8, new JSONObject("{\"mapGetChildIMEIByUidResult\":[{\"uid_child\":30001,\"imei\":\"860000000000001\",\"img\":\"\"}]}"));
        backend.put(15, 1, new JSONObject("{\"position\":[{\"uid_child\":\"30001\",\"imei\":\"860000000000001\",\"child_name\":\"小明\","
                + "\"addr\":\"人民路1号\",\"lat_baidu\":39.9,\"lng_baidu\":116.4,\"bat\":75,\"product_type_id\":3,"
                + "\"report_time\":\"2024-05-01T08:30:00\",\"position_type\":\"GPS\"}]}"));
        // The map marks the watch as the child's default terminal (7/74); a refusal would swap its buttons for the no-device ones.
        backend.put(7, 74, new JSONObject("{}"));
    }

    /** The time screen, from the map's "足迹" once the watch is placed on the map. */
    private SelectTimeActivity timeScreen() throws Exception {
        HomeFragmentActivity home = DeviceHost.parent();
        // startModule opens the module's MapActivity from the parent's home, and open takes that
        // started screen.
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.SECURITY_LOCATION);
        MapActivity map = DeviceHost.open(home);
        final MapView mapView = map.findViewById(R.id.security_mapview);
        // Markers are added asynchronously, so the test waits until the map has at least one
        // overlay.
        DeviceHost.waitFrames(() -> !mapView.getMap().getOverlays().isEmpty());
        // The buttons of the watch show once the user taps its marker on the map (the SDK's view).
        Marker watch = null;
        // The overlay class names are collected only for the failure message if no marker matches.
        StringBuilder seen = new StringBuilder();
        for (Overlay overlay : mapView.getMap().getOverlays()) {
            seen.append(overlay.getClass().getSimpleName()).append(' ');
            // The watch's marker is the one at latitude 39.9, within 1e-6.
            if (overlay instanceof Marker && Math.abs(((Marker) overlay).getPosition().latitude - 39.9) < 1e-6) {
                watch = (Marker) overlay;
            }
        }
        assertNotNull("the watch's marker among " + seen, watch);
        mapView.getMap().fireMarkerClick(watch);
        StandIn.advance(200);
        if (map.findViewById(R.id.map_btns_watch_panel).getVisibility() != View.VISIBLE) {
            // Its info window was open already: that tap closed it, the next one opens it with the buttons.
            mapView.getMap().fireMarkerClick(watch);
            StandIn.advance(200);
        }
        assertTrue("the watch's buttons after its marker", map.findViewById(R.id.map_btns_watch_panel).getVisibility() == View.VISIBLE);
        // This device shows the watch's button panel and not the badge's.
        assertFalse("the badge's buttons on the watch's map", map.findViewById(R.id.map_badge_btns_watch_panel).isShown());
        DeviceHost.click(map.findViewById(R.id.map_btn_footprint_watch));
        return DeviceHost.open(map);
    }

    @Test
    public void lastDayReplayed_thenPointList() throws Exception {
        backend.put(15, 2, new JSONObject(ROUTE));
        backend.put(15, 9, new JSONObject("{\"today_step\":3200,\"total_step\":56000}"));
        SelectTimeActivity time = timeScreen();
        // Confirming with the screen's default time range sends 15/2.
        DeviceHost.click(time.findViewById(R.id.footprint_comfirm));
        PlayBackActivity replay = DeviceHost.open(time);
        JSONObject asked = backend.requests(15, 2).get(0).context();
        assertEquals("860000000000001", asked.getString("imei"));
        // The route request names the watch's imei with position_type 1.
        assertEquals(1, asked.getInt("position_type"));
        // Three points give the seek bar a max of 2, one step per point after the first, and the
        // time label shows the first point's clock time.
        assertEquals(2, ((SeekBar) replay.findViewById(R.id.playback_progress)).getMax());
        assertEquals("08:10:00", ((TextView) replay.findViewById(R.id.playback_progress_time)).getText().toString());

        // The title's right button opens the point list, which loads its step counts from 15/9.
        StandIn.tapRight(replay);
        FootprintRecord record = DeviceHost.open(replay);
        final TextView today = record.findViewById(R.id.tv_footprint_record_today);
        // The counts 3200 and 56000 come from the 15/9 answer, and the list has one row per route
        // point, 3.
        DeviceHost.waitFrames(() -> "3200".contentEquals(today.getText()));
        assertEquals("56000", ((TextView) record.findViewById(R.id.tv_footprint_record_total)).getText().toString());
        assertEquals(3, ((ListView) record.findViewById(R.id.listView_footprint_record)).getAdapter().getCount());
        assertEquals("860000000000001", backend.requests(15, 9).get(0).context().getString("imei"));
    }

    @Test
    public void emptyRoute_hintShown_noReplay() throws Exception {
        // A route with no points.
        backend.put(15, 2, new JSONObject("{\"imei\":\"860000000000001\",\"mTPositionRepotLogRouteEntityResult\":[]}"));
        SelectTimeActivity time = timeScreen();
        DeviceHost.click(time.findViewById(R.id.footprint_comfirm));
        DeviceHost.waitToast("当前时间段无路径回放，请重新选择！");
        // No replay screen is started, and the time screen stays open so that another range can be
        // chosen.
        assertNull(shadowOf(time).getNextStartedActivity());
        assertFalse(time.isFinishing());
    }
}
