// Stand-in for the Baidu map SDK's PoiDetailSearchOption (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu map SDK's PoiDetailSearchOption: the uid of the place wanted.
 */
public class PoiDetailSearchOption {

    String poiUid;

    public PoiDetailSearchOption poiUid(String poiUid) {
        this.poiUid = poiUid;
        return this;
    }
}
