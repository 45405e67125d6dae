// Stand-in for the Baidu map SDK's PoiResult (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PoiResult: one page of places found; getAllPoi is null when
 * nothing was found.
 */
public class PoiResult extends SearchResult {

    private final List<PoiInfo> pois;
    private final int totalPoiNum;
    private final int currentPageNum;
    private final int totalPageNum;

    public PoiResult(ERRORNO error, List<PoiInfo> pois, int totalPoiNum, int currentPageNum, int totalPageNum) {
        super(error);
        this.pois = pois;
        this.totalPoiNum = totalPoiNum;
        this.currentPageNum = currentPageNum;
        this.totalPageNum = totalPageNum;
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }
}
