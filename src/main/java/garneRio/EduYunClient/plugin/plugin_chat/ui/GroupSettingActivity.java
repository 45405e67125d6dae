/*
 * Shows and edits the settings of one group chat: the group card, notice, album, members, join
 * check, the user's own card, chat record search and clearing, do-not-disturb, the gag setting,
 * and dissolving or leaving the group. onCreate reads the intent data, binds the views, then loads
 * the cached GroupData and sends a settings request over TCP whose response fills the fields that
 * the click handler later passes to child pages. The switch sends a do-not-disturb request, and
 * the exit dialog either dissolves or quits the group depending on identityType. Both of those
 * then clear local caches and close the chat page.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingCheckActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingGroupCardActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNewsActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNewsEditActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberJoinActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Settings page for a group chat, keyed by intentData.classID; the activity itself is the switch's
 * check listener, attached and detached in resetMessageSwitch.
 */
public class GroupSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView classCardText;
    private Switch messageSwitch;
    private TextView myCardText;
    private TextView classCheckText;
    private TextView deleteClassText;
    private TextView quitClassText;
    private TextView mForbidStatusText;
    private View mForbidArrow;
    /**
     * Comes from the "IntentData" extra and is dereferenced without a null check in initView and
     * throughout, so the launching page must supply it.
     */
    private ActivityClassSettingIntentData intentData;

    /**
     * Creator uid from the settings response; it stays 0 until that response arrives, so the
     * notice entry treats the user as a non-creator before then.
     */
    private int creator;
    private String className;
    private String classCheckName;
    private String noticeContent;
    private String nickName;
    /**
     * Join validation mode from the settings response (validate_type); it defaults to 0 until then
     * and is forwarded to ClassSettingCheckActivity.
     */
    private int checkType;
    /**
     * Cached group record for this classID; it can be null, and every use checks for that, falling
     * back to a "network error" message or no action.
     */
    private GroupData mGroupData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads intentData.identityType; setContentView must also
        // precede initView so findViewById can resolve the views.
        getIntentData();
        setContentView(R.layout.activity_group_chat_setting);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders the gag label and arrow each time the page returns, for example after
        // ChatForbidSettingActivity, using whatever mGroupData holds now.
        setGagStatus();
    }

    /**
     * Reads the serialized extra into the field; no copy or validation is made here.
     */
    protected void getIntentData() {
        intentData = (ActivityClassSettingIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void initView() {
        findViewById(R.id.group_chat_setting_card).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_notice).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_album).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_member).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_join_type).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_my_card).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_search_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_class_exit).setOnClickListener(mUnDoubleClickListener);
        classCardText = (TextView) findViewById(R.id.setting_class_card_text);
        messageSwitch = (Switch) findViewById(R.id.setting_my_message_switch);
        myCardText = (TextView) findViewById(R.id.setting_my_card_text);
        classCheckText = (TextView) findViewById(R.id.text_setting_join_type);
        quitClassText = (TextView) findViewById(R.id.class_setting_quit_class_text);
        deleteClassText = (TextView) findViewById(R.id.class_setting_delect_class_text);
        // identityType 0 is the branch that offers dissolving the group; any other value offers
        // quitting. The exit click handler uses the same test to choose the dialog text and the
        // request.
        if (intentData.identityType == 0) {
            quitClassText.setVisibility(View.GONE);
            deleteClassText.setVisibility(View.VISIBLE);
        } else {
            quitClassText.setVisibility(View.VISIBLE);
            deleteClassText.setVisibility(View.GONE);
        }
        findViewById(R.id.group_setting_forbid_talk_panel).setOnClickListener(mUnDoubleClickListener);
        mForbidStatusText = (TextView) findViewById(R.id.group_setting_forbid_talk_status);
        mForbidArrow = findViewById(R.id.icon_next_forbid);
    }

    private void initData() {
        // The request is asynchronous, so the cache load and switch setup below run before its
        // callback fills creator, checkType and the names.
        requestClassSettingInfo();
        // Synchronous cache read; a null result leaves the switch and gag views at their layout
        // defaults.
        mGroupData = DBCacheImpl.getGroupUserData(intentData.classID);
        // Also attaches the switch listener for the first time, so the switch only starts sending
        // requests after its state matches the cache.
        resetMessageSwitch();
        setGagStatus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads both server info and the cached record when the user comes back from another
        // activity, so edits made on child pages show up here.
        initData();
    }

    private void setGagStatus() {
        if (mGroupData != null) {
            BaseClass data = mGroupData.getBaseClass();
            // Gag is on only when a BaseClass exists and its is_gag is nonzero; for example is_gag
            // 2 shows "已开启", and a null BaseClass shows "关闭". An identity above 2 hides the arrow,
            // matching the click handler that ignores the panel for those identities.
            int gagStatus = data != null && data.is_gag != 0 ? 1 : 0;
            mForbidStatusText.setText(gagStatus != 0 ? "已开启" : "关闭");
            //是否可以更改禁言设置
            mForbidArrow.setVisibility(mGroupData.user_identity > 2 ?
                    View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("群设置");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // The base class presumably wires this listener into mUnDoubleClickListener, which
        // initView assigns to every clickable row; one switch on the view id routes each row.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.group_chat_setting_card:
                        // The group card page needs only the class id; it runs even before the
                        // settings response or the cache are available.
                        Intent intent6 = new Intent(GroupSettingActivity.this, ClassSettingNoticeActivity.class);
                        intent6.putExtra("classId", intentData.classID);
                        intent6.putExtra("pageIdentify", 2);
                        startActivity(intent6);
                        break;
                    case R.id.group_chat_setting_notice:
                        if (mGroupData == null) {
                            showMessage("网络异常，请稍后再试");
                            return;
                        }
                        // Compares against the server-reported creator; the creator gets the
                        // editable notice page, everyone else the read-only one, and both receive
                        // the last loaded topic text.
                        if (creator == BaseData.getInstance(GroupSettingActivity.this).uid) {
                            Intent intent2 = new Intent(GroupSettingActivity.this, ClassSettingNewsEditActivity.class);
                            intent2.putExtra("classID", intentData.classID);
                            intent2.putExtra("classNews", noticeContent);
                            intent2.putExtra("identityType", intentData.identityType);
                            intent2.putExtra("pageIdentify", 2);
                            startActivity(intent2);
                        } else {
                            Intent intent3 = new Intent(GroupSettingActivity.this, ClassSettingNewsActivity.class);
                            intent3.putExtra("classID", intentData.classID);
                            intent3.putExtra("classNews", noticeContent);
                            intent3.putExtra("identityType", intentData.identityType);
                            intent3.putExtra("pageIdentify", 2);
                            startActivity(intent3);
                        }
                        break;
                    case R.id.group_chat_setting_album:
                        IntentData_album_albumBrowseActivity albumIntentData = new IntentData_album_albumBrowseActivity();
                        albumIntentData.albumType = 1;
                        albumIntentData.pageType = 2;
                        albumIntentData.identity = intentData.identityType;
                        albumIntentData.classId = intentData.classID;
                        albumIntentData.targetUid = creator;
                        // Same naming rule as setClassName: "check(name)" when both are non-empty,
                        // otherwise whichever one is present, so the album shows the name the
                        // settings page shows.
                        albumIntentData.className = (!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)) ? classCheckName + "(" + className + ")" : (!StringFormatUtil.isStringEmpty(classCheckName) ? ("" + classCheckName) : ("" + className));
                        Utility.PAGE = false;
                        Intent intent8 = new Intent(GroupSettingActivity.this, Album_activity_albumBrowse.class);
                        intent8.putExtra("IntentData", albumIntentData);
                        startActivity(intent8);
                        break;
                    case R.id.group_chat_setting_member:
                        if (mGroupData == null) {
                            showMessage("网络异常，请稍后再试");
                            return;
                        }
                        // Unlike the notice entry, this creator check uses the cached BaseClass.
                        // It may be null here, as setGagStatus also allows.
                        if (mGroupData.getBaseClass() != null && mGroupData.getBaseClass().creator == BaseData.getInstance(GroupSettingActivity.this).uid) {
                            Intent intent7 = new Intent(GroupSettingActivity.this, ClassMemberCreateActivity.class);
                            intent7.putExtra("classID", intentData.classID);
                            intent7.putExtra("identityType", intentData.identityType);
                            intent7.putExtra("groupType", intentData.groupType);
                            startActivity(intent7);
                        } else {
                            Intent intent10 = new Intent(GroupSettingActivity.this, ClassMemberJoinActivity.class);
                            intent10.putExtra("classID", intentData.classID);
                            intent10.putExtra("identityType", intentData.identityType);
                            intent10.putExtra("groupType", intentData.groupType);
                            startActivity(intent10);
                        }
                        break;
                    case R.id.group_chat_setting_join_type:
                        if (mGroupData == null) {
                            showMessage("网络异常，请稍后再试");
                            return;
                        }
                        // Only the creator can open the join-check page; for other users the tap
                        // has no visible effect.
                        if (mGroupData.getBaseClass() != null && mGroupData.getBaseClass().creator == BaseData.getInstance(GroupSettingActivity.this).uid) {
                            Intent intent9 = new Intent(GroupSettingActivity.this, ClassSettingCheckActivity.class);
                            intent9.putExtra("classID", intentData.classID);
                            intent9.putExtra("checkType", checkType);
                            startActivity(intent9);
                        }
                        break;
                    case R.id.group_chat_setting_my_card:
                        Intent intent5 = new Intent(GroupSettingActivity.this, ClassSettingGroupCardActivity.class);
                        intent5.putExtra("classID", intentData.classID);
                        // Opens the card editor for the current user, prefilled with the nickname
                        // from the settings response, which is "" if none was returned.
                        intent5.putExtra("uidTarget", BaseData.getInstance(GroupSettingActivity.this).uid);
                        intent5.putExtra("groupName", nickName);
                        intent5.putExtra("pageIdentify", 2);
                        startActivity(intent5);
                        break;
                    case R.id.group_chat_setting_search_record:
                        ActivitySearchChatRecordIntentData data = new ActivitySearchChatRecordIntentData();
                        // The search targets the group conversation, whose id is the class id
                        // rendered as a string.
                        data.uid_target = "" + intentData.classID;
                        data.chat_type = ChatTypeUtils.ChatType.GROUP;
                        Intent intent = new Intent(GroupSettingActivity.this, SearchChatRecordActivity.class);
                        intent.putExtra("IntentData", data);
                        // Its result comes back to onActivityResult, which forwards it and closes
                        // this page.
                        startActivityForResult(intent, ChatActivity.SHOW_RECORD_REQUEST_CODE);
                        break;
                    case R.id.group_chat_setting_clear_record:
                        showDeleteDialog();
                        break;
                    case R.id.setting_class_exit:
                        String tip;
                        if (intentData.identityType == 0) {
                            tip = "确定解散该群组吗？";
                        } else {
                            tip = "确定退出该群组吗？";
                        }
                        CommonDialog.Build(GroupSettingActivity.this).
                                setTitle("提示")
                                .setMessage(tip)
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Checked when the user confirms rather than when the
                                        // dialog opens, so a connection lost while the dialog is
                                        // showing still stops the request.
                                        if (!Utility.isNetworkAvailable(GroupSettingActivity.this)) {
                                            showMessage("网络异常");
                                            return;
                                        }
                                        // Repeats the identityType test from initView so the
                                        // request matches the text the user confirmed.
                                        if (intentData.identityType == 0) {
                                            requestDeleteGroup();
                                        } else {
                                            requestQuitGroup();
                                        }
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.group_setting_forbid_talk_panel:
                        /**
                         * 设置禁言
                         */
                        if (mGroupData != null && mGroupData.user_identity <= 2) {
                            // Only identities up to 2 may open the gag settings; the arrow
                            // visibility set in setGagStatus mirrors this rule.
                            ChatForbidSettingActivity.chatForbid(GroupSettingActivity.this, mGroupData.class_id);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 清除聊天记录
     */
    private void showDeleteDialog() {
        // Confirmation dialog; nothing is deleted unless the user confirms.
        CommonDialog.Build(this).setTitle("提示").setMessage("聊天记录清空后不可恢复").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage("聊天记录已清空");
                // The toast is shown before the deletes run. The group's stored chat records for
                // the current uid are removed first, then the group's entry in the message list.
                new ChatDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid).deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(GroupSettingActivity.this).uid);
                ChatUtils.deleteGroupMessageListForUser("" + (intentData.classID));
            }
        }).showconfirm();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the do-not-disturb switch is handled; resetMessageSwitch removes this listener
        // around programmatic changes so they do not reach setMsgAvoid.
        switch (buttonView.getId()) {
            case R.id.setting_my_message_switch:
                setMsgAvoid(isChecked);
                break;
        }
    }

    //设置群消息免打扰
    private void setMsgAvoid(boolean open) {
        try {
            // Sends the current uid, the class id and the requested mode; if building the JSON
            // throws, no request is sent and the switch keeps its new position.
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            // Switch on sends mode_type 1 (do not disturb), switch off sends 0.
            object.put("mode_type", open ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 20, 3, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        int modeType = 0;
                        try {
                            // The reply content is expected to be a bare integer; anything
                            // unparsable leaves modeType at 0 and is handled as a failure.
                            modeType = Integer.valueOf(tcpResult.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A reply of 1 counts as success for either direction; any other value
                        // restores the switch from the cached mode_type.
                        if (modeType == 1) {
                            if (mGroupData != null) {
                                // The cached mode is flipped rather than set from the argument, so
                                // the toast and the stored value follow the previous cached state.
                                // For example, a cached 0 becomes 1 and "开启" is shown.
                                if (mGroupData.mode_type == 1) {
                                    mGroupData.mode_type = 0;
                                    showMessage("消息免打扰已关闭");
                                } else {
                                    mGroupData.mode_type = 1;
                                    showMessage("消息免打扰已开启");
                                }
                                // The database write runs on the shared DB thread and updates only
                                // the mode_type column of this group record.
                                DBUtils.DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        /**
                                         * 更改数据库
                                         */
                                        new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid).update(mGroupData, new String[]{"mode_type"});
                                    }
                                });
                            }
                        } else {
                            // The server accepted the request but reported a result other than 1;
                            // resetting the switch undoes the user's toggle without sending a new
                            // request.
                            showMessage("设置失败");
                            resetMessageSwitch();
                        }
                    } else {
                        // The transport failed; its content is shown as the error text and the
                        // switch returns to the cached state.
                        showMessage(tcpResult.getContent());
                        resetMessageSwitch();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the switch with the cached mode without firing setMsgAvoid; if mGroupData is null, the
     * switch keeps its current state.
     */
    private void resetMessageSwitch() {
        if (mGroupData != null) {
            // Detaching first stops setChecked from calling onCheckedChanged and sending a network
            // request.
            messageSwitch.setOnCheckedChangeListener(null);
            messageSwitch.setChecked(mGroupData.mode_type == 1);
        }
        // Reattached whether or not a cached record exists, so user toggles always reach
        // setMsgAvoid afterwards.
        messageSwitch.setOnCheckedChangeListener(this);
    }

    //获取班级设置详情
    private void requestClassSettingInfo() {
        try {
            // Note that this request uses the key "classid", while the other requests use
            // "class_id".
            JSONObject object = new JSONObject();
            object.put("classid", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(this, 20, 8, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            // getInt throws when creator is missing or not numeric, unlike the opt
                            // calls below; the catch then skips every later assignment and all UI
                            // refreshes.
                            creator = jsonObject.getInt("creator");
                            checkType = jsonObject.optInt("validate_type");
                            className = jsonObject.optString("name");
                            if (StringFormatUtil.isStringEmpty(className)) {
                                className = "";
                            }
                            // An explicit JSON null for the check name is stored as an empty
                            // string, so setClassName treats it as absent.
                            if (jsonObject.isNull("class_check_name"))
                                classCheckName = "";
                            else
                                classCheckName = jsonObject.optString("class_check_name");
                            noticeContent = jsonObject.optString("topic");
                            if (StringFormatUtil.isStringEmpty(noticeContent)) {
                                noticeContent = "";
                            }
                            nickName = jsonObject.optString("nickname");
                            if (StringFormatUtil.isStringEmpty(nickName)) {
                                nickName = "";
                            }
                            // The server's is_gag is stored through DBCacheImpl before
                            // setGagStatus re-renders, which still reads the gag flag from
                            // mGroupData's BaseClass.
                            DBCacheImpl.setClassGagState(GroupSettingActivity.this, intentData.classID, jsonObject.optInt("is_gag"));
                            // The views are refreshed only after every field is assigned, so each
                            // setter sees values from this response.
                            setGagStatus();
                            setCheckType();
                            setClassName();
                            setNickName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNickName() {
        // Shows the nickname loaded from the settings response; it is "" when the server sent
        // none.
        myCardText.setText(nickName);
    }

    private void setClassName() {
        // Example: check name "Grade 3" and name "Class 2" give "Grade 3(Class 2)"; an empty check
        // name gives just "Class 2".
        String tempClassName = (!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)) ? classCheckName + "(" + className + ")" : (!StringFormatUtil.isStringEmpty(classCheckName) ? ("" + classCheckName) : ("" + className));
        classCardText.setText(tempClassName);
    }

    private void setCheckType() {
        // Four known modes map to string resources; any other value leaves the label as it was.
        switch (checkType) {
            case 0:
                classCheckText.setText(getString(R.string.class_setting_check_noneed));
                break;
            case 1:
                classCheckText.setText(getString(R.string.class_setting_check_open));
                break;
            case 2:
                classCheckText.setText(getString(R.string.class_setting_check_refuse));
                break;
            case 3:
                classCheckText.setText(getString(R.string.group_setting_check_hide));
                break;
        }

    }

    //解散群
    private void requestDeleteGroup() {
        try {
            // Dissolve request, sent only after the confirm dialog and the network check; success
            // is judged by the res field of the reply.
            JSONObject object = new JSONObject();
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(this, 22, 32, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        int res = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            // A reply that is not JSON, or has no res field, leaves res at 0 and
                            // is reported as "操作失败".
                            res = jsonObject.optInt("res");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On success, local state is cleared in this order: unread marks, the
                        // user's group list, the group record, the member cache, chat records, and
                        // the message list entry.
                        if (res != 1) {
                            showMessage("操作失败");
                        } else {
                            showMessage("解散群组成功");
                            //更新消息列表和聊天记录
                            MessageUtil.updateGroupMsgRead(GroupSettingActivity.this, String.valueOf(intentData.classID));
                            //更新我的群信息
                            DBCacheImpl.deleteUserGroup(GroupSettingActivity.this, intentData.classID);
                            //更新群信息
                            if (mGroupData != null)
                                new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid).delete(mGroupData);
                            /**
                             * 更新群成员
                             */
                            DBCache.groupUserArray.delete(intentData.classID);
                            // Clears this user's stored chat records for the dissolved group,
                            // using the same call as the clear-records dialog.
                            new ChatDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid).deleteGroupInfo(String.valueOf(intentData.classID), "" + BaseData.getInstance(GroupSettingActivity.this).uid);
                            //删除消息列表
                            ChatUtils.deleteGroupMessageListForUser("" + (intentData.classID));
                            //关闭群聊天页面
                            ActivityListUtil.finishActivity(GroupSettingActivity.this, ChatActivity.class);
                            // The chat page for the group is closed first, then this page, so the
                            // user does not land back in a dissolved group's chat.
                            finish();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Hides the loading indicator shown just before startTcp if building or sending the
            // request throws.
            dismissLoad();
            e.printStackTrace();
        }
    }

    //群组退出群
    private void requestQuitGroup() {
        // Quit request for non-dissolve identities; its reply handling is the same as
        // requestDeleteGroup, except that chat records are cleared before the group record is
        // deleted.
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(this, 22, 35, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        int res = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            res = jsonObject.optInt("res");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (res != 1) {
                            showMessage("操作失败");
                        } else {
                            showMessage("退出群组成功");
                            //更改消息列表，聊天记录
                            MessageUtil.updateGroupMsgRead(GroupSettingActivity.this, String.valueOf(intentData.classID));
                            //更新我的群信息
                            DBCacheImpl.deleteUserGroup(GroupSettingActivity.this, intentData.classID);
                            //更新聊天记录
                            new ChatDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid).deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(GroupSettingActivity.this).uid);
                            //更新群信息
                            if (mGroupData != null)
                                new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid).delete(mGroupData);
                            /**
                             * 更新群成员
                             */
                            DBCache.groupUserArray.delete(intentData.classID);
                            //删除消息列表
                            ChatUtils.deleteGroupMessageListForUser("" + (intentData.classID));
                            //关闭群聊天页面
                            ActivityListUtil.finishActivity(GroupSettingActivity.this, ChatActivity.class);
                            // Closes the group chat page and this page once local state for the
                            // group has been removed.
                            finish();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful search-record result with data is acted on; the same Intent is passed
        // back to whatever started this page, which then closes, and every other result is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == ChatActivity.SHOW_RECORD_REQUEST_CODE && data != null) {
            /**
             * 退出界面
             */
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
