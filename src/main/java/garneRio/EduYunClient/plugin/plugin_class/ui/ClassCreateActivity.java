/*
 * Creates a new class from a name, an optional description and an optional location, and sends it
 * to the server as JSON over TCP command 20/1. On opening, the screen closes at once on the Shanxi
 * build and asks users with no bound phone to bind one first. The location is picked in
 * NbEduAddressEditActivity and comes back through onActivityResult, which sets hasLocation. The
 * server reply is handled in creat_class_listener. A positive class id refreshes the class list,
 * opens the notice settings screen and closes this one, while negative codes show an error and
 * re-enable the confirm button.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassCreateActivity extends BaseTitleActivity {
    private EditText className, classState;
    private TextView create;
    private TextView class_create_addr;
    /**
     * Request code for the address editor, checked again in onActivityResult.
     */
    private final int CHANG_CLASS_ADDRESS = 1;
    /**
     * Set to true only after the address editor returns a non-empty address; otherwise
     * class_create_addr holds a placeholder label. Lines that read that text check this flag
     * first, so the label is never sent as an address.
     */
    private boolean hasLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing and returning before setContentView means init never runs on this build.
        if (EduYunClientApp.isShanxi()) {
            showMessage("当前版本不支持该功能！");
            finish();
            return;
        }
        setContentView(R.layout.activity_class_create);
        notBound();
        init();
    }

    private void notBound() {
        // An empty tel or the value "0" counts as unbound. Both dialog buttons finish this screen,
        // although init still runs behind the dialog.
        if (StringFormatUtil.isStringEmpty(BaseData.getInstance(this).tel) || BaseData.getInstance(this).tel.equals("0")) {
            CommonDialog.Build(ClassCreateActivity.this).setTitle("提示")
                    .setMessage("您还未绑定手机,暂时不能自主创建班级哟~")
                    .setConfirm("立即绑定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHostInterface.goResetphoneActivity(ClassCreateActivity.this, BaseData.getInstance(ClassCreateActivity.this).uid);
                            finish();
                        }
                    })
                    .setCancel("返回", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        }
    }

    private void init() {
        className = (EditText) findViewById(R.id.class_create_name);
        // The name is capped at 20 characters and stripped of emoji. It also gets
        // Utility.wipe_BlankAndReturn, which the description field does not.
        MTextUtil.ensureInputLength(className, 20);
        MTextUtil.wipe_Emoji(className);
        Utility.wipe_BlankAndReturn(className);
        classState = (EditText) findViewById(R.id.class_create_state);
        // The description is capped at 200 characters.
        MTextUtil.ensureInputLength(classState, 200);
        MTextUtil.wipe_Emoji(classState);
        create = (TextView) findViewById(R.id.class_create_comfirm);
        // Both clickable views share mUnDoubleClickListener, and the listener from
        // getUnDoubleClickListener tells them apart by view id.
        create.setOnClickListener(mUnDoubleClickListener);
        class_create_addr = (TextView) findViewById(R.id.class_create_addr);
        class_create_addr.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("创建班级");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_create_comfirm:
                        if (!Utility.isNetworkAvailable(ClassCreateActivity.this)) {
                            showMessage("网络异常");
                            return;
                        }
                        // The name is trimmed before the check, so a name of only spaces is
                        // rejected.
                        if (TextUtils.isEmpty(className.getText().toString().trim())) {
                            showMessage("请输入班级名");
                            return;
                        }
                        // Disabling the button blocks repeated create requests while one is in
                        // flight. Only the failure paths in creat_class_listener make it clickable
                        // again.
                        create.setClickable(false);
                        creatClass();
                        break;
                    case R.id.class_create_addr:
                        if (!Utility.isNetworkAvailable(ClassCreateActivity.this)) {
                            showMessage("网络异常");
                            return;
                        }
                        IntentData_Edu_NbEduAddressEditActivity intentData = new IntentData_Edu_NbEduAddressEditActivity();
                        // The editor gets the current address only when it is real; otherwise it
                        // gets an empty string instead of the placeholder label.
                        intentData.address = hasLocation ? class_create_addr.getText().toString() : "";
                        Intent intent = new Intent(ClassCreateActivity.this, NbEduAddressEditActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivityForResult(intent, CHANG_CLASS_ADDRESS);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CHANG_CLASS_ADDRESS) {
            String add = data.getStringExtra("address");
            // An empty result restores the placeholder icon, label and grey color and clears
            // hasLocation. A non-empty one shows the address in black with the positioning icon.
            if(StringFormatUtil.isStringEmpty(add)){
                //为空
                class_create_addr.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.class_location), null, null, null);
                class_create_addr.setText("所在位置");
                hasLocation = false;
                class_create_addr.setTextColor(getResources().getColor(R.color.class_sign_text));

            }else{
                class_create_addr.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.class_positioning), null, null, null);
                class_create_addr.setText(add);
                hasLocation = true;
                class_create_addr.setTextColor(getResources().getColor(android.R.color.black));
            }
        }
    }

    final onTcpListener creat_class_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // Replies for other commands are ignored. The loading dialog is dismissed only for the
            // 20/1 reply.
            if (result == null) {
                return;
            }
            if (result.getMaincommond() == 20
                    && result.getSubcommond() == 1) {
                dismissLoad();
                if (result.isSuccessed()) {
                    // The content is parsed as an int: a positive value is the new class id, -1
                    // means creation failed and -2 means the class limit was reached. For example,
                    // "-2" makes the button clickable again and shows the limit message.
                    int classID = Integer.parseInt(result.getContent());///<新建班级号》0=新创建的班级ID，-1=创建失败； -2 = 超过了班级数量限制
                    if (classID < 0) {//创建失败，可以再次点击
                        create.setClickable(true);
                    }
                    if (classID > 0) {
                        showMessage("创建成功");
                        // Refreshes the stored class list in the background. Its listener only
                        // reports failures, because this screen finishes right after starting the
                        // notice settings screen with pageIdentify 1.
                        groupImpl.requestClasses(ClassCreateActivity.this, listener);
                        Intent intent = new Intent(ClassCreateActivity.this, ClassSettingNoticeActivity.class);
                        intent.putExtra("classId", classID);
                        intent.putExtra("pageIdentify", 1);
                        startActivity(intent);
                        finish();
                    } else if (classID == -1) {
                        showMessage("创建失败");
                    } else if (classID == -2) {
                        showMessage("班级数量超过限制");
                    }
                } else {
                    create.setClickable(true);
                    showMessage(result.getContent());
                }
            }
        }

    };
    onRequestListener listener = new onRequestListener() {
        @Override
        public void onResult(boolean successed, String message) {
            if (!successed) {
                showMessage(message);
            }
        }
    };

    private void creatClass() {
        try {
            JSONObject json = new JSONObject();
            // creator_name is sent as an empty string when realName is empty. addr is empty unless
            // a location was picked.
            json.put("creator", BaseData.getInstance(this).uid);
            json.put("name", className.getText().toString().trim());
            json.put("creator_name", StringFormatUtil.isStringEmpty(BaseData.getInstance(this).realName)?"":BaseData.getInstance(this).realName);
            json.put("remark", classState.getText().toString().trim());
            json.put("addr", hasLocation ? class_create_addr.getText().toString() : "");
            // The loading dialog is shown before the TCP request is sent and is dismissed in
            // creat_class_listener when the 20/1 reply arrives.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 1,
                    json.toString(), creat_class_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
