/*
 * Lets the user pick an admin level for one class member and sends it to the server. The starting
 * level comes from the `postType` extra and is held in `checkType`. The two panels act as
 * exclusive toggles that set `checkType` to 1, 2 or 4. The confirm button sends a TCP request with
 * main command 20 and sub-command 4 only when `checkType` differs from `postType`. A reply whose
 * content is 1 updates the cached identity and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 管理员权限设置
 */
public class ClassMemberSetAdminActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Check boxes showing levels 1 and 2. They are only changed in code, through `setCheck` and
     * `onClick`.
     */
    private CheckBox one, two;
    RelativeLayout setOne, setTwo;
    private int classID;
    private int postType;
    private long targetUid;
    //管理员类型：1，一级管理，2，2级管理
    private int checkType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member_admin_set);
        getIntentData();
        init();
    }

    public void getIntentData() {
        classID = getIntent().getIntExtra("classID", 0);
        // Without the extra, the member is treated as identity 4, meaning no admin level.
        postType = getIntent().getIntExtra("postType", 4);
        targetUid = getIntent().getLongExtra("uidTarget", 0);
        checkType = postType;
    }

    private void init() {
        one = (CheckBox) findViewById(R.id.class_member_setadmin_type_one);
        two = (CheckBox) findViewById(R.id.class_member_setadmin_type_two);
        setOne = (RelativeLayout) findViewById(R.id.class_member_setadmin_type_one_panel);
        setTwo = (RelativeLayout) findViewById(R.id.class_member_setadmin_type_two_panel);
        setOne.setOnClickListener(this);
        setTwo.setOnClickListener(this);
        setCheck();
    }

    /**
     * Checks the box for level 1 or 2. Any other value, such as 4, clears both boxes.
     */
    private void setCheck() {
        switch (checkType) {
            //1，一级管理，2，2级管理
            case 1:
                one.setChecked(true);
                break;
            case 2:
                two.setChecked(true);
                break;
            default:
                one.setChecked(false);
                two.setChecked(false);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("选择管理员权限");
        setDefaultBack();
        setTitleRight("确定");
    }

    @Override
    public void onClickRight() {
        // An unchanged choice closes the screen without a request. Toggling a level off and on
        // again also ends up here.
        if (checkType != postType) {
            requestSetAdmin();
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping a checked level unchecks it and sets 4 (no admin). Tapping an unchecked
            // level checks it and unchecks the other. For example, with `postType` 2, tapping
            // panel one gives `checkType` 1, which differs from 2, so confirming sends a request.
            case R.id.class_member_setadmin_type_one_panel://设置为一级管理
                if (one.isChecked()) {
                    one.setChecked(false);
                    checkType = 4;
                } else {
                    two.setChecked(false);
                    one.setChecked(true);
                    checkType = 1;
                }
                break;
            case R.id.class_member_setadmin_type_two_panel://设置为二级管理
                if (two.isChecked()) {
                    two.setChecked(false);
                    checkType = 4;
                } else {
                    one.setChecked(false);
                    two.setChecked(true);
                    checkType = 2;
                }
                break;
        }
    }

    /**
     * 请求设置管理员
     */
    private void requestSetAdmin() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", targetUid);
            jsonObject.put("uid_from", BaseData.getInstance(this).uid);
            jsonObject.put("class_id", classID);
            // A value of 0 is sent as 4. The same mapping is used when the cache is updated after
            // a successful reply.
            jsonObject.put("user_identity", checkType == 0 ? 4 : checkType);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 4, jsonObject.toString(), request_SetAdmin_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener request_SetAdmin_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // The loading indicator is dismissed before the checks, so it also closes on a null or
            // failed result. Those cases return without a message.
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
     * 设置管理员的时候的网络访问回调
     */
    private void operationFun(TcpResult result) {
        // Only main command 20 is handled; other results are ignored.
        switch (result.getMaincommond()) {
            case 20: {
                operationFunForClass(result);
                break;
            }
        }
    }

    private void operationFunForClass(TcpResult result) {
        switch (result.getSubcommond()) {
            case 4: {
                int state = 0;
                try {
                    // A reply that is not a number leaves `state` at 0, which reports failure.
                    state = Integer.valueOf(result.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (state == 1) {
                        showMessage("修改成功");
                        // Writes the new identity into the local member cache, so other screens
                        // can pick it up.
                        DBCacheImpl.setUser_identity(getApplicationContext(), classID, targetUid, checkType == 0 ? 4 : checkType);
                        finish();
                    } else {
                        showMessage("修改失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
