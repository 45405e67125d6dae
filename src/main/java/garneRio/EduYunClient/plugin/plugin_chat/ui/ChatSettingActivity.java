/*
 * Shows the settings screen for a one-to-one chat with one target user, whose id comes from the
 * intent extra. The cached relation record for that user sets the starting state of the
 * do-not-disturb switch. Each of the four rows goes through one shared click listener: search
 * history, clear history, report, and toggle do-not-disturb. The toggle redraws the switch first
 * and then sends TCP command 20/43. A reply of 1 flips the cached mode_type and writes it to the
 * database on the DB thread; any other reply reverts the switch. Results that come back under the
 * record request code are passed on to the activity that opened this screen.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/**
 * mTargetID stays 0 and mContactEntity stays null when the intent does not carry an
 * ActivityChatSettingIntentData.
 */
public class ChatSettingActivity extends BaseTitleActivity {
    private long mTargetID;
    private boolean mMessageAvoid;
    private RelationData mContactEntity;
    private ImageView mAvoidSwitchView;

    /**
     * The screen is started for a result with ChatActivity.SHOW_RECORD_REQUEST_CODE, so whatever
     * onActivityResult forwards reaches the caller under that code.
     */
    public static void go(Activity from, EduYunIntentData data) {
        Intent intent = new Intent(from, ChatSettingActivity.class);
        intent.putExtra("IntentData", data);
        from.startActivityForResult(intent, ChatActivity.SHOW_RECORD_REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before initView, because initView reads mMessageAvoid to pick the
        // switch image.
        getIntentData();
        setContentView(R.layout.activity_chat_setting);
        initView();
    }

    /**
     * Any other intent data type is ignored, which leaves target 0, no contact and mMessageAvoid
     * false.
     */
    public void getIntentData() {
        EduYunIntentData intentData = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData instanceof ActivityChatSettingIntentData) {
            mTargetID = ((ActivityChatSettingIntentData) intentData).uid_target;
            mContactEntity = DBCacheImpl.getRelationData(mTargetID);
            if (mContactEntity != null) {
                // A mode_type of 0 makes mMessageAvoid true and the switch is shown open; any
                // other value, such as 1, shows it closed.
                mMessageAvoid = mContactEntity.mode_type == 0 ? true : false;
            }
        }
    }

