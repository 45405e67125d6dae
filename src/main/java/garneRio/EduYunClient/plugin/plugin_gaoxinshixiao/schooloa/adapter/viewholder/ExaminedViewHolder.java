/*
 * Fills one audit-history row from an AuditDetail: the auditor, the status text, the remark, the
 * time and the step title. A status of 0 hides the detail block and shows the waiting label; any
 * other status does the reverse.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.AuditDetail;

public class ExaminedViewHolder extends RecyclerView.ViewHolder {

    Context context;
    private TextView examine_person;
    private TextView examine_reson;
    private TextView examine_remark;
    private TextView examine_time;
    private TextView wait_examine;
    private TextView examine_title;
    private View examine_layout;

    public ExaminedViewHolder(Context context, View itemView) {
        super(itemView);
        examine_person = itemView.findViewById(R.id.examine_person);
        examine_reson = itemView.findViewById(R.id.examine_reson);
        examine_remark = itemView.findViewById(R.id.examine_remark);
        examine_time = itemView.findViewById(R.id.examine_time);
        wait_examine = itemView.findViewById(R.id.wait_examine);
        examine_title = itemView.findViewById(R.id.examine_title);
        examine_layout = itemView.findViewById(R.id.examine_layout);
    }

    public void setDate(AuditDetail auditDetail) {
        // The raw fields go straight to setText, and TextView shows a null value as empty text.
        examine_person.setText(auditDetail.audit_from);
        examine_reson.setText(auditDetail.audit_status_mes);
        examine_remark.setText(auditDetail.audit_remark);
        examine_time.setText(auditDetail.audit_time);
        examine_title.setText(auditDetail.audit_name);
        // Both views are set in each branch, so a recycled row never keeps the visibility from its
        // previous state.
        if (auditDetail.status == 0) {
            examine_layout.setVisibility(View.GONE);
            wait_examine.setVisibility(View.VISIBLE);
        } else {
            examine_layout.setVisibility(View.VISIBLE);
            wait_examine.setVisibility(View.GONE);
        }
    }
}
