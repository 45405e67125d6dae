/*
 * Keeps the Baidu map markers shown on a map so they can be removed or reset as a group.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;

import garneRio.EduYunClient.R;

public class ListMarkers extends ArrayList<Marker> {

    private static final long serialVersionUID = -4380517121468549266L;

    /**
     * Each marker is taken off the map before the list drops it.
     */
    @Override
    public void clear() {
        for(Marker marker:this) {
            marker.remove();
        }
        super.clear();
    }

    public void setMrakerAllIconDeft(){
        for(Marker marker:this) {
            marker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.location_not_select));
        }
    }
}
