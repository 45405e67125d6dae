/*
 * Success screen shown after a course is published. On creation it reads teacher_id from the
 * "teacher" preferences. The check-course button then passes that id to EduCenterMainActivity. The
 * title back button and the system back key both return to LineCoachActivity through
 * ActivityListUtil.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 课程发布成功
 */
public class IssuePassActivity extends BaseTitleActivity {
    private int teacher_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_pass);
        findViewById(R.id.btn_check_course).setOnClickListener(mUnDoubleClickListener);
        // The id is read once here, so a value that changes in preferences afterwards is not seen
        // by the button.
        teacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.issue_pass));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        // Back leads straight to LineCoachActivity instead of the previous screen, so the user
        // does not return into the publish steps.
        ActivityListUtil.BackActivity(this, LineCoachActivity.class);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_check_course:
                        Intent intent = new Intent(IssuePassActivity.this, EduCenterMainActivity.class);
                        intent.putExtra("teacher_id", teacher_id);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
          // System back is routed through the same path as the title back button.
          onClickLeft();
    }
}
