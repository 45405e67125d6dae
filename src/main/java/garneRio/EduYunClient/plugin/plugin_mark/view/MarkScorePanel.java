/*
 * Score-entry panel for one student's answer to one paper question. refreshQuestion builds a list
 * of QuestionScore rows. The keypad buttons edit the score of the row at mCurrentPosition, and the
 * bottom button either jumps to the next empty row or calls the activity's upload step.
 * commitScore validates the rows and sends them through MarkNetWorkUtils. The adapter and view
 * holder read mQuestionList, mCurrentPosition and mCurrentStudent directly, so every change to
 * them is followed by notifyDataSetChanged. refreshQuestion must run before any click, because
 * every handler dereferences mCurrentStudent.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperDetailResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.QuestionScore;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class MarkScorePanel extends FrameLayout implements View.OnClickListener {

    private MarkPaperDetailActivity mActivity;
    private RecyclerView mProblemScoreRecyclerView;
    private ProblemScoreAdapter mAdapter;
    private ArrayList<QuestionScore> mQuestionList = new ArrayList<>();
    /**
     * Index of the row that keypad input goes to. It is -1 for a status 2 student, so updateScore
     * and updateFullScore do nothing and no row is highlighted.
     */
    private int mCurrentPosition = 0;
    /**
     * Row the commit button jumps to while in the next state. checkUploadState fills it, and it is
     * reset to -1 after the jump.
     */
    private int mNextPosition = -1;
    private TextView mCommitText;
    /**
     * Chosen by checkUploadState: true makes the commit button move to mNextPosition instead of
     * starting the upload.
     */
    private boolean mIsShowNextState;
    /**
     * Sum of the row scores built by the last commitScore, read by the callback when it reports
     * success.
     */
    private float totalScore = 0;
    private MarkPaperStudentListResponse.Student mCurrentStudent;
    private MarkPaperDetailResponse.PaperQuestion mCurrentMarkQuestion;

    public MarkScorePanel(MarkPaperDetailActivity activity) {
        super(activity);
        mActivity = activity;
        init();
    }


    /**
     * Rebuilds the rows for a question and student. If the start and end numbers are equal and
     * there is no small_num_str, one row holds the whole score. With small_num_str, status 1 gives
     * one row of the stored total, and other statuses give one empty row per comma-separated max.
     * For example, start 5 with "2,3" gives rows 5(1) max 2 and 5(2) max 3. A range of question
     * numbers gives one row per answer_list entry. Status 0 leaves every score empty.
     */
    public void refreshQuestion(MarkPaperDetailResponse.PaperQuestion question, MarkPaperStudentListResponse.Student student) {
        mCurrentMarkQuestion = question;
        mCurrentStudent = student;
        mQuestionList.clear();
        mCurrentPosition = 0;
        // Scrolls to the first row before rebuilding. For status 2 the selection is then dropped
        // to -1.
        mProblemScoreRecyclerView.scrollToPosition(mCurrentPosition);
        if (mCurrentStudent.status == 2) {
            mCurrentPosition = -1;
        }
        if (mCurrentMarkQuestion.question_no_start == mCurrentMarkQuestion.question_no_end) {
            if (TextUtils.isEmpty(mCurrentMarkQuestion.small_num_str)) {
                QuestionScore score = new QuestionScore();
                score.num = String.valueOf(mCurrentMarkQuestion.question_no_start);
                score.score = mCurrentStudent.status == 0 ? "" : String.valueOf(student.score);
                // The max comes from answer_list[0], so a single-row question needs at least one
                // answer entry.
                score.max_score = String.valueOf(student.answer_list[0].max_score);
                mQuestionList.add(score);
            } else {
                if (mCurrentStudent.status == 1) {
                    QuestionScore score = new QuestionScore();
                    score.num = String.valueOf(mCurrentMarkQuestion.question_no_start);
                    score.score = String.valueOf(student.score);
                    score.max_score = String.valueOf(student.answer_list[0].max_score);
                    mQuestionList.add(score);
                } else {
                    String[] smallNumStr = mCurrentMarkQuestion.small_num_str.split(",");
                    for (int i = 0; i < smallNumStr.length; i++) {
                        QuestionScore score = new QuestionScore();
                        score.num = mCurrentMarkQuestion.question_no_start + "(" + (i + 1) + ")";
                        score.score = "";
                        score.max_score = smallNumStr[i];
                        mQuestionList.add(score);
                    }
                }
            }
        } else {
            for (int i = 0; i < student.answer_list.length; i++) {
                QuestionScore score = new QuestionScore();
                score.num = student.answer_list[i].question_no;
                score.score = mCurrentStudent.status == 0 ? "" : String.valueOf(student.answer_list[i].score);
                score.max_score = String.valueOf(student.answer_list[i].max_score);
                mQuestionList.add(score);
            }
        }
        // The adapter keeps no copy of its own, so rows are rebound only once the list is
        // complete.
        mAdapter.notifyDataSetChanged();
        if (mCurrentStudent.status == 2) {
            // Status 2 hides the rows but keeps their space, and every input handler ignores
            // clicks.
            mProblemScoreRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            mProblemScoreRecyclerView.setVisibility(View.VISIBLE);
        }

        // Picks the commit button label for the fresh rows.
        checkUploadState();
    }


    /**
     * Inflates layout_score_panel, wires the twelve keypad buttons and the commit text to this
     * panel's onClick, and attaches the row list with a vertical LinearLayoutManager.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_score_panel, null);
        //打分按钮
        view.findViewById(R.id.score_one).setOnClickListener(this);
        view.findViewById(R.id.score_two).setOnClickListener(this);
        view.findViewById(R.id.score_three).setOnClickListener(this);
        view.findViewById(R.id.score_four).setOnClickListener(this);
        view.findViewById(R.id.score_five).setOnClickListener(this);
        view.findViewById(R.id.score_six).setOnClickListener(this);
        view.findViewById(R.id.score_seven).setOnClickListener(this);
        view.findViewById(R.id.score_eight).setOnClickListener(this);
        view.findViewById(R.id.score_nine).setOnClickListener(this);
        view.findViewById(R.id.score_zero).setOnClickListener(this);
        view.findViewById(R.id.score_half).setOnClickListener(this);
        view.findViewById(R.id.score_full).setOnClickListener(this);
        //底部提交按钮
        mCommitText = (TextView) view.findViewById(R.id.text_commit_score);
        mCommitText.setOnClickListener(this);
        //选择题目的div
        mProblemScoreRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_score_problem);
        //列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mProblemScoreRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ProblemScoreAdapter();
        mProblemScoreRecyclerView.setAdapter(mAdapter);
        // The panel is added at full width and wrap_content height, pinned to the top.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public void onClick(View view) {
        // A status 2 student is read-only, so no key has any effect.
        if (mCurrentStudent.status == 2) {
            return;
        }
        // Digit keys append to the selected row through updateScore, the half key passes ".5", and
        // the full key copies the row's max.
        switch (view.getId()) {
            case R.id.score_one://1分
                updateScore("1");
                break;
            case R.id.score_two://2分
                updateScore("2");
                break;
            case R.id.score_three://3分
                updateScore("3");
                break;
            case R.id.score_four://4分
                updateScore("4");
                break;
            case R.id.score_five://5分
                updateScore("5");
                break;
            case R.id.score_six://6分
                updateScore("6");
                break;
            case R.id.score_seven://7分
                updateScore("7");
                break;
            case R.id.score_eight://8分
                updateScore("8");
                break;
            case R.id.score_nine://9分
                updateScore("9");
                break;
            case R.id.score_zero://0分
                updateScore("0");
                break;
            case R.id.score_half://半分
                updateScore(".5");
                break;
            case R.id.score_full://满分
                updateFullScore();
                break;
            case R.id.text_commit_score:
                //进入下一题状态
                if (mIsShowNextState) {
                    // Selects the row found by checkUploadState, clears the pending target, and
                    // recomputes the label from the new position.
                    mCurrentPosition = mNextPosition;
                    mNextPosition = -1;
                    mAdapter.notifyDataSetChanged();
                    checkUploadState();
                    mProblemScoreRecyclerView.scrollToPosition(mCurrentPosition);
                } else {//到了最后一题,则上传分数
                    checkCommitState();
                }
                break;

        }
    }

    /**
     * Starts the activity's upload step; no scores are sent from here.
     */
    private void checkCommitState() {
        if (mCurrentStudent.status == 2) {
            return;
        }
        mActivity.uploadPicImg();
    }

    //提交
    public void commitScore(String otherMark_id) {
        // Checks every row, then sends the total, with otherMark_id. Multi-row questions also send
        // a comma-joined string of row scores. An empty row or a score above its max shows a
        // message, clears bUploadPicImg and returns without sending. For example, rows "1.5" and
        // "3" give totalScore 4.5 and the string "1.5,3.0".
        totalScore = 0;
        // Every result clears bUploadPicImg. Result code 10001 is tested before success and goes
        // to onOutLine. Only a success reaches onScoreCommitSuccess with the field totalScore.
        MarkNetWorkUtils.CommitMarkScoreListener listener = new MarkNetWorkUtils.CommitMarkScoreListener() {
            @Override
            public void onScoreCommitResult(boolean isSuccess, int httpResultCode, String msg) {
                mActivity.bUploadPicImg = false;
                if (httpResultCode == 10001) {
                    mActivity.onOutLine();
                } else if (isSuccess) {
                    mActivity.onScoreCommitSuccess(totalScore, false, msg);
                }
            }
        };
        // Question numbers are equal and there are no sub-scores, so the one row's score is sent
        // with an empty score string.
        if (mCurrentMarkQuestion.question_no_start == mCurrentMarkQuestion.question_no_end) {
            if (TextUtils.isEmpty(mCurrentMarkQuestion.small_num_str)) {
                if (TextUtils.isEmpty(mQuestionList.get(0).score)) {
                    mActivity.showMessage("有题目未打分，请核对");
                    mActivity.bUploadPicImg = false;
                    return;
                } else {
                    // Compared as floats, so "10.0" and "10" count as equal and pass.
                    if (Float.parseFloat(mQuestionList.get(0).score) > Float.parseFloat(mQuestionList.get(0).max_score)) {
                        mActivity.showMessage("得分不能大于最大分");
                        mActivity.bUploadPicImg = false;
                        return;
                    }
                    totalScore = Float.parseFloat(mQuestionList.get(0).score);
                    MarkNetWorkUtils.commitMarkScore(mActivity, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, Float.parseFloat(mQuestionList.get(0).score), "", otherMark_id, listener);
                }
            } else {
                // Sub-scores: each row is checked in order, added to totalScore and appended to
                // scorn, with a comma before every entry after the first.
                String scorn = "";
                for (int i = 0; i < mQuestionList.size(); i++) {
                    if (TextUtils.isEmpty(mQuestionList.get(i).score)) {
                        mActivity.showMessage("有题目未打分，请核对");
                        mActivity.bUploadPicImg = false;
                        return;
                    } else {
                        if (Float.parseFloat(mQuestionList.get(i).score) > Float.parseFloat(mQuestionList.get(i).max_score)) {
                            mActivity.showMessage("得分不能大于最大分");
                            mActivity.bUploadPicImg = false;
                            return;
                        }
                        totalScore += Float.parseFloat(mQuestionList.get(i).score);
                        scorn += scorn.length() == 0 ? Float.parseFloat(mQuestionList.get(i).score) : ("," + Float.parseFloat(mQuestionList.get(i).score));
                    }
                }
                MarkNetWorkUtils.commitMarkScore(mActivity, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, totalScore, scorn, otherMark_id, listener);
            }
        } else {
            // Question range: same rule as sub-scores, one entry per answer row.
            String scorn = "";
            for (int i = 0; i < mQuestionList.size(); i++) {
                if (TextUtils.isEmpty(mQuestionList.get(i).score)) {
                    mActivity.showMessage("有题目未打分，请核对");
                    mActivity.bUploadPicImg = false;
                    return;
                } else {
                    if (Float.parseFloat(mQuestionList.get(i).score) > Float.parseFloat(mQuestionList.get(i).max_score)) {
                        mActivity.showMessage("得分不能大于最大分");
                        mActivity.bUploadPicImg = false;
                        return;
                    }
                    totalScore += Float.parseFloat(mQuestionList.get(i).score);
                    scorn += scorn.length() == 0 ? Float.parseFloat(mQuestionList.get(i).score) : ("," + Float.parseFloat(mQuestionList.get(i).score));
                }
            }
            MarkNetWorkUtils.commitMarkScore(mActivity, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, totalScore, scorn, otherMark_id, listener);
        }
    }

    /**
     * Builds the selected row's score one key at a time: the integer part of the current score
     * followed by the pressed digit, so 1 then 2 gives 12. The half key toggles: 3 becomes 3.5 and
     * 3.5 becomes 4. A digit pressed while the score ends in .5 sets the max. The result is capped
     * at the max and stored in float form, for example "12.0".
     */
    private void updateScore(String score) {
        if (mCurrentPosition < 0) {
            return;
        }
        String currentScore = mQuestionList.get(mCurrentPosition).score;
        if (TextUtils.isEmpty(currentScore)) {
            // An empty score counts as 0, so the first digit 7 gives "07", which is stored as 7.0.
            currentScore = "0";
        }
        String updateScore = currentScore;
        if (score.equals(".5")) {//选中的是半分
            if (currentScore.contains(".5")) {//最后一位是半分
                //直接加一
                updateScore = String.valueOf((int) Float.parseFloat(currentScore) + 1);
            } else {
                //没有半分，取整后加上半分
                updateScore = (int) Float.parseFloat(currentScore) + score;
            }
        } else {//是整分
            //如果最后一位是半分，用最大分
            if (currentScore.contains(".5")) {
                updateScore = mQuestionList.get(mCurrentPosition).max_score;
            } else {
                //给当前分数取整加上分
                updateScore = (int) Float.parseFloat(currentScore) + score;
            }
        }
        // Cap: with max 10, pressing 1 then 5 gives 15, so max_score is stored instead.
        if (Float.parseFloat(updateScore) > Float.parseFloat(mQuestionList.get(mCurrentPosition).max_score)) {
            updateScore = mQuestionList.get(mCurrentPosition).max_score;
        }
        mQuestionList.get(mCurrentPosition).score = String.valueOf(Float.parseFloat(updateScore));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the max_score string as given, without float reformatting.
     */
    private void updateFullScore() {
        if (mCurrentPosition < 0) {
            return;
        }
        mQuestionList.get(mCurrentPosition).score = mQuestionList.get(mCurrentPosition).max_score;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks for an empty row after mCurrentPosition. When mNextPosition is not -1, it also takes
     * the first empty row before mCurrentPosition. Finding one sets mNextPosition and labels the
     * button as the next question; otherwise the button reads submit score.
     */
    private void checkUploadState() {
        if (mCurrentStudent.status == 2) {
            return;
        }
        boolean show = false;
        // The loop starts at the current row but skips it, so the row being edited never counts as
        // the next target.
        for (int i = mCurrentPosition; i < mQuestionList.size(); i++) {
            if (i != mCurrentPosition && (StringFormatUtil.isStringEmpty(mQuestionList.get(i).score))) {
                mNextPosition = i;
                show = true;
                break;
            }
        }
        if (mNextPosition != -1) {
            for (int i = 0; i < mCurrentPosition; i++) {
                if (StringFormatUtil.isStringEmpty(mQuestionList.get(i).score)) {
                    mNextPosition = i;
                    show = true;
                    break;
                }
            }
        }
        if (show) {
            mCommitText.setText("下一题");
            mIsShowNextState = true;
        } else {
            mCommitText.setText("提交分数");
            mIsShowNextState = false;
        }

    }

    /**
     * Binds straight from mQuestionList, so the item count always equals the list size.
     */
    private class ProblemScoreAdapter extends RecyclerView.Adapter<ProblemScoreViewHolder> {


        @Override
        public ProblemScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score_panel_problem, parent, false);
            return new ProblemScoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ProblemScoreViewHolder holder, int position) {
            QuestionScore score = mQuestionList.get(position);
            holder.setContent(score);
        }

        @Override
        public int getItemCount() {
            return mQuestionList.size();
        }
    }

    /**
     * Row view showing the question number, a score text that selects the row when tapped, and a
     * clear icon that empties the score.
     */
    private class ProblemScoreViewHolder extends RecyclerView.ViewHolder {

        private TextView mNumText;
        private TextView mScoreText;
        private QuestionScore mQuestionScore;

        public ProblemScoreViewHolder(View itemView) {
            super(itemView);
            mNumText = (TextView) itemView.findViewById(R.id.text_problem_num);
            mScoreText = (TextView) itemView.findViewById(R.id.text_score_input);
            // Makes this row the keypad target; rebinding all rows moves the highlight.
            mScoreText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCurrentStudent.status == 2) {
                        return;
                    }
                    mCurrentPosition = getPosition();
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Clearing also selects the row and recomputes the button label, since the emptied row
            // can change the next target.
            itemView.findViewById(R.id.img_clear_score).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCurrentStudent.status == 2) {
                        return;
                    }
                    mCurrentPosition = getPosition();
                    mQuestionList.get(getPosition()).score = "";
                    mAdapter.notifyDataSetChanged();
                    checkUploadState();
                }
            });
        }

        /**
         * Status 2 shows 0 in every row. An empty score shows the max as a grey 满分 hint, so 5.0
         * shows 满分5 and 2.5 shows 满分2.5. A whole score drops its decimals, so "4.0" shows 4. A
         * score above the max shows the max instead.
         */
        public void setContent(QuestionScore score) {
            mQuestionScore = score;
            mNumText.setText(score.num);
            if (mCurrentStudent.status == 2) {
                mScoreText.setText("0");
                mScoreText.setTextColor(mActivity.getResources().getColor(R.color.colorBlackFirst));
            } else {
                if (TextUtils.isEmpty(score.score)) {
                    float max_score = Float.parseFloat(score.max_score);
                    if (max_score - (int) max_score == 0) {
                        mScoreText.setText("满分" + ((int) max_score));
                    } else {
                        mScoreText.setText("满分" + max_score);
                    }
                    mScoreText.setTextColor(mActivity.getResources().getColor(R.color.text_color_grey));
                } else {
                    if (Float.parseFloat(score.score) > Float.parseFloat(score.max_score)) {
                        mScoreText.setText(score.max_score);
                        float max_score = Float.parseFloat(score.max_score);
                        if (max_score - (int) max_score == 0) {
                            mScoreText.setText((int) max_score + "");
                        } else {
                            mScoreText.setText(score.max_score);
                        }
                    } else {
                        float f = Float.parseFloat(score.score);
                        if (f - (int) f == 0) {
                            mScoreText.setText((int) f + "");
                        } else {
                            mScoreText.setText(score.score);
                        }
                    }
                    mScoreText.setTextColor(mActivity.getResources().getColor(R.color.colorBlackFirst));
                }
            }
            // The highlight matches rows by num rather than by position.
            if (mCurrentPosition != -1 && mQuestionList.get(mCurrentPosition).num.equals(score.num)) {
                mScoreText.setBackgroundResource(R.drawable.bg_spinner_menu_select);
            } else {
                mScoreText.setBackgroundResource(R.drawable.bg_spinner_menu);
            }
        }
    }
}
