package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one set of overlays on a map: setData gives the options, addToMap puts them on the map,
 * removeFromMap takes off what this manager added, and zoomToSpan fits the map to its markers.
 */
public class MapOverlayManager {
    private BaiduMap baiduMap;
    private List<OverlayOptions> optionsList = new ArrayList<>();
    private List<Overlay> overlayList = new ArrayList<>();

    public MapOverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * Replaces only the options; overlays already on the map stay there until removeFromMap. A
     * null list leaves no options.
     */
    public void setData(List<OverlayOptions> options) {
        optionsList.clear();
        if (options != null) {
            optionsList.addAll(options);
        }
    }

    /**
     * Every call adds all options again, so two calls without removeFromMap in between put each
     * overlay on the map twice, and both copies are tracked.
     */
    public void addToMap() {
        if (baiduMap == null) {
            return;
        }
        for (OverlayOptions option : optionsList) {
            overlayList.add(baiduMap.addOverlay(option));
        }
    }

    /**
     * Takes off only the overlays this manager added. The options are kept, so addToMap can put
     * them back.
     */
    public void removeFromMap() {
        for (Overlay overlay : overlayList) {
            overlay.remove();
        }
        overlayList.clear();
    }

    /**
     * Only markers count for the bounds; nothing happens while none is on the map.
     */
    public void zoomToSpan() {
        if (baiduMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasMarker = false;
        // Bounds come from the added overlays, not the options, so markers count only after
        // addToMap.
        for (Overlay overlay : overlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                hasMarker = true;
            }
        }
        if (hasMarker) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}
