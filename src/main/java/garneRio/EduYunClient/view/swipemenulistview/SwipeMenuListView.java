/*
 * Touch handling runs as a small state machine over mTouchState. On each down, handleDown picks
 * the row under the finger and, when another row's menu is open, closes it and swallows the
 * gesture. checkSwipeStart then uses the first moves to choose between swiping that row and
 * scrolling the list. While swiping, onTouchEvent scrolls the row's SwipeMenuLayout, and on
 * release it settles the row open or closed. SwipeMenuAdapter wraps every row of the caller's
 * adapter in a SwipeMenuLayout, and mOpenView is shared by the list, the adapter and the button
 * listeners, each of which clears it when that row closes or is recycled.
 */
package garneRio.EduYunClient.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left under a horizontal swipe to reveal a menu of buttons built by
 * the SwipeMenuCreator. Releasing past half the menu width leaves it open; a tap on a button
 * closes the menu and reports the row and button to the OnMenuItemClickListener. A touch anywhere
 * else while a menu is open just closes it. Without a creator the rows behave as in a ListView.
 */
public class SwipeMenuListView extends ListView {

    /**
     * NONE: no gesture yet, or the direction of the current one is still undecided.
     */
    private static final int TOUCH_STATE_NONE = 0;
    /**
     * SWIPE: a horizontal move passed the slop on a row with a menu, so the moves now scroll that
     * row.
     */
    private static final int TOUCH_STATE_SWIPE = 1;
    /**
     * SCROLL: a vertical move passed the slop first, so the list scrolls and the row stays put
     * until the finger lifts.
     */
    private static final int TOUCH_STATE_SCROLL = 2;
    /**
     * The gesture only closed an open menu; its remaining events are swallowed.
     */
    private static final int TOUCH_STATE_IGNORE = 3;
    /**
     * Length in milliseconds of the Scroller animation that opens or closes a menu.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * When null no menu is ever built, so getMenuWidth stays 0 and handleDown never picks a row to
     * swipe.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * System touch slop in pixels; moves shorter than this never decide the gesture's direction.
     */
    private final int mTouchSlop;
    private int mTouchState = TOUCH_STATE_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * The row's scrollX at the down, so a swipe on an already open row continues from its open
     * offset instead of jumping back to 0.
     */
    private int mStartScrollX;
    /**
     * Row swiped by the current gesture; null when the touched child is not a SwipeMenuLayout or
     * has no menu.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * Row whose menu was left open after a release, or null when no menu is open.
     */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter are not reused, so any open row recorded here is forgotten.
        mOpenView = null;
        // A null adapter is passed through unwrapped; any other adapter is wrapped so that every
        // row carries a menu.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the down steals the whole gesture from the row's children, so
                // a tap that only closes a menu never reaches them.
                if (handleDown(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe is chosen, intercepting moves the remaining events to onTouchEvent
                // and away from the row's children.
                if (checkSwipeStart(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // IGNORE swallows every event up to the up or cancel, so the touch that closed a menu
        // neither clicks a row nor scrolls the list.
        if (mTouchState == TOUCH_STATE_IGNORE) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_STATE_NONE;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // When no child takes the down, later moves come straight here and skip
                // onInterceptTouchEvent, so the direction must also be decided here.
                if (mTouchState == TOUCH_STATE_NONE) {
                    checkSwipeStart(ev);
                }
                if (mTouchState == TOUCH_STATE_SWIPE) {
                    // The offset grows as the finger moves left; for example a start of 0, a down
                    // at x 500 and a move to x 380 give 120, which swipeTo then clamps to 0..menu
                    // width.
                    mTouchView.swipeTo((int) (mStartScrollX + mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SWIPE) {
                    mTouchState = TOUCH_STATE_NONE;
                    // Snaps to whichever side is nearer: with a 240 px menu, a scrollX of 130
                    // opens it, while 120 (not strictly over half) closes it.
                    if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.openMenu();
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.closeMenu(true);
                        // Only forget the open row when it is this one; a different open row was
                        // already closed on the down.
                        if (mOpenView == mTouchView) {
                            mOpenView = null;
                        }
                    }
                    // The swipe consumes the release, so ListView does not turn it into an item
                    // click.
                    return true;
                }
                // A scroll or an undecided tap ends here, and ListView then handles the release as
                // usual.
                mTouchState = TOUCH_STATE_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Returns true when the touch closed an open menu and the rest of the gesture is swallowed.
     */
    private boolean handleDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        // State is reset for every gesture so nothing carries over from the last one.
        mTouchState = TOUCH_STATE_NONE;
        mTouchView = null;
        // pointToPosition gives an adapter position, or -1 off any row; subtracting the first
        // visible position turns it into a child index, and an index out of range yields null.
        View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        SwipeMenuLayout touched = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
        if (mOpenView != null) {
            // The down counts as a menu tap only on the open row and right of where its content
            // now ends; for example a right edge of 1080 and a scrollX of 240 mean x must be at
            // least 840.
            boolean onOpenMenu = touched == mOpenView && mOpenView.isOpen()
                    && mDownX >= mOpenView.getRight() - mOpenView.getScrollX();
            if (!onOpenMenu) {
                mOpenView.closeMenu(true);
                mOpenView = null;
                // The rest of this gesture is swallowed by onTouchEvent until the finger lifts.
                mTouchState = TOUCH_STATE_IGNORE;
                return true;
            }
        }
        // Only rows that have a menu can be swiped; other touches fall through to ListView.
        if (touched != null && touched.getMenuWidth() > 0) {
            mTouchView = touched;
            mStartScrollX = touched.getScrollX();
        }
        return false;
    }

    /**
     * Decides from the first moves whether the gesture swipes the row or scrolls the list.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        // Once decided, the answer stays fixed for the gesture; with no swipable row no swipe can
        // ever start.
        if (mTouchState != TOUCH_STATE_NONE || mTouchView == null) {
            return mTouchState == TOUCH_STATE_SWIPE;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Horizontal movement must both pass the slop and outweigh vertical movement: with a slop
        // of 16, dx 20 and dy 10 starts a swipe, while dx 20 and dy 25 becomes a scroll.
        if (dx > mTouchSlop && dx > dy) {
            mTouchState = TOUCH_STATE_SWIPE;
            if (getParent() != null) {
                // Stops a parent such as a pager from taking the horizontal moves away mid-swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Clears the row's pressed state and the pending item click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            // obtain made a fresh copy of the event, which must be recycled once used.
            cancel.recycle();
            return true;
        } else if (dy > mTouchSlop) {
            mTouchState = TOUCH_STATE_SCROLL;
        }
        return false;
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout carrying its menu.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // Only a recycled SwipeMenuLayout is reused; any other view is ignored and a new
            // layout is built.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // The reused layout will show another position, so it can no longer stand for the
                // open row.
                if (layout == mOpenView) {
                    mOpenView = null;
                }
                // Closed at once, without animation, so a recycled row never shows up with its
                // menu open.
                layout.closeMenu(false);
                // The caller's adapter gets its old content view back as convertView, and
                // setContentView skips the swap when that same view is returned.
                layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
            } else {
                layout = new SwipeMenuLayout(getContext(), mAdapter.getView(position, null, parent));
            }
            // The menu is built once per layout and kept across reuse, so the creator runs once
            // for each new layout and not for each bind.
            if (!layout.hasMenu() && mMenuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                mMenuCreator.create(menu);
                layout.setMenu(menu);
            }
            // The position is refreshed on every bind because the button listeners report whatever
            // position the row shows now.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are passed through, so ListView only hands back a layout whose content
            // matches the type of the new position.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * One row: the caller's view filling the width with the menu laid out just past its right
     * edge. Opening scrolls the row left by the menu width.
     */
    private class SwipeMenuLayout extends ViewGroup {
        /**
         * Always child 0, so it stays below the menu.
         */
        private View mContentView;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        /**
         * Sum of the item widths; for example two 180 px buttons make 360.
         */
        private int mMenuWidth;
        private int mPosition;
        /**
         * Set as soon as opening starts, before the animation ends.
         */
        private boolean mOpen;
        private final Scroller mScroller;

        SwipeMenuLayout(Context context, View contentView) {
            super(context);
            mScroller = new Scroller(context);
            setContentView(contentView);
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            // Adding a view that is already a child would fail, so the same view is left alone.
            if (contentView == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            addView(contentView, 0);
        }

        boolean hasMenu() {
            return mMenu != null;
        }

        void setMenu(SwipeMenu menu) {
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            mMenuWidth = 0;
            int index = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                // Captured per button so its listener reports its own index in the menu.
                final int itemIndex = index++;
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setSingleLine();
                button.setEllipsize(TextUtils.TruncateAt.END);
                if (item.getTitle() != null) {
                    button.setText(item.getTitle());
                }
                button.setTextColor(item.getTitleColor());
                // A size of 0 or less keeps the TextView's default text size.
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
                }
                if (item.getBackground() != null) {
                    button.setBackground(item.getBackground());
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is closed before the listener runs, so the listener sees the
                        // row closing.
                        closeMenu(true);
                        if (mOpenView == SwipeMenuLayout.this) {
                            mOpenView = null;
                        }
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, itemIndex);
                        }
                    }
                });
                // Each button is its item's width in pixels and fills the row's height.
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            addView(mMenuView);
        }

        int getMenuWidth() {
            // 0 while there is no menu, which handleDown reads as a row that cannot be swiped.
            return mMenuView == null ? 0 : mMenuWidth;
        }

        void setPosition(int position) {
            mPosition = position;
        }

        boolean isOpen() {
            return mOpen;
        }

        void swipeTo(int x) {
            // A running open or close animation is cancelled so the finger takes control.
            mScroller.forceFinished(true);
            // Clamped to 0..mMenuWidth: with a 360 px menu, -40 gives 0 and 500 gives 360.
            scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
        }

        void openMenu() {
            mOpen = true;
            smoothScrollTo(mMenuWidth);
        }

        void closeMenu(boolean animate) {
            mOpen = false;
            if (animate) {
                smoothScrollTo(0);
            } else {
                mScroller.forceFinished(true);
                scrollTo(0, 0);
            }
        }

        private void smoothScrollTo(int x) {
            mScroller.forceFinished(true);
            // startScroll takes a distance, not a target; going from 130 to 360 passes 230.
            mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIMATION_DURATION);
            // Redrawing leads to computeScroll, which drives the animation.
            invalidate();
        }

        @Override
        public void computeScroll() {
            // Called while drawing; each frame scrolls to the Scroller's current x and asks for
            // another frame until it reports the animation done.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postInvalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the full width it is offered.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = mContentView.getLayoutParams();
            // A fixed height in the content's layout params is used exactly; wrap_content,
            // match_parent (both negative) or no params let the content choose its own height.
            int heightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = mContentView.getMeasuredHeight();
            if (mMenuView != null) {
                // The menu is given exactly its summed width and the content's height.
                mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // The content fills the row from x 0.
            mContentView.layout(0, 0, width, height);
            if (mMenuView != null) {
                // The menu sits just past the right edge, so a 360 px menu on a 1080 px row spans
                // 1080..1440 and fully shows when scrollX reaches 360.
                mMenuView.layout(width, 0, width + mMenuWidth, height);
            }
        }
    }
}
