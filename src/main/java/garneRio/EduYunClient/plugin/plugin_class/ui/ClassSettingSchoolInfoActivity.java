/*
 * Shows the school that a class is bound to and lets an allowed user unbind the class. onCreate
 * reads the intent data, binds the views and at once requests the school's info (20/26). The quit
 * button stays visible only when identityType is 0. Tapping it opens a confirm dialog, and only
 * confirming sends the unbind request (20/36). A single listener, request_school_listener, serves
 * both requests and tells them apart by command pair. For 26 it fills id, name, address and owner
 * with a masked phone number. For 36 it reports the result code and, on success, flags the
 * settings screen, reloads the class list and finishes.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingSchoolInfoActivityIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingSchoolInfoActivity extends BaseTitleActivity {
    private ActivityClassSettingSchoolInfoActivityIntentData intentData;
    private TextView quit;
    private TextView addr;
    private TextView schoolname;
    private TextView id;
    private TextView owner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_school_info);
        getIntentData();
        init();
        requestGetSchoolInfo();
    }

    protected void getIntentData() {
        // init and both requests dereference intentData, so the activity depends on the
        // "IntentData" extra being present.
        intentData = (ActivityClassSettingSchoolInfoActivityIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void init() {
        quit = (TextView) findViewById(R.id.class_setting_school_info_quit);
        quit.setOnClickListener(mUnDoubleClickListener);
        // Any identityType other than 0 hides the quit button, so those users cannot start the
        // unbind.
        if (intentData.identityType != 0) {
            quit.setVisibility(View.GONE);
        }
        addr = (TextView) findViewById(R.id.class_setting_school_info_addr);
        schoolname = (TextView) findViewById(R.id.class_setting_school_info_schoolname);
        id = (TextView) findViewById(R.id.class_setting_school_info_id);
        owner = (TextView) findViewById(R.id.class_setting_school_owner_info);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("加入的学校");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_setting_school_info_quit: {
                        // Closing the dialog without confirming sends nothing.
                        CommonDialog.Build(ClassSettingSchoolInfoActivity.this).setTitle("提示").setMessage("确认解除该班级与学校的绑定关系吗？").setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestQuitSchool();
                            }
                        }).showclose();
                    }
                    break;
                }
            }
        };
    }

    private void requestQuitSchool() {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", intentData.schoolID);
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 36, object.toString(), request_school_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestGetSchoolInfo() {
        try {
            JSONObject send = new JSONObject();
            send.put("school_id", intentData.schoolID);// 学校id
            // An empty name is sent, so the lookup relies on school_id.
            send.put("name", "");// 学校名称
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 26, send.toString(), request_school_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both the info reply and the quit reply; the command checks below decide which branch
     * applies to a result.
     */
    final onTcpListener request_school_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            // A null result still closes the loading indicator before returning.
            if (result == null)
                return;
            if (!result.isSuccessed()) {
                // On failure the server's content is shown to the user as the message.
                showMessage(result.getContent());
                return;
            }
            if (result.getMaincommond() == 20 && result.getSubcommond() == 26) {
                try {
                    JSONArray jsonArray = new JSONArray(result.getContent());
                    // Each element writes to the same views, so with several schools the last one
                    // is what stays on screen.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        id.setText("NO." + jsonObject.optInt("id"));
                        schoolname.setText(jsonObject.optString("name"));
                        addr.setText(jsonObject.optString("address"));
                        // Only the first entry of "list" is used for the owner; a missing "list"
                        // throws, and the catch leaves the views partly filled.
                        JSONObject jsonArray1 = jsonObject.getJSONArray("list").getJSONObject(0);
                        String tel = jsonArray1.optString("tel");
                        String phone = "";
                        // An empty tel, or one of 6 characters or fewer, shows the owner's name
                        // without a number.
                        if (TextUtils.isEmpty(tel.toString()) || tel.length() <= 6)
                            phone = "";
                        else {
                            // Masks the middle four characters of the trimmed number. For example,
                            // "13812345678" (length 11) gives (11-4)/2 = 3, so it keeps "138",
                            // adds "****" and keeps substring(7) "5678", giving "138****5678". An
                            // 8-character tel "12345678" gives "12****78".
                            phone = tel.trim().toString().substring(0, (tel.trim().toString().length() - 4) / 2) + "****" + tel.trim().toString().substring((tel.trim().toString().length() - 4) / 2 + 4);
                            owner.setText(jsonArray1.optString("user_name") + "　" + phone);
                            // continue skips the name-only setText below, which would otherwise
                            // overwrite the masked line.
                            continue;
                        }
                        owner.setText(jsonArray1.optString("user_name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (result.getMaincommond() == 20 && result.getSubcommond() == 36) {
                // The quit reply's content is read as a bare integer code, and values other than
                // 0, 1 and 2 show nothing.
                int res = Integer.valueOf(result.getContent());
                switch (res) {
                    case 0:
                        showMessage("退出学校请求失败");
                        //失败不做处理
                        break;
                    case 1:
                        showMessage("退出学校成功");
                        //通知班级总设置界面刷新数据
                        ClassSettingActivity.setNeedUpdate(true);
                        // Reloads the class list with no listener and closes this screen right
                        // away.
                        groupImpl.requestClasses(ClassSettingSchoolInfoActivity.this, null);
                        //finish
                        finish();
                        break;
                    case 2:
                        showMessage("您没有操作权限");
                        break;
                }
            }
        }

    };
}
