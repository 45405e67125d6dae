package garneRio.EduYunClient.plugin.plugin_contact.view.slidebar;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows are grouped under sticky headers drawn by StickyRecyclerHeadersDecoration.
 * Consecutive rows with the same header id share one header; a negative id means no header.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    /**
     * Called for visible rows on every scroll frame, and for the row above them, so it has to be
     * cheap.
     */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
