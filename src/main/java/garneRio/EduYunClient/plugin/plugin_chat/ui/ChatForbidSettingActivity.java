/*
 * Lets a group admin turn all-member mute on or off for a class group. onCreate keeps the switch
 * disabled and loads the group's current mute state and the user's identity. The switch is set
 * without firing its listener, and it is enabled only for identities 2 or lower. A user toggle
 * calls setChatForbid, which sends the request. A positive "res" flips mForbid, saves it to the
 * local cache and adds a local notice message; otherwise the switch goes back to mForbid.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 本群全员禁言设置。
 * 20-57开启，20-58关闭，参数uid和class_id。
 */
public class ChatForbidSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * The mute state as the screen believes it, 0 meaning off. It is taken from is_gag only for
     * users who may edit, and flipped after each confirmed change.
     */
    private int mForbid;

    private Switch mForbidSwitch;

    /**
     * Container of the switch. It stays disabled until the server reply shows the user may edit.
     */
    private View layout;

    private int mClassId;

    public static void chatForbid(BaseActivity activity, int classId) {
        Intent intent = new Intent(activity, ChatForbidSettingActivity.class);
        intent.putExtra("IntentData", classId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activite_class_forbid_setting);
        // If the extra is missing, the class id falls back to 0.
        mClassId = getIntent().getIntExtra("IntentData", 0);
        layout = findViewById(R.id.class_setting_forbid_switch_layout);
        layout.setEnabled(false);
        mForbidSwitch = (Switch) findViewById(R.id.class_setting_forbid_switch);
        showLoad();
        //获取群信息及当前禁言状态
        NetworkRequest.scanChatroomQrcode(this, mClassId, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String content, boolean isSuccess) {
                dismissLoad();
                if (isSuccess) {
                    if (bean != null) {
                        //按当前禁言状态设置开关
                        setSwitch(bean.baseClass.is_gag != 0);
                        // Only identities 2 or lower can edit. Everyone else gets both the
                        // container and the switch disabled.
                        if (bean.user_identity <= 2) {
                            //有管理权限的身份才可修改
                            layout.setEnabled(true);
                            mForbid = bean.baseClass.is_gag;
                        } else {
                            layout.setEnabled(false);
                            mForbidSwitch.setEnabled(false);
                        }
                    } else {
                        showMessage(content);
                        finish();
                    }
                } else {
                    showMessage(content);
                    finish();
                }
            }
        });
    }

    /**
     * 设置开关的开启关闭，避免触发其改变事件，导致设置的操作出现问题
     */
    private void setSwitch(boolean checked) {
        mForbidSwitch.setOnCheckedChangeListener(null);
        mForbidSwitch.setChecked(checked);
        // The listener is attached again so that later taps by the user still reach
        // onCheckedChanged.
        mForbidSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("本群禁言");
    }

    /**
     * 设置群全员禁言
     */
    private void setChatForbid(final boolean isOpen) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", mClassId);
            showLoad();
            mHostInterface.startTcp(this, 20, isOpen ? 57 : 58, object.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    // Only a positive "res" counts as success. Anything else shows
                                    // the server's reason and puts the switch back silently.
                                    if (json.optInt("res") > 0) {
                                        if (mForbid == 0) {
                                            mForbid = 1;
                                        } else {
                                            mForbid = 0;
                                        }
                                        //后台开关成功之后修改本地数据
                                        DBCacheImpl.setClassGagState(ChatForbidSettingActivity.this, mClassId, mForbid);
                                        addCenterNoticeMessage(mForbid == 0 ? false : true);
                                    } else {
                                        //保持原有状态
                                        setSwitch(mForbid == 0 ? false : true);
                                        String reason = json.optString("reason");
                                        showMessage(reason);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                                //保持原有状态
                                setSwitch(mForbid == 0 ? false : true);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加开启或关闭全员禁言的本地通知消息
     */
    private void addCenterNoticeMessage(boolean open) {
        String content;
        if (open) {
            content = "你开启了全员禁言";
        } else {
            content = "你关闭了全员禁言";
        }
        ChatMsgInfo info = new ChatMsgInfo();
        info.getterName = String.valueOf(BaseData.getInstance(this).uid);
        info.groupName = String.valueOf(mClassId);
        info.bSelf = true;
        info.status = 2;
        info.messageType = 0;
        info.content = content;
        info.messageId = System.currentTimeMillis();
        info.isSystem = 1;
        List<ChatMsgInfo> infos = new ArrayList<>();
        if (ChatUtils.getMessageGroupListForUser(this, info.groupName) == null) {
            ChatUtils.getMessageGroupListForUser(this, info.groupName);
        } else {
            infos = ChatUtils.getMessageGroupListForUser(this, info.groupName);
        }
        infos.add(info);
        new ChatDBImpl(this, BaseData.getInstance(this).uid).insert(info);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setChatForbid(isChecked);
    }
}
