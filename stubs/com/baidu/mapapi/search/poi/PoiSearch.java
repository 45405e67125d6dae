// Stand-in for the Baidu map SDK's PoiSearch (a map service) (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PoiSearch (a map service): answers, on the main thread through
 * the listener, from the places a test or setting registered with putPoi. A city search finds the
 * places of that city (or with no city) whose name or address contains the keyword; nothing found
 * is answered with RESULT_NOT_FOUND.
 */
public class PoiSearch {

    private static final List<PoiInfo> pois = new ArrayList<>();

    public static synchronized void putPoi(PoiInfo poi) {
        pois.add(poi);
    }

    public static synchronized void clearPois() {
        pois.clear();
    }

    /** The registered places matching city and keyword; also used by SuggestionSearch. */
    public static synchronized List<PoiInfo> findPois(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        if (keyword == null) {
            return found;
        }
        for (PoiInfo poi : pois) {
            boolean cityMatches = city == null || poi.city == null || city.contains(poi.city) || poi.city.contains(city);
            boolean keyMatches = (poi.name != null && poi.name.contains(keyword))
                    || (poi.address != null && poi.address.contains(keyword));
            if (cityMatches && keyMatches) {
                found.add(poi);
            }
        }
        return found;
    }

    private static synchronized PoiInfo findPoi(String uid) {
        for (PoiInfo poi : pois) {
            if (uid != null && uid.equals(poi.uid)) {
                return poi;
            }
        }
        return null;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null) {
            return false;
        }
        List<PoiInfo> all = findPois(option.city, option.keyword);
        int capacity = Math.max(1, option.pageCapacity);
        int from = Math.min(all.size(), option.pageNum * capacity);
        int to = Math.min(all.size(), from + capacity);
        final PoiResult result = all.isEmpty()
                ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, 0, 0, 0)
                : new PoiResult(SearchResult.ERRORNO.NO_ERROR, new ArrayList<>(all.subList(from, to)),
                        all.size(), option.pageNum, (all.size() + capacity - 1) / capacity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null || option.poiUid == null) {
            return false;
        }
        PoiInfo poi = findPoi(option.poiUid);
        final PoiDetailResult result = new PoiDetailResult(
                poi == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, poi);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiDetailResult(result);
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
