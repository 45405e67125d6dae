/*
 * A vertical picker view. It draws the adapter's items itself around a middle band and tracks the
 * pixel drift from the resting place in scrollingOffset. Drag events, Scroller fling and settle
 * animations, and tap-to-scroll all feed pixel deltas into doScroll. doScroll moves currentItem
 * each time the drift passes half an item and notifies the listeners. When a gesture or animation
 * ends, justify animates the remaining offset back to zero. Item height is measured once from item
 * 0 and cached until the adapter or the size changes.
 */
package garneRio.EduYunClient.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker: shows the adapter's items with the current one in the middle band, scrolls by
 * drag and fling, settles on the nearest item and reports every change of the current item to
 * the changing listeners. A tap on an item above or below the middle scrolls to it. A cyclic
 * wheel wraps around from the last item to the first.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    /**
     * Each shadow fades from opaque dark at the edge to transparent towards the middle band.
     */
    private static final int[] SHADOWS_COLORS = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * A value of 0 means not yet measured; getItemHeight fills it lazily.
     */
    private int itemHeight = 0;
    private boolean isCyclic = false;
    private boolean showShadow = true;
    private Drawable centerDrawable;
    private final GradientDrawable topShadow;
    private final GradientDrawable bottomShadow;
    /**
     * Pixels the items are moved from their resting place; positive moves them down, bringing
     * the previous item towards the middle. Kept within half an item except at the ends of a
     * non-cyclic wheel.
     */
    private int scrollingOffset = 0;
    private final Scroller scroller;
    /**
     * The Scroller's last Y seen by computeScroll; deltas are taken against it, so it must be
     * reset to 0 whenever a new scroll or fling starts from 0.
     */
    private int lastScrollY;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    /**
     * Views reused per drawing slot, one array for items and one for the empty items.
     */
    private View[] itemViews = new View[0];
    private View[] emptyViews = new View[0];
    /**
     * Never shown; passed to the adapter as the parent of the item views.
     */
    private final LinearLayout itemsParent;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        gestureDetector.setIsLongpressEnabled(false);
        itemsParent = new LinearLayout(context);
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The cached height and the recycled views belong to the old adapter, so they are dropped.
        // Any running animation is stopped so it can't drift over the new items.
        itemHeight = 0;
        itemViews = new View[0];
        emptyViews = new View[0];
        scroller.forceFinished(true);
        scrollingOffset = 0;
        // A shorter adapter (e.g. a month with fewer days) keeps the wheel on its last item.
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0 && currentItem >= viewAdapter.getItemsCount()) {
            changeCurrentItem(viewAdapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to index. A cyclic wheel wraps an index outside the items; a non-cyclic one
     * ignores it.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // The double modulo keeps negative indexes positive; for example, with count 12, index
            // -1 gives ((-1 % 12) + 12) % 12 = 11 and index 13 gives 1.
            index = ((index % count) + count) % count;
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /**
     * Drawn behind the current item's band.
     */
    public void setCenterDrawable(Drawable centerDrawable) {
        this.centerDrawable = centerDrawable;
        invalidate();
    }

    /**
     * Whether the items fade out towards the top and bottom edges.
     */
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
    }

    /**
     * Listeners fire only on a real change, so setting the same index again reports nothing.
     */
    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Measures adapter item 0 as a sample and caches its height for every row. If nothing can be
     * measured, the fallback value is returned without being cached, so measuring is tried again
     * on the next call.
     */
    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, null, itemsParent);
            if (view != null) {
                // Uses the view's real width once it is laid out, because wrapped text can make an
                // item taller in a narrow view.
                int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
        }
        if (itemHeight <= 0) {
            // Nothing measurable: split the view's own height, or 40dp.
            return getHeight() > 0 ? Math.max(1, getHeight() / visibleItems) : (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        // Without an exact width, the width comes from item 0 measured with no limits, plus the
        // padding, and is capped by the AT_MOST bound.
        if (widthMode != MeasureSpec.EXACTLY) {
            int itemWidth = 0;
            if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
                View view = viewAdapter.getItem(0, null, itemsParent);
                if (view != null) {
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    itemWidth = view.getMeasuredWidth();
                }
            }
            width = itemWidth + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            // For example, with 40px items, 5 visible items and no padding, the wheel asks for
            // 200px.
            height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Item heights may depend on the width.
        itemHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int ih = getItemHeight();
        // Top of the middle band; with a 200px height and 40px items it is (200 - 40) / 2 = 80.
        int centerTop = (height - ih) / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, width, centerTop + ih);
            centerDrawable.draw(canvas);
        }
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            // Number of rows drawn on each side of the middle. With 200px and 40px it is 200/40/2
            // + 2 = 4, giving 9 slots. The 2 extra rows per side cover partly visible rows while
            // scrolling.
            int half = height / ih / 2 + 2;
            int slots = half * 2 + 1;
            if (itemViews.length != slots) {
                itemViews = new View[slots];
                emptyViews = new View[slots];
            }
            for (int i = -half; i <= half; i++) {
                // Row i sits i items from the band, shifted by the drift; for example, with i = -1
                // and an offset of 10 it is 80 - 40 + 10 = 50.
                int top = centerTop + i * ih + scrollingOffset;
                // Rows wholly outside the view are skipped, so the adapter is never asked for
                // them.
                if (top >= height || top + ih <= 0) {
                    continue;
                }
                // Slot i + half always maps to the same offset from the middle. Each slot
                // therefore reuses its own view, and slot half is always the center row.
                View view = getItemView(currentItem + i, i + half, i == 0);
                if (view == null) {
                    continue;
                }
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
                // Each row is laid out at the origin and moved into place by the canvas translate,
                // so one view can be redrawn at any offset.
                view.layout(0, 0, width, ih);
                canvas.save();
                canvas.translate(0, top);
                view.draw(canvas);
                canvas.restore();
            }
        }
        if (showShadow) {
            topShadow.setBounds(0, 0, width, centerTop);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, centerTop + ih, width, height);
            bottomShadow.draw(canvas);
        }
    }

    private View getItemView(int index, int slot, boolean center) {
        int count = viewAdapter.getItemsCount();
        if (isCyclic) {
            index = ((index % count) + count) % count;
        }
        if (index < 0 || index >= count) {
            // Used only on a non-cyclic wheel, for rows before the first or after the last item.
            // Empty views are recycled in their own array so they are never handed to getItem.
            View view = viewAdapter.getEmptyItem(emptyViews[slot], itemsParent);
            emptyViews[slot] = view;
            return view;
        }
        View view = viewAdapter.getItem(index, itemViews[slot], itemsParent);
        itemViews[slot] = view;
        // Only the middle row gets the center text color, and only when the adapter is a text
        // adapter.
        if (center && view instanceof TextView && viewAdapter instanceof AbstractWheelTextAdapter) {
            ((TextView) view).setTextColor(((AbstractWheelTextAdapter) viewAdapter).getTextColorCenter());
        }
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            // The event is consumed even when disabled or empty, so touches never fall through to
            // views behind the wheel.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // If a fling is still running, it is left to finish and computeScroll settles it.
        // Otherwise the finger is lifted mid-item and the wheel settles now.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * Adds the delta and steps currentItem each time the drift passes half an item. For example,
     * with 40px items, an offset of 15 and a delta of 10, the offset becomes 25, which is more
     * than 20. The wheel moves to the previous item and the offset becomes -15.
     */
    private void doScroll(int delta) {
        int ih = getItemHeight();
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        while (scrollingOffset > ih / 2) {
            int prev = currentItem - 1;
            if (prev < 0) {
                if (!isCyclic) {
                    break;
                }
                prev = count - 1;
            }
            scrollingOffset -= ih;
            changeCurrentItem(prev);
        }
        while (scrollingOffset < -ih / 2) {
            int next = currentItem + 1;
            if (next >= count) {
                if (!isCyclic) {
                    break;
                }
                next = 0;
            }
            scrollingOffset += ih;
            changeCurrentItem(next);
        }
        // At the ends of a non-cyclic wheel the items move at most half an item past the middle.
        if (!isCyclic && Math.abs(scrollingOffset) > ih / 2) {
            scrollingOffset = scrollingOffset > 0 ? ih / 2 : -ih / 2;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    private void startScroll(int distance, int duration) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, duration);
        invalidate();
    }

    /**
     * Settles the items so the nearest one rests in the middle.
     */
    private void justify() {
        if (scrollingOffset != 0) {
            // The settle animation runs at half the normal duration and moves the items back by
            // exactly the remaining offset.
            startScroll(-scrollingOffset, SCROLL_DURATION / 2);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each frame. The Scroller's position is turned into a delta since the last frame
        // and fed to doScroll.
        if (scroller.isFinished() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        int delta = y - lastScrollY;
        lastScrollY = y;
        if (delta != 0) {
            doScroll(delta);
        }
        if (scroller.isFinished()) {
            // When a fling or tap scroll ends between items, a settle scroll starts. That settle
            // ends at offset 0, so justify does nothing on the following pass and the chain stops.
            justify();
        } else {
            invalidate();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous Y minus the current Y, so it is negated: dragging down
            // gives a positive delta and brings earlier items into the middle.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scroller.forceFinished(true);
            lastScrollY = 0;
            // The very wide bounds leave the fling effectively unbounded; the ends of a non-cyclic
            // wheel are enforced in doScroll.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int ih = getItemHeight();
            // Number of whole items between the tap and the middle band. For example, a 200px view
            // with 40px items and no offset gives (180 - 100) / 40 = 2 for a tap at y 180. The
            // scroll of -80 then brings the item two below into the middle.
            int items = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / ih);
            if (items != 0) {
                startScroll(-(items * ih + scrollingOffset), SCROLL_DURATION);
            }
            return true;
        }
    }
}
