/*
 * Shows an agent's name and phone number, taken from the launching Intent's "agent_name" and
 * "agent_tel" extras, on a titled screen. onCreate reads the extras before inflating the layout,
 * and initUI then fills the two TextViews. Each field falls back to the same placeholder text when
 * its extra is missing.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassAgencyActivity extends BaseTitleActivity{
    String agent_name;
    String agent_tel;
    TextView tv_agency_name;
    TextView tv_agency_phone;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting_agency);
        initUI();
    }

    private void getIntentData() {
        agent_name = getIntent().getStringExtra("agent_name");
        agent_tel = getIntent().getStringExtra("agent_tel");
    }

    private void initUI() {
        tv_agency_name = (TextView) findViewById(R.id.tv_agency_name);
        tv_agency_phone = (TextView) findViewById(R.id.tv_agency_phone);
        // TextUtils.isEmpty is true both for null, when the extra is absent, and for an empty
        // string, so either case shows the placeholder.
        if(!TextUtils.isEmpty(agent_name)){
            tv_agency_name.setText(agent_name);
        }else{
            tv_agency_name.setText("暂无");
        }
        if(!TextUtils.isEmpty(agent_tel)){
            tv_agency_phone.setText(agent_tel);
        }else{
            tv_agency_phone.setText("暂无");
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("代理商信息");
        setDefaultBack();
    }
}
