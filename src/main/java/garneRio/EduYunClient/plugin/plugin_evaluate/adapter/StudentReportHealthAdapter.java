/*
 * Renders a student's health report as a flat list. It has five fixed rows (name, gender,
 * birthday, school, class) followed by one row per health item. setHealthData swaps in the report
 * and task value, then asks RecyclerUtil to refresh from the old row count to the new one. Until
 * that call the list is empty. The task value only affects the gender row, where 2 shows an
 * archived tag and any other value an unfiled one.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.util.RecyclerUtil;

public class StudentReportHealthAdapter extends RecyclerView.Adapter<StudentReportHealthAdapter.StudentReportHealthHolder> {
    private Resources resources;
    private AppraiseFormResult.HealthReport mHealth;
    /**
     * Task state from the caller. It is only compared with 2 when binding row 1.
     */
    private int hel_task;

    public StudentReportHealthAdapter(Context context) {
        resources = context.getResources();
    }

    public void setHealthData(AppraiseFormResult.HealthReport healthReport, int task) {
        // The old count must be read before mHealth is replaced, because getItemCount is derived
        // from mHealth. Reading it afterwards would pass the new count twice.
        int count = getItemCount();
        mHealth = healthReport;
        hel_task = task;
        RecyclerUtil.notifyItemChanged(this, count, getItemCount());
    }

    @NonNull
    @Override
    public StudentReportHealthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StudentReportHealthHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_quality_heath_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StudentReportHealthHolder holder, int position) {
        // Even positions show the divider, and odd ones keep its space but hide it. For example,
        // rows 0, 2 and 4 show it while rows 1 and 3 do not.
        if (position % 2 == 0)
            holder.divider.setVisibility(View.VISIBLE);
        else
            holder.divider.setVisibility(View.INVISIBLE);
        // Tag visibility is set in every case because holders are recycled between the tagged
        // gender row and the untagged rows.
        switch (position) {
            case 0:
                holder.text.setText(resources.getString(R.string.heath_name, mHealth.real_name));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 1:
                holder.text.setText(resources.getString(R.string.heath_sex, mHealth.gener_str));
                if (hel_task == 2) {
                    holder.mIv_tag.setImageResource(R.drawable.archived);
                } else {
                    holder.mIv_tag.setImageResource(R.drawable.unfiled);
                }
                holder.mIv_tag.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.text.setText(resources.getString(R.string.heath_brithday, mHealth.birthday));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 3:
                holder.text.setText(resources.getString(R.string.heath_school, mHealth.school_name));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 4:
                holder.text.setText(resources.getString(R.string.heath_class, mHealth.class_name));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            // Item rows start at position 5, so position 7 maps to items.get(2). This branch is
            // only reached when items is non-null, because with null items the count stops at 5.
            default:
                AppraiseFormResult.HealthItem healthItem = mHealth.items.get(position - 5);
                holder.text.setText(resources.getString(R.string.heath_item_str, healthItem.name, healthItem.value));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // No report gives 0 rows, and a report with null items gives just the 5 fixed rows. A
        // report with 3 items gives 8.
        return mHealth == null ? 0 : (mHealth.items == null ? 5 : 5 + mHealth.items.size());
    }

    static class StudentReportHealthHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private View divider;
        private ImageView mIv_tag;

        private StudentReportHealthHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.health_item_text);
            divider = itemView.findViewById(R.id.health_item_divider);
            mIv_tag = itemView.findViewById(R.id.iv_tag);
        }
    }
}
