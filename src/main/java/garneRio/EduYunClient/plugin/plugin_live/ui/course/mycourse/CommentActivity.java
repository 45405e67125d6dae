/*
 * Lets the user rate a course from one to five stars and submit the rating, or shows an existing
 * rating read-only. getIntentData requires a CourseCommentIntentData under "IntentData" and throws
 * otherwise. initUI then checks comment_rate: -1 means not yet rated, so the stars and the submit
 * button get the click listener, while any other value is drawn by starShow and nothing is
 * clickable. Tapping a star stores appraise_star, repaints the stars and enables the button.
 * Tapping the button sends the star count and a category from commentType over TCP, and on success
 * hides the button and disables the stars.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCommentEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 课程评论界面
 */

public class CommentActivity extends BaseTitleActivity {
    /**
     * Star images in display order; a rating of n paints the first n yellow and the rest gray.
     */
    ImageView one_star, two_star, three_star, four_star, five_star;
    Button btn_comment;
    CourseCommentIntentData intentData;
    /**
     * Star count chosen by the user; it stays 0 until a star is tapped and is sent as
     * appraise_star.
     */
    int appraise_star = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent data is read before the layout is set, so a missing or wrong extra fails
        // before any view is created.
        getIntentData();
        setContentView(R.layout.activity_course_comment);
        initUI();
    }

    public void getIntentData() {
        EduYunIntentData intentData = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData instanceof CourseCommentIntentData) {
            this.intentData = (CourseCommentIntentData) intentData;
        } else {
            // Thrown as an Error rather than an Exception, so ordinary catch (Exception) blocks do
            // not intercept it and the activity fails to start.
            throw new Error("未传入指定数据！");
        }
    }

    private void initUI() {
        one_star = findViewById(R.id.one_star);
        two_star = findViewById(R.id.two_star);
        three_star = findViewById(R.id.three_star);
        four_star = findViewById(R.id.four_star);
        five_star = findViewById(R.id.five_star);
        btn_comment = findViewById(R.id.btn_comment);
        // -1 marks a course the user has not yet rated, which makes the stars editable.
        if (intentData.comment_rate == -1) {
            btn_comment.setVisibility(View.VISIBLE);
            // On creation appraise_star is still 0, so the button starts disabled until a star tap
            // calls getClick.
            if (appraise_star == 0) {
                //未进行评论
                btn_comment.setEnabled(false);
            } else {
                getClick();
            }
            one_star.setOnClickListener(unDoubleClickListenerEx);
            two_star.setOnClickListener(unDoubleClickListenerEx);
            three_star.setOnClickListener(unDoubleClickListenerEx);
            four_star.setOnClickListener(unDoubleClickListenerEx);
            five_star.setOnClickListener(unDoubleClickListenerEx);
            btn_comment.setOnClickListener(unDoubleClickListenerEx);
        } else {
            btn_comment.setVisibility(View.GONE);
            starShow();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.commoent_title));
        setDefaultBack();
    }

    /**
     * Builds the request from the intent data plus the chosen star count, with an empty
     * explanation text and has_explain set to 0.
     */
    public void setCourseComment() {
        try {
            JSONObject object = new JSONObject();
            object.put("course_type", intentData.course_type);
            object.put("course_id", intentData.course_id);
            object.put("course_summary_id", intentData.course_summary_id);
            object.put("to1_course_id", intentData.to1_course_id);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("teacher_id", intentData.teacher_id);
            object.put("appraise_star", appraise_star);
            object.put("appraise_type", commentType(appraise_star));
            object.put("appraise_explain", "");
            object.put("has_explain", 0);

            // The loading indicator is dismissed first thing in the callback, whether or not the
            // call succeeded.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(CommentActivity.this, 25, 50, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object1 = new JSONObject(result.getContent());
                            int res = object1.optInt("res");
                            if (res == 1) {//成功
                                showMessage("评价已成功");
                                // After a successful submit the button is hidden and the stars are
                                // disabled, so the screen becomes read-only.
                                btn_comment.setVisibility(View.GONE);
                                one_star.setEnabled(false);
                                two_star.setEnabled(false);
                                three_star.setEnabled(false);
                                four_star.setEnabled(false);
                                five_star.setEnabled(false);
                                CourseCommentEntity courseCommentEntity = new CourseCommentEntity();
                                // getJSONObject throws if course_appraise is missing; that case
                                // lands in the catch below, after the success message has already
                                // been shown.
                                JSONObject jsonObject = object1.getJSONObject("course_appraise");
                                courseCommentEntity.appraise_rate = jsonObject.optDouble("appraise_rate");
                                courseCommentEntity.appraise_ex_ticks = jsonObject.optInt("appraise_ex_ticks");
                                courseCommentEntity.appraise_me_ticks = jsonObject.optInt("appraise_me_ticks");
                                courseCommentEntity.appraise_po_ticks = jsonObject.optInt("appraise_po_ticks");

                            } else if (res == 0) {
                                showMessage("评价失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the call fails, the result content itself is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断课程星级几星，并点亮相应的几星数
     */
    public void starShow() {

        // Converts the stored rate to a star count by dividing by 2 and then by 10; for example 60
        // gives 3 and lights three stars, and 0 gives all gray. Any value that is not exactly 0 to
        // 4 after the division, including anything above 4, falls through to the last branch and
        // lights all five.
        float rate = intentData.comment_rate / 2 / 10;

        if (rate == 0f) {
            one_star.setImageResource(R.drawable.star_gray);
            two_star.setImageResource(R.drawable.star_gray);
            three_star.setImageResource(R.drawable.star_gray);
            four_star.setImageResource(R.drawable.star_gray);
            five_star.setImageResource(R.drawable.star_gray);
        } else if (rate == 1f) {
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_gray);
            three_star.setImageResource(R.drawable.star_gray);
            four_star.setImageResource(R.drawable.star_gray);
            five_star.setImageResource(R.drawable.star_gray);
        } else if (rate == 2f) {
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_yellow);
            three_star.setImageResource(R.drawable.star_gray);
            four_star.setImageResource(R.drawable.star_gray);
            five_star.setImageResource(R.drawable.star_gray);
        } else if (rate == 3f) {
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_yellow);
            three_star.setImageResource(R.drawable.star_yellow);
            four_star.setImageResource(R.drawable.star_gray);
            five_star.setImageResource(R.drawable.star_gray);
        } else if (rate == 4f) {
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_yellow);
            three_star.setImageResource(R.drawable.star_yellow);
            four_star.setImageResource(R.drawable.star_yellow);
            five_star.setImageResource(R.drawable.star_gray);
        } else {
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_yellow);
            three_star.setImageResource(R.drawable.star_yellow);
            four_star.setImageResource(R.drawable.star_yellow);
            five_star.setImageResource(R.drawable.star_yellow);
        }
    }

    /**
     * One listener serves the five stars and the button. Each star case sets appraise_star to its
     * position and repaints all five stars, so choosing a lower rating clears the higher ones,
     * then enables the button.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.one_star:
                    appraise_star = 1;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_gray);
                    three_star.setImageResource(R.drawable.star_gray);
                    four_star.setImageResource(R.drawable.star_gray);
                    five_star.setImageResource(R.drawable.star_gray);
                    getClick();
                    break;
                case R.id.two_star:
                    appraise_star = 2;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_yellow);
                    three_star.setImageResource(R.drawable.star_gray);
                    four_star.setImageResource(R.drawable.star_gray);
                    five_star.setImageResource(R.drawable.star_gray);
                    getClick();
                    break;
                case R.id.three_star:

                    appraise_star = 3;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_yellow);
                    three_star.setImageResource(R.drawable.star_yellow);
                    four_star.setImageResource(R.drawable.star_gray);
                    five_star.setImageResource(R.drawable.star_gray);
                    getClick();

                    break;
                case R.id.four_star:

                    appraise_star = 4;

                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_yellow);
                    three_star.setImageResource(R.drawable.star_yellow);
                    four_star.setImageResource(R.drawable.star_yellow);
                    five_star.setImageResource(R.drawable.star_gray);
                    getClick();

                    break;
                case R.id.five_star:

                    appraise_star = 5;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_yellow);
                    three_star.setImageResource(R.drawable.star_yellow);
                    four_star.setImageResource(R.drawable.star_yellow);
                    five_star.setImageResource(R.drawable.star_yellow);
                    getClick();

                    break;

                // The button only becomes enabled through a star tap, so appraise_star is between
                // 1 and 5 whenever this runs.
                case R.id.btn_comment://点击评论执行评论操作

                    setCourseComment();

                    break;
            }
        }
    };

    /**
     * Only enables the submit button; it is called once a star value has been chosen.
     */
    public void getClick() {
        btn_comment.setEnabled(true);
    }

    /**
     * Maps the star count to the appraise_type sent with the rating: 1 star gives 1, 2 or 3 stars
     * give 2, and any other value (4, 5 or 0) keeps the default 3. For example, 3 maps to 2 and 5
     * maps to 3.
     */
    public int commentType(int star) {
        int comment_type = 3;
        if (star == 1) {
            comment_type = 1;
        } else if (star == 2 || star == 3) {
            comment_type = 2;
        }
        return comment_type;
    }


}
