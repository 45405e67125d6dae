/*
 * Lays out a loaded AppraiseFormResult as a vertical list with a fixed shape. Position 0 is the
 * health section, and positions 1 to kpiCount() hold one KPI section each. The next four positions
 * show the honours, teacher, self-appraisal and parent texts from kpi_report. getItemViewType,
 * onBindViewHolder and getItemCount all derive sections from kpiCount(), so they must change
 * together. Each ViewHolder looks up the view ids of all three layouts; fields its layout lacks
 * stay null and are touched only at positions of the matching view type.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

public class StudentReportAdapter extends RecyclerView.Adapter<StudentReportAdapter.StudentReportViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Result being shown. The adapter reads it on every bind and never replaces it, so showing a
     * new result needs a new adapter.
     */
    private AppraiseFormResult bean;

    public StudentReportAdapter(Context mContext, AppraiseFormResult bean) {
        inflater = LayoutInflater.from(mContext);
        this.bean = bean;
        this.mContext = mContext;

    }

    @NonNull
    @Override
    public StudentReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 0 inflates item_ll and 1 inflates item_quality_evaluation_score. Anything else,
        // which is -1 from getItemViewType, inflates item_student_report_four.
        if (viewType == 0) {
            return new StudentReportViewHolder(inflater.inflate(R.layout.item_ll, parent, false));
        } else if (viewType == 1) {
            return new StudentReportViewHolder(inflater.inflate(R.layout.item_quality_evaluation_score, parent, false));
        } else {
            return new StudentReportViewHolder(inflater.inflate(R.layout.item_student_report_four, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StudentReportViewHolder holder, int position) {
        if (position == 0) {
            // When health is not set, the section is hidden and the health adapter is given null
            // and 0, so a recycled holder does not keep earlier data.
            if (bean.is_health_set == 1) {
                holder.ll_parent.setVisibility(View.VISIBLE);
                holder.healthAdapter.setHealthData(bean.health_report, bean.hel_task_status);
            } else {
                holder.ll_parent.setVisibility(View.GONE);
                holder.healthAdapter.setHealthData(null, 0);
            }
        } else if (position > 0 && position < kpiCount() + 1) {
            if (bean.is_kpi_set == 0) {
                holder.mSecond_ll.setVisibility(View.GONE);
            } else {
                // Only the first KPI section shows the status tag, archived when task_status is 2
                // and unfiled otherwise, together with the thick divider. Later sections hide the
                // tag and use the thin divide_px instead.
                if (position > 1) {
                    holder.divide.setVisibility(View.GONE);
                    holder.divide_px.setVisibility(View.VISIBLE);
                    holder.mIv_tag.setVisibility(View.GONE);
                } else {
                    holder.mIv_tag.setVisibility(View.VISIBLE);
                    if (bean.task_status == 2) {
                        holder.mIv_tag.setImageResource(R.drawable.archived);
                    } else {
                        holder.mIv_tag.setImageResource(R.drawable.unfiled);

                    }
                    holder.divide.setVisibility(View.VISIBLE);
                    holder.divide_px.setVisibility(View.GONE);
                }
                holder.mSecond_ll.setVisibility(View.VISIBLE);
                // The height is reset to wrap content so the section's size follows the rows added
                // below.
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                final AppraiseFormResult.KpiInfo info = bean.kpi_report.kpi_list.get(position - 1);
                holder.mFirst_title.setText(mContext.getResources().getString(R.string.title_quality, info.kpi_name, info.kpi_weight + "%"));
                // Holders are recycled, so rows from an earlier bind are cleared before
                // rebuilding; without this they would pile up.
                holder.mSecond_ll.removeAllViews();
                // one row per child item, plus a final row for the score
                for (int i = 0; i < info.child_list.size() + 1; i++) {
                    View view = inflater.inflate(R.layout.item_student_report_second, holder.mSecond_ll, false);
                    LinearLayout item_second_ll = view.findViewById(R.id.item_second_ll);
                    TextView second_title = view.findViewById(R.id.second_level_title);
                    TextView second_content = view.findViewById(R.id.second_level_content);
                    RelativeLayout rl_result = view.findViewById(R.id.rl_result);
                    TextView tv_result = view.findViewById(R.id.tv_result);
                    // With two child items the loop runs for i = 0, 1 and 2. At i == 2, which
                    // equals child_list.size(), the row shows get_point, or a placeholder when it
                    // is empty, in place of child text.
                    if (i == info.child_list.size()) {
                        if (!TextUtils.isEmpty(info.get_point)) {
                            tv_result.setText(info.get_point);
                            tv_result.setTextColor(mContext.getResources().getColor(R.color.student_consolidate));
                        } else {
                            tv_result.setText("暂无");
                        }
                        item_second_ll.setVisibility(View.GONE);
                        rl_result.setVisibility(View.VISIBLE);
                    } else {
                        final AppraiseFormResult.KpiChildInfo childInfo = info.child_list.get(i);
                        second_title.setText(childInfo.kpi_child_name);
                        second_content.setText(childInfo.kpi_child_context);
                        item_second_ll.setVisibility(View.VISIBLE);
                        rl_result.setVisibility(View.GONE);
                    }
                    holder.mSecond_ll.addView(view);
                }
            }
        } else {
            // The text sections follow the KPIs; with kpiCount() of 3, positions 4 to 7 show
            // honours, teacher comment, self-appraisal and parent comment in that order. When
            // is_kpi_set is not 1, the whole row is hidden instead.
            if (bean.is_kpi_set == 1) {
                if (position == kpiCount() + 1) {
                    holder.tv_title.setText("获奖情况");
                    if (TextUtils.isEmpty(bean.kpi_report.student_honors_context)) {
                        holder.tv_content.setText("暂无");
                        // Gravity is set on both branches because a recycled holder may carry
                        // either alignment from an earlier bind.
                        holder.tv_content.setGravity(Gravity.CENTER);
                    } else {
                        holder.tv_content.setText(bean.kpi_report.student_honors_context);
                        holder.tv_content.setGravity(Gravity.START);
                    }
                } else if (position == kpiCount() + 2) {
                    holder.tv_title.setText("老师评语");
                    if (TextUtils.isEmpty(bean.kpi_report.teacher_appraise_context)) {
                        holder.tv_content.setText("暂无");
                    } else {
                        holder.tv_content.setText(bean.kpi_report.teacher_appraise_context);
                    }
                } else if (position == kpiCount() + 3) {
                    holder.tv_title.setText("学生自评");
                    if (TextUtils.isEmpty(bean.kpi_report.student_appraise_self_context)) {
                        holder.tv_content.setText("暂无");
                    } else {
                        holder.tv_content.setText(bean.kpi_report.student_appraise_self_context);
                    }
                } else if (position == kpiCount() + 4) {
                    holder.tv_title.setText("家长寄语");
                    if (TextUtils.isEmpty(bean.kpi_report.genearch_appraise_context)) {
                        holder.tv_content.setText("暂无");
                    } else {
                        holder.tv_content.setText(bean.kpi_report.genearch_appraise_context);
                    }
                }
            } else {
                holder.mLl_four.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position > 0 && position < kpiCount() + 1) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        // A null result gives an empty list. Otherwise the count is one health row, plus
        // kpiCount() KPI rows, plus four text rows. For example, three KPIs give 8 items and a
        // kpi_list that ListUtil treats as empty gives 5.
        if (bean == null) {
            return 0;
        } else {
            if (ListUtil.isEmpty(bean.kpi_report.kpi_list)) {
                return 5;
            } else {
                return 5 + bean.kpi_report.kpi_list.size();
            }
        }
    }

    private int kpiCount() {
        // Uses the same emptiness rule as getItemCount, so section positions always agree with the
        // item count.
        return ListUtil.isEmpty(bean.kpi_report.kpi_list) ? 0 : bean.kpi_report.kpi_list.size();
    }

    static class StudentReportViewHolder extends RecyclerView.ViewHolder {
        private TextView mFirst_title;
        private LinearLayout mSecond_ll;
        private ImageView mIv_tag;
        private View divide;
        private View divide_px;
        private LinearLayout mLl_four;
        private TextView tv_title, tv_content;
        private View ll_parent;
        private StudentReportHealthAdapter healthAdapter;

        public StudentReportViewHolder(View itemView) {
            super(itemView);
            ll_parent = itemView.findViewById(R.id.ll_parent);
            mFirst_title = itemView.findViewById(R.id.first_title);
            mSecond_ll = itemView.findViewById(R.id.second_ll);
            divide = itemView.findViewById(R.id.divide);
            divide_px = itemView.findViewById(R.id.divide_px);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);


            mIv_tag = itemView.findViewById(R.id.iv_tag);
            mLl_four = itemView.findViewById(R.id.ll_four);
            // Only a layout containing iv_recycler gets a health adapter; in the others
            // healthAdapter stays null, and it is used only at position 0.
            RecyclerView recyclerView = itemView.findViewById(R.id.iv_recycler);
            if (recyclerView != null) {
                // A two-column grid with vertical scrolling turned off, so the nested list does
                // not scroll on its own inside the outer list.
                recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                recyclerView.setItemAnimator(new MDefaultItemAnimator());
                healthAdapter = new StudentReportHealthAdapter(itemView.getContext());
                recyclerView.setAdapter(healthAdapter);
            }
        }
    }
}
