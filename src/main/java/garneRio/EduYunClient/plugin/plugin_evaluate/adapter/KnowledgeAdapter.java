/*
 * Lists AttMoveGetType items by name in a RecyclerView and colours the one whose name equals the
 * name given at construction. A tapped item is reported, together with the isLeft flag, to a
 * registered listener. The list is held by reference and each row uses the popup item layout.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;

public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeViewHolder> {

    private List<SubjectAssessmentData.AttMoveGetType> list;
    /**
     * Passed back unchanged with every tap, so the listener can tell which adapter instance the
     * tap came from.
     */
    private boolean isLeft;
    private String name;

    public KnowledgeAdapter(List<SubjectAssessmentData.AttMoveGetType> list, boolean isLeft, String name) {
        this.list = list;
        this.isLeft = isLeft;
        this.name = name;
    }

    @NonNull
    @Override
    public KnowledgeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_popupwindow_background, viewGroup, false);
        return new KnowledgeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull KnowledgeViewHolder viewHolder, final int i) {

        viewHolder.textView.setText(list.get(i).name);
        // The click reads the item at position i as captured when the row was bound; the listener
        // must be set before any row is tapped.
        viewHolder.knowledge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckItemListener.setResult(list.get(i), isLeft);
            }
        });
        // Orange marks the item matching the current name; every other row is reset to grey, which
        // also clears the highlight from a recycled row.
        if (name.equals(list.get(i).name)) {
            viewHolder.textView.setTextColor(Color.parseColor("#FF8000"));
        } else {
            viewHolder.textView.setTextColor(Color.parseColor("#ff565656"));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnCheckItemListener onCheckItemListener;

    public void setOnCheckItemListener(OnCheckItemListener listener) {
        this.onCheckItemListener = listener;
    }

    public interface OnCheckItemListener {
        public void setResult(SubjectAssessmentData.AttMoveGetType itemName, boolean isleft);
    }
}
