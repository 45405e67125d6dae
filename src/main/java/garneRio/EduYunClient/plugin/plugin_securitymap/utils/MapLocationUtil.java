package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Locates the phone for the security map: GPS on, bd09ll coordinates (the map's own), with
 * address. Fixes go to the listeners registered here.
 */
public class MapLocationUtil {
    private LocationClient locationClient;

    public MapLocationUtil(Context context) {
        // The application context keeps the client from holding on to the Activity or other
        // short-lived context that was passed in.
        locationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");//设置坐标类型
        option.setTimeOut(3000);
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Options are set once here; LocationStart only starts the client or asks it for a new fix
        // with these same options.
        locationClient.setLocOption(option);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        locationClient.registerLocationListener(listener);
    }

    /**
     * Starts locating; when the client already runs (e.g. again after the permission was granted)
     * it asks for a new fix instead.
     */
    public void LocationStart() {
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }

    public void LocationStop() {
        // A client that never started or is already stopped is left alone, so this can be called
        // from any teardown path.
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
    }
}
