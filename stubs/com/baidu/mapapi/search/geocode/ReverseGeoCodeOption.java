// Stand-in for the Baidu map SDK's ReverseGeoCodeOption (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's ReverseGeoCodeOption: the point whose address is wanted.
 */
public final class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
