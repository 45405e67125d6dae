/*
 * Confirmation screen for a submitted personal certification: it shows a date and a button that
 * returns to LineCoachActivity through ActivityListUtil.BackActivity. The date is the entity's
 * createtime, parsed and shown as year-month, when the IntentData extra is present and createtime
 * contains "T". Otherwise it shows the current time formatted by DateUtil.getTimeDate.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 个人认证验证界面
 */

public class PersonalAutherizedActivity extends BaseTitleActivity {

    private Button mBtn_sure;
    private TextView mTv_time;
    private TeacherDetailEntity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autherized_info);
        entity = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        initView();
    }

    private void initView() {
        mBtn_sure = (Button) findViewById(R.id.btn_sure);
        mTv_time = (TextView) findViewById(R.id.tv_time);
        // The conditions are ordered so that createtime is read only after entity is known to be
        // non-null. An empty value, or one without "T", falls back to the current time rather than
        // being parsed.
        if (entity == null || StringFormatUtil.isStringEmpty(entity.createtime) || !entity.createtime.contains("T")) {
            mTv_time.setText(DateUtil.getTimeDate(System.currentTimeMillis()));
        } else {
            mTv_time.setText(StringFormatUtil.getyyyy_mmString(StringFormatUtil.getDate(entity.createtime)));
        }
        mBtn_sure.setOnClickListener(mUnDoubleClickListener);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.btn_sure) {//确定
                    ActivityListUtil.BackActivity(PersonalAutherizedActivity.this,
                            LineCoachActivity.class);
                }
            }
        };
    }

    @Override
    public void initTitle() {
        // Unlike the other screens here, this one does not call setDefaultBack, so the confirm
        // button is the way out that the screen shows.
        setTitleMiddle("个人认证");
    }
}
