/*
 * Lays out a flat grid of scores with S columns, where S is the number of courses. The first S
 * positions are course headers showing each course's name and full score, and each later block of
 * S positions holds one student's editable scores, one cell per course. On each bind, every score
 * cell's EditText gets a fresh TextWatcher that checks the input against its course: numeric
 * courses are capped by the full score, and level courses must match the allowed levels. Accepted
 * text is written into the score object and passed to OnSaveScoreListener. Rejected text goes to
 * OnEditTextScoreListener with the limit, course name and student row, so the save listener must
 * be set before any edit happens.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamGetRecordEntity;

public class ExamGradeRecordScoreAdapter extends RecyclerView.Adapter<ExamGradeRecordScoreAdapter.ScoreViewHolder> {
    /**
     * One entry per student. Each entry's rows list holds one score per course, indexed in the
     * same order as mExamStudies.
     */
    private List<ExamGetRecordEntity.ExamGetRecordScoreRow> mExamScores;
    /**
     * Courses. Their count S is the column width of the grid and the divisor in every position
     * calculation.
     */
    private List<ExamGetRecordEntity.ExamGetRecordStudy> mExamStudies;
    private boolean mCheckFirst;
    private boolean mCheckTwo;
    private OnEditTextScoreListener mOnEditScoreListener;
    private LayoutInflater mInflater;
    private Context mContext;
    private HashMap<Integer, View> views;
    private OnSaveScoreListener mOnSaveScoreListener;

    /**
     * Shared by every instance. It starts at 1, and the first text change in any score cell sets
     * it to 0; nothing in this adapter sets it back.
     */
    public static int isChanged = 1;

    public ExamGradeRecordScoreAdapter(Context context, List<ExamGetRecordEntity.ExamGetRecordScoreRow> examScores, List<ExamGetRecordEntity.ExamGetRecordStudy> examStudies) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mExamScores = examScores;
        mExamStudies = examStudies;
        views = new HashMap<>();
    }

    public void setCheck(boolean checkFirst, boolean checkTwo) {
        mCheckFirst = checkFirst;
        mCheckTwo = checkTwo;
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type equals position, so the first S positions get the course header layout and all
        // later ones get the score cell layout.
        if (viewType < mExamStudies.size()) {
            return new ScoreViewHolder(mInflater.inflate(R.layout.item_exam_course, parent, false));
        }
        return new ScoreViewHolder(mInflater.inflate(R.layout.item_exam_score, parent, false));

    }

    @Override
    public void onBindViewHolder(final ScoreViewHolder holder, final int position) {
        if (position < mExamStudies.size()) {
            ExamGetRecordEntity.ExamGetRecordStudy examGetRecordStudy = mExamStudies.get(position);
            holder.mTv_name.setText(examGetRecordStudy.name);
            holder.mTv_name.setVisibility(View.VISIBLE);
            // A course with no full score hides the full-score view instead of showing it empty.
            if (!TextUtils.isEmpty(examGetRecordStudy.full_score)) {
                holder.mTv_num.setVisibility(View.VISIBLE);
                holder.mTv_num.setText(examGetRecordStudy.full_score);
            } else {
                holder.mTv_num.setVisibility(View.GONE);
            }
        } else {
            // The student row is position / S - 1 and the course column is position % S. With S =
            // 3, position 7 maps to student 1, course 1, and position 3 maps to student 0, course
            // 0.
            final ExamGetRecordEntity.ExamGetRecordScore examGetRecordScore = mExamScores.get(position / mExamStudies.size() - 1).rows.get(position % mExamStudies.size());
            // The old watcher is detached before setText so that the bound value is not reported
            // back as an edit and saved again.
            if (holder.mWatcher != null) {
                holder.mEt_score.removeTextChangedListener(holder.mWatcher);
            }
            // An empty stored score leaves the field's current text as it is.
            if (!TextUtils.isEmpty(examGetRecordScore.score)) {
                holder.mEt_score.setText(examGetRecordScore.score);
            }
            final ExamGetRecordEntity.ExamGetRecordStudy examGetRecordStudy = mExamStudies.get(position % mExamStudies.size());
            // Numeric courses get a number keyboard and level courses get plain text input.
            if (examGetRecordStudy.score_type == 0) {//分数
                holder.mEt_score.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {//等级
                holder.mEt_score.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            holder.mTv_course_bg.setText(examGetRecordStudy.name);
            // The header block counts as row 0, so student row 0 (position / S = 1) gets grey_d
            // and student row 1 gets grey_s.
            if (position / mExamStudies.size() % 2 == 0) {
                holder.mTv_course_bg.setBackgroundColor(mContext.getResources().getColor(R.color.exam_item_grey_s));
            } else {
                holder.mTv_course_bg.setBackgroundColor(mContext.getResources().getColor(R.color.exam_item_grey_d));
            }
            // The previous watcher is removed before a new one is added, so one field holds one
            // watcher.
            holder.mWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }


                @Override
                public void afterTextChanged(Editable s) {

                    // position is captured as final. That is sound because a holder is only reused
                    // for its own position, since view type equals position.
                    ExamGetRecordEntity.ExamGetRecordStudy study = mExamStudies.get(position % mExamStudies.size());
                    if (isChanged == 1) {
                        isChanged = 0;
                    }
                    if (study.score_type == 0) {//分数
                        //截取分数
                        int full_Score = 0;
                        if (!TextUtils.isEmpty(study.full_score)) {
                            // The cap comes from dropping the first and last characters of
                            // full_score and parsing the rest as an integer. An empty full_score
                            // leaves the cap at 0.
                            full_Score = Integer.valueOf(study.full_score.substring(1, mExamStudies.get(position % mExamStudies.size()).full_score.length() - 1));
                        }
                        //录入分数
                        if (!TextUtils.isEmpty(s.toString().trim()) && full_Score != 0) {
                            // The text is compared as a float against the integer cap. With a cap
                            // of 100, 100 is stored, while 101 is reported with "100" and is not
                            // written to the score object.
                            if (Float.valueOf(s.toString().trim()) > full_Score) {
                                if (mOnEditScoreListener != null) {
                                    //录入分数大于满分
                                    mOnEditScoreListener.onResultScore(String.valueOf(full_Score), study.name, position / mExamStudies.size() - 1, study.score_type);
                                }
                            } else {
                                //录入分数不大于满分
                                examGetRecordScore.score = s.toString().trim();
                                mOnSaveScoreListener.onSaveScore(examGetRecordScore, position);
                            }
                        } else {
                            examGetRecordScore.score = s.toString().trim();
                            mOnSaveScoreListener.onSaveScore(examGetRecordScore, position);
                        }
                    } else {//等级
                        if (!TextUtils.isEmpty(s.toString().trim())) {
                            // The text is accepted when it occurs as a substring of score_level;
                            // otherwise the whole score_level string is reported as the allowed
                            // set. Empty text in a level course is neither saved nor reported.
                            if (!study.score_level.contains(s.toString().trim())) {
                                mOnEditScoreListener.onResultScore(study.score_level, study.name, position / mExamStudies.size() - 1, study.score_type);
                            } else {
                                //输入等级在设置范围之内
                                examGetRecordScore.score = s.toString().trim();
                                mOnSaveScoreListener.onSaveScore(examGetRecordScore, position);
                            }
                        }
                    }
                }

            };
            holder.mEt_score.addTextChangedListener(holder.mWatcher);
        }
    }

    @Override
    public int getItemCount() {
        if (mExamStudies == null) {
            return 0;
        } else if (mExamScores == null) {
            return mExamStudies.size();
        } else {
            // One header block of S cells plus S cells per student. With 3 courses and 10
            // students, that is 3 + 30 = 33.
            return mExamStudies.size() + mExamScores.size() * mExamStudies.size();
        }
    }

    static class ScoreViewHolder extends RecyclerView.ViewHolder {

        public ScoreViewHolder(View itemView) {
            super(itemView);
            mLl_item_course = (LinearLayout) itemView.findViewById(R.id.ll_item_course);
            mTv_name = (TextView) itemView.findViewById(R.id.tv_name);
            mTv_num = (TextView) itemView.findViewById(R.id.tv_num);
            mEt_score = (EditText) itemView.findViewById(R.id.et_score);
            mLl_item_score = (RelativeLayout) itemView.findViewById(R.id.ll_score);
            mTv_course_bg = (TextView) itemView.findViewById(R.id.tv_course_bg);
        }

        private LinearLayout mLl_item_course;
        private TextView mTv_name, mTv_num, mTv_course_bg;
        private EditText mEt_score;
        private TextWatcher mWatcher;
        private RelativeLayout mLl_item_score;
    }

    //EditText点击传值
    public interface OnEditTextScoreListener {
        /**
         * score is the limit to show (the full score or the allowed levels), position is the
         * student row, and score_type says which kind of limit it is.
         */
        void onResultScore(String score, String name, int position, int score_type);
    }

    //EditText点击传值
    public interface OnSaveScoreListener {
        /**
         * position here is the adapter position of the edited cell, not the student row.
         */
        void onSaveScore(ExamGetRecordEntity.ExamGetRecordScore examGetRecordScore, int position);
    }

    public void setOnEditTextScoreListener(OnEditTextScoreListener onEditTextScoreListener) {
        mOnEditScoreListener = onEditTextScoreListener;
    }

    public void setOnSavetScoreListener(OnSaveScoreListener onSavetScoreListener) {
        mOnSaveScoreListener = onSavetScoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
