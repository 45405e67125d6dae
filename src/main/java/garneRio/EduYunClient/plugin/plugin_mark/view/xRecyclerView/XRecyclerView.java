/*
 * Wraps the caller's adapter so a pull-to-refresh header always sits at position 0 and a load-more
 * footer at the last position. Touch and scroll events become LoadingListener callbacks. A drag at
 * the top, divided by DRAG_RATE, grows the header, and letting go past its natural height starts a
 * refresh. When scrolling stops with the last position visible, a load-more starts. isLoadingData
 * and isNoMore, reset by refreshComplete, loadMoreComplete and setNoMore, keep the two actions
 * apart and decide whether the footer shows.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view.xRecyclerView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 说明：带下拉刷新头和上拉加载更多尾的 RecyclerView。
 * 调用方的 adapter 被包在内部 WrapAdapter 里，位置 0 为刷新头、最后一个为加载尾；
 * 下拉超过刷新头高度后松手触发 LoadingListener.onRefresh，滑到底部停止时触发 onLoadMore。
 * 结束时调用方分别调 refreshComplete / loadMoreComplete，没有更多数据时 setNoMore(true)。
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by 3 before it grows the header, so a 90-pixel drag opens it by
     * 30 pixels.
     */
    private static final float DRAG_RATE = 3f;
    /**
     * The header and footer view types must differ from every type the wrapped adapter returns,
     * since those pass through unchanged.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;

    private RefreshHeader mRefreshHeader;
    private LoadingMoreFooter mFootView;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    /**
     * -1 means no gesture is being tracked. onTouchEvent sets it back on up or cancel and reseeds
     * it from the next event.
     */
    private float mLastY = -1;
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    private boolean footViewVisible = true;
    /**
     * 刷新/加载动画的样式号；本实现统一使用系统 ProgressBar，样式号只保存不区分
     */
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;

    /**
     * Forwards change notices from the caller's adapter to the wrapper, adding 1 to each position
     * to step past the header. An insert at 0 in the caller's data becomes an insert at 1.
     */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new RefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
        // The footer starts hidden and shows only while loading more or after no-more is set.
        mFootView.setVisibility(GONE);
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        // The arrow ImageView is created without an image, so the arrow stays blank until this is
        // called.
        mRefreshHeader.mArrowImageView.setImageResource(resId);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * 是否显示加载尾
     */
    public void setFootViewVisible(boolean visible) {
        footViewVisible = visible;
        if (!visible) {
            mFootView.setVisibility(GONE);
        } else if (isNoMore || isLoadingData) {
            mFootView.setVisibility(VISIBLE);
        }
    }

    public void setNoMore(boolean noMore) {
        // Clearing the loading flag here also ends any load in progress.
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(isNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
        updateFootVisibility();
    }

    /**
     * 以刷新状态显示刷新头并回调 onRefresh
     */
    public void refresh() {
        // With no listener nothing happens, not even showing the header.
        if (mLoadingListener != null) {
            mRefreshHeader.setState(RefreshHeader.STATE_REFRESHING);
            // Opens the header at once to its full natural height, without animation.
            mRefreshHeader.setVisibleHeight(mRefreshHeader.mMeasuredHeight);
            mLoadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        mRefreshHeader.refreshComplete();
        // After a refresh no-more is cleared, so load-more can fire again on the new data.
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setState(isNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
        updateFootVisibility();
    }

    private void updateFootVisibility() {
        // footViewVisible alone never shows the footer; a load in progress or the no-more state is
        // also needed.
        boolean show = footViewVisible && (isNoMore || isLoadingData);
        mFootView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            // Detaches the observer from the old caller adapter so its notices stop reaching the
            // new wrapper.
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        // The adapter must not be null, since the observer is registered on it directly.
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more is checked only when scrolling stops. It is skipped during a load, during
        // no-more, and while refreshing or in the short done phase, both of which are at or above
        // STATE_REFRESHING.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || isNoMore
                || mRefreshHeader.mState >= RefreshHeader.STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisibleItemPosition;
        if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid gives one last position per span, and the largest is used, so spans
            // ending at 17 and 19 give 19.
            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
            lastVisibleItemPosition = into[0];
            for (int value : into) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, value);
            }
        } else {
            // Any other layout manager must be a LinearLayoutManager, or this cast throws.
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Counts include header and footer, so 20 caller items make 22 and position 21, the
        // footer, must be visible. The last test skips load-more when every item is already laid
        // out, for example 22 items with 22 children.
        if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            // The flag is set before the callback so another idle event during the load returns
            // early.
            isLoadingData = true;
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            updateFootVisibility();
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY from the first event seen, even if it is not ACTION_DOWN, so the first move
        // does not jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved down since the last event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (isOnTop() && mLoadingListener != null && !isLoadingData) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    // While the header is partly open and not refreshing, the method returns
                    // without calling super, so the list does not scroll while the header is
                    // pulled.
                    if (mRefreshHeader.getVisibleHeight() > 0 && mRefreshHeader.mState < RefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mLastY = -1;
                if (isOnTop() && mLoadingListener != null && !isLoadingData) {
                    // releaseAction always starts the settle animation and returns true only if
                    // this release began a refresh.
                    if (mRefreshHeader.releaseAction()) {
                        mLoadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新头已挂在列表上，说明列表滚动到了顶部
     */
    private boolean isOnTop() {
        // The header is attached only while position 0 is laid out, that is, when the list is at
        // its top.
        return mRefreshHeader.getParent() != null;
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mRefreshHeader);
            } else if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer use prebuilt views with nothing to bind. Other positions are
            // shifted back by 1 for the caller's adapter.
            if (position == 0 || position == getItemCount() - 1) {
                return;
            }
            adapter.onBindViewHolder(holder, position - 1);
        }

        @Override
        public int getItemCount() {
            // Always two more than the caller's count, so an empty list still has a header and
            // footer.
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (position == 0 || position == getItemCount() - 1) {
                return NO_ID;
            }
            return adapter.getItemId(position - 1);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header and footer fill a whole row. Other positions go to the lookup
                        // that was set before, called with the wrapper position.
                        return (position == 0 || position == getItemCount() - 1)
                                ? gridManager.getSpanCount() : lookup.getSpanSize(position);
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Staggered grids have no span lookup, so full width is set on the header and footer
            // views as they attach.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && (holder.getItemViewType() == TYPE_REFRESH_HEADER || holder.getItemViewType() == TYPE_FOOTER)) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 下拉刷新头：箭头、进度圈和状态文字，可见高度随下拉距离变化
     */
    private static class RefreshHeader extends LinearLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;
        static final int STATE_DONE = 3;

        private final LinearLayout mContainer;
        final ImageView mArrowImageView;
        private final ProgressBar mProgressBar;
        private final TextView mStatusTextView;
        int mState = STATE_NORMAL;
        int mMeasuredHeight;

        RefreshHeader(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.BOTTOM);
            mContainer = new LinearLayout(context);
            mContainer.setOrientation(HORIZONTAL);
            mContainer.setGravity(Gravity.CENTER);
            int padding = dp(context, 12);
            mContainer.setPadding(0, padding, 0, padding);
            mArrowImageView = new ImageView(context);
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgressBar.setVisibility(GONE);
            mStatusTextView = new TextView(context);
            mStatusTextView.setTextColor(Color.GRAY);
            mStatusTextView.setPadding(dp(context, 8), 0, 0, 0);
            mStatusTextView.setText("下拉刷新");
            mContainer.addView(mArrowImageView);
            mContainer.addView(mProgressBar);
            mContainer.addView(mStatusTextView);
            addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Starts collapsed at height 0. The height in these RecyclerView params is what
            // setVisibleHeight changes.
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Measuring the container without limits gives the natural height, which is the
            // release threshold and the height held while refreshing.
            mContainer.measure(unspecified, unspecified);
            mMeasuredHeight = mContainer.getMeasuredHeight();
        }

        void setState(int state) {
            // A repeated state is ignored, so steady moves do not reset the views on every event.
            if (state == mState) {
                return;
            }
            switch (state) {
                case STATE_NORMAL:
                    mArrowImageView.setVisibility(VISIBLE);
                    mArrowImageView.setRotation(0);
                    mProgressBar.setVisibility(GONE);
                    mStatusTextView.setText("下拉刷新");
                    break;
                case STATE_RELEASE_TO_REFRESH:
                    mArrowImageView.setVisibility(VISIBLE);
                    mArrowImageView.setRotation(180);
                    mProgressBar.setVisibility(GONE);
                    mStatusTextView.setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    mArrowImageView.setVisibility(GONE);
                    mProgressBar.setVisibility(VISIBLE);
                    mStatusTextView.setText("正在刷新...");
                    break;
                case STATE_DONE:
                    mArrowImageView.setVisibility(GONE);
                    mProgressBar.setVisibility(GONE);
                    mStatusTextView.setText("刷新完成");
                    break;
            }
            mState = state;
        }

        void setVisibleHeight(int height) {
            // A negative height would be read as a special layout value such as MATCH_PARENT (-1),
            // so it is clamped to 0.
            if (height < 0) {
                height = 0;
            }
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
        }

        int getVisibleHeight() {
            return getLayoutParams().height;
        }

        void onMove(float delta) {
            // An upward move on a closed header is ignored. With the header at 40, a threshold of
            // 60 and a delta of 30, the height becomes 70 and the state turns to
            // release-to-refresh.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight((int) delta + getVisibleHeight());
                // While refreshing or done, only the height follows the finger and the state is
                // kept.
                if (mState <= STATE_RELEASE_TO_REFRESH) {
                    setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        /**
         * 松手：超过刷新头高度则进入刷新状态并返回 true，否则收起
         */
        boolean releaseAction() {
            boolean isRefreshing = false;
            if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
                setState(STATE_REFRESHING);
                isRefreshing = true;
            }
            // A refresh, new or already running, settles at the natural height, and anything else
            // folds to 0.
            smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
            return isRefreshing;
        }

        void refreshComplete() {
            setState(STATE_DONE);
            // Shows the done text for 200 ms, then folds the header and returns to the normal
            // state.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0);
                    setState(STATE_NORMAL);
                }
            }, 200);
        }

        private void smoothScrollTo(int destHeight) {
            // Each frame of the 300 ms animation passes through setVisibleHeight, so the list lays
            // out again as the height changes.
            ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((int) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /**
     * 加载更多尾：加载中显示进度圈，没有更多时显示提示
     */
    private static class LoadingMoreFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NOMORE = 2;

        private final ProgressBar mProgressBar;
        private final TextView mText;

        LoadingMoreFooter(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = dp(context, 10);
            setPadding(0, padding, 0, padding);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mText = new TextView(context);
            mText.setTextColor(Color.GRAY);
            mText.setPadding(dp(context, 8), 0, 0, 0);
            mText.setText("正在加载...");
            addView(mProgressBar);
            addView(mText);
        }

        void setState(int state) {
            switch (state) {
                case STATE_LOADING:
                    mProgressBar.setVisibility(VISIBLE);
                    mText.setText("正在加载...");
                    break;
                case STATE_COMPLETE:
                    mProgressBar.setVisibility(GONE);
                    mText.setText("正在加载...");
                    break;
                case STATE_NOMORE:
                    mProgressBar.setVisibility(GONE);
                    mText.setText("没有更多了");
                    break;
            }
        }
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels with the display density, so 12dp at density 3 gives 36.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
