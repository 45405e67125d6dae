// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener: receives PoiSearch answers.
 */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
