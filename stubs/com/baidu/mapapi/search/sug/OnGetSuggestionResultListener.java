// Stand-in for the Baidu map SDK's OnGetSuggestionResultListener (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the Baidu map SDK's OnGetSuggestionResultListener: receives SuggestionSearch answers.
 */
public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
