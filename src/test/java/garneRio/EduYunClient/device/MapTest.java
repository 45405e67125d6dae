/*
 * Runs the security map and the place picker under Robolectric, with location permission granted
 * before each test. The map test opens a row's map, polls until an overlay is drawn, then reads
 * back the care list (15/8) and position (15/1) requests. The picker tests start
 * NbEduAddressEditActivity from an intent carrying a known place. They check the returned extras,
 * the refusal of an edited address, and the place search list, whose result is put into PoiSearch
 * and cleared in finally.
 */
package garneRio.EduYunClient.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child's live position, from a device row's "地图", and picking a place. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = DeviceHost.backend();
        // Granted before any screen opens, so the map needs no permission dialog, unlike the flow
        // MapSpanTest drives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void deviceMap_asksTheCareListThenTheWatchPosition() throws Exception {
        backend.put(15, 8, new JSONObject("{\"mapGetChildIMEIByUidResult\":[{\"uid_child\":30001,\"imei\":\"860000000000001\",\"img\":\"\"}]}"));
        backend.put(15, 1, new JSONObject("{\"position\":[{\"uid_child\":\"30001\",\"imei\":\"860000000000001\",\"child_name\":\"小明\","
                + "\"addr\":\"人民路1号\",\"lat_baidu\":39.9,\"lng_baidu\":116.4,\"bat\":75,\"product_type_id\":3,"
                + "\"report_time\":\"2024-05-01T08:30:00\",\"position_type\":\"GPS\"}]}"));
        DeviceListActivity list = DeviceHost.deviceList();
        DeviceHost.click(DeviceHost.row(list, 0).findViewById(R.id.device_main_layout));
        DeviceHost.click(DeviceHost.row(list, 0).findViewById(R.id.device_map));
        MapActivity map = DeviceHost.open(list);
        final com.baidu.mapapi.map.MapView mapView = map.findViewById(R.id.security_mapview);
        DeviceHost.waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any overlay means the 15/1 answer was drawn; by then both requests were sent.
                return !mapView.getMap().getOverlays().isEmpty();
            }
        });
        // 15/8 is asked with uid 20002, the same uid that 15/11 and the apply page URL carry in
        // NearbyEduTest.
        assertEquals(20002, backend.requests(15, 8).get(0).context().getLong("uid"));
        JSONObject asked = backend.requests(15, 1).get(0).context();
        assertEquals("860000000000001", asked.getString("imei"));
        // type 3 matches product_type_id 3 of the row 0 device, and position_type is sent as 1.
        assertEquals(3, asked.getInt("type"));
        assertEquals(1, asked.getInt("position_type"));
        assertFalse(map.isFinishing());
    }

    @Test
    public void pickPlace_givenPlaceReturned_editedTextNeedsANewPlace() throws Exception {
        // One intent starts both pickers, so each begins at 天府广场.
        Intent intent = tianfuSquare();
        NbEduAddressEditActivity pick = DeviceHost.start(NbEduAddressEditActivity.class, intent);
        // Confirming without edits returns the given place unchanged, as latitude, longitude and
        // address extras.
        StandIn.tapRight(pick);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(30.66, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(104.06, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("天府广场", result.getStringExtra("address"));

        NbEduAddressEditActivity again = DeviceHost.start(NbEduAddressEditActivity.class, intent);
        // Typing a new address drops the known coordinates. With no search result picked,
        // confirming is refused and the screen stays open.
        StandIn.type((EditText) again.findViewById(R.id.neighboredu_map_addr_editext), "春熙路");
        StandIn.tapRight(again);
        assertEquals("无法确定该地址", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void pickPlace_clearedThenTyped_searchesPlaces() throws Exception {
        // Puts in one search result; the finally block clears it so later tests start with none.
        PoiSearch.putPoi(new PoiInfo("p1", "春熙路", "锦江区春熙路1号", "成都市", new LatLng(30.657, 104.08)));
        try {
            NbEduAddressEditActivity pick = DeviceHost.start(NbEduAddressEditActivity.class, tianfuSquare());
            // Clearing first makes the typed text a fresh search, not an edit of the given place.
            StandIn.tap(pick.findViewById(R.id.neighboredu_map_addr_clear));
            StandIn.type((EditText) pick.findViewById(R.id.neighboredu_map_addr_editext), "春熙路");
            final RecyclerView places = pick.findViewById(R.id.neiboredu_mapview_addr_listview);
            DeviceHost.waitFrames(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The list must be shown and hold exactly the one search result.
                    return places.isShown() && places.getAdapter().getItemCount() == 1;
                }
            });
        } finally {
            PoiSearch.clearPois();
        }
    }

    /** The place picker's start, given 天府广场 (30.66, 104.06) as the place so far. */
    private static Intent tianfuSquare() {
        // lat, lng and address are the values the picker returns unchanged when confirmed
        // untouched.
        IntentData_Edu_NbEduAddressEditActivity data = new IntentData_Edu_NbEduAddressEditActivity();
        data.lat = 30.66;
        data.lng = 104.06;
        data.address = "天府广场";
        Intent intent = new Intent();
        // Passed under the "IntentData" key, the same key NearbyEduTest reads the web page's data
        // from.
        intent.putExtra("IntentData", data);
        return intent;
    }
}
