/*
 * Shows a class's or group's display name and address, and lets the user edit each one. Tapping
 * the name panel opens ClassSettingNoticeEditNameActivity. Tapping the address panel opens
 * NbEduAddressEditActivity for a result, unless the class is validated. A returned address is
 * shown at once and sent to the server as command 20/9; when the reply's "res" is nonzero, the
 * other settings screens are updated and the class or group list is requested again. The static
 * instance, set in onCreate, lets setUpdateName and setUpdateAddress update this screen's views
 * from other screens, so they need onCreate to have run first.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingNoticeEditActivity extends BaseTitleActivity {
    private LinearLayout name;
    private TextView classNameText;
    private LinearLayout address;
    private TextView classAddressText;
    /**
     * 班级编号
     */
    private int classID;
    /**
     * 班级名称
     */
    private String className;
    /**
     * 班级认证名称
     */
    private String classCheckName;
    /**
     * 班级地址
     */
    private String classAddr;
    /**
     * 是否认证
     */
    private boolean is_validated;
    /**
     * 区分 班级 还是 群组
     * 1：班级，其他：群组
     */
    private int pageIdentify;
    /**
     * 是否已设置班级地址
     */
    private boolean hasLocation = false;

    /*修改班级地址*/
    private final int CHANG_CLASS_ADDRESS = 1;
    /**
     * 供静态方法更新界面用
     */
    private static ClassSettingNoticeEditActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read before init runs, because init builds its views from className,
        // classCheckName and classAddr.
        getIntentData();
        setContentView(R.layout.activity_class_setting_notice_edit);
        // The static instance is assigned here, before init, and the static setters dereference
        // it; calling them before any onCreate would hit a null instance.
        instance = this;
        init();
    }

    protected void getIntentData(){
        classID = getIntent().getIntExtra("classID", 0);
        classCheckName = getIntent().getStringExtra("classCheckName");
        className = getIntent().getStringExtra("className");
        // An empty name is stored as "" so the display concatenation in init never prints "null".
        if(StringFormatUtil.isStringEmpty(className)) className = "";
        classAddr = getIntent().getStringExtra("classAddr");
        // A missing address becomes the placeholder "未设置", which init recognises and shows as a
        // hint instead of as text.
        if(StringFormatUtil.isStringEmpty(classAddr)) classAddr = "未设置";

        is_validated = getIntent().getBooleanExtra("is_validated", false);
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }

    /**
     * Called after a successful address update, both from this screen and from
     * ClassSettingNoticeEditAddressActivity.
     */
    public static void setUpdateAddress(String address) {
        instance.classAddressText.setText(address);
    }

    /**
     * Stores the new name so the next name edit starts from it, then rebuilds the label with the
     * same rule as init. For example, check name "Grade 1" and name "Sunny" give "Grade 1(Sunny)";
     * with only a check name the label is "Grade 1"; otherwise it is the name alone.
     */
    public static void setUpdateName(String name) {
        instance.className = name;
        String name1 = "";
        if(!StringFormatUtil.isStringEmpty(instance.classCheckName) && !StringFormatUtil.isStringEmpty(name)){
            name1 = instance.classCheckName + "("+name+")";
        }else if(!StringFormatUtil.isStringEmpty(instance.classCheckName)){
            name1 = name1 + instance.classCheckName;
        }else{
            name1 = name1 + name;
        }
        instance.classNameText.setText(name1);
    }

    private void init(){
        classNameText = (TextView) findViewById(R.id.class_setting_notice_edit_class_name);
        String displayName = "";
        if(!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)){
            displayName = classCheckName + "("+className+")";
        }else if(!StringFormatUtil.isStringEmpty(classCheckName)){
            displayName = displayName + classCheckName;
        }else{
            displayName = displayName + className;
        }
        classNameText.setText(displayName);
        classAddressText = (TextView) findViewById(R.id.class_setting_notice_edit_address);
        // Matching the placeholder keeps the TextView's own text empty and shows "未设置" only as
        // hint styling.
        if(classAddr.equalsIgnoreCase("未设置")){
            classAddressText.setHint(classAddr);
        }else{
            classAddressText.setText(classAddr);
        }

        name = (LinearLayout) findViewById(R.id.class_setting_notice_edit_panel);
        address = (LinearLayout) findViewById(R.id.class_setting_notice_edit_address_panel);
        name.setOnClickListener(mUnDoubleClickListener);
        address.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        // A pageIdentify of 1 means a class and gets the class title; any other value gets the
        // group card title.
        if(pageIdentify == 1) {
            setTitleMiddle(getString(R.string.class_setting_notice_edit));
        }else{
            setTitleMiddle("群名片");
        }
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch(v.getId()){
                    case R.id.class_setting_notice_edit_panel:{
                        Intent intent = new Intent(ClassSettingNoticeEditActivity.this, ClassSettingNoticeEditNameActivity.class);
                        intent.putExtra("classID", classID);
                        // An empty string is passed instead of null so the name editor always
                        // receives a value.
                        intent.putExtra("className", StringFormatUtil.isStringEmpty(className) ? "" : className);
                        startActivity(intent);
                        break;
                    }
                    case R.id.class_setting_notice_edit_address_panel:{
                        //未认证可修改班级地址
                        if(!is_validated) {
                            IntentData_Edu_NbEduAddressEditActivity data =  new IntentData_Edu_NbEduAddressEditActivity();;
                            // hasLocation starts false and is set only by onActivityResult, so the
                            // editor gets "" until an address has been returned during this
                            // screen's lifetime.
                            data.address = hasLocation ? classAddressText.getText().toString() : "";
                            Intent intent = new Intent(ClassSettingNoticeEditActivity.this, NbEduAddressEditActivity.class);
                            intent.putExtra("IntentData", data);
                            // The result comes back to onActivityResult, matched by
                            // CHANG_CLASS_ADDRESS.
                            startActivityForResult(intent, CHANG_CLASS_ADDRESS);
                        }else {
                            if(pageIdentify == 1) {
                                showMessage("已认证班级的地址不可更改");
                            }else{
                                showMessage("已认证群组的地址不可更改");
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the address request is handled; cancelling the editor leaves the
        // shown address and hasLocation unchanged.
        if(resultCode==RESULT_OK && requestCode==CHANG_CLASS_ADDRESS){
            String address = data.getStringExtra("address");
            // An empty result shows the placeholder as real text in the class_sign_text colour and
            // clears hasLocation; a non-empty one is shown in black and sets hasLocation.
            if(StringFormatUtil.isStringEmpty(address)) {
                classAddressText.setText("未设置");
                hasLocation = false;
                classAddressText.setTextColor(getResources().getColor(R.color.class_sign_text));
            }else {
                classAddressText.setText(address);
                hasLocation = true;
                classAddressText.setTextColor(getResources().getColor(android.R.color.black));
            }
            // The raw returned value, not the placeholder text, is what gets sent, so an empty
            // address is also submitted.
            requestClassSettingUpdateClassAddress(address);
        }
    }



    /**
     * 修改班级地址
     */
    private void requestClassSettingUpdateClassAddress(String address) {
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", classID);
            json.put("login_user_id", BaseData.getInstance(this).uid);
            json.put("addr", address);
            json.put("type", 5);
            showLoad();
            // Main command 20 and sub-command 9 are what the listener checks before it handles a
            // reply.
            HostImpl.getHostInterface(this).startTcp(this, 20, 9, json.toString(), requestclass_settingupdate_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener requestclass_settingupdate_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // The loading indicator is dismissed first, so it closes whatever the reply contains.
            dismissLoad();
            if (result.getMaincommond() == 20 && result.getSubcommond() == 9) {
                if (result == null)
                    return;
                // A failed result is reported to the user and not processed further.
                if (!result.isSuccessed()) {
                    showMessage("修改失败");
                    return;
                }
                operationFun(result);
            }
        }
    };

    /**
     * Routes on the main command, and operationFunForClass then routes on the sub-command; replies
     * reach here only after the listener has matched 20/9.
     */
    private void operationFun(TcpResult result) {
        if (result.getMaincommond() == 20) {
            operationFunForClass(result);
        }
    }
    /**
     * 处理修改地址的结果
     * @param result 异步处理结果
     */
    private void operationFunForClass(TcpResult result) {
        if (result.getSubcommond() == 9) {
            try {
                JSONObject js = new JSONObject(result.getContent());
                // optInt yields 0 when "res" is missing or not numeric, so such a reply counts as
                // a failure.
                int state = js.optInt("res");
                if (state == 0) {
                    showMessage("修改失败");
                } else {
                    showMessage("修改成功");
                    // Marks ClassSettingActivity for reload, then pushes the address text shown
                    // here, which may be the placeholder, to this screen and to
                    // ClassSettingNoticeActivity.
                    ClassSettingActivity.setNeedUpdate(true);
                    setUpdateAddress(classAddressText.getText().toString());
                    ClassSettingNoticeActivity.setUpdateAddress(classAddressText.getText().toString());
                    if(pageIdentify==1) {
                        // Refreshes the stored class list for a class page, or the group list
                        // otherwise, with the listener below.
                        groupImpl.requestClasses(this,listener);
                    }else{
                        groupImpl.requestGroups(this,listener);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a failed refresh shows anything to the user: its content string.
     */
    onRequestListener listener = new onRequestListener() {
        @Override
        public void onResult(boolean success, String content) {
            if(!success){
                showMessage(content);
            }
        }
    };
}
