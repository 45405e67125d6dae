/*
 * Wraps one Baidu map marker that serves as the moving replay icon: the constructor adds it to the
 * map at the given point, and later calls move it, change its image or remove it.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 跑动标记
 */
public class ReplayingItem {
    private Marker marker;
    protected BaiduMap mBaiduMap;
    protected MapView mMapView;

    public ReplayingItem(BaiduMap baiduMap, MapView mapView, LatLng point, int num,
                         BitmapDescriptor bitmapDescriptor) {
        mBaiduMap = baiduMap;
        mMapView = mapView;
        final MarkerOptions markerOP = new MarkerOptions()
                .position(point)
                .icon(bitmapDescriptor)
                .zIndex(9);
        // The marker options carry zIndex 9, and the result of addOverlay is cast to Marker for
        // the later calls.
        marker = (Marker) (mBaiduMap.addOverlay(markerOP));
    }

    public void UpdateImage(BitmapDescriptor bitmapDescriptor) {
        marker.setIcon(bitmapDescriptor);
    }

    public void UpdatePos(LatLng point) {
        marker.setPosition(point);
        // Each move raises the marker to the top and shows it again, so it stays above lines drawn
        // since the last move.
        marker.setToTop();
        marker.setVisible(true);
    }

    public void Remove() {
        marker.remove();
    }

    public void Run() {

    }

    public void Stop() {

    }
}
