/*
 * Binds one row of a RecyclerView list with a year, average score, average position, type and
 * level taken from a PointLine. The constructor looks up the five text views once per inflated
 * row, and setContent fills them again on each bind.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineResult;

class FractionallineHolder extends RecyclerView.ViewHolder {
    private TextView tv_yeas, tv_average, tv_mean_precedence, tv_subject, tv_matriculate;

    FractionallineHolder(View view) {
        super(view);
        tv_yeas = view.findViewById(R.id.tv_yeas);
        tv_average = view.findViewById(R.id.tv_average);
        tv_mean_precedence = view.findViewById(R.id.tv_mean_precedence);
        tv_subject = view.findViewById(R.id.tv_subject);
        tv_matriculate = view.findViewById(R.id.tv_matriculate);
    }

    /**
     * Each field shows "/" when it is null or has length zero, since TextUtils.isEmpty is true for
     * both; any other string is shown unchanged.
     */
    public void setContent(PointLineResult.PointLine pointLine) {
        tv_yeas.setText(TextUtils.isEmpty(pointLine.year) ? "/" : pointLine.year);
        tv_average.setText(TextUtils.isEmpty(pointLine.avg_point) ? "/" : pointLine.avg_point);
        tv_mean_precedence.setText(TextUtils.isEmpty(pointLine.avg_position) ? "/" : pointLine.avg_position);
        tv_subject.setText(TextUtils.isEmpty(pointLine.type) ? "/" : pointLine.type);
        tv_matriculate.setText(TextUtils.isEmpty(pointLine.level) ? "/" : pointLine.level);
    }
}
