/*
 * Shows the outcome screen after a payment and decides where leaving it leads, based on the
 * integer "type" extra from the launching intent. Both the title bar's left button and the system
 * back key go through back(), which hands a target activity class to ActivityListUtil.BackActivity
 * or simply finishes. The one result button opens the user's course list on top of this screen.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyOrderActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 支付结果
 */

public class PayResultActivity extends BaseTitleActivity {
    private ImageView mIv_result;
    private TextView mTv_result;
    private Button mBtn_result;
    /**
     * Read once in onCreate; it is -1 when the extra is absent, and back() treats that like any
     * unlisted value by finishing.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_pay);
        type = getIntent().getIntExtra("type", -1);
        initView();
    }

    //初始化控件
    private void initView() {
        mIv_result = findViewById(R.id.iv_result);
        mTv_result = findViewById(R.id.tv_result);
        mBtn_result = findViewById(R.id.btn_result);

        // mUnDoubleClickListener is inherited from BaseTitleActivity rather than created here.
        mBtn_result.setOnClickListener(mUnDoubleClickListener);
    }

    //初始化标题
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.pay_result));
        setDefaultBack();
    }

    //点击左侧返回键响应
    @Override
    public void onClickLeft() {
        back();
    }

    /**
     * Values 1, 2 and 3 each pass a different activity class to ActivityListUtil.BackActivity;
     * anything else, including -1, only finishes this screen.
     */
    private void back() {
        switch (type) {
            case 1: {//单节课
                ActivityListUtil.BackActivity(this, CourseDetailActivity.class);

                break;
            }
            case 2: {//1对1
                ActivityListUtil.BackActivity(this, TeacherDetailAcitivty.class);

                break;
            }
            case 3: {
                ActivityListUtil.BackActivity(this, MyOrderActivity.class);
                break;
            }
            default: {
                finish();
                break;
            }
        }
    }

    /**
     * Overridden so the system back key follows the same routing as the title bar's back button
     * instead of just finishing.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    //监听点击事件
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_result:{//跳转到我的课程
                        // This screen is not finished here, so backing out of the course list
                        // returns to the result screen.
                        Intent intent = new Intent(PayResultActivity.this, MyCouseMainActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            }
        };
    }
}
