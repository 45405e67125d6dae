/*
 * Shows a teacher's statistics for one exam, which arrives as a serialized entity, and leads on to
 * per-class detail. onCreate reads the exam, binds the views, then requests the summary. The
 * result fills the text fields and is kept in mEntity. The details button either fetches a
 * per-class list, kept in mEntityInfo and shown in the RecyclerView in place of the summary card,
 * or opens the web chart screen directly. Which of the two panels is visible decides what the
 * share button sends and whether back closes the screen or only returns to the summary.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherMutiClassEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherMutiInfoEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherStatisticsEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.DensityUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class StatisticalGradeActivity extends BaseTitleActivity {
    /**
     * Intent extra key for the exam id; StatusticalGradePicActivity reads it back as an int.
     */
    public static final String EXAM_ID = "exam_id";
    private TextView mTv_exam_state;
    private TextView mExam_class_tv,mTest_number_tv,mActual_reference_number_tv,mLack_number_tv,mPossible_number_tv,mZero_number_tv,
    mHighest_score_tv,mPass_number_tv,mPass_rate_tv,mNo_pass_number_tv,mNo_pass_rate_tv,mAverage_score_tv,mLowest_score_tv;
    private RoundFrameLayout mLl_all;
    /**
     * Summary from the first request; it stays null until that succeeds, and both the details
     * click and sharing return early while it is null.
     */
    public ExamTeacherStatisticsEntity mEntity;
    /**
     * Per-class result; only a non-null response replaces it, so after a null response sharing
     * still uses the earlier data.
     */
    public ExamTeacherMutiInfoEntity mEntityInfo;
    private ExamTeacherHomepageEntity mTeacherExam;
    private RecyclerView mMuti_class_rec;
    private MutiClassAdapter mAdapter;
    /**
     * Backing list of MutiClassAdapter, refilled in place on each per-class response so the
     * adapter keeps reading the same instance.
     */
    private List<ExamTeacherMutiClassEntity> examList;
    /**
     * Built on the first share tap and reused after that.
     */
    public ShareUtil uMmanager;

    @Override
    public void initTitle() {
        setTitleMiddle("成绩统计");
        setDefaultBack();
        setTitleRightImage(R.drawable.share_icon);
    }

    @Override
    public void onClickRight() {
        // Shares whichever panel is showing: the class list uses mEntityInfo and the summary uses
        // mEntity; if that panel has no data yet, the tap does nothing.
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
        }
        ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
        if (mMuti_class_rec.getVisibility() == View.VISIBLE) {
            if (mEntityInfo == null) {
                return;
            }
            entity.url = mEntityInfo.share_url;
            entity.content = mEntityInfo.share_content;
            entity.title = mEntityInfo.share_title;
        } else {
            if (mEntity == null) {
                return;
            }
            entity.url = mEntity.share_url;
            entity.content = mEntity.share_content;
            entity.title = mEntity.share_title;
        }
        uMmanager.setShare(entity);
        uMmanager.openShare();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_grade);
        mTeacherExam = (ExamTeacherHomepageEntity)getIntent().getSerializableExtra("IntentData");
        // The exam must come in under the IntentData key; without it the screen closes before
        // views are bound, since initData reads its exam_id.
        if (mTeacherExam == null) {
            showMessage("exam null");
            finish();
            return;
        }
        initView();
        initData();
    }

    private void initData() {
        // Must exist before the adapter's getItemCount runs, so it is created here before the
        // request rather than in the callback.
        examList = new ArrayList<>();
        showLoad();
        ExamTeacherStatisticsEntity.getExamTeacherStatisticsList(StatisticalGradeActivity.this, mTeacherExam.exam_id, new OnNetRequestListener<ExamTeacherStatisticsEntity>() {
            @Override
            public void onRequest(ExamTeacherStatisticsEntity entity, String msg) {
                dismissLoad();
                // A non-empty msg counts as an error and wins over any entity, so the fields keep
                // their layout defaults.
                if (!TextUtils.isEmpty(msg)) {
                    showMessage(msg);
                    return;
                }
                if (entity != null) {
                    mEntity = entity;
                    setData(entity);
                }
            }
        });
    }

    /**
     * Copies each non-empty string field to its view; an empty or null value leaves the view's
     * current text, so a partial response never blanks a field.
     */
    private void setData(ExamTeacherStatisticsEntity entity) {
        if (!TextUtils.isEmpty(entity.exam_name)) {
            mTv_exam_state.setText(entity.exam_name);
        }
        if (!TextUtils.isEmpty(entity.class_name)) {
            mExam_class_tv.setText(entity.class_name);
        }
        if (!TextUtils.isEmpty(entity.should_count)) {
            mTest_number_tv.setText(entity.should_count);
        }
        if (!TextUtils.isEmpty(entity.actual_count)) {
            mActual_reference_number_tv.setText(entity.actual_count);
        }
        if (!TextUtils.isEmpty(entity.abcent_count)) {
            mLack_number_tv.setText(entity.abcent_count);
        }
        if (!TextUtils.isEmpty(entity.full_credit_count)) {
            mPossible_number_tv.setText(entity.full_credit_count);
        }
        if (!TextUtils.isEmpty(entity.zero_count)) {
            mZero_number_tv.setText(entity.zero_count);
        }
        if (!TextUtils.isEmpty(entity.max_score)) {
            mHighest_score_tv.setText(entity.max_score);
        }
        if (!TextUtils.isEmpty(entity.pass_count)) {
            mPass_number_tv.setText(entity.pass_count);
        }
        if (!TextUtils.isEmpty(entity.pass_rate)) {
            mPass_rate_tv.setText(entity.pass_rate);
        }
        if (!TextUtils.isEmpty(entity.failed_count)) {
            mNo_pass_number_tv.setText(entity.failed_count);
        }
        if (!TextUtils.isEmpty(entity.failed_rate)) {
            mNo_pass_rate_tv.setText(entity.failed_rate);
        }
        if (!TextUtils.isEmpty(entity.average_score)) {
            mAverage_score_tv.setText(entity.average_score);
        }
        if (!TextUtils.isEmpty(entity.min_score)) {
            mLowest_score_tv.setText(entity.min_score);
        }
    }

    private void initView() {
        mTv_exam_state = (TextView) findViewById(R.id.tv_exam_state);
        mExam_class_tv = (TextView) findViewById(R.id.exam_class_tv);
        mTest_number_tv = (TextView) findViewById(R.id.test_number_tv);
        mActual_reference_number_tv = (TextView) findViewById(R.id.actual_reference_number_tv);
        mLack_number_tv = (TextView) findViewById(R.id.lack_number_tv);
        mPossible_number_tv = (TextView) findViewById(R.id.possible_number_tv);
        mZero_number_tv = (TextView) findViewById(R.id.zero_number_tv);
        mHighest_score_tv = (TextView) findViewById(R.id.highest_score_tv);
        mPass_number_tv = (TextView) findViewById(R.id.pass_number_tv);
        mPass_rate_tv = (TextView) findViewById(R.id.pass_rate_tv);
        mNo_pass_number_tv = (TextView) findViewById(R.id.no_pass_number_tv);
        mNo_pass_rate_tv = (TextView) findViewById(R.id.no_pass_rate_tv);
        mAverage_score_tv = (TextView) findViewById(R.id.average_score_tv);
        mLowest_score_tv = (TextView) findViewById(R.id.lowest_score_tv);
        mLl_all = (RoundFrameLayout) findViewById(R.id.ll_all);
        // Rounds the summary card's corners by the common_dp_5 dimension.
        mLl_all.setRoundRadius(getResources().getDimension(R.dimen.common_dp_5));
        LinearLayout mLl_circle = (LinearLayout) findViewById(R.id.ll_circle);
        mMuti_class_rec = (RecyclerView) findViewById(R.id.muti_class_rec);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMuti_class_rec.setLayoutManager(manager);
        mMuti_class_rec.setHasFixedSize(true);
        // Divider between class rows, drawn with the stroke_dark colour.
        mMuti_class_rec.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.stroke_dark)), 1));
        mAdapter = new MutiClassAdapter();
        mMuti_class_rec.setAdapter(mAdapter);
        // Clicks on this view are handled by the listener that getUnDoubleClickListener builds
        // below.
        findViewById(R.id.check_details_view).setOnClickListener(mUnDoubleClickListener);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // fill the row with grey dots across the screen width
        int screenWidth = ScreenlUtil.getScreenWidth(this);
        // Dot count is the screen width divided by the dot step in pixels, truncated; for example,
        // a 1080 px screen with a 12 px step gives 90 dots, and the remainder stays empty.
        int width = screenWidth/ DensityUtil.dip2px(this, getResources().getDimension(R.dimen.common_dp_2));
        for (int i =0; i<width;i++ ) {
            // Inflated without attaching, then added explicitly, so each dot keeps the layout
            // params from its item layout.
            mLl_circle.addView(mInflater.inflate(R.layout.item_image_grey, mLl_circle, false));
        }
    }

    @Override
    public void onClickLeft() {
        // Back from the class list returns to the summary instead of closing the screen; back
        // finishes the activity only from the summary.
        if (mMuti_class_rec.getVisibility() == View.VISIBLE) {
            mMuti_class_rec.setVisibility(View.GONE);
            mLl_all.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only check_details_view is handled; any other id does nothing.
                switch (v.getId()) {
                    case R.id.check_details_view:
                        if (mEntity == null) {
                            return;
                        }
                        // When has_muti_class is 1, the per-class list is fetched and shown; any
                        // other value opens the chart screen directly with the summary's request
                        // and the exam's class id.
                        if (mEntity.has_muti_class == 1) {
                            showLoad();
                            ExamTeacherMutiClassEntity.getExamTeacherMutiClass(StatisticalGradeActivity.this, mTeacherExam.exam_id,
                                    new OnNetRequestListener<ExamTeacherMutiInfoEntity>() {
                                        @Override
                                        public void onRequest(ExamTeacherMutiInfoEntity entity, String msg) {
                                            dismissLoad();
                                            // On error the list and panels stay as they were, so
                                            // the summary remains in view.
                                            if (!TextUtils.isEmpty(msg)) {
                                                showMessage(msg);
                                                return;
                                            }
                                            if (entity != null) {
                                                mEntityInfo = entity;
                                            }
                                            // The list is cleared and the panels are switched even
                                            // when the entity is null or its list is empty, which
                                            // shows an empty class list.
                                            examList.clear();
                                            if (entity != null && !ListUtil.isEmpty(entity.list)) {
                                                examList.addAll(entity.list);
                                            }
                                            mAdapter.notifyDataSetChanged();
                                            // onClickLeft and onClickRight later test this
                                            // visibility to tell which panel is active.
                                            mMuti_class_rec.setVisibility(View.VISIBLE);
                                            mLl_all.setVisibility(View.GONE);
                                        }
                                    });
                        } else {
                            Intent intent = new Intent(StatisticalGradeActivity.this, StatusticalGradePicActivity.class);
                            intent.putExtra(EXAM_ID, mTeacherExam.exam_id);
                            // request is the URL that the chart screen loads into its WebView.
                            intent.putExtra("request", mEntity.request);
                            intent.putExtra("class_id", mTeacherExam.class_id);
                            startActivity(intent);
                        }
                }
            }
        };
    }
    /**
     * Holds one class row's views, looked up once for each inflated row.
     */
    private class MutiClassViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_class_name;
        private CircleImageView civ_header;
        private TextView mTv_class_number;
        private RelativeLayout mRl_all;

        public MutiClassViewHolder(View itemView) {
            super(itemView);
            mTv_class_name = (TextView) itemView.findViewById(R.id.tv_class_name);
            mTv_class_number = (TextView) itemView.findViewById(R.id.tv_class_number);
            mRl_all = (RelativeLayout) itemView.findViewById(R.id.rl_all);
            civ_header = (CircleImageView)itemView.findViewById(R.id.civ_header);
        }
    }
    private class MutiClassAdapter extends RecyclerView.Adapter<MutiClassViewHolder> {

        @Override
        public MutiClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MutiClassViewHolder(LayoutInflater.from(StatisticalGradeActivity.this).inflate(R.layout.item_exam_grade_class, parent, false));
        }

        @Override
        public void onBindViewHolder(MutiClassViewHolder holder, int position) {
            // Captured as final so the row's click listener opens this position's class, even
            // after the view is recycled and rebound.
            final ExamTeacherMutiClassEntity entity = examList.get(position);
            // An empty class name leaves whatever text the recycled row showed last.
            if (!TextUtils.isEmpty(entity.class_name)) {
                holder.mTv_class_name.setText(entity.class_name);
            }
            holder.civ_header.setImageResource(R.drawable.exam_class);
            // Formats the class_number string resource with this class's count.
            String number  = getResources().getString(R.string.class_number, entity.count);
            SpannableString spannableString = new SpannableString(number);
            // Colours from index 3 up to the last character, which is left out because setSpan's
            // end index is exclusive; a 9-character string gets indices 3 to 7 coloured. The
            // formatted text needs at least 4 characters or setSpan throws.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_common_color)), 3, number.length() -1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mTv_class_number.setText(spannableString);
            // Each row opens the chart with its own request URL and class id, together with the
            // shared exam id.
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StatisticalGradeActivity.this, StatusticalGradePicActivity.class);
                    intent.putExtra("request", entity.request);
                    intent.putExtra("class_id", entity.class_id);
                    intent.putExtra(EXAM_ID, mTeacherExam.exam_id);
                    startActivity(intent);
                }
            });
        }


        @Override
        public int getItemCount() {
            // The row count follows examList, so notifyDataSetChanged after refilling the list is
            // enough to refresh the rows.
            return examList.size();
        }
    }
}
