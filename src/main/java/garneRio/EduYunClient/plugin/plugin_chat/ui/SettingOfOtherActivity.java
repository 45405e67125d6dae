/*
 * Settings screen for a group chat, started from the chat screen. It reads the serialized intent
 * data and the cached circle record once in onCreate, then uses them to show the all-member mute
 * label and the do-not-disturb switch. Rows can open the member list or chat search, clear local
 * history, toggle do-not-disturb over TCP or leave the circle. The switch flips at once on click
 * and flips back when the server refuses the change. Results that come back under the chat
 * screen's request code are passed on to this screen's caller.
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

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 群设置
 */
public class SettingOfOtherActivity extends BaseTitleActivity {
    private RelativeLayout other_family_members_layout;
    private RelativeLayout other_family_select_chat_content_layout;
    private RelativeLayout other_family_clearn_chat_content_layout;
    private RelativeLayout leave_family_layout;
    private TextView leave_familyTv;
    private TextView other_family_membersTv;
    private TextView other_family_message_disturbTv;
    private TextView other_family_setlect_chat_contentTv;
    private TextView other_family_clear_chat_contentTv;
    private TextView mForbidStatusText;
    private ActivityChatIntentDataForGroup intentData;  //intent数据
    /**
     * Cached circle record looked up by classID; it may be null, in which case the mute label is
     * never set, the mode_type cache is not updated and a refused toggle is not flipped back.
     */
    private CircleData circleUserData;
    /**
     * Mirrors circleUserData.mode_type == 1 at startup; after that it is flipped on each click and
     * flipped again when the server refuses.
     */
    private boolean mMessageAvoid;
    private ImageView mAvoidSwitchView;

