// Stand-in for XRefreshView (com.andview.refreshview): what a custom load-more footer
// (ui.home.HomeRefreshViewFooter, plugin_show.view.ViewFooter) gets told by XRefreshView.
package com.andview.refreshview.callback;

public interface IFooterCallBack {
    void onStateNormal();

    /**
     * Never called here; the library calls it when pulled far enough.
     */
    void onStateReady();

    void onStateLoading();

    void onStateFinish();

    /** Everything is loaded. */
    void onCompleted();

    void show();

    void hide();

    int getFooterHeight();
}
