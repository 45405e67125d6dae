/*
 * Shows the audit steps of one leave request in a RecyclerView, one row per AuditDetail in the
 * list given to the constructor. Each row shows its step name and source. A step whose status is 0
 * shows the check layout. Any other status shows the detail layout, filled with the result
 * message, remark and time. The list is held by reference, so the adapter shows whatever the owner
 * later puts in it once it is notified.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveDetailResult;

public class TeacherLeaveDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mContext;
    private LayoutInflater mInflater;
    private List<TeacherLeaveDetailResult.AuditDetail> auditDetails;

    public TeacherLeaveDetailAdapter(Activity context, List<TeacherLeaveDetailResult.AuditDetail> auditDetails) {
        mContext = context;
        this.auditDetails = auditDetails;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder whatever the viewType, so onBindViewHolder can
        // cast the holder without a check.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_teaacher_leave_detail_item , parent, false);
        return new TeacherLeaveDetailHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TeacherLeaveDetailHolder viewHolder = (TeacherLeaveDetailHolder) holder;

        viewHolder.office_type.setText(auditDetails.get(position).audit_name);
        viewHolder.office_name.setText(auditDetails.get(position).audit_from);
        // Holders are reused, so each branch sets the visibility of both layouts; otherwise a
        // recycled row could keep the layout of its earlier state. For status 0 the result texts
        // are not reset, but they sit inside detail_data, which is hidden.
        if (auditDetails.get(position).status == 0) {
            viewHolder.ll_check.setVisibility(View.VISIBLE);
            viewHolder.detail_data.setVisibility(View.GONE);
        } else {
            viewHolder.ll_check.setVisibility(View.GONE);
            viewHolder.detail_data.setVisibility(View.VISIBLE);
            viewHolder.office_pass.setText(auditDetails.get(position).audit_status_mes);
            viewHolder.office_remarks.setText(auditDetails.get(position).audit_remark);
            viewHolder.office_time.setText(auditDetails.get(position).audit_time);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows and onBindViewHolder is never
        // reached.
        return auditDetails == null ? 0 : auditDetails.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does no findViewById
     * calls.
     */
    class TeacherLeaveDetailHolder extends RecyclerView.ViewHolder {
        private TextView office_type;// 教务处审核
        private TextView office_name;// 负责人:张三
        private TextView office_pass;//审核通过
        private TextView office_remarks;//备注
        private TextView office_time;// 审核时间
        private LinearLayout ll_check;
        private LinearLayout detail_data;

        public TeacherLeaveDetailHolder(View view) {
            super(view);

            office_type = view.findViewById(R.id.office_type);
            office_name = view.findViewById(R.id.office_name);
            office_pass = view.findViewById(R.id.office_pass);
            office_remarks = view.findViewById(R.id.office_remarks);
            office_time = view.findViewById(R.id.office_time);
            ll_check = view.findViewById(R.id.ll_check);
            detail_data = view.findViewById(R.id.detail_data);
        }
    }
}
