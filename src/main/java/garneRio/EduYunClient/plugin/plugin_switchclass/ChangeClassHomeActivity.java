/*
 * Entry screen offering three kinds of substitute teaching. Each option opens a follow-up screen
 * for a result with request code 7 and an IntentData value that names the choice. Value 1 opens
 * TipsaySwitchingClassActivity, while 2 and 3 both open RuleAndWalkingClassActivity. The routing
 * lives in the listener built by getUnDoubleClickListener.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Description:代课业务
 *
 */
public class ChangeClassHomeActivity extends BaseTitleActivity{

    @Override
    public void initTitle() {
        setTitleMiddle("代课科目");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, because the three option rows come from it.
        setContentView(R.layout.activity_change_class_home);
        // All three rows share one listener, which routes by view id.
        findViewById(R.id.layout_teacher_change_class).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.layout_nomal_change_class).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.layout_moving_change_class).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each call builds a new listener; clicks on ids other than the three rows fall through
        // and do nothing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.layout_teacher_change_class://教师代课
                        // Request code 7 is shared by all three options, so the request code alone
                        // does not show which option returned.
                        startActivityForResult(new Intent(
                                ChangeClassHomeActivity.this , TipsaySwitchingClassActivity.class).putExtra("IntentData",1),7);
                        break;
                    case R.id.layout_nomal_change_class:
                        // The two remaining options open the same screen and differ only in
                        // IntentData, 2 here and 3 below.
                        startActivityForResult(new Intent(
                                ChangeClassHomeActivity.this, RuleAndWalkingClassActivity.class).putExtra("IntentData",2),7);
                        break;
                    case R.id.layout_moving_change_class:
                        startActivityForResult(new Intent(
                                ChangeClassHomeActivity.this, RuleAndWalkingClassActivity.class).putExtra("IntentData",3),7);
                        break;
                }
            }
        };
    }

}
