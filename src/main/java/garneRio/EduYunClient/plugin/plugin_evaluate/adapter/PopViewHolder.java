/*
 * Holds the two views of a PopAdapter row: the label that gets text and color, and the layout that
 * gets the tap listener.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;

class PopViewHolder extends RecyclerView.ViewHolder {

    TextView textView;
    View view;

    public PopViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.pop_item);
        view = itemView.findViewById(R.id.pop_layout_relative);
    }
}
