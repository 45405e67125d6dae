// Stand-in for the Baidu map SDK's PoiIndoorResult (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's PoiIndoorResult: indoor places; the stand-in has none.
 */
public class PoiIndoorResult extends SearchResult {
}
