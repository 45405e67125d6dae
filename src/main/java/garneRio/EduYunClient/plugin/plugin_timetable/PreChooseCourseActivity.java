/*
 * Shows a student's course pre-selection for one arrangement, as a list of course groups, each
 * with a two-column grid of its courses. onCreate reads the student uid and arrange id from the
 * intent, builds the outer list, then requests the choose detail over the network. The callback
 * colors the minimum and maximum counts inside a tip line and passes the group list to the outer
 * adapter. Each outer row makes its own inner adapter, which styles every course cell from its
 * can_choose and is_choose flags. initView must run before initData, because the callback writes
 * into the views initView looks up.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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

public class PreChooseCourseActivity extends BaseTitleActivity {
    private NoScrollRecyclerView mRec_pre_course;
    private MovingCourseAdapter mAdapter;
    private long mStudent_uid;
    private int mArrange_id;
    private TextView mTv_max_min;

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.choose_pre));
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0, and that 0 is still sent in the request.
        getIntentData();
        setContentView(R.layout.activity_pre_choose_course);
        initView();
        initData();
    }

    private void getIntentData() {
        mStudent_uid = getIntent().getLongExtra("student_uid", 0);
        mArrange_id = getIntent().getIntExtra("arrange_id", 0);
    }

    private void initView() {
        mTv_max_min = findViewById(R.id.tv_max_min);
        mRec_pre_course = findViewById(R.id.rec_pre_course);
        mAdapter = new MovingCourseAdapter(this);
        mRec_pre_course.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRec_pre_course.setAdapter(mAdapter);
    }

    private void initData() {
        showLoad();
        ChooseDetailEntity.getChooseDetail(this, mArrange_id, mStudent_uid, new OnNetRequestListener<ChooseDetailEntity>() {
            @Override
            public void onRequest(ChooseDetailEntity entity, String errorHing) {
                dismissLoad();
                if (entity != null) {
                    String message = getResources().getString(R.string.pre_tip, entity.min_choose_count, entity.max_choose_count);
                    // highlight the minimum and maximum counts inside the tip text
                    SpannableString msp = new SpannableString(message);
                    // The span starts where the min count's digits first appear in the message and
                    // ends just before the first "门". So if that number also shows up earlier in
                    // the text, coloring starts at that earlier spot.
                    msp.setSpan(new ForegroundColorSpan(Color.rgb(55, 202, 178)), message.indexOf(String.valueOf(entity.min_choose_count)), message.indexOf("门"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Colors the max count's digits, assuming exactly one character follows them
                    // at the end of the message. For example, max 12 in a 30-character message
                    // gives start 30-2-1=27 and end 29, which covers characters 27 and 28.
                    msp.setSpan(new ForegroundColorSpan(Color.rgb(55, 202, 178)), message.length() - (String.valueOf(entity.max_choose_count)).length() - 1, message.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    mTv_max_min.setText(msp);
                    // If group_list is null, the outer adapter's getItemCount returns 0 and the
                    // list shows empty.
                    mAdapter.setData(entity.group_list);
                } else {
                    // A null entity means the request failed, and the listener's error text is
                    // shown instead.
                    showMessage(errorHing);
                }
            }
        });
    }

    /**
     * Binds one course group per row: a min/max count label plus a nested grid of that group's
     * courses.
     */
    public class MovingCourseAdapter extends RecyclerView.Adapter<MovingCourseAdapter.MovingCourseViewHolder> {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<ChooseDetailEntity.CourseGroup> mList;

        public MovingCourseAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        public void setData(List<ChooseDetailEntity.CourseGroup> list) {
            // Keeps the caller's list reference and redraws every row, with no diff.
            mList = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MovingCourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_moving_course, parent, false);
            return new MovingCourseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MovingCourseViewHolder holder, int position) {
            ChooseDetailEntity.CourseGroup group = mList.get(position);
            holder.mTv_num.setText(mContext.getResources().getString(R.string.max_min_course, group.min_group_choose_count, group.max_group_choose_count));

            // A new inner adapter and a new grid manager are created on every bind, so a recycled
            // row never keeps the previous group's courses.
            MovingCourseItemAdapter adapter = new MovingCourseItemAdapter(mContext);
            holder.mRec_child_course.setLayoutManager(new GridLayoutManager(mContext, 2));
            holder.mRec_child_course.setAdapter(adapter);
            adapter.setData(group.gourp_info_list);

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the list can be laid out before the network reply
            // arrives.
            return mList == null ? 0 : mList.size();
        }

        public class MovingCourseViewHolder extends RecyclerView.ViewHolder {
            private TextView mTv_num;
            private RecyclerView mRec_child_course;

            public MovingCourseViewHolder(View itemView) {
                super(itemView);
                mTv_num = itemView.findViewById(R.id.tv_num);
                mRec_child_course = itemView.findViewById(R.id.rec_child_course);
            }
        }
    }

    /**
     * Fills one group's course grid; each cell shows the course name and, when it is nonzero, that
     * course's choose count.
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
            mList = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MovingCourseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_moving_course_item, parent, false);
            return new MovingCourseItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MovingCourseItemViewHolder holder, int position) {
            setCanNotChoose(mList.get(position), holder);
        }

        private void setCanNotChoose(ChooseDetailEntity.CourseGroupDtl courseGroupDtl, MovingCourseItemViewHolder holder) {
            holder.mCb_course.setText(courseGroupDtl.study_name);
            // Resets the default text color first because holders are recycled. A can_choose value
            // that is neither 0 nor 1 keeps this color and whatever background the view last had.
            holder.mCb_course.setTextColor(getResources().getColor(R.color.blacktext));
            SpannableString msp = new SpannableString(getResources().getString(R.string.choose_course_num, courseGroupDtl.max_choose_count));
            // Colors from index 5 up to the second-to-last character of the formatted count text.
            // For example, a 9-character string gets indices 5 through 7 colored.
            msp.setSpan(new ForegroundColorSpan(Color.rgb(55, 202, 178)), 5, msp.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mTv_choose_num.setText(msp);
            if (courseGroupDtl.max_choose_count == 0) {
                // INVISIBLE, rather than GONE, keeps the cell layout the same size whether or not
                // a count is shown.
                holder.mTv_choose_num.setVisibility(View.INVISIBLE);
            } else {
                holder.mTv_choose_num.setVisibility(View.VISIBLE);
            }
            // can_choose 0 shows a grayed, unavailable cell. For 1, is_choose decides between the
            // open style (teal text) and the already-chosen style (white text).
            switch (courseGroupDtl.can_choose) {
                case 0:
                    holder.mCb_course.setBackgroundResource(R.drawable.select_cant_chose);
                    holder.mCb_course.setTextColor(getResources().getColor(R.color.gray_content));
                    break;
                case 1:
                    if (courseGroupDtl.is_choose == 0) {
                        holder.mCb_course.setBackgroundResource(R.drawable.select_can_chose);
                        holder.mCb_course.setTextColor(Color.rgb(56, 202, 181));
                    } else {
                        holder.mCb_course.setBackgroundResource(R.drawable.select_chosed);
                        holder.mCb_course.setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
    }

    /**
     * Holds one course cell: the course-name view styled like a checkbox, and the count label
     * under it.
     */
    public class MovingCourseItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mCb_course;
        private TextView mTv_choose_num;

        public MovingCourseItemViewHolder(View itemView) {
            super(itemView);
            mCb_course = itemView.findViewById(R.id.cb_course);
            mTv_choose_num = itemView.findViewById(R.id.tv_choose_num);
        }
    }
}