    /**
     * The extra key "IntentData" is what getIntentData reads back, and the value must be an
     * ActivityChatIntentDataForGroup or the cast there fails. Starting with
     * SHOW_RECORD_REQUEST_CODE lets onActivityResult in the caller receive what this screen
     * forwards.
     */
    public static void go(Activity activity, Serializable data) {
        Intent intent = new Intent(activity, SettingOfOtherActivity.class);
        intent.putExtra("IntentData", data);
        activity.startActivityForResult(intent, ChatActivity.SHOW_RECORD_REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); //调用父类的onCreate
        // Must run before initView, which reads mMessageAvoid to pick the switch icon, and before
        // the request below, which needs intentData.classID.
        getIntentData();
        setContentView(R.layout.activity_family_other_setting);//设置显示的xml
        initView();  //初始化相关控件
        //获取聊天室全员禁言状态
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String errorMessage, boolean isSucceed) {
                // The returned bean is not read here; setGagStatus re-reads the circleUserData
                // object loaded in getIntentData. On failure the label keeps whatever the layout
                // gave it.
                if (isSucceed)
                    setGagStatus();
            }
        });
    }

    private void setGagStatus() {
        //获取当前聊天室的禁言状态
        if (circleUserData == null)
            return;
        //获取圈子基本信息
        BaseClass baseClass = circleUserData.getBaseClass();
        // Any nonzero is_gag counts as on, so is_gag 2 shows "已开启"; a missing BaseClass counts as
        // off.
        boolean isForbid = (baseClass != null && baseClass.is_gag != 0);
        mForbidStatusText.setText(isForbid ? "已开启" : "关闭");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the label is first filled here, and it is
        // refreshed again each time the user returns from a screen opened from these rows.
        setGagStatus();
    }

    private void initView() {
        other_family_members_layout = (RelativeLayout) findViewById(R.id.other_family_members_layout);
        other_family_select_chat_content_layout = (RelativeLayout) findViewById(R.id.other_family_select_chat_content_layout);
        other_family_clearn_chat_content_layout = (RelativeLayout) findViewById(R.id.other_family_clearn_chat_content_layout);
        leave_family_layout = (RelativeLayout) findViewById(R.id.leave_family_layout);
        RelativeLayout reminders_layout = (RelativeLayout) findViewById(R.id.message_avoid);
        reminders_layout.setOnClickListener(mUnDoubleClickListener);
        mAvoidSwitchView = (ImageView) reminders_layout.findViewById(R.id.checkbox_img);
        // Icon mapping used throughout: open means do-not-disturb is on, down means off.
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
        TextView avoid_title = (TextView) reminders_layout.findViewById(R.id.preference_title);
        avoid_title.setText(getResources().getString(R.string.chat_setting_avoid));

        // All rows share one listener, and onUnDoubleClick tells them apart by view id.
        other_family_members_layout.setOnClickListener(mUnDoubleClickListener);
        other_family_select_chat_content_layout.setOnClickListener(mUnDoubleClickListener);
        other_family_clearn_chat_content_layout.setOnClickListener(mUnDoubleClickListener);
        leave_family_layout.setOnClickListener(mUnDoubleClickListener);
        other_family_membersTv = (TextView) findViewById(R.id.other_family_members);
        other_family_setlect_chat_contentTv = (TextView) findViewById(R.id.other_family_setlect_chat_content);
        other_family_clear_chat_contentTv = (TextView) findViewById(R.id.family_clear_chat_content);
        leave_familyTv = (TextView) findViewById(R.id.leave_family);
        mForbidStatusText = (TextView) findViewById(R.id.family_setting_forbid_talk_status);//禁言状态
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
                    case R.id.other_family_members_layout://成员
                        CircleMembersActivity.go(SettingOfOtherActivity.this, intentData.classID);
                        break;
                    case R.id.other_family_select_chat_content_layout://查找聊天内容
                        ActivitySearchChatRecordIntentData intentdata = new ActivitySearchChatRecordIntentData();
                        // Search is keyed by the class id as a string and scoped to the FAMILY
                        // chat type.
                        intentdata.uid_target = "" + intentData.classID;
                        intentdata.chat_type = ChatTypeUtils.ChatType.FAMILY;
                        SearchChatRecordActivity.go(SettingOfOtherActivity.this, intentdata);
                        break;
                    case R.id.other_family_clearn_chat_content_layout://清空聊天记录
                        showClearnDialog();
                        break;
                    case R.id.leave_family_layout://删除并退出
                        popDialg();
                        break;
                    case R.id.message_avoid:
                        // The icon is set from the old flag before the flag flips: if
                        // mMessageAvoid was true, the icon becomes down and the flag becomes
                        // false. This optimistic change is what setMsgAvoid undoes on refusal.
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);
                        mMessageAvoid = !mMessageAvoid;
                        setMsgAvoid(mMessageAvoid);
                        break;
                }
            }
        };
    }

    private void setMsgAvoid(boolean isAvoid) {
        try {
            JSONObject root = new JSONObject();
            root.put("uid", BaseData.getInstance(this).uid);
            root.put("class_id", intentData.classID);
            // 1 means do-not-disturb on and 0 off, the same encoding getIntentData reads from
            // circleUserData.mode_type.
            root.put("mode_type", isAvoid ? 1 : 0);
            mHostInterface.startTcp(this, 20, 3, root.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        int isSuccess = 0;
                        try {
                            // The reply body is expected to be an integer; non-numeric content
                            // leaves isSuccess at 0 and is handled as a refusal.
                            isSuccess = Integer.valueOf(result.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isSuccess == 1) {
                            showMessage("设置成功");

                            if (circleUserData != null) {//更新本地缓存
                                // The cached value is toggled rather than set from isAvoid, so a
                                // cached 1 becomes 0 whatever isAvoid is.
                                if (circleUserData.mode_type == 1)
                                    circleUserData.mode_type = 0;
                                else
                                    circleUserData.mode_type = 1;
                                // The write runs on the DB thread and updates only the mode_type
                                // column of this circle's row for the current user.
                                DBUtils.DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        CircleDataDBImpl db = new CircleDataDBImpl(SettingOfOtherActivity.this, BaseData.getInstance(SettingOfOtherActivity.this).uid);
                                        db.update(circleUserData, new String[]{"mode_type"});
                                    }
                                });
                            }
                        } else {
                            showMessage("设置失败");
                            if (circleUserData != null) {
                                // Undoes the click's flip and redraws the icon with the usual
                                // mapping; without a cached record the switch stays on the new
                                // value.
                                mMessageAvoid = !mMessageAvoid;
                                mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                            }
                        }
                    } else {
                        if (circleUserData != null) {
                            // This undoes the flip from the click handler, as for a refused
                            // change.
                            mMessageAvoid = !mMessageAvoid;
                            mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                        }
                        // On a transport failure the result content is shown directly as the
                        // message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //清空
    private void showClearnDialog() {
        CommonDialog
                .Build(this)
                .setMessage("聊天记录清空后不可恢复")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toast appears before the deletes run. The local group rows for this
                        // class and user are removed, then ChatUtils is told to drop the group
                        // message list for the class. Nothing is sent to the server.
                        showMessage("聊天记录已清空");
                        ChatDBImpl dbImpl = new ChatDBImpl(SettingOfOtherActivity.this, BaseData.getInstance(SettingOfOtherActivity.this).uid);
                        dbImpl.deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(SettingOfOtherActivity.this).uid);
                        ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
                    }
                }).showconfirm();
    }

    /**
     * 弹出dialg
     */
    private void popDialg() {
        CommonDialog
                .Build(this).setTitle("提示")
                .setMessage("确定退出TA的家吗？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only confirming sends the leave request; dismissing the dialog leaves
                        // everything unchanged.
                        requestLeaveCircles();
                    }
                }).showconfirm();
    }

    /**
     * 获取意图数据
     */
    protected void getIntentData() {
        intentData = (ActivityChatIntentDataForGroup) getIntent().getSerializableExtra("IntentData");
        // With no cached record, mMessageAvoid keeps its default false, so the switch starts off.
        circleUserData = DBCacheImpl.getCircleUserData(intentData.classID);
        if (circleUserData != null)
            mMessageAvoid = (circleUserData.mode_type == 1);
    }

    /**
     * 申请离开圈子
     */
    public void requestLeaveCircles() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            // The loading indicator is dismissed first in the callback, on success and on failure
            // alike.
            showLoad();
            mHostInterface.startTcp(SettingOfOtherActivity.this, 20, 38, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        // Transport success does not mean the leave worked; showResult decides
                        // that from the numeric code in the content.
                        showResult(content);
                    } else {
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with the chat screen's request code and non-null data is passed up.
        // The data goes unchanged to this screen's caller, and this screen closes; anything else
        // is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ChatActivity.SHOW_RECORD_REQUEST_CODE:
                    if (data != null) {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * 离开圈子
     */
    protected void showResult(String returncode) {
        // parseInt throws NumberFormatException on non-numeric content. Codes other than 0 and 1
        // show nothing and keep the screen open.
        int rescode = Integer.parseInt(returncode);
        switch (rescode) {
            case 0:
                showMessage("失败！");
                break;
            case 1:
                showMessage("退出成功！");
                // The unread state is cleared before the circle is removed from the cache. Both
                // use the class id from the intent data.
                MessageUtil.updateGroupMsgRead(this, String.valueOf(intentData.classID));
                // Removes the circle from the persisted user-circle cache; the in-memory entry is
                // removed separately further down.
                DBCacheImpl.deleteUserCircle(this, intentData.classID);

                // The same local history cleanup the clear-history dialog performs, run here after
                // a confirmed leave.
                ChatDBImpl chatDBManager = new ChatDBImpl(this, BaseData.getInstance(this).uid);
                chatDBManager.deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(this).uid);
                ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
                //退出成功后，关闭聊天室界面，关闭聊天室管理界面
                ActivityListUtil.finishActivity(this, ChatActivity.class);
                // Also closes the class member screen so no open screen still shows the circle
                // just left.
                ActivityListUtil.finishActivity(this, ClassMemberActivity.class);
                // Drops the circle from the in-memory circleUserArray keyed by classID, so later
                // lookups such as getCircleUserData no longer find it.
                DBCache.circleUserArray.delete(intentData.classID);
                // finish() follows the cleanup, so the caller returns to a state where the circle
                // is already gone.
                finish();
                break;
        }
    }
}
