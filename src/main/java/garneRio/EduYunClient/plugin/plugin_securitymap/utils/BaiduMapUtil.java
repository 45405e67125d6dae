/*
 * Fits a Baidu map view around a set of points. `ZoomToSpan` places markers with the `map_blank`
 * drawable at every point and at the optional click point. It grows a box from the center to cover
 * them all, makes the box symmetric about the center, pads it, and adds markers at its two
 * corners. It then hands every marker to the overlay manager, replaces the old overlays and zooms
 * to span them. `setMapCenter` animates the camera to a given point.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

public class BaiduMapUtil {

    /**
     * The bounds start at the center point, so the center always lies inside the box, even when
     * `scArray` is null and `clickLatLng` is null.
     */
    public static void ZoomToSpan(Context context, List<LatLng> scArray, LatLng clickLatLng, LatLng centerLatLng, MapOverlayManager manager) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.map_blank);
        // All markers for `scArray` share this one descriptor, while the click and corner markers
        // each make their own from the same bitmap.
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bm);
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        // top/bottom track the highest and lowest latitude, and right/left the largest and
        // smallest longitude.
        double topAb, rightAb, bottomAb, leftAb;
        topAb = centerLatLng.latitude;
        rightAb = centerLatLng.longitude;
        bottomAb = centerLatLng.latitude;
        leftAb = centerLatLng.longitude;
        for (int i = 0; scArray != null && i < scArray.size(); i++) {
            LatLng latLng = scArray.get(i);
            OverlayOptions option = new MarkerOptions().position(latLng).icon(bd);
            options.add(option);
            if (latLng.latitude > topAb)
                topAb = latLng.latitude;
            if (latLng.longitude > rightAb)
                rightAb = latLng.longitude;
            if (latLng.latitude < bottomAb)
                bottomAb = latLng.latitude;
            if (latLng.longitude < leftAb)
                leftAb = latLng.longitude;
        }
        if (clickLatLng != null) {
            OverlayOptions option = new MarkerOptions().position(
                    clickLatLng).icon(BitmapDescriptorFactory.fromBitmap(bm));
            options.add(option);
            if (clickLatLng.latitude > topAb)
                topAb = clickLatLng.latitude;
            if (clickLatLng.longitude > rightAb)
                rightAb = clickLatLng.longitude;
            if (clickLatLng.latitude < bottomAb)
                bottomAb = clickLatLng.latitude;
            if (clickLatLng.longitude < leftAb)
                leftAb = clickLatLng.longitude;
        }
        // When every point equals the center the box has no size, so no corner markers are added
        // and the span covers only the placed markers.
        if (topAb != bottomAb || rightAb != leftAb) {
            // mirror the bounds around the center so the center stays in the middle
            if (centerLatLng.latitude * 2 - bottomAb > topAb) {
                // Example: center lat 30, bottom 29.9, top 30.05 → 60−29.9=30.1 exceeds 30.05, so
                // top becomes 30.1 and the range is 29.9..30.1.
                topAb = centerLatLng.latitude * 2 - bottomAb;
            } else {
                bottomAb = centerLatLng.latitude * 2 - topAb;
            }
            // Longitude is mirrored the same way, so the wider side decides the half-width on both
            // sides.
            if (centerLatLng.longitude * 2 - leftAb > rightAb) {
                rightAb = centerLatLng.longitude * 2 - leftAb;
            } else {
                leftAb = centerLatLng.longitude * 2 - rightAb;
            }
            // Widens the box by 0.0005 degrees on every side.
            topAb = topAb + 0.0005;
            rightAb = rightAb + 0.0005;
            bottomAb = bottomAb - 0.0005;
            leftAb = leftAb - 0.0005;
            // The north-east and south-west corner markers make the manager's span cover the whole
            // symmetric, padded box.
            OverlayOptions option = new MarkerOptions().position(
                    new LatLng(topAb, rightAb)).icon(
                    BitmapDescriptorFactory.fromBitmap(bm));
            options.add(option);
            option = new MarkerOptions().position(
                    new LatLng(bottomAb, leftAb)).icon(
                    BitmapDescriptorFactory.fromBitmap(bm));
            options.add(option);
        }
        // Order matters: the new options are set first, old overlays are removed, new ones are
        // added, and only then is the zoom computed from them.
        manager.setData(options);
        manager.removeFromMap();
        manager.addToMap();
        manager.zoomToSpan();
    }

    public static void setMapCenter(LatLng centerLatLng, BaiduMap map) {
        MapStatus mapStatus = new MapStatus.Builder()
                .target(centerLatLng).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        map.animateMapStatus(mapStatusUpdate);
    }
}