    private void initView() {
        findViewById(R.id.setting_search_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_broom_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_report_layout).setOnClickListener(mUnDoubleClickListener);
        RelativeLayout messageAvoid = (RelativeLayout) findViewById(R.id.message_avoid);
        messageAvoid.setOnClickListener(mUnDoubleClickListener);
        mAvoidSwitchView = (ImageView) messageAvoid.findViewById(R.id.checkbox_img);
        // The open image stands for mMessageAvoid true and the down image for false; every later
        // redraw follows the same mapping.
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
        ((TextView) messageAvoid.findViewById(R.id.preference_title)).setText(getResources().getString(R.string.chat_setting_avoid));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.title_chat_setting));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_search_layout:
                        ActivitySearchChatRecordIntentData data = new ActivitySearchChatRecordIntentData();
                        // The search screen takes the target id as a string and is limited to
                        // single-chat records.
                        data.uid_target = String.valueOf(mTargetID);
                        data.chat_type = ChatTypeUtils.ChatType.SINGLE;
                        SearchChatRecordActivity.go(ChatSettingActivity.this, data);
                        break;
                    case R.id.setting_broom_layout:
                        showDeleteDialog();
                        break;
                    case R.id.setting_report_layout:
                        HostInterfaceImpl hostInterface = HostImpl.getHostInterface(ChatSettingActivity.this);
                        hostInterface.goReportActivity(ChatSettingActivity.this, mTargetID);
                        break;
                    case R.id.message_avoid:
                        // The image is picked from the old flag value, and the flag is flipped
                        // next, so the two stay in step; for example, an old value of false gives
                        // the open image and a new value of true, which is then sent.
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);
                        mMessageAvoid = !mMessageAvoid;
                        setAvoidDisturb(mMessageAvoid);
                        break;
                }
            }
        };
    }

    /**
     * The JSON holds the current user, the target and a mode_type of 1 when avoid is true, else 0.
     * It goes out as main command 20, sub command 43, and the callback moves to the UI thread
     * because it changes views.
     */
    private void setAvoidDisturb(boolean avoid) {
        try {
            final JSONObject jObject = new JSONObject();
            jObject.put("uid_from", BaseData.getInstance(this).uid);
            jObject.put("uid_to", mTargetID);
            jObject.put("mode_type", avoid ? 1 : 0);
            HostImpl.getHostInterface(getApplicationContext()).startTcp(20, 43, jObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the transport fails, the switch and the flag are flipped back
                            // and a failure message is shown.
                            if (tcpResult.isSuccessed()) {
                                if (tcpResult.getMaincommond() == 20 && tcpResult.getSubcommond() == 43) {
                                    if (tcpResult.isSuccessed()) {
                                        // The result stays 0 when the content is not an integer,
                                        // so unparseable content takes the failure branch.
                                        int result = 0;
                                        try {
                                            result = Integer.valueOf(tcpResult.getContent());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A reply of 1 means the server applied the change. The
                                        // cached mode_type is toggled: 1 becomes 0, and any other
                                        // value becomes 1.
                                        if (result == 1) {
                                            if (mContactEntity != null) {
                                                if (mContactEntity.mode_type == 1) {
                                                    mContactEntity.mode_type = 0;
                                                } else {
                                                    mContactEntity.mode_type = 1;
                                                }
                                                //更改数据库中信息
                                                DBUtils.DB_THREAD.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RelationData param = new RelationData();
                                                        param.uid = mContactEntity.uid;
                                                        param.mode_type = mContactEntity.mode_type;
                                                        RelationDBImpl dm = new RelationDBImpl(ChatSettingActivity.this, BaseData.getInstance(ChatSettingActivity.this).uid);
                                                        dm.update(param, new String[]{"mode_type"});
                                                    }
                                                });
                                            }
                                            // The message is chosen from the requested value, not
                                            // from the reply content.
                                            showMessage(avoid ? "消息免打扰已开启" : "消息免打扰已关闭");
                                        } else {
                                            showMessage("设置失败");
                                            // Flipping the flag back and redrawing the image from
                                            // it restores the state from before the click, e.g.
                                            // true back to false with the down image.
                                            mMessageAvoid = !mMessageAvoid;
                                            mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                                        }
                                    } else {
                                        showMessage("设置失败");
                                        mMessageAvoid = !mMessageAvoid;
                                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                                    }
                                }
                            } else {
                                showMessage("设置失败");
                                mMessageAvoid = !mMessageAvoid;
                                mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirm, the stored records between the target and the current user are deleted through
     * ChatDBImpl. The target is then removed from the message list through ChatUtils, and a
     * confirmation message is shown.
     */
    private void showDeleteDialog() {
        CommonDialog.Build(this).setMessage("聊天记录清空后不可恢复").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChatDBImpl(ChatSettingActivity.this, BaseData.getInstance(ChatSettingActivity.this).uid).deleteInfo(
                        String.valueOf(mTargetID), "" + BaseData.getInstance(ChatSettingActivity.this).uid);
                ChatUtils.deleteMessageListForUser(String.valueOf(mTargetID));
                showMessage("聊天记录已清空");
            }
        }).showconfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is forwarded with its data only when it has the record request code, RESULT_OK
        // and non-null data, and then this screen closes. All other results are ignored.
        if ((requestCode == ChatActivity.SHOW_RECORD_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            if (data != null) {
                setResult(RESULT_OK, data);//将返回结果再转发一次
                finish();
            }
        }
    }
}
