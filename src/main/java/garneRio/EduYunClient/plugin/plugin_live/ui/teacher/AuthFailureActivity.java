/*
 * Shows when a teacher's personal certification was rejected and links to the screen for
 * correcting it. onCreate reads a TeacherDetailEntity from the IntentData extra and closes at once
 * if it is missing, so initData can use entity without a null check. The check button passes the
 * same entity to PersonalAuthInfoActivity under the same extra key.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 个人认证失败界面
 */

public class AuthFailureActivity extends BaseTitleActivity {

    private TextView tv_time;
    private TeacherDetailEntity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_failure);
        tv_time = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.btn_check_course).setOnClickListener(mUnDoubleClickListener);
        entity = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        if (entity == null) {
            showMessage("data null");
            finish();
            // The return is needed because finish does not stop onCreate from continuing; without
            // it, initData would run with a null entity.
            return;
        }
        initData();
    }

    private void initData() {
        // id_audit_time is parsed by StringFormatUtil.getDate, formatted by getyyyy_mmString and
        // placed into the auth_fail format string.
        String createtime = entity.id_audit_time;
        Date date = StringFormatUtil.getDate(createtime);
        String datastr = StringFormatUtil.getyyyy_mmString(date);
        tv_time.setText(getString(R.string.auth_fail, datastr));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.auth_failure));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.btn_check_course) {//查看修改信息
                    Intent intent = new Intent(AuthFailureActivity.this, PersonalAuthInfoActivity.class);
                    if (entity != null) {
                        intent.putExtra("IntentData", entity);
                    }
                    startActivity(intent);
                }
            }
        };
    }
}
