/*
 * Shows a one-column list of students with a title row on top. Position 0 inflates the title
 * layout, and every later position shows one student's name and number on rows shaded alternately.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamGetRecordEntity;

public class ExamGradeRecordNumAdapter extends RecyclerView.Adapter<ExamGradeRecordNumAdapter.NumViewHolder> {

    /**
     * Students in display order. Entry i appears at adapter position i + 1, and a null list leaves
     * only the title row.
     */
    private List<ExamGetRecordEntity.ExamGetRecordStudent> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public ExamGradeRecordNumAdapter(Context context, List<ExamGetRecordEntity.ExamGetRecordStudent> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public NumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the position itself, so only position 0 gets the title layout
        // and all others use the student layout.
        if (viewType == 0) {
            return new NumViewHolder(mInflater.inflate(R.layout.item_exam_record_title, parent, false));
        }
        return new NumViewHolder(mInflater.inflate(R.layout.item_exam_name_info, parent, false));
    }

    @Override
    public void onBindViewHolder(NumViewHolder holder, int position) {
        // The title at position 0 is left as inflated. Student p - 1 fills position p, so position
        // 3 shows list index 2.
        if (position > 0) {
            ExamGetRecordEntity.ExamGetRecordStudent examGetRecordStudent = mList.get(position - 1);
            holder.mTv_name.setText(examGetRecordStudent.name);
            holder.mTv_num.setText(examGetRecordStudent.student_num);
            // Even positions get grey_s and odd ones grey_d, which gives student row r the same
            // shade here as in the score grid.
            if (position % 2 == 0) {
                holder.mLl_name.setBackgroundColor(mContext.getResources().getColor(R.color.exam_item_grey_s));
            } else {
                holder.mLl_name.setBackgroundColor(mContext.getResources().getColor(R.color.exam_item_grey_d));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a recycled holder is only rebound to the
        // position it was created for.
        return position;
    }

    static class NumViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mLl_name;
        private TextView mTv_name, mTv_num, tv_name_num;

        public NumViewHolder(View itemView) {
            super(itemView);
            tv_name_num = (TextView) itemView.findViewById(R.id.tv_name_num);
            mTv_name = (TextView) itemView.findViewById(R.id.tv_name);
            mTv_num = (TextView) itemView.findViewById(R.id.tv_num);
            mLl_name = (LinearLayout) itemView.findViewById(R.id.ll_name);
        }
    }
}
