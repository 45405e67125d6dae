/*
 * Lets the user pick one of four join-validation options for a class or group and submit it. The
 * class id and current option arrive as intent extras. Clicks on four panels keep one checkbox
 * ticked and store the matching code, 0 to 3, in checkType. The right title button first checks
 * the network, then sends class_id, the login user id, validate_type and type 1 over TCP command
 * pair 20/9. The reply listener acts only on a successful reply carrying that same pair; on
 * success it flags ClassSettingActivity for refresh and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingCheckActivity extends BaseTitleActivity {
    //textView
    private TextView mHideText,mHideTipText;
    //checkBox
    private CheckBox noneed,open,refuse,hide;
    //layout
    private RelativeLayout noneed_panel,open_panel,refuse_panel,hide_panel;

    //intent数据
    private int classID,checkType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_check);
        getIntentData();
        init();
    }
    //    getIntent数据
    protected void getIntentData() {
        try {
            // A missing extra gives 0 for both values, so classID is 0 and setCheck ticks the
            // noneed box.
            classID=getIntent().getIntExtra("classID",0);
            checkType=getIntent().getIntExtra("checkType",0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init() {
        //初始化复选框
        noneed=findViewById(R.id.class_setting_check_noneed);
        open=findViewById(R.id.class_setting_check_open);
        refuse=findViewById(R.id.class_setting_check_refuse);
        hide=findViewById(R.id.class_setting_check_hide);
        //初始化选项布局
        noneed_panel=findViewById(R.id.class_setting_check_noneed_panel);
        open_panel=findViewById(R.id.class_setting_check_open_panel);
        refuse_panel=findViewById(R.id.class_setting_check_refuse_panel);
        hide_panel=findViewById(R.id.class_setting_check_hide_panel);
        //初始化显示文本
        mHideText = findViewById(R.id.text_hide_class);
        mHideTipText = findViewById(R.id.tip_hide_class);
        //设置点击监听
        noneed_panel.setOnClickListener(mUnDoubleClickListener);
        open_panel.setOnClickListener(mUnDoubleClickListener);
        refuse_panel.setOnClickListener(mUnDoubleClickListener);
        hide_panel.setOnClickListener(mUnDoubleClickListener);
        //根据班级或群组设置隐藏选项文本
        if (null != DBCache.groupUserArray.get(classID)) {
            //群组
            mHideText.setText(getResources().getString(R.string.group_setting_check_hide));
            mHideTipText.setText(getResources().getString(R.string.group_setting_check_hide_hit));
        } else {
            //班级
            mHideText.setText(getResources().getString(R.string.class_setting_check_hide));
            mHideTipText.setText(getResources().getString(R.string.class_setting_check_hide_hit));
        }
        // Runs after every view above has been found, and shows the option received in the intent
        // before any click.
        setCheck();
    }

    //设置checkBox选中
    private void setCheck() {
        // Maps the code to a box: 0 ticks noneed, 1 open, 2 refuse and 3 hide. Any other value
        // ticks nothing, and checkType keeps that value until a panel is clicked.
        switch (checkType){
            case 0:
                noneed.setChecked(true);
                break;
            case 1:
                open.setChecked(true);
                break;
            case 2:
                refuse.setChecked(true);
                break;
            case 3:
                hide.setChecked(true);
        }
    }

    //清空选中
    private void cleanCheck() {
        // Unticks every box, so that once the caller ticks one, only that box shows as checked.
        noneed.setChecked(false);
        open.setChecked(false);
        refuse.setChecked(false);
        hide.setChecked(false);
    }

    //设置防止双击事件处理对象
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Each case clears all boxes, ticks its own box and records the code the request
                // will send. For example, clicking the refuse panel sets checkType to 2, so the
                // submitted validate_type is 2.
                switch (v.getId()) {
                    case R.id.class_setting_check_noneed_panel:
                        cleanCheck();
                        noneed.setChecked(true);
                        checkType=0;
                        break;
                    case R.id.class_setting_check_open_panel:
                        cleanCheck();
                        open.setChecked(true);
                        checkType=1;
                        break;
                    case R.id.class_setting_check_refuse_panel:
                        cleanCheck();
                        refuse.setChecked(true);
                        checkType=2;
                        break;
                    case R.id.class_setting_check_hide_panel:
                        cleanCheck();
                        hide.setChecked(true);
                        checkType=3;
                        break;
                }
            }
        };
    }

    //初始化标题
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_setting_check));
        setTitleRight("完成");
        setDefaultBack();
    }

    //头部右侧点击事件
    @Override
    public void onClickRight() {
        // Returns before the loading indicator is shown or anything is sent, so the screen stays
        // open with the current choice.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        requestUpdateClassSettingCheck();
    }
    //    修改班级验证方式
    private void requestUpdateClassSettingCheck() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_id", classID);
            jsonObject.put("login_user_id", BaseData.getInstance(this).uid);
            jsonObject.put("validate_type", checkType);
            // This screen sends type 1 with command pair 20/9. The group card screen sends 2 and
            // the news editor sends 4 with the same pair.
            jsonObject.put("type", 1);
            // The listener removes this loading indicator as the first step of every callback,
            // whatever the result.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 9, jsonObject.toString(), setting_Check_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to the submit. A null or unsuccessful result ends with the indicator
     * removed and no message shown.
     */
    final onTcpListener setting_Check_listener=new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (result == null) {
                return;
            }
            if (!result.isSuccessed()) {
                return;
            }
            operationFun(result);
        }
    };

    /**
     * Filters the reply by command pair. Only main command 20 with sub command 9, the pair used to
     * send, reaches the res check.
     */
    private void operationFun(TcpResult result) {
        //操作班级
        if (result.getMaincommond() == 20) {
            operationFunForClass(result);
        }
    }

    private void operationFunForClass(TcpResult result) {
        if (result.getSubcommond() == 9) {
            try {
                JSONObject json = new JSONObject(result.getContent());
                // res 0 counts as failure and leaves the screen open for another try. Any other
                // value, such as 1, counts as success: it marks ClassSettingActivity for refresh
                // and closes this screen.
                if (json.optInt("res") == 0) {
                    showMessage("修改失败");
                } else {
                    showMessage("修改成功");
                    ClassSettingActivity.setNeedUpdate(true);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
