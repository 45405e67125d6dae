/*
 * Builds and sends a request to create a group from a name, an optional description and an
 * optional address. The address is chosen in NbEduAddressEditActivity and returned through
 * onActivityResult. The confirm click requires network access and a non-blank name, disables the
 * button, and sends a JSON body over TCP with command pair 22/26. creat_group_listener handles the
 * reply: it re-enables the button on failure and shows a message for each outcome. On a positive
 * res it refreshes the group list through groupImpl, opens ClassSettingNoticeActivity and
 * finishes. hasLocation records whether the address label holds a picked address or only its
 * placeholder.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GroupCreateActivity extends BaseTitleActivity
{
    private TextView group; // 创建群组确认按钮
    private EditText groupName; // 群名称
    private EditText groupState; // 群描述
    private TextView group_create_addr; //群所在位置
    /**
     * Request code for the address picker, matched in onActivityResult.
     */
    private final int CHANG_GROUP_ADDRESS = 1;
    /**
     * True only while group_create_addr shows an address returned by the picker. Otherwise the
     * view holds the placeholder text, which must not be sent or used to prefill the picker.
     */
    private boolean hasLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        init();
    }

    /**
     * 初始化view
     */
    private void init()
    {

        groupName = (EditText) findViewById(R.id.group_create_name);
        MTextUtil.wipe_Emoji(groupName);
        groupState = (EditText) findViewById(R.id.group_create_state);
        MTextUtil.wipe_Emoji(groupState);
        group = (TextView) findViewById(R.id.group_create_comfirm);
        group.setOnClickListener(mUnDoubleClickListener);
        group_create_addr = (TextView) findViewById(R.id.group_create_addr);
        group_create_addr.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * 初始化顶部Title
     */
    @Override
    public void initTitle()
    {

        setTitleMiddle("创建群组");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.group_create_comfirm:
                        if( !Utility.isNetworkAvailable(GroupCreateActivity.this)){
                            showMessage("网络异常");
                            return;
                        }
                        // The name is trimmed before the check, so a name made only of spaces is
                        // rejected the same as an empty one.
                        if (TextUtils.isEmpty(groupName.getText().toString()
                                .trim()))
                        {
                            showMessage("请输入群名称");
                            return;
                        }
                        {
                            // The button is disabled before sending so a second tap cannot send
                            // another create request. creat_group_listener turns it back on when
                            // the server reports a failure.
                            group.setClickable(false);
                            creatGroup();
                        }
                        break;
                    case R.id.group_create_addr:
                        if( !Utility.isNetworkAvailable(GroupCreateActivity.this)){
                            showMessage("网络异常");
                            return;
                        }
                        IntentData_Edu_NbEduAddressEditActivity data = new IntentData_Edu_NbEduAddressEditActivity();
                        // Prefills the picker with the current address only when one was picked;
                        // otherwise it passes an empty string instead of the placeholder text.
                        data.address = hasLocation?group_create_addr.getText().toString():"";
                            intent = new Intent(GroupCreateActivity.this, NbEduAddressEditActivity.class);
                            intent.putExtra("IntentData",data);
                            startActivityForResult(intent, CHANG_GROUP_ADDRESS);
                        break;
                }
            }
        };
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results go on, so data is non-null below.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CHANG_GROUP_ADDRESS: {
                String address = data.getStringExtra("address");
                // An empty returned address restores the placeholder text, location icon and hint
                // colour, and clears hasLocation. A non-empty address is shown in black with the
                // positioning icon and sets hasLocation.
                if (StringFormatUtil.isStringEmpty(address)) {
                    Drawable loactionDrawable = getResources().getDrawable(R.drawable.class_location);
                    group_create_addr.setCompoundDrawablesWithIntrinsicBounds(loactionDrawable, null, null, null);
                    group_create_addr.setText("所在位置");
                    hasLocation = false;
                    group_create_addr.setTextColor(getResources().getColor(R.color.class_sign_text));
                } else {
                    Drawable loactionDrawable = getResources().getDrawable(R.drawable.class_positioning);
                    group_create_addr.setCompoundDrawablesWithIntrinsicBounds(loactionDrawable, null, null, null);
                    group_create_addr.setText(address);
                    hasLocation = true;
                    group_create_addr.setTextColor(getResources().getColor(android.R.color.black));
                }
                break;
            }
        }
    }
    /**
     * 创建群组
     */
    private void creatGroup()
    {

        // Request body: the trimmed name, the creator uid, creator_name as an empty string when
        // there is no real name, the untrimmed description as remark, and addr only when
        // hasLocation is set.
        JSONObject content = new JSONObject();
        try
        {
            content.put("name", groupName.getText().toString().trim());
            content.put("creator", BaseData.getInstance(this).uid);
            content.put("creator_name",StringFormatUtil.isStringEmpty(BaseData.getInstance(this).realName)?"":BaseData.getInstance(this).realName);
            content.put("remark", groupState.getText() + "");
            content.put("addr", hasLocation?group_create_addr.getText().toString():"");
            // The loading indicator is dismissed in creat_group_listener once a reply for command
            // pair 22/26 arrives.
            showLoad();
            // Sent with main command 22 and sub command 26; the reply goes to
            // creat_group_listener, which checks the same pair.
            HostImpl.getHostInterface(this).startTcp(this, 22, 26, content.toString(), creat_group_listener);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    final onTcpListener creat_group_listener = new onTcpListener()
    {

        @Override
        public void onResult(Context context, TcpResult result)
        {
            if (result == null)
            {
                return;
            }
            // Replies for any other command pair are ignored here.
            if (result.getMaincommond() == 22
                    && result.getSubcommond() == 26)
            {
                dismissLoad();
                JSONObject dataObject;
                try
                {
                    dataObject = new JSONObject(result.getContent());
                    if (result.isSuccessed())
                    {
                        // res carries the outcome: a positive value is passed on as the classId
                        // for the next screen, -1 means creation failed, and -2 means the group
                        // limit was reached. Any negative value re-enables the confirm button.
                        int res = dataObject.optInt("res");
                        if (res < 0)
                        {
                            group.setClickable(true);
                        }
                        if (res > 0)
                        {
                            showMessage("创建成功");
                            // Refreshes the cached group list so the new group appears elsewhere.
                            // The listener only reports a failure.
                            groupImpl.requestGroups(GroupCreateActivity.this, listener);
                            Intent intent = new Intent(GroupCreateActivity.this,
                                    ClassSettingNoticeActivity.class);
                            intent.putExtra("classId", res);
                            intent.putExtra("pageIdentify", 2);
                            startActivity(intent);
                            // Finishing here means going back from the notice settings screen does
                            // not return to the filled-in form.
                            finish();
                        }
                        else if (res == -1)
                        {
                            showMessage("创建失败");
                        }
                        else if (res == -2)
                        {
                            showMessage("群组数量超过限制");
                        }

                    }
                    else
                    {
                        // A failed TCP result re-enables the button and shows the server's reason
                        // field.
                        group.setClickable(true);
                        showMessage(dataObject.optString("reason"));
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Callback for the group refresh after creation: a success is silent, and a failure shows the
     * reason.
     */
    onRequestListener listener = new onRequestListener() {
        @Override
        public void onResult(boolean isSuccess, String reason) {
            if(!isSuccess) {
                showMessage(reason);
                return;
            }
        }
    };
}
