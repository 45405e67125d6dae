/*
 * Holds the text view for an item name and the surrounding layout that KnowledgeAdapter makes
 * clickable for each row.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;

class KnowledgeViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    View knowledge_layout;
    public KnowledgeViewHolder(View view) {
        super(view);
        textView = view.findViewById(R.id.pop_item);
        knowledge_layout = view.findViewById(R.id.pop_layout_relative);
    }
}
