/*
 * Shows the result of one student's course choice. onCreate reads the student uid and arrange id
 * from the launching Intent, builds the views, then requests the choice detail for them. The reply
 * fills a header with the overall minimum and maximum counts, coloring both numbers, and hands the
 * group list to MovingCourseAdapter. Each group row nests a two-column grid driven by
 * MovingCourseItemAdapter. Its cells show a course name, its chosen count and a background picked
 * from can_choose and is_choose, with the course view disabled.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseDetailEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollRecyclerView;

public class CheckChooseResultActivity extends BaseTitleActivity {

    /**
     * Both ids come from Intent extras and default to 0 when absent; they are only read in
     * initData.
     */
    private long mStudent_uid;
    private int mArrange_id;
    private NoScrollRecyclerView mRec_check_course;
    private MovingCourseAdapter mAdapter;
    /**
     * Header line with the overall minimum and maximum choose counts, filled only when the detail
     * request succeeds.
     */
    private TextView mTv_max_min;
    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.choose_end));
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData must run before initData, which sends these ids, and initView before
        // initData so the callback finds mTv_max_min and mAdapter already set.
        getIntentData();
        setContentView(R.layout.activity_check_choose_result);
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mStudent_uid = intent.getLongExtra("student_uid", 0);
        mArrange_id = intent.getIntExtra("arrange_id", 0);
    }

    private void initData() {
        ChooseDetailEntity.getChooseDetail(this, mArrange_id, mStudent_uid, new OnNetRequestListener<ChooseDetailEntity>() {
            @Override
            public void onRequest(ChooseDetailEntity model, String error) {
                // A non-empty error only shows a message; the header and the group list stay
                // empty.
                if (!TextUtils.isEmpty(error)) {
                    showMessage(error);
                } else {
                    String text = getResources().getString(R.string.check_tip, model.min_choose_count,model.max_choose_count);
                    SpannableString ss = new SpannableString(text);
                    // Colors from the first occurrence of the minimum's digits up to, but not
                    // including, the first "门" character, since the span end is exclusive.
                    ss.setSpan(new ForegroundColorSpan(0xFF37CAB2), text.indexOf(String.valueOf(model.min_choose_count)), text.indexOf("门"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Colors the maximum's digits on the basis that exactly one character follows
                    // them: with max 12 and a 20-character text the span is 17 to 19, covering
                    // indices 17 and 18.
                    ss.setSpan(new ForegroundColorSpan(0xFF37CAB2), text.length()-String.valueOf(model.max_choose_count).length() -1, text.length() -1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mTv_max_min.setText(ss);
                    // Replacing the list rebinds every group row.
                    mAdapter.setData(model.group_list);

                }
            }
        });
    }

    private void initView() {
        mTv_max_min = findViewById(R.id.tv_max_min);
        mRec_check_course = findViewById(R.id.rec_check_course);
        mAdapter = new MovingCourseAdapter(this);
        mRec_check_course.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRec_check_course.setAdapter(mAdapter);
    }



    /**
     * Outer list adapter: one row per course group, each with its min/max line and a nested course
     * grid.
     */
    public class MovingCourseAdapter extends RecyclerView.Adapter<MovingCourseAdapter.MovingCourseViewHolder> {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<ChooseDetailEntity.CourseGroup> mList;


        public MovingCourseAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the list reference as given; a null list shows zero rows through getItemCount.
         */
        public void setData(List<ChooseDetailEntity.CourseGroup> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public MovingCourseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MovingCourseViewHolder(mLayoutInflater.inflate(R.layout.item_moving_course, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MovingCourseViewHolder movingCourseViewHolder, int i) {
            final ChooseDetailEntity.CourseGroup courseGroup = mList.get(i);
            movingCourseViewHolder.mTv_num.setText(mContext.getResources().getString(R.string.max_min_course, courseGroup.min_group_choose_count, courseGroup.max_group_choose_count));
            // Each bind builds a new inner adapter and a 2-column GridLayoutManager, so a recycled
            // row is fully repopulated from this group's gourp_info_list.
            MovingCourseItemAdapter adapter = new MovingCourseItemAdapter(mContext);
            movingCourseViewHolder.mRec_child_course.setLayoutManager(new GridLayoutManager(mContext, 2));
            movingCourseViewHolder.mRec_child_course.setAdapter(adapter);
            adapter.setData(courseGroup.gourp_info_list);

        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public class MovingCourseViewHolder extends RecyclerView.ViewHolder {
            private TextView mTv_num;
            private RecyclerView mRec_child_course;

            public MovingCourseViewHolder(@NonNull View itemView) {
                super(itemView);
                mTv_num = itemView.findViewById(R.id.tv_num);
                mRec_child_course = itemView.findViewById(R.id.rec_child_course);
            }
        }
    }

    /**
     * Inner grid adapter for one group's courses; each cell shows a name, a count line and a state
     * background.
     */
    public class MovingCourseItemAdapter extends RecyclerView.Adapter<MovingCourseItemViewHolder> {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<ChooseDetailEntity.CourseGroupDtl> mList;



        public MovingCourseItemAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        public void setData(List<ChooseDetailEntity.CourseGroupDtl> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public MovingCourseItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MovingCourseItemViewHolder(mLayoutInflater.inflate(R.layout.item_moving_course_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MovingCourseItemViewHolder movingCourseViewHolder, int i) {
            final ChooseDetailEntity.CourseGroupDtl item = mList.get(i);
            // Disabling the course view means the cell only displays its state and does not react
            // as a control.
            movingCourseViewHolder.mCb_course.setEnabled(false);
            /**
             * 0 不可用
             * 1 可用 ；选中时为选中颜色
             */
            switch (item.can_choose) {
                // Every can_choose value ends up in setCanChoose, which branches on the value
                // itself.
                default:
                    setCanChoose(item, movingCourseViewHolder);
                    break;

            }

        }

        private void setCanChoose(ChooseDetailEntity.CourseGroupDtl item, MovingCourseItemViewHolder holder) {

            // Both strings are built, but only one is shown, chosen by whether max_choose_count is
            // 0.
            String noMaxText = getResources().getString(R.string.choose_course_chosed_nomax,item.now_choose_count);
            String text = getResources().getString(R.string.choose_course_chosed, item.now_choose_count, item.max_choose_count);
            holder.mCb_course.setText(item.study_name);
            // Text colors are reset to black first because holders are recycled and the branches
            // below may have recolored an earlier item.
            holder.mCb_course.setTextColor(getResources().getColor(R.color.blacktext));
            holder.mTv_choose_num.setTextColor(getResources().getColor(R.color.blacktext));
            if (item.max_choose_count == 0) {
                SpannableString ss = new SpannableString(noMaxText);
                // With no maximum, colors from the chosen count's digits through the second-last
                // character of the text.
                ss.setSpan(new ForegroundColorSpan(0xFF37CAB2), noMaxText.indexOf(String.valueOf(item.now_choose_count)), ss.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.mTv_choose_num.setText(ss);
            } else {
                SpannableString ss = new SpannableString(text);
                // With a maximum, colors from the chosen count's digits up to, not including, the
                // first "/".
                ss.setSpan(new ForegroundColorSpan(0xFF37CAB2), text.indexOf(String.valueOf(item.now_choose_count)), text.indexOf("/"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.mTv_choose_num.setText(ss);
            }

            // Value 0 gives the select_cant_chose background with grey text; 1 gives
            // select_can_chose with teal text when is_choose is 0, otherwise select_chosed with
            // white text; any other value keeps the black text set above and leaves the background
            // unchanged.
            switch (item.can_choose) {
                case 0:
                    holder.mCb_course.setBackgroundResource(R.drawable.select_cant_chose);
                    holder.mCb_course.setTextColor(getResources().getColor(R.color.gray_content));
                    break;
                case 1:
                    if (item.is_choose == 0) {
                        holder.mCb_course.setBackgroundResource(R.drawable.select_can_chose);
                        holder.mCb_course.setTextColor(0xFF38CAB5);
                    } else {
                        holder.mCb_course.setBackgroundResource(R.drawable.select_chosed);
                        holder.mCb_course.setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
                default:
                    break;
            }


        }


        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }


    }

    /**
     * Holder for one course cell: mCb_course carries the course name and state background,
     * mTv_choose_num the chosen-count line.
     */
    public class MovingCourseItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mCb_course;
        private TextView mTv_choose_num;

        public MovingCourseItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mCb_course = itemView.findViewById(R.id.cb_course);
            mTv_choose_num = itemView.findViewById(R.id.tv_choose_num);
        }
    }
}
