/*
 * Shows chat settings for one group circle, identified by the classID carried in the launching
 * intent, with entries to invite, list members, search and clear history, toggle message-avoid
 * mode and open the forbid-talk screen. getIntentData must run before initView, because it loads
 * the cached circle data whose mode_type seeds the avoid switch image. The gag label is refreshed
 * from that cached data in onResume and again after the chatroom lookup succeeds. Taps are
 * dispatched by view id in the listener built by getUnDoubleClickListener. The avoid toggle
 * updates the switch at once and rolls it back if the server reply is not a success.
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

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SettingOfHostActivity extends BaseTitleActivity {
    /**
     * Row containers that receive the shared click listener; their ids are the cases switched on
     * in getUnDoubleClickListener.
     */
    RelativeLayout family_addMemberslayout, family_Memberslayout, family_clear_chat_contentlayout, family_select_chatContentlayout;
    TextView family_addMembersTv, family_MembersTv, family_select_chatContentTv, family_clear_chat_contentTv;

    /**
     * Deserialized launch data; its classID keys the cache lookup, the network calls and the
     * chat-record deletion.
     */
    private ActivityChatIntentDataForGroup intentData;
    /**
     * Cached circle record for this class, or null when the cache has none; when null, the gag
     * label, the stored mode_type and the forbid-talk entry are all left untouched.
     */
    private CircleData circleUserData;
    private ImageView mAvoidSwitchView;
    /**
     * Current state of the avoid switch; it is flipped before the server confirms and flipped back
     * on failure.
     */
    private boolean mMessageAvoid;
    private TextView mForbidStatusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads intentData and mMessageAvoid first so initView can draw the switch in the right
        // position.
        getIntentData();
        setContentView(R.layout.activity_family_seting);
        initView();

        // The result bean is ignored; a successful lookup only triggers a redraw of the gag label
        // from the cached circleUserData.
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean result, String errorMsg, boolean state) {
                if (state) {
                    setGagStatus();
                }
            }
        });
    }

    /**
     * Starts this screen for a result with SHOW_RECORD_REQUEST_CODE, so onActivityResult here can
     * pass a returned record back up the same chain.
     */
    public static void go(Activity activity, Serializable intentData) {
        Intent intent = new Intent(activity, SettingOfHostActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivityForResult(intent, ChatActivity.SHOW_RECORD_REQUEST_CODE);
    }

    protected void getIntentData() {
        // Assumes the extra is present and of the group type; a missing extra leaves intentData
        // null, and the next line would then throw.
        intentData = (ActivityChatIntentDataForGroup) getIntent().getSerializableExtra("IntentData");
        circleUserData = DBCacheImpl.getCircleUserData(intentData.classID);
        if (circleUserData != null) {
            // mode_type 1 means avoid is on; any other value, or missing cache data, leaves the
            // switch off.
            mMessageAvoid = circleUserData.mode_type == 1;
        }
    }

    private void initView() {
        family_addMemberslayout = (RelativeLayout) findViewById(R.id.family_add_members_layout);
        family_Memberslayout = (RelativeLayout) findViewById(R.id.family_members_layout);
        family_select_chatContentlayout = (RelativeLayout) findViewById(R.id.family_select_chat_content_layout);
        family_clear_chat_contentlayout = (RelativeLayout) findViewById(R.id.family_clearn_chat_content_layout);
        // The avoid row is an included preference layout, so its icon and title are looked up
        // inside that row rather than in the whole activity.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.message_avoid);
        layout.setOnClickListener(mUnDoubleClickListener);
        mAvoidSwitchView = (ImageView) layout.findViewById(R.id.checkbox_img);
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
        TextView mAvoidLabel = (TextView) layout.findViewById(R.id.preference_title);
        mAvoidLabel.setText(getResources().getString(R.string.chat_setting_avoid));

        family_addMemberslayout.setOnClickListener(mUnDoubleClickListener);
        family_Memberslayout.setOnClickListener(mUnDoubleClickListener);
        family_select_chatContentlayout.setOnClickListener(mUnDoubleClickListener);
        family_clear_chat_contentlayout.setOnClickListener(mUnDoubleClickListener);

        family_addMembersTv = (TextView) findViewById(R.id.family_add_family_members);
        family_MembersTv = (TextView) findViewById(R.id.family_members);
        family_select_chatContentTv = (TextView) findViewById(R.id.family_setlect_chat_content);
        family_clear_chat_contentTv = (TextView) findViewById(R.id.family_clear_chat_content);

        // The forbid-talk panel is only wired for clicks here; whether tapping it does anything
        // depends on the identity check in the listener.
        findViewById(R.id.family_setting_forbid_talk_panel).setOnClickListener(mUnDoubleClickListener);
        mForbidStatusText = (TextView) findViewById(R.id.family_setting_forbid_talk_status);
    }

    private void setGagStatus(){
        if (circleUserData == null) {
            return;
        }
        BaseClass baseClass = circleUserData.getBaseClass();
        // The gag state counts as on for any non-zero is_gag; a missing BaseClass is treated as
        // off.
        boolean forbid = baseClass != null && baseClass.is_gag != 0;
        mForbidStatusText.setText(forbid ? "已开启" : "关闭");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the label follows changes made in the
        // forbid-talk screen, as far as they reach the cached record.
        setGagStatus();

    }

    @Override
    public void initTitle() {
        setTitleMiddle("聊天设置");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.family_add_members_layout:
                        startActivity(new Intent(SettingOfHostActivity.this, InviteActivity.class));
                        break;
                    case R.id.family_members_layout:
                        // Members are listed by classID from the intent, not by the cached
                        // record's class_id.
                        CircleMembersActivity.go(SettingOfHostActivity.this, intentData.classID);
                        break;
                    case R.id.family_select_chat_content_layout:
                        // This local intentData shadows the field, which is why the next line
                        // reaches the field through SettingOfHostActivity.this.
                        ActivitySearchChatRecordIntentData intentData = new ActivitySearchChatRecordIntentData();
                        // The target is the classID as a string, and the chat type is fixed to
                        // FAMILY.
                        intentData.uid_target = "" + SettingOfHostActivity.this.intentData.classID;
                        intentData.chat_type = ChatTypeUtils.ChatType.FAMILY;
                        SearchChatRecordActivity.go(SettingOfHostActivity.this, intentData);
                        break;
                    case R.id.family_clearn_chat_content_layout:

                        showClearnDialog();
                        break;
                    case R.id.message_avoid:
                        // Optimistic update: the image is set to the new state before the flag
                        // flips and before the request is sent.
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);
                        mMessageAvoid = !mMessageAvoid;
                        setMsgAvoid(mMessageAvoid);
                        break;
                    case R.id.family_setting_forbid_talk_panel:
                        if(circleUserData != null){
                            // Only users whose user_identity is 2 or lower reach the forbid-talk
                            // setting; for others the tap does nothing.
                            if(circleUserData.user_identity <= 2){
                                ChatForbidSettingActivity.chatForbid(SettingOfHostActivity.this, circleUserData.class_id);
                            }
                        }
                        break;
                }
            }
        };
    }

    private void setMsgAvoid(final boolean msgAvoid) {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("uid", BaseData.getInstance(this).uid);
            requestData.put("class_id", intentData.classID);
            requestData.put("mode_type", msgAvoid ? 1 : 0);
            // Sends uid, class_id and mode_type (1 for avoid, 0 otherwise) as a JSON string over
            // the host's TCP channel.
            mHostInterface.startTcp(this, 20, 3, requestData.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        int avoidResult = 0;
                        try {
                            // A body that does not parse as an integer leaves avoidResult at 0 and
                            // is handled as a failure.
                            avoidResult = Integer.valueOf(result.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (avoidResult == 1) {
                            showMessage("设置成功");
                            if (circleUserData != null) {
                                // The cached mode_type is toggled rather than set from msgAvoid,
                                // so it stays in step only if it matched the switch before the
                                // tap.
                                if (circleUserData.mode_type == 1) {
                                    circleUserData.mode_type = 0;
                                } else {
                                    circleUserData.mode_type = 1;
                                }

                                // Only the mode_type column is written, on the shared database
                                // thread, so the UI thread does not block.
                                DBUtils.DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        new CircleDataDBImpl(SettingOfHostActivity.this, BaseData.getInstance(SettingOfHostActivity.this).uid)
                                                .update(circleUserData, new String[]{"mode_type"});
                                    }
                                });
                            }
                        } else {
                            showMessage("设置失败");
                            // The switch is rolled back only when cached circle data exists;
                            // without it, the switch keeps the state the server rejected.
                            if (circleUserData != null) {
                                mMessageAvoid = !mMessageAvoid;
                                mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                            }
                        }
                    } else {
                        if (circleUserData != null) {
                            mMessageAvoid = !mMessageAvoid;
                            mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                        }
                        // On a transport failure, the result content is shown to the user as the
                        // error text.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showClearnDialog() {
        CommonDialog.Build(this).setMessage("聊天记录清空后不可恢复").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation toast appears before the deletions run.
                showMessage("聊天记录已清空");
                //清空数据库内容及记录
                new ChatDBImpl(getApplicationContext(), BaseData.getInstance(SettingOfHostActivity.this).uid).deleteGroupInfo(intentData.classID + "", BaseData.getInstance(SettingOfHostActivity.this).uid + "");
                ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
            }
        }).showconfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A record picked further down the chain is forwarded to the caller and this screen
        // closes; cancelled results and results without data leave it open.
        if (resultCode == RESULT_OK && requestCode == ChatActivity.SHOW_RECORD_REQUEST_CODE && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
