// Stand-in for the Baidu map SDK's PoiDetailResult (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's PoiDetailResult: the details of one place.
 */
public class PoiDetailResult extends SearchResult {

    private final PoiInfo poi;

    public PoiDetailResult(ERRORNO error, PoiInfo poi) {
        super(error);
        this.poi = poi;
    }

    public String getUid() {
        return poi == null ? null : poi.uid;
    }

    public String getName() {
        return poi == null ? null : poi.name;
    }

    public String getAddress() {
        return poi == null ? null : poi.address;
    }

    public LatLng getLocation() {
        return poi == null ? null : poi.location;
    }
}
