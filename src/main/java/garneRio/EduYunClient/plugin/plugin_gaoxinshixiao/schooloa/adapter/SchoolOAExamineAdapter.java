/*
 * Feeds a RecyclerView with one row per AuditDetail. Each row inflates item_school_oa_examine into
 * an ExaminedViewHolder, and binding passes the item at that position to setDate. setDate fills
 * the texts and chooses between the finished layout and the waiting layout. The adapter keeps the
 * caller's list reference rather than a copy, so the caller must use the adapter's notify methods
 * after changing that list.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder.ExaminedViewHolder;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.AuditDetail;
import garneRio.EduYunClient.util.ListUtil;

public class SchoolOAExamineAdapter extends RecyclerView.Adapter<ExaminedViewHolder> {

    private Context context;
    private List<AuditDetail> list;

    public SchoolOAExamineAdapter(Context context, List<AuditDetail> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ExaminedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ExaminedViewHolder(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_school_oa_examine, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExaminedViewHolder examinedViewHolder, int i) {
        examinedViewHolder.setDate(list.get(i));
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtil.isEmpty reports the list empty, so list.size() is read only
        // when that check fails.
        return ListUtil.isEmpty(list) ? 0 : list.size();
    }
}
