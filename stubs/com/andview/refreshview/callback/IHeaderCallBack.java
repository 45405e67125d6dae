// Stand-in for XRefreshView (com.andview.refreshview): what a custom pull-to-refresh header
// (ui.common.CommonRefreshViewHeader) gets told by XRefreshView.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    void onStateNormal();

    /**
     * Never called here; the library calls it when pulled far enough.
     */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish();

    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    int getHeaderHeight();
}
