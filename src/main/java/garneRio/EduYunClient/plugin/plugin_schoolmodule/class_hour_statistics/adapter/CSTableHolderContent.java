/*
 * Adds the shared parts of a content row: a phase-and-subject label and a rounded frame whose
 * bottom corners and bottom margin depend on whether the row ends its group.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CSTableHolderContent extends CSTableHolder {
    private RoundFrameLayout round;
    private TextView duan;//学段科目
    private float radio;

    CSTableHolderContent(View itemView, boolean canEdit) {
        super(itemView, canEdit);
        round = itemView.findViewById(R.id.table_text_round);
        duan = itemView.findViewById(R.id.table_text_xueduan);
        // Corner radius in pixels, taken from the common_dp_5 dimension; also used as the bottom
        // margin of a group's last row.
        radio = mContext.getResources().getDimension(R.dimen.common_dp_5);
    }

    public void setTable(CSDetailTable table, boolean bottom) {
        // super.setTable has already run checkBottom and updateTableValue for the new row before
        // the label is filled.
        super.setTable(table, bottom);
        duan.setText(mContext.getResources().getString(R.string.class_hour_statistics_phase_subject, table.phase_name, table.subject_name));
    }

    public void checkBottom(boolean bBottom) {
        if (round != null) {
            if (bBottom) {
                // Bottom rows get radio in the second and fourth radius slots; other rows get no
                // rounding.
                round.setRoundRadius(0, radio, 0, radio);
            } else {
                round.setRoundRadius(0, 0, 0, 0);
            }
            // The cast requires the frame's parent to be a RelativeLayout. The top margin is
            // forced to 0; the bottom margin is radio truncated to int for bottom rows and 0
            // otherwise.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) round.getLayoutParams();
            if (layoutParams != null) {
                if (bBottom) {
                    layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, (int) radio);
                } else {
                    layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
                }
            }
            round.setLayoutParams(layoutParams);
        }
    }
}
