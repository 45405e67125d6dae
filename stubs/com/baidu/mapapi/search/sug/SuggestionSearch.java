// Stand-in for the Baidu map SDK's SuggestionSearch (a map service) (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's SuggestionSearch (a map service): proposes the places
 * registered with PoiSearch.putPoi that match the city and typed text, answered on the main
 * thread through the listener; nothing found is answered with RESULT_NOT_FOUND.
 */
public class SuggestionSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null || option.keyword == null) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        for (PoiInfo poi : PoiSearch.findPois(option.city, option.keyword)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = poi.name;
            info.city = poi.city;
            info.pt = poi.location;
            info.uid = poi.uid;
            list.add(info);
        }
        final SuggestionResult result = list.isEmpty()
                ? new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, list);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(result);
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
