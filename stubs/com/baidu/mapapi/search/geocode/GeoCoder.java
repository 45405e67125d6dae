// Stand-in for the Baidu map SDK's GeoCoder (a map service) (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's GeoCoder (a map service): answers from the places a test or
 * setting registered with putResult, on the main thread, through the listener; an unknown address,
 * or a point with no registered place within 500 m, is answered with RESULT_NOT_FOUND.
 */
public class GeoCoder {

    private static final double REVERSE_RADIUS_METRES = 500;

    private static final class Place {
        final String city;
        final String address;
        final LatLng location;

        Place(String city, String address, LatLng location) {
            this.city = city;
            this.address = address;
            this.location = location;
        }
    }

    private static final List<Place> places = new ArrayList<>();

    /** Registers a known place: geocoding address gives location, reverse geocoding near location gives address. */
    public static synchronized void putResult(String address, LatLng location) {
        putResult(null, address, location);
    }

    /** As putResult(address, location), also naming the city the reverse result reports. */
    public static synchronized void putResult(String city, String address, LatLng location) {
        places.add(new Place(city, address, location));
    }

    public static synchronized void clearResults() {
        places.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null || option.address == null) {
            return false;
        }
        Place found = null;
        synchronized (GeoCoder.class) {
            for (Place place : places) {
                boolean cityMatches = option.city == null || place.city == null || place.city.equals(option.city);
                if (cityMatches && place.address.trim().equals(option.address.trim())) {
                    found = place;
                    break;
                }
            }
        }
        final GeoCodeResult result = found == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, found.location, found.address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        Place found = null;
        double best = REVERSE_RADIUS_METRES;
        synchronized (GeoCoder.class) {
            for (Place place : places) {
                double d = DistanceUtil.getDistance(place.location, option.location);
                if (d >= 0 && d <= best) {
                    best = d;
                    found = place;
                }
            }
        }
        final ReverseGeoCodeResult result;
        if (found == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null);
        } else {
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.city = found.city;
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, found.address, option.location, detail);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
