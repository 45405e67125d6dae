/*
 * Shows a course the user is about to drop, with the price, score, duration and refund amounts
 * passed in by the caller, and forwards a refund request to ApplyDropOutClassActivity. onCreate
 * reads the Intent extras into fields. initView then hides zero amounts and fills the text views,
 * and initEvent wires the confirm button. When the apply screen finishes with result code 274,
 * this screen returns 274 to its own caller and closes.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 需要退课的课程
 */
public class NeedDropOutClassActivity extends BaseTitleActivity {

    private RelativeLayout Live_EduCenter_DropClassCrouse_CoursePrice_Layout,
            Live_EduCenter_DropClassCrouse_CourseScore_Layout,
            Live_EduCenter_DropClassCrouse_BackMoney_Layout,
            Live_EduCenter_DropClassCrouse_BackScore_Layout;

    private TextView Live_EduCenter_DropClassCrouse_CourseName,
            Live_EduCenter_DropClassCrouse_TeacherName,
            Live_EduCenter_DropClassCrouse_Price,
            Live_EduCenter_DropClassCrouse_TotalScore,
            Live_EduCenter_DropClassCrouse_DurationTime,
            Live_EduCenter_DropClassCrouse_BackMoney,
            Live_EduCenter_DropClassCrouse_BackScore;
    private Button Live_EduCenter_DropClassCrouse_CompleteBtn;

    private String course_name, teacher_name, course_info;
    private double total_price, total_score, refund_price, refund_score;
    /**
     * time_span is displayed as minutes, and course_summary_id is passed on unchanged to the apply
     * screen.
     */
    private int time_span, course_summary_id;
    /**
     * Starts false; getData passes the field's own value as the fallback, so a missing extra
     * leaves it false.
     */
    private boolean is_class_course;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_dropoutclass);

        // getData must run before initView, which reads every field that getData sets.
        getData();
        initView();
        initEvent();
    }

    private void getData() {
        Intent intent = getIntent();
        time_span = intent.getIntExtra("time_span", 0);
        course_summary_id = intent.getIntExtra("course_summary_id", 0);
        course_name = intent.getStringExtra("course_name");
        teacher_name = intent.getStringExtra("teacher_name");
        course_info = intent.getStringExtra("course_info");
        total_price = intent.getDoubleExtra("total_price", 0d);
        total_score = intent.getDoubleExtra("total_score", 0d);
        refund_price = intent.getDoubleExtra("refund_price", 0d);
        refund_score = intent.getDoubleExtra("refund_score", 0d);
        is_class_course = intent.getBooleanExtra("is_class_course", is_class_course);
    }

    private void initView() {
        Live_EduCenter_DropClassCrouse_CoursePrice_Layout = (RelativeLayout) findViewById(R.id.Live_EduCenter_DropClassCrouse_CoursePrice_Layout);
        Live_EduCenter_DropClassCrouse_CourseScore_Layout = (RelativeLayout) findViewById(R.id.Live_EduCenter_DropClassCrouse_CourseScore_Layout);
        Live_EduCenter_DropClassCrouse_BackMoney_Layout = (RelativeLayout) findViewById(R.id.Live_EduCenter_DropClassCrouse_BackMoney_Layout);
        Live_EduCenter_DropClassCrouse_BackScore_Layout = (RelativeLayout) findViewById(R.id.Live_EduCenter_DropClassCrouse_BackScore_Layout);

        Live_EduCenter_DropClassCrouse_CourseName = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_CourseName);
        Live_EduCenter_DropClassCrouse_TeacherName = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_TeacherName);
        Live_EduCenter_DropClassCrouse_Price = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_Price);
        Live_EduCenter_DropClassCrouse_TotalScore = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_TotalScore);
        Live_EduCenter_DropClassCrouse_DurationTime = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_DurationTime);
        Live_EduCenter_DropClassCrouse_BackMoney = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_BackMoney);
        Live_EduCenter_DropClassCrouse_BackScore = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_BackScore);

        Live_EduCenter_DropClassCrouse_CompleteBtn = (Button) findViewById(R.id.Live_EduCenter_DropClassCrouse_CompleteBtn);


        // A zero amount hides only its text view; the four RelativeLayout rows are looked up but
        // not changed.
        if (total_price == 0) Live_EduCenter_DropClassCrouse_Price.setVisibility(View.GONE);
        if (total_score == 0)
            Live_EduCenter_DropClassCrouse_TotalScore.setVisibility(View.GONE);
        if (refund_price == 0)
            Live_EduCenter_DropClassCrouse_BackMoney.setVisibility(View.GONE);
        if (refund_score == 0)
            Live_EduCenter_DropClassCrouse_BackScore.setVisibility(View.GONE);

        Live_EduCenter_DropClassCrouse_CourseName.setText(course_name);
        Live_EduCenter_DropClassCrouse_TeacherName.setText(teacher_name);
        // The doubles use Java's default string form, so a price of 120 shows as 120.0.
        Live_EduCenter_DropClassCrouse_Price.setText(total_price + "");
        Live_EduCenter_DropClassCrouse_TotalScore.setText(total_score + "");
        Live_EduCenter_DropClassCrouse_BackMoney.setText(refund_price + "");
        Live_EduCenter_DropClassCrouse_BackScore.setText(refund_score + "");
        // A time_span of 45 shows as 45分钟, and a missing extra shows 0分钟.
        Live_EduCenter_DropClassCrouse_DurationTime.setText(time_span + "分钟");


    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.need_drop));
        setDefaultBack();
    }

    private void initEvent() {
        Live_EduCenter_DropClassCrouse_CompleteBtn.setOnClickListener(mUnDoubleClickListener);
    }


    UnDoubleClickListenerEx mUnDoubleClickListener = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            int id = v.getId();
            // The listener checks the view id, so this one instance could serve more than the
            // confirm button.
            if (id == R.id.Live_EduCenter_DropClassCrouse_CompleteBtn) {
                // With neither money nor score to refund, the listener shows a message and opens
                // no apply screen.
                if (refund_price == 0 && refund_score == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("无课程可退款");
                        }
                    });
                    return;
                }
                Intent intent = new Intent(NeedDropOutClassActivity.this, ApplyDropOutClassActivity.class);
                intent.putExtra("course_name", course_name);
                intent.putExtra("course_info", course_info);
                // Only the money refund is sent, narrowed to float under the key price;
                // refund_score is not passed on.
                intent.putExtra("price", (float) refund_price);
                intent.putExtra("course_summary_id", course_summary_id);
                intent.putExtra("is_class_course", is_class_course);
                // The request code is 274; onActivityResult below tests the result code rather
                // than this request code.
                startActivityForResult(intent, 274);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing 274 on to this screen's own caller lets it react to the same code, and finish
        // then closes this screen.
        if (resultCode == 274) {
            setResult(274);
            finish();
        }
    }
}
