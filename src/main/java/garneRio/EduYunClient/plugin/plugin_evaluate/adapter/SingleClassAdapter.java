/*
 * Lists the students of one class, labelling each row with real name and uid through a formatted
 * string resource. The type fixed at construction decides what a row does. Report and attendance
 * modes hide the arrow and let the whole row open a details screen. Evaluation mode shows the
 * arrow, and only the arrow opens the grade list. Every target receives that row's StudentAppraise
 * under the extra key IntentData.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.AttendanceEvaluationDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.SearchType;
import garneRio.EduYunClient.util.ListUtil;

public class SingleClassAdapter extends RecyclerView.Adapter<SingleClassAdapter.SingleClassViewHolder> {

    private List<AppraiseGetStudentInfoBean.StudentAppraise> mList;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * One of the SearchType modes, assigned only in the constructor. Any other value binds rows
     * with just a name and no click action.
     */
    private int mType;

    public SingleClassAdapter(Context context, List<AppraiseGetStudentInfoBean.StudentAppraise> list, int type) {
        mList = list;
        mContext = context;
        mType = type;
        mInflater = LayoutInflater.from(mContext);
    }


    /**
     * Replaces the list without any notify call. The caller has to refresh the RecyclerView
     * afterwards, or the displayed rows stay stale.
     */
    public void setData(List<AppraiseGetStudentInfoBean.StudentAppraise> list) {
        mList = list;
    }

    @NonNull
    @Override
    public SingleClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new SingleClassViewHolder(mInflater.inflate(R.layout.item_single_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SingleClassViewHolder holder, int i) {
        // Final so the click listeners below capture this row's student rather than reading the
        // list again at tap time.
        final AppraiseGetStudentInfoBean.StudentAppraise studentAppraise = mList.get(i);

        holder.mTv_name.setText(mContext.getResources().getString(R.string.student_item_name, studentAppraise.real_name, studentAppraise.uid));

        // Because mType never changes after construction, every row of one adapter takes the same
        // branch. Recycled holders therefore never mix arrow states or listener targets.
        if (mType == SearchType.STUDENT_REPORT) {
            holder.mSelect_arrow.setVisibility(View.GONE);
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入详情页面
                    Intent intent = new Intent(mContext, GradeListDetailsActivity.class);
                    // putExtra only accepts this object because it is Serializable or Parcelable.
                    // The same IntentData key is used in all three branches.
                    intent.putExtra("IntentData", studentAppraise);
                    mContext.startActivity(intent);
                }
            });
        } else if (mType == SearchType.ATTENDANCE_EVALUATION){
            holder.mSelect_arrow.setVisibility(View.GONE);
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入出勤评价详情页面
                    Intent intent = new Intent(mContext, AttendanceEvaluationDetailsActivity.class);
                    intent.putExtra("IntentData", studentAppraise);
                    mContext.startActivity(intent);
                }
            });
        } else if(mType == SearchType.EVALUATION){
            holder.mSelect_arrow.setVisibility(View.VISIBLE);
            // Here the listener sits on the arrow instead of mRl_all, so tapping elsewhere on the
            // row does nothing.
            holder.mSelect_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GradeListActivity.class);
                    intent.putExtra("IntentData", studentAppraise);
                    mContext.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Gives zero rows whenever ListUtil reports the list as empty, so onBindViewHolder is not
        // called in that case.
        return ListUtil.isEmpty(mList) ? 0 : mList.size();
    }

    static class SingleClassViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_name;

        private ImageView mSelect_arrow;

        private RelativeLayout mRl_all;

        public SingleClassViewHolder(View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.tv_name);
            mSelect_arrow = itemView.findViewById(R.id.select_arrow);
            mRl_all = itemView.findViewById(R.id.rl_all);
        }
    }

}
