// Stand-in for XRefreshView (com.andview.refreshview.XRefreshView), the pull-to-refresh /
// load-more container. A vertical LinearLayout that holds its content child between the custom
// header (on top, shown while refreshing) and the custom footer (below, shown while load-more is
// enabled). There is no drag gesture: startRefresh() (or setAutoRefresh(true) at the first
// layout) refreshes, and startLoadMore() - also called when the content list is scrolled to its
// end - loads more; both fire the XRefreshViewListener. stopRefresh/stopLoadMore/loadCompleted
// keep the state and drive the header and footer callbacks.
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends LinearLayout {
    private XRefreshViewListener listener;
    private View headerView;
    private IHeaderCallBack header;
    private View footerView;
    private IFooterCallBack footer;
    private View nestedScrollView;
    private int nestedScrollViewId = View.NO_ID;
    private AbsListView.OnScrollListener absListViewScrollListener;
    private View watchedView;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoRefresh;
    private boolean autoRefreshDone;
    private boolean moveForHorizontal;
    private int pinnedTime = 1000;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;
    private long lastRefreshTime = -1;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content child from the layout takes the space left by header and footer.
        View content = getContentView();
        if (content != null && content.getLayoutParams() != null
                && content.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            LayoutParams params = new LayoutParams(content.getLayoutParams().width, 0);
            params.weight = 1;
            content.setLayoutParams(params);
        }
        // The content list is hooked as it is inflated, before the app hands its own scroll listener.
        watchScrollEnd();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        watchScrollEnd();
        if (autoRefresh && !autoRefreshDone) {
            autoRefreshDone = true;
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setCustomHeaderView(View view) {
        if (!(view instanceof IHeaderCallBack)) {
            throw new IllegalArgumentException("HeaderView must implement IHeaderCallBack");
        }
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        header = (IHeaderCallBack) view;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (refreshing) {
            header.show();
            header.onStateRefreshing();
        } else {
            header.onStateNormal();
            header.hide();
        }
    }

    public void setCustomFooterView(View view) {
        if (!(view instanceof IFooterCallBack)) {
            throw new IllegalArgumentException("FooterView must implement IFooterCallBack");
        }
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        footer = (IFooterCallBack) view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** How long (ms) the header stays after stopRefresh. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    /**
     * This flag is stored but never read in this stub, so horizontal moves change nothing; in
     * XRefreshView it decides whether horizontal swipes go on to the content instead of pulling
     * the header.
     */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    /** The scrolling view inside the content; its end triggers load-more. */
    public void setNestedScrollView(View view) {
        nestedScrollView = view;
        nestedScrollViewId = View.NO_ID;
        watchScrollEnd();
    }

    public void setNestedScrollView(int id) {
        nestedScrollView = null;
        nestedScrollViewId = id;
        watchScrollEnd();
    }

    /** Gets the scroll events of the content list (an AbsListView). */
    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        absListViewScrollListener = listener;
        watchScrollEnd();
    }

    public void setFootViewVisibility(int visibility) {
        if (footerView != null) {
            footerView.setVisibility(visibility);
        }
    }

    public void startRefresh() {
        if (!pullRefreshEnable || refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        if (header != null) {
            header.show();
            header.onStateRefreshing();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        lastRefreshTime = System.currentTimeMillis();
        if (header == null) {
            return;
        }
        header.onStateFinish();
        header.setRefreshTime(lastRefreshTime);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && header != null) {
                    header.onStateNormal();
                    header.hide();
                }
            }
        }, Math.max(pinnedTime, 0));
    }

    /** Loads the next page, as reaching the end of the content does. */
    public void startLoadMore() {
        if (!pullLoadEnable || loadComplete || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        if (footer != null) {
            footer.onStateLoading();
        }
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        if (footer == null || loadComplete) {
            return;
        }
        footer.onStateFinish();
        post(new Runnable() {
            @Override
            public void run() {
                if (!loadingMore && !loadComplete && footer != null) {
                    footer.onStateNormal();
                }
            }
        });
    }

    /** True when everything is loaded: load-more stops until it is called with false. */
    public void loadCompleted(boolean hasComplete) {
        loadComplete = hasComplete;
        if (hasComplete) {
            loadingMore = false;
        }
        updateFooter();
    }

    public void loadCompleted(boolean hasComplete, boolean hideFooter) {
        loadCompleted(hasComplete);
        if (hideFooter && footer != null) {
            footer.hide();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    private void updateFooter() {
        if (footer == null) {
            return;
        }
        if (!pullLoadEnable) {
            footer.hide();
        } else if (loadComplete) {
            footer.show();
            footer.onCompleted();
        } else if (loadingMore) {
            footer.show();
            footer.onStateLoading();
        } else {
            footer.show();
            footer.onStateNormal();
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    /** Hooks the scrolling view (nested view, else the content) so that its end loads more. */
    private void watchScrollEnd() {
        View view = nestedScrollView;
        if (view == null && nestedScrollViewId != View.NO_ID) {
            view = findViewById(nestedScrollViewId);
        }
        if (view == null) {
            view = getContentView();
        }
        if (view == null || view == watchedView) {
            return;
        }
        if (view instanceof AbsListView) {
            watchedView = view;
            ((AbsListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (absListViewScrollListener != null) {
                        absListViewScrollListener.onScrollStateChanged(view, scrollState);
                    }
                    if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        startLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (absListViewScrollListener != null) {
                        absListViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        } else if (view instanceof RecyclerView) {
            watchedView = view;
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore();

        /**
         * This stub never calls this method, nor the header's onHeaderMove, because it has no
         * header drag; XRefreshView calls both while the header is being pulled.
         */
        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    /** An XRefreshViewListener that does nothing; callers override what they need. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }
}
