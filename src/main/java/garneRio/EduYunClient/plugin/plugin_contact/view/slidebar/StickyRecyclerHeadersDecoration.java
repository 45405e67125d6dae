/*
 * Reserves room above each row that starts a section and draws the section headers over the rows,
 * keeping the header of the first visible row pinned at the top. getItemOffsets and onDrawOver
 * both take header views from getHeaderView. That method builds them through the adapter's create
 * and bind methods, measures them to the list width and caches them by header id. The cache is
 * emptied on every data change, but only when the adapter is also a RecyclerView.Adapter, because
 * the observer is registered only then.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view.slidebar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the headers of a StickyRecyclerHeadersAdapter over a vertical RecyclerView: each row that
 * starts a section gets room for its header above it, and the header of the topmost visible
 * section stays pinned to the top until the next section's header pushes it out.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    /**
     * Supplies header ids and the item count used by isValid, as well as the header views.
     */
    private final StickyRecyclerHeadersAdapter mAdapter;
    // Header views already built, by header id. Cleared whenever the adapter's data changes.
    private final Map<Long, View> mHeaderViews = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
        // Any other adapter gets no observer, so its cached headers are never cleared by data
        // changes.
        if (adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mHeaderViews.clear();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    mHeaderViews.clear();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    mHeaderViews.clear();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    mHeaderViews.clear();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    mHeaderViews.clear();
                }
            });
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view on its way out can report NO_POSITION; isValid then leaves it with no extra
        // offset.
        int position = parent.getChildAdapterPosition(view);
        if (!isValid(position)) {
            return;
        }
        if (hasNewHeader(position)) {
            // This is the same height that onDrawOver subtracts from the row's top, so a section
            // header fills exactly this gap.
            outRect.top = getHeaderView(parent, position).getMeasuredHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isValid(position)) {
                continue;
            }
            long headerId = mAdapter.getHeaderId(position);
            // Rows with a negative id draw nothing, so if the first visible row has one, no header
            // is pinned.
            if (headerId < 0) {
                continue;
            }
            // Only the first visible child draws a header for a row that does not start its
            // section; every other child needs a section start.
            boolean first = i == 0;
            if (!first && !hasNewHeader(position)) {
                continue;
            }
            View header = getHeaderView(parent, position);
            int headerHeight = header.getMeasuredHeight();
            int top;
            if (first) {
                // Pinned: at the top of the list, or above the row when it starts the section.
                top = Math.max(parent.getPaddingTop(), child.getTop() - headerHeight);
                // The next section's header pushes this one up as it arrives.
                for (int j = i + 1; j < childCount; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (!isValid(nextPosition)) {
                        continue;
                    }
                    long nextId = mAdapter.getHeaderId(nextPosition);
                    // Rows sharing this header id are passed over. The first row with another id
                    // decides the push, and if that id is negative nothing is pushed.
                    if (nextId != headerId) {
                        if (nextId >= 0) {
                            int nextHeaderTop = next.getTop() - getHeaderView(parent, nextPosition).getMeasuredHeight();
                            if (nextHeaderTop < top + headerHeight) {
                                // Example: header height 40 and padding 0 give a pinned top of 0;
                                // the next section's row top is 60 and its header is 40 high, so
                                // nextHeaderTop is 20, which is below 40, and top becomes -20,
                                // half above the list.
                                top = nextHeaderTop - headerHeight;
                            }
                        }
                        break;
                    }
                }
            } else {
                top = child.getTop() - headerHeight;
            }
            canvas.save();
            // Headers are laid out at 0,0 in getHeaderView, so this translation alone places them
            // at the left padding and the computed top.
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean isValid(int position) {
        // Positions at or past the adapter's count are treated like NO_POSITION.
        return position != RecyclerView.NO_POSITION && position < mAdapter.getItemCount();
    }

    /**
     * A row starts a section when it has a header and the row before it has another header id.
     */
    private boolean hasNewHeader(int position) {
        long headerId = mAdapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // Example: header ids [1, 1, 2] make positions 0 and 2 section starts; position 1 is not.
        return position == 0 || mAdapter.getHeaderId(position - 1) != headerId;
    }

    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView parent, int position) {
        long headerId = mAdapter.getHeaderId(position);
        // Because the cache is keyed by header id, a header is bound with the position that first
        // asked for it and is then reused for every row with that id.
        View header = mHeaderViews.get(headerId);
        if (header != null) {
            return header;
        }
        RecyclerView.ViewHolder holder = mAdapter.onCreateHeaderViewHolder(parent);
        mAdapter.onBindHeaderViewHolder(holder, position);
        header = holder.itemView;
        if (header.getLayoutParams() == null) {
            // Without layout params the measure specs below would have no width or height to
            // follow; the default is full width and content height.
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int width = parent.getWidth();
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The paddings are subtracted, so a full-width header is as wide as the list less its left
        // and right padding; its height is unbounded and wraps its content.
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        // The header is laid out at the origin because it is never attached to the list;
        // onDrawOver only translates the canvas and draws it.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        // Built before the list has a width: used once and built again later at full width.
        if (width > 0) {
            mHeaderViews.put(headerId, header);
        }
        return header;
    }
}
