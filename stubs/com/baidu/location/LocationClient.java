// Stand-in for the Baidu location SDK's LocationClient (the device's GPS) (the SDK is not available; see the class comment).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the device's GPS): start() and
 * requestLocation() report, on the main thread through the registered listeners, the location
 * named by the System property "baidu.location" = "lat,lng[,address[,city[,province]]]" (set by a
 * test or the start command). Without it, or when it cannot be read, the report is a failure:
 * type TypeServerError and no coordinates.
 */
public final class LocationClient {

    public static final String LOCATION_PROPERTY = "baidu.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** The context is not needed by the stand-in. */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports once, ignoring any scan span in the option, while the SDK keeps reporting at that
     * interval.
     */
    public void start() {
        if (!started) {
            started = true;
            report();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more report; 0 when the request was taken, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readLocation();
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation readLocation() {
        BDLocation location = new BDLocation();
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (!TextUtils.isEmpty(setting)) {
            String[] parts = setting.split(",", 5);
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                location.setLatitude(lat);
                location.setLongitude(lng);
                location.setRadius(10f);
                location.setLocType(BDLocation.TypeGpsLocation);
                if (option.isNeedAddress()) {
                    if (parts.length > 2) location.setAddrStr(parts[2].trim());
                    if (parts.length > 3) location.setCity(parts[3].trim());
                    if (parts.length > 4) location.setProvince(parts[4].trim());
                }
                return location;
            } catch (RuntimeException e) {
                location = new BDLocation();
            }
        }
        location.setLocType(BDLocation.TypeServerError);
        return location;
    }
}
