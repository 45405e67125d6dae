/*
 * Runs one chat conversation screen, either one-to-one (a numeric user ID or a "t_"-prefixed watch
 * ID) or a family, group or class room, and sends text, image, video, voice and share-card
 * messages. getIntentData fixes the chat type and target ID, then initTitle and initData set the
 * title, join the XMPP multi-user room for room chats and look up the contact; onResume builds the
 * views once, loads the cached message list from ChatUtils, sorts it by send time and hands it to
 * the adapter. Outgoing messages go through SendMessageUtil, whose state listener appends or
 * updates mMessageList and the chat database, while incoming ones arrive through the
 * ReceiveMessageUtil listener and the new-message broadcast. The shared mCenterNoticeFlag decides
 * whether a send goes out or is replaced by a local notice line.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.adapter.ChatListAdapter;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatSettingIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.CameraUtil;
import garneRio.EduYunClient.plugin.plugin_chat.utils.SendMessageUtil;
import garneRio.EduYunClient.plugin.plugin_chat.view.AppChatInputBox;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatCallOperatorPanel;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.data.ReceiveMessageListenerData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils.ChatType;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ClassInformationUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.IMEI_Impl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatBaseIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;

/**
 * Activity for a single conversation; most state lives in instance fields that the asynchronous
 * network and database callbacks below rewrite on the UI thread, so the order of these callbacks
 * decides what the screen shows.
 */
public class ChatActivity extends BaseActivity {
    /**
     * Built in initView on the first onResume, so it is null until then; refreshListView guards
     * against that, but other callers use it directly.
     */
    private ChatListAdapter mAdapter;

    private RecyclerView mChatRecyclerView;
    /**
     * Messages in ascending sendTimeLong order; onResume and the pull-to-refresh handler replace
     * this reference with the list cached by ChatUtils, while sends, notices and receipts append
     * to whatever list is current.
     */
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * 对方的信息
     */
    private RelationData mContactBean;

    /**
     * 对方的id号或者要保存到数据库的id号
     */
    private String mTargetID;

    /**
     * Created in initView only when the target is not the system sender "10000", so it stays null
     * on that screen.
     */
    private AppChatInputBox mInputBox;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * SINGLE covers user and watch chats; FAMILY, GROUP and CLASS come from groupType 1, 2 and any
     * other value in getIntentData.
     */
    private ChatTypeUtils.ChatType mChatType;

    /**
     * Set when the settings screen returns a result, so the next onResume skips its scroll to the
     * last message and keeps the smooth scroll started in onActivityResult.
     */
    private boolean mShowRecord;
    private ConsultingShareInfo mShareInfo;
    /**
     * Becomes true only after sendShareMessage reaches SendMessageUtil; if the notice flag blocks
     * the send it stays false, and the card is tried again on the next resume.
     */
    private boolean mShareSent = false;

    /**
     * Local person record of a one-to-one target, loaded after onCreate returns; until then it is
     * null and every isService check treats the target as an ordinary user.
     */
    PersonData personData;

    private final int PAGE_SIZE = 20;

    /**
     * Request code for the camera permission prompt; a granted CAMERA permission opens
     * MediaRecorderActivity, whose result comes back as SELECT_VIDEO_RESULT.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Permission request code that leads straight to CameraUtil.takePhoto; the photo result
     * returns as PHOTO_PICKED_WITH_CAMERA.
     */
    public static final int REQUEST_TAKE_PHOTO_PERMISSION = 17;
    public static final int PHOTO_PICKED_WITH_CAMERA = 3302;

    /**
     * The picker result carries PhotoBean items under INPUT_PICTURE_SELECT_EXTRA and a selection
     * type under "input_picture_type_extra".
     */
    public static final int INPUT_PICTURE_SELECT_REQUEST_CODE = 34;
    /*** 视频录制请求码：录制完返回视频路径 */
    public static final int SELECT_VIDEO_RESULT = 1222;

    /**
     * Only -1 and 0 let a message be sent; any other value turns a send into a local notice
     * through addCenterNoticeMessage.
     */
    private int mCenterNoticeFlag = -1;
    //-1正常,0已解除好友关系,1不在该班级,2班级已解散,3不在该家庭,4家庭已解散,5不在该群组,6群组已解散,7全员禁言
    public static final String INPUT_PICTURE_SELECT_EXTRA = "input_picture_select_extra";
    /**
     * Extra holding the list position to scroll to when the settings screen returns; -1 or absence
     * means no scroll.
     */
    public static final String SHOW_RECORD_EXTRA = "show_record_extra";
    public static final int SHOW_RECORD_REQUEST_CODE = 48;
    /**
     * XMPP connection from ChatUtils; null means the chat server is not connected, and the room
     * join is then skipped.
     */
    private XMPPConnection connection;
    /**
     * Cleared when the room lookup fails and set again on success; the settings button for class
     * and family chats only reacts while it is true, and every send passes it on.
     */
    private boolean mGetClassInfo = true;

    /**
     * Set only for room chats, from the intent; one-to-one chats leave it at 0.
     */
    private int classID; //班级id
    private int groupType;
    private String className;
    /**
     * For family chats 0 opens the host settings screen and any other value the member settings
     * screen.
     */
    private int identityType;

    /**
     * Filled in asynchronously by checkIpCallOpen and read only when the call panel is first
     * built, so a panel created before the reply arrives keeps false.
     */
    private boolean mIsIpCallOpen = false;

    /**
     * Handed to ChatUtils.getXMPPConnection so it receives logon results; a successful logon in a
     * room chat fetches the connection again and rejoins the room, while arg1 of 6 only shows a
     * toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NetworkRequest.MSG_FOR_LOGON_NET) {
                if (msg.arg1 == NetworkRequest.LOGON_CHAT_SERVER_SUCCESS) {
                    if (mChatType != ChatType.SINGLE) {
                        connection = ChatUtils.getXMPPConnection(ChatActivity.this, this);
                        // The join waits on a network round trip, so it runs on a new thread
                        // instead of the UI thread; its failures are only printed.
                        if (connection != null) new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Room address is the target ID plus "@conference." plus the XMPP
                                // host, e.g. ID 123 gives "123@conference.<host>", and the user
                                // joins with their uid as nickname.
                                MultiUserChat mMultiUserChat = new MultiUserChat(connection, mTargetID + "@conference." + ChatUtils.getXMPPHost());
                                try {
                                    mMultiUserChat.join("" + BaseData.getInstance(ChatActivity.this).uid);
                                } catch (SmackException.NoResponseException e) {
                                    e.printStackTrace();
                                } catch (XMPPException.XMPPErrorException e) {
                                    e.printStackTrace();
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else if (msg.arg1 == 6) {
                    showMessage("聊天服务器连接成功");
                }
            }
        }
    };

    /**
     * Stores the serializable data under "IntentData", the key getIntentData reads back.
     */
    public static void go(Activity activity, ActivityChatBaseIntentData data) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("IntentData", data);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // needShut is static, so it is cleared here to keep a flag left over from an earlier
        // instance from closing this one at its first onResume.
        needShut = false;
        // Must run first: checkChatActivityOpen reads isBackMsgCenter, and initTitle and initData
        // read mTargetID and mChatType.
        getIntentData();
        checkChatActivityOpen();
        setContentView(R.layout.activity_chat);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("garneRio.EduYunClient.Action.NewMsg");
        // Unregistered in onDestroy; each matching broadcast refreshes or extends the list.
        registerReceiver(broadcastReceiver, intentFilter);

        initTitle();
        initData();
        // For a one-to-one chat with a non-friend who is a service account, the title's right-hand
        // buttons are hidden; Long.parseLong here needs a numeric target ID.
        if (mChatType == ChatType.SINGLE && !mTargetID.contains("t_") && !DBCacheImpl.isFriend(Long.parseLong(mTargetID))) {
            if (personData != null && personData.isService == 1) {
                mTitleLayout.findViewById(R.id.fl_title_right).setVisibility(View.GONE);
            }
        }
        // Must run before any call to updateTopOperationMenu, which uses the stranger layouts
        // bound here.
        initTopOperationMenu();

        mTopNotifyLayout = (RelativeLayout) findViewById(R.id.layout_top_notify);
        mTopNotifyText = (TextView) findViewById(R.id.text_top_notify);
        checkIpCallOpen();

        // Send state changes and received messages reach this screen only through these two
        // listeners; the receive listener is removed again in onDestroy.
        SendMessageUtil.setMsgStateChangeListener(onSendMsgStateChangeListener);
        listenerData = new ReceiveMessageListenerData();
        listenerData.listener = onReceiveMessageListener;
        ReceiveMessageUtil.addMsgReceiveListener(listenerData);
    }

    ReceiveMessageListenerData listenerData;

    /**
     * Shows the class notice bar when the album flag or the news flag for classID is 1, checking
     * the album flag first; with neither set it returns and leaves the bar as it is.
     */
    private void initTopNotify() {

        if (DBCacheImpl.getClassAlbumNotifyType(classID) == 1) {
            mTopNotifyText.setText("相册有更新哟～");
        } else if (DBCacheImpl.getClassInfoNotifyType(classID) == 1) {
            mTopNotifyText.setText("班级资讯有更新哟～");
        } else {
            return;
        }
        mTopNotifyLayout.setVisibility(View.VISIBLE);
        mTopNotifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are checked again at click time, so a bar shown for the album can lead to
                // the news screen if the album flag was cleared meanwhile.
                if (DBCacheImpl.getClassAlbumNotifyType(classID) == 1) {
                    mTopNotifyLayout.setVisibility(View.GONE);
                    AlbumUtils.updateNotifyType(ChatActivity.this, classID, 0);
                    // Opens the class album browser with albumType 1, the stored identity and the
                    // cached class name after clearing the album flag.
                    IntentData_album_albumBrowseActivity intentDate = new IntentData_album_albumBrowseActivity();
                    intentDate.albumType = 1;
                    intentDate.identity = identityType;
                    intentDate.classId = classID;
                    intentDate.className = DBCacheImpl.getClassName(classID);
                    Intent intent = new Intent(ChatActivity.this, Album_activity_albumBrowse.class);
                    intent.putExtra("IntentData", intentDate);
                    startActivity(intent);
                } else {
                    // Clears the news flag and opens the news screen with argument 3.
                    ClassInformationUtils.updateNotifyType(ChatActivity.this, classID, 0);
                    EduNewsActivity.goEduNewsActivity(ChatActivity.this, 3);
                }
            }
        });
        findViewById(R.id.cancel_album_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fades the bar out over 500 ms; setting GONE at the end is what actually hides
                // it, since the animation alone does not keep the view invisible.
                final AlphaAnimation animData = new AlphaAnimation(1.0f, 0f);
                animData.setDuration(500);
                animData.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ChatActivity.this.mTopNotifyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mTopNotifyLayout.startAnimation(animData);
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list counts as near the bottom when the last visible position is size - 1 or
            // size - 2; with 10 messages that means position 9 or 8.
            if (intent.getAction().equals("garneRio.EduYunClient.Action.NewMsg")) {
                if (mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 2 || mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 1) {
                    refreshListView();
                } else {
                    mAdapter.notifyItemInserted(mMessageList.size());
                }
            }
        }
    };

    /**
     * Does nothing until initView has built the list; near the bottom it also smooth-scrolls to
     * the end and resets the bottom padding to common_dp_20, otherwise it only reports an
     * insertion so the user's scroll position stays.
     */
    public void refreshListView() {
        if (mAdapter != null&&mChatRecyclerView!=null) {
            if (mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 1 || mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 2) {
                mAdapter.notifyItemInserted(mMessageList.size());
                mChatRecyclerView.smoothScrollToPosition(mMessageList.size());
                mChatRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_20));
            } else {
                mAdapter.notifyItemInserted(mMessageList.size());
            }
        }
    }

    /**
     * Defaults to true when no intent data is given; chooses between going back to the home screen
     * and a plain finish.
     */
    private boolean isBackMsgCenter = true;//是否返回消息中心

    /**
     * 获取前一个页面传过来的值.
     */
    protected void getIntentData() {
        ActivityChatBaseIntentData data = (ActivityChatBaseIntentData) getIntent().getSerializableExtra("IntentData");
        if (data != null) {
            isBackMsgCenter = data.backMessageCenter;
        }
        if (data instanceof ActivityChatIntentDataForSingle) {
            mChatType = ChatType.SINGLE;
            ActivityChatIntentDataForSingle singleData = (ActivityChatIntentDataForSingle) data;
            // User chats keep the numeric uid as a string, so later code can parse it back with
            // Long.parseLong.
            mTargetID = String.valueOf(singleData.uid_target);
            mShareInfo = singleData.sharInfo;
            // The user chat marks messages with the own uid first and the target second; the
            // fallback branch below passes the two uids in the opposite order.
            NetworkRequest.ChangeMSGStatus(this, BaseData.getInstance(this).uid, Long.parseLong(mTargetID));
        } else if (data instanceof ActivityChatIntentDataForGroup) {
            ActivityChatIntentDataForGroup groupData = (ActivityChatIntentDataForGroup) data;
            int chatType = groupData.groupType;
            // groupType 1 maps to FAMILY, 2 to GROUP and any other value, including 0, to CLASS.
            switch (chatType) {
                case 1:
                    mChatType = ChatType.FAMILY;
                    break;
                case 2:
                    mChatType = ChatType.GROUP;
                    break;
                default:
                    mChatType = ChatType.CLASS;
                    break;
            }
            mTargetID = String.valueOf(groupData.classID);
            classID = groupData.classID;
            groupType = groupData.groupType;
            className = groupData.className;
            identityType = groupData.identityType;
            mShareInfo = groupData.sharInfo;
        }else if(data instanceof  ActivityWatchChatIntentData){
            mChatType = ChatType.SINGLE;
            ActivityWatchChatIntentData watchChat = (ActivityWatchChatIntentData)data;
            // Watch chats take the target string as given; elsewhere a "t_" prefix in mTargetID
            // marks such a chat.
            mTargetID = watchChat.uid_target;
        }
        if (data == null) {
            mTargetID = getIntent().getStringExtra("targetId");
            mChatType = (ChatType) getIntent().getSerializableExtra("chat_type");
            if (mChatType != ChatType.SINGLE) {
                // In the fallback path a room chat needs a numeric targetId, or Integer.parseInt
                // throws.
                classID = Integer.parseInt(mTargetID);
                className = getIntent().getStringExtra("class_name");
            } else {
                NetworkRequest.ChangeMSGStatus(this, Long.parseLong(mTargetID), BaseData.getInstance(this).uid);
            }
        }
        // Records the current target in ChatUtils before any list or network work starts.
        ChatUtils.setTargetId(mTargetID);
    }

    /**
     * Connects, then sets the title: room chats look up the cached room name by type, watch chats
     * the watch user, and user chats the friend name, with further lookups that may change the
     * title later.
     */
    private void initData() {
        connection = ChatUtils.getXMPPConnection(this, mHandler);
        if (connection == null) {
            showMessage("聊天服务器未连接");
        }
        if (mChatType != ChatType.SINGLE) {
            // A non-numeric ID leaves targetID at 0, which skips the room lookup and shows the raw
            // ID as title.
            int targetID = 0;
            try {
                targetID = Integer.parseInt(mTargetID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (targetID != 0) {
                // The room lookup reply arrives in classListener, which sets mCenterNoticeFlag and
                // may block input.
                NetworkRequest.scanChatroomQrcode(this, targetID, true, classListener);
                String title = "";
                switch (mChatType) {
                    case FAMILY:
                        title = DBCacheImpl.getCircleName(targetID);
                        break;
                    case GROUP:
                        title = DBCacheImpl.getGroupName(targetID);
                        break;
                    default:
                        title = DBCacheImpl.getClassName(targetID);
                        break;
                }
                if (TextUtils.isEmpty(title)) {
                    setTitleMiddle(mTargetID);
                } else {
                    setTitleMiddle(title);
                }
                MessageUtil.updateGroupMsgRead(ChatActivity.this, mTargetID);
            } else {
                setTitleMiddle(mTargetID);
            }
            if (connection != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MultiUserChat mMultiUserChat = new MultiUserChat(connection, mTargetID + "@conference." + ChatUtils.getXMPPHost());
                        try {
                            mMultiUserChat.join(BaseData.getInstance(ChatActivity.this).uid + "");
                        } catch (SmackException.NoResponseException e) {
                            e.printStackTrace();
                        } catch (XMPPException.XMPPErrorException e) {
                            e.printStackTrace();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            if (mTargetID.contains("t_")) {
                // Strips the two-character "t_" prefix and upper-cases the rest, e.g. "t_ab12"
                // becomes "AB12".
                String watchNumber = mTargetID.substring(2).toUpperCase(Locale.getDefault());
                IMEIChild childInfo = DBCacheImpl.getWatchUser(watchNumber);
                if (childInfo == null) {
                    setTitleMiddle(watchNumber);
                    IMEI_Impl imei_impl = new IMEI_Impl(this, BaseData.getInstance(this).uid);
                    // Unknown watch users show the number first and are fetched from the server;
                    // imeiListener swaps in the display name.
                    imei_impl.requestIMEIChildInfo(imeiListener, watchNumber);
                } else {
                    setTitleMiddle(childInfo.getShowName());
                }
            } else {
                long friendUid = 0;
                try {
                    friendUid = Long.parseLong(mTargetID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContactBean = DBCacheImpl.getRelationData(friendUid);
                // uid 10000 is titled as the system sender and skips the read marking and person
                // request.
                if (friendUid == 10000) {
                    setTitleMiddle(getResources().getString(R.string.system_sender));
                } else {
                    if (friendUid != 0) {
                        MessageUtil.updateSingleMsgRead(ChatActivity.this, mTargetID);
                        if (personData != null && personData.isService == 1) {
                            setTitleMiddle("蓝海伙伴客服");
                        } else {
                            setTitleMiddle(DBCacheImpl.getUserName(friendUid));
                        }
                        // No stored relation for the uid means the chat starts with flag 0, the
                        // no-longer-friends state.
                        if (mContactBean == null) {
                            mCenterNoticeFlag = 0;
                        }
                    }
                    FriendImpl.requestPersonInfo(this, personListener, friendUid);
                }
                // The database task only posts back to the UI thread, so the person lookup, the
                // service-account title and the hiding of both stranger layouts all run on the UI
                // thread.
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                personData = new PersonDBImpl(ChatActivity.this).get(Long.parseLong(mTargetID));
                                if (personData != null && personData.isService == 1) {
                                    setTitleMiddle("蓝海伙伴客服");
                                }
                                if (personData != null && personData.isService == 1) {
                                    if (mStrangerForbidLayout != null) {
                                        mStrangerForbidLayout.setVisibility(View.GONE);
                                    }
                                    if (mStrangerLayout != null) {
                                        mStrangerLayout.setVisibility(View.GONE);
                                    }
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Keeps the watch number as title when no child record comes back.
     */
    IMEI_Impl.onIMEIChildInfoListener imeiListener = new IMEI_Impl.onIMEIChildInfoListener() {
        @Override
        public void result(IMEIChild child, String devices_code) {
            if (child != null) {
                setTitleMiddle(child.getShowName());
            }
        }
    };

    /**
     * 初始化标题
     */
    private RelativeLayout mTitleLayout;
    private TextView mTitleText;

    /**
     * Sets up the status bar by API level (color from M on, fitted title bar from KitKat, nothing
     * below) and wires the back, call and settings buttons.
     */
    private void initTitle() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.chat_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                setViewFitStatusBar(getWindow(), mTitleLayout);
            }
        }
        mTitleText = (TextView) mTitleLayout.findViewById(R.id.title_middle);
        setTitleMiddle("聊天");
        mTitleLayout.findViewById(R.id.fl_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.onBackPressed();
            }
        });
        final LinearLayout right = (LinearLayout) mTitleLayout.findViewById(R.id.fl_title_right);
        // The right-hand buttons are shown for every target except the system sender and watch
        // chats.
        if (!mTargetID.equals("10000") && !mTargetID.contains("t_")) {
            right.setVisibility(View.VISIBLE);
            right.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The call panel is built on first use and kept, so later changes to
                    // mIsIpCallOpen do not reach it.
                    if (operatorPanel == null) {
                        CreateOperatorPanel();
                    }
                    operatorPanel.showAtLocation((View) findViewById(R.id.layout_chat_content),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

            right.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Settings open only for flags -1, 0 and 7; other flags show why the room can
                    // no longer be used.
                    if (mCenterNoticeFlag == -1 || mCenterNoticeFlag == 0 || mCenterNoticeFlag == 7) {
                        if (mChatType == ChatType.CLASS) {
                            if (mGetClassInfo) {
                                ActivityClassSettingIntentData data = new ActivityClassSettingIntentData();
                                data.classID = classID;
                                data.identityType = identityType;
                                Intent i = new Intent(ChatActivity.this, ClassSettingActivity.class);
                                i.putExtra("IntentData", data);
                                startActivityForResult(i, SHOW_RECORD_REQUEST_CODE);
                            }
                        } else if (mChatType == ChatType.FAMILY) {
                            if (mGetClassInfo) {
                                ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
                                data.className = className;
                                data.classID = classID;
                                data.identityType = identityType;
                                // Family identity 0 opens the host settings screen, any other
                                // identity the member screen.
                                if (data.identityType == 0) {
                                    SettingOfHostActivity.go(ChatActivity.this, data);
                                } else {
                                    SettingOfOtherActivity.go(ChatActivity.this, data);
                                }
                            }
                        } else if (mChatType == ChatType.GROUP) {
                            ActivityClassSettingIntentData data = new ActivityClassSettingIntentData();
                            data.classID = classID;
                            data.identityType = identityType;
                            data.groupType = groupType;
                            Intent i = new Intent(ChatActivity.this, GroupSettingActivity.class);
                            i.putExtra("IntentData", data);
                            startActivityForResult(i, SHOW_RECORD_REQUEST_CODE);
                        } else {
                            ActivityChatSettingIntentData data = new ActivityChatSettingIntentData();
                            // The remaining case is a one-to-one chat, whose settings take the
                            // numeric target uid.
                            data.uid_target = Long.parseLong(mTargetID);
                            ChatSettingActivity.go(ChatActivity.this, data);
                        }
                    } else {
                        String content = "";
                        switch (mCenterNoticeFlag) {
                            case 1:
                                content = "您已不在该班级";
                                break;
                            case 2:
                                content = "该班级/该群组已解散";
                                break;
                            case 3:
                                content = "您已不在该家庭";
                                break;
                            case 4:
                                content = "该家庭已解散";
                                break;
                            case 5:
                                content = "您已不在该群组";
                                break;
                            case 6:
                                content = "该班级/该群组已解散";
                                break;
                        }
                        showMessage(content);
                    }
                }
            });

            // Parses mTargetID as a uid even in room chats, but the result is only used for a
            // one-to-one chat with a known relation.
            RelationData data = DBCacheImpl.getRelationData(Long.parseLong(mTargetID));
            if (mChatType == ChatType.SINGLE && data != null) {
                // The call button shows for users StrangerChatUtil lets through or whose phone
                // number is published (tel_published 1), and is hidden otherwise.
                if (StrangerChatUtil.isNoForbidUser(data.uid)) {
                    right.findViewById(R.id.call).setVisibility(View.VISIBLE);
                } else if (data.getPersonData().tel_published == 1) {
                    right.findViewById(R.id.call).setVisibility(View.VISIBLE);
                } else {
                    right.findViewById(R.id.call).setVisibility(View.GONE);
                }

            }
        } else {
            right.setVisibility(View.GONE);
        }
    }

    /**
     * Titles longer than 8 characters use the smaller medium_textsize, e.g. a 9-character name;
     * both sizes are pixel values from the dimension resources.
     */
    private void setTitleMiddle(String text) {
        if (text.length() > 8) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        } else {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.title_textsize));
        }
        mTitleText.setText(text);
    }

    /**
     * onCreate()获取Intent的值后再调用
     */

    private void initView() {
        // The input box exists only for targets other than the system sender; its flags say
        // whether the chat is a watch chat, a service-account chat and a room chat.
        FrameLayout InputBoxParent = (FrameLayout) findViewById(R.id.message_input_box);
        if (!mTargetID.equals(String.valueOf(10000))) {
            InputBoxParent.setVisibility(View.VISIBLE);
            if (mChatType == ChatType.SINGLE) {
                mInputBox = new AppChatInputBox(this, ChatActivity.this, mTargetID.contains("t_"), (personData != null && personData.isService == 1), false);
            } else {
                mInputBox = new AppChatInputBox(this, ChatActivity.this, mTargetID.contains("t_"), false, true);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            InputBoxParent.addView(mInputBox, params);
            // Input starts enabled; classListener and the mute codes in the receive listener can
            // block it later.
            mInputBox.setForbidType(false);
        } else {
            InputBoxParent.setVisibility(View.GONE);
        }
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The custom animator removes the change animation that would otherwise play on every
        // status update.
        mChatRecyclerView.setItemAnimator(new ChatItemAnimator());
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        mAdapter = new ChatListAdapter(this, this, mTargetID,
                mChatRecyclerView, mMessageList, mChatType, personData != null && personData.isService == 1, identityType, classID);
        // These listeners are removed again in onDestroy.
        mAdapter.addUploadListener();
        mAdapter.addDownloadListener();
        mChatRecyclerView.setAdapter(mAdapter);

        mChatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled and consumed; it hides the input box and clears the
                // adapter's send-image-loading state.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                hideInputBox();
                mAdapter.setSendLoadImg(false);
                return true;
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.darker_gray);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1000 ms delay the whole cached list is loaded again and sorted ascending
                // by sendTimeLong; there is no paging.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mChatType == ChatType.SINGLE) {
                                mMessageList = ChatUtils.getMessageListForUser(ChatActivity.this, mTargetID);
                            } else {
                                mMessageList = ChatUtils.getMessageGroupListForUser(ChatActivity.this, mTargetID);
                            }
                            Collections.sort(mMessageList,
                                    new Comparator<ChatMsgInfo>() {
                                        @Override
                                        public int compare(ChatMsgInfo lc,
                                                           ChatMsgInfo rc) {
                                            return Long.compare(lc.sendTimeLong, rc.sendTimeLong);
                                        }
                                    });
                        } catch (Exception e) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        // An empty list leaves the adapter as it is.
                        if (mMessageList.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            int position = mMessageList.size();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Stops the adapter's voice playback; the input box calls it from outside this class.
     */
    public void stopPlayVoice() {
        mAdapter.stopPlayVoice();
    }

    /**
     * Hides the input box only while the last message is visible.
     */
    public void hideInputBox() {
        if (mInputBox != null && mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 1)
            mInputBox.hideInputBox();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == INPUT_PICTURE_SELECT_REQUEST_CODE && data != null) {//选择图片，不包括拍摄照片
            ArrayList<PhotoBean> photoBeans = data.getParcelableArrayListExtra(INPUT_PICTURE_SELECT_EXTRA);
            int type = 0;
            int selectType = data.getIntExtra("input_picture_type_extra", 0);
            // Picker type 0 is sent as image type 1 and 1 as type 2; any other value, like a
            // camera photo, uses type 0.
            if (selectType == 0) {
                type = 1;
            } else if (selectType == 1) {
                type = 2;
            }
            for (PhotoBean photoBean : photoBeans) {
                showPicture(photoBean.getPath(), type);
            }
            mAdapter.setSendLoadImg(true);
        } else if (requestCode == PHOTO_PICKED_WITH_CAMERA) {
            // The camera writes to a fixed path, so the result is sent only if that path holds an
            // image.
            if (PictureCompress.isImage(CameraUtil.getCameraPath())) {
                showPicture(CameraUtil.getCameraPath(), 0);
                mAdapter.setSendLoadImg(true);
            }
        } else if (requestCode == SELECT_VIDEO_RESULT && data != null) {
            String path = data.getStringExtra("videoPath");
            String thumbPath = data.getStringExtra("videoThumbPath");
            // A new video gets the current time as its time argument; a resend passes the
            // message's messageId in that place instead.
            long videoTime = System.currentTimeMillis();
            sendVideoMessage(path, thumbPath, videoTime, null);
        } else if (requestCode == SHOW_RECORD_REQUEST_CODE && data != null) {
            mShowRecord = true;
            // Scrolls to the position the settings screen asked for, and mShowRecord stops
            // onResume from moving to the end.
            int clearPosition = data.getIntExtra(SHOW_RECORD_EXTRA, -1);
            if (clearPosition > -1) {
                mChatRecyclerView.smoothScrollToPosition(clearPosition);
            }
        }
    }

    /**
     * Sends a new image message; the null info marks it as new, not a resend.
     */
    private void showPicture(String path, int type) {
        sendImageMessage(path, null, type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending shut request closes this screen at once and still marks the chat as in the
        // foreground.
        if (needShut) {
            needShut = false;
            finish();
            ChatUtils.setChatForeground(true);
            return;
        }
        // The views are built once, on the first resume, after the intent data and title exist.
        if (mChatRecyclerView == null) {
            initView();
        }
        if (mChatType != ChatType.SINGLE) {
            //显示班级相册/班级资讯提醒
            if (DBCacheImpl.getClassAlbumNotifyType(classID) != 1 && DBCacheImpl.getClassInfoNotifyType(classID) != 1) {
                mTopNotifyLayout.setVisibility(View.GONE);
            } else {
                initTopNotify();
            }

            int targetID = 0;
            try {
                targetID = Integer.parseInt(mTargetID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (targetID != 0) {
                // The room lookup is repeated on every resume, so the flags follow changes made
                // while the screen was hidden.
                NetworkRequest.scanChatroomQrcode(this, targetID, true, classListener);

                if (ChatUtils.getMessageGroupListForUser(this, mTargetID) == null) {
                    ChatUtils.getMessageGroupListForUser(this, mTargetID);
                } else {
                    mMessageList = ChatUtils.getMessageGroupListForUser(this, mTargetID);
                }
                Collections.sort(mMessageList,
                        new Comparator<ChatMsgInfo>() {
                            @Override
                            public int compare(ChatMsgInfo lc,
                                               ChatMsgInfo rc) {
                                return Long.compare(lc.sendTimeLong, rc.sendTimeLong);
                            }
                        });
                MessageUtil.updateGroupMsgRead(this, mTargetID);

            }
        } else {
            if (!mTargetID.contains("t_")) {
                long targetUid = 0;
                try {
                    targetUid = Long.parseLong(mTargetID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A friend found in the cache restores the normal state (-1) and replaces the
                // contact data.
                if (DBCacheImpl.isFriend(targetUid)) {
                    mContactBean = DBCacheImpl.getfriend(targetUid);
                    mCenterNoticeFlag = -1;
                }
            }
            MessageUtil.updateSingleMsgRead(this, mTargetID);
            // With no cached list yet, the current list is stored as this target's cache so later
            // appends share it; otherwise the cached list replaces the current one.
            if (ChatUtils.getMessageListForUser(this, mTargetID) == null) {
                ChatUtils.setMessageListForUser(mTargetID, mMessageList);
            } else {
                mMessageList = ChatUtils.getMessageListForUser(this, mTargetID);
            }
            Collections.sort(mMessageList,
                    new Comparator<ChatMsgInfo>() {
                        @Override
                        public int compare(ChatMsgInfo lc,
                                           ChatMsgInfo rc) {
                            return Long.compare(lc.sendTimeLong, rc.sendTimeLong);
                        }
                    });
            // Redraws the stranger bars from the contact data refreshed above.
            updateTopOperationMenu();
        }
        // A pending share card is sent on resume while mShareInfo is set and it has not been sent yet.
        if (mShareInfo != null && !mShareSent) {
            sendShareMessage(null);
        }
        // The adapter gets the list again because mMessageList may have been replaced above.
        mAdapter.notifyDataChange(mMessageList);
        if (mShowRecord) {
            mShowRecord = false;
        } else {
            // Starts at the newest message unless a settings result asked for a different
            // position.
            mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        }

        //标记聊天页面在前台
        ChatUtils.setChatForeground(true);
    }

    @Override
    public void onPause() {
        // Stops voice playback and clears every playing flag, then marks the chat as not in the
        // foreground.
        super.onPause();
        if (mInputBox != null) {
            mInputBox.onPause();
        }
        mAdapter.stopPlayVoice();
        stoPlay();
        //标记聊天页面不在前台
        ChatUtils.setChatForeground(false);
    }

    @Override
    public void onDestroy() {
        // Clears the shared shut flag before tearing down.
        needShut = false;
        super.onDestroy();
        if (mInputBox != null) {
            mInputBox.onDestroy();
        }
        // Balances the registrations made in onCreate and initView; the send-state listener set in
        // onCreate is not removed here.
        unregisterReceiver(broadcastReceiver);
        ReceiveMessageUtil.removeMsgReceiveListener(listenerData);
        if (mAdapter != null) {
            mAdapter.removeUploadListener();
            mAdapter.removeDownloadListener();
        }
    }

    /**
     * Turns the room lookup into mCenterNoticeFlag: server flag 0 means the user left (1 class, 3
     * family, 5 group), null data means the room is gone (2, 4, 6), otherwise mute or normal.
     */
    NetworkRequest.onScanChatroomQrcodeListener classListener = new NetworkRequest.onScanChatroomQrcodeListener() {
        @Override
        public void result(NetworkRequest.ScanChatroomQrcodeBean data, String msg, boolean result) {
            if (result) {
                mGetClassInfo = true;
                if (data != null) {
                    if (mChatType == ChatType.CLASS) {
                        if (data.flag == 0) {
                            mCenterNoticeFlag = 1;
                        } else {
                            // Mute applies only when the room's is_gag is 1 and the user's
                            // identity is above 2; such users get flag 7 and blocked input,
                            // everyone else flag 0 and open input.
                            if (data.baseClass.is_gag == 1 && data.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getClassName(data.baseClass.class_id));
                        }
                    } else if (mChatType == ChatType.FAMILY) {
                        if (data.flag == 0) {
                            mCenterNoticeFlag = 3;
                        } else {
                            if (data.baseClass.is_gag == 1 && data.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getCircleName(data.baseClass.class_id));

                        }
                    } else if (mChatType == ChatType.GROUP) {
                        if (data.flag == 0) {
                            mCenterNoticeFlag = 5;
                        } else {
                            if (data.baseClass.is_gag == 1 && data.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getGroupName(data.baseClass.class_id));
                        }
                    }
                } else {
                    if (mChatType == ChatType.CLASS) {
                        mCenterNoticeFlag = 2;
                    } else if (mChatType == ChatType.FAMILY) {
                        mCenterNoticeFlag = 4;
                    } else if (mChatType == ChatType.GROUP) {
                        mCenterNoticeFlag = 6;
                    }
                }
            } else {
                // A failed lookup clears mGetClassInfo and sends the same request again through
                // this listener, so it keeps asking until a call succeeds.
                mGetClassInfo = false;
                int targetID = 0;
                try {
                    targetID = Integer.parseInt(mTargetID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (targetID != 0) {
                    NetworkRequest.scanChatroomQrcode(ChatActivity.this, targetID, true, classListener);
                }
            }
        }
    };

    /**
     * Appends a local notice line for the current flag, e.g. flag 5 gives the left-the-group text;
     * flag -1 has no text and adds nothing.
     */
    private void addCenterNoticeMessage() {
        String content = "";
        switch (mCenterNoticeFlag) {
            case 1:
                content = "您已不在该班级";
                break;
            case 2:
            case 6:
                content = "该班级/该群组已解散";
                break;
            case 3:
                content = "您已不在该家庭";
                break;
            case 4:
                content = "该家庭已解散";
                break;
            case 5:
                content = "您已不在该群组";
                break;
            case 0:
                content = "您与对方已解除好友关系";
                break;
            case 7:
                content = "本群已开启全员禁言，仅创建者与管理员可进行发言";
                break;
        }
        if (!TextUtils.isEmpty(content)) {
            // The notice is stored as the own user's message with status 2, type 0 and isSystem 1,
            // and its messageId is the current time in milliseconds.
            ChatMsgInfo info = new ChatMsgInfo();
            info.getterName = "" + BaseData.getInstance(this).uid;
            info.senderName = mTargetID;
            if (mChatType != ChatType.SINGLE) {
                info.groupName = mTargetID;
            }
            info.bSelf = true;
            info.status = 2;
            info.messageType = 0;
            info.content = content;
            info.messageId = System.currentTimeMillis();
            info.isSystem = 1;
            mMessageList.add(info);

            // Saved to the chat database so the notice still shows when the list is reloaded.
            ChatDBImpl chatDBImpl = new ChatDBImpl(this, BaseData.getInstance(this).uid);
            chatDBImpl.insert(info);
            refreshListView();
        }
    }

    /**
     * Resends the image at the stored local path and passes the old message so SendMessageUtil can
     * reuse it.
     */
    public void resendImageMessage(ChatMsgInfo info, int type) {
        sendImageMessage(info.file_local, info, type);
    }

    private void sendImageMessage(String imagePath, ChatMsgInfo info, int type) {
        // Flags other than -1 and 0 block the send and add the notice line instead; the other send
        // methods below follow the same rule.
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        String sendTo = mTargetID;
        boolean isGroup = mChatType != ChatType.SINGLE;
        boolean getClassInfo = mGetClassInfo;
        boolean isSingle = false;
        // With flag 0 the send is marked as going to a former friend unless the target is a
        // service account.
        if (mCenterNoticeFlag == 0) {
            if (personData == null || personData.isService != 1) {//客服时不显示已解除好友关系信息
                isSingle = true;
            }
        }
        SendMessageUtil.sendImageMessage(this, imagePath, sendTo, isGroup, getClassInfo, info, isSingle, type);
    }

    /**
     * Sends the pending share card from mShareInfo; it is called with null from onResume.
     */
    public void sendShareMessage(ChatMsgInfo info) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        ConsultingShareInfo shareInfo = mShareInfo;
        String sendTo = mTargetID;
        boolean isGroup = mChatType != ChatType.SINGLE;
        boolean getClassInfo = mGetClassInfo;
        boolean isSingle = false;
        if (mCenterNoticeFlag == 0) {
            if (personData == null || personData.isService != 1) {//客服时不显示已解除好友关系信息
                isSingle = true;
            }
        }
        SendMessageUtil.sendShareMessageInfo(this, shareInfo, sendTo, isGroup, getClassInfo, info, isSingle);
        // Set only after the send was handed on, so a blocked send leaves the card pending.
        mShareSent = true;
    }

    /**
     * The text to resend is read from the message's file_local field.
     */
    public void resendTextMessage(ChatMsgInfo info) {
        sendTextMessage(info.file_local, info);
    }

    public void sendTextMessage(String text, ChatMsgInfo info) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        String sendTo = mTargetID;
        boolean isGroup = mChatType != ChatType.SINGLE;
        boolean getClassInfo = mGetClassInfo;
        boolean isSingle = false;
        if (mCenterNoticeFlag == 0) {
            if (personData == null || personData.isService != 1) {//客服时不显示已解除好友关系信息
                isSingle = true;
            }
        }
        SendMessageUtil.sendTextMessage(this, text, sendTo, isGroup, getClassInfo, info, isSingle);
    }
    /**
     * Resends with the stored preview as thumbnail and the messageId in the time argument.
     */
    public void resendVideoMessage(ChatMsgInfo info) {
        sendVideoMessage(info.file_local,info.preview,info.messageId,info);
    }
    public void sendVideoMessage(String videoPath, String videoThumbPath, long videoTime, ChatMsgInfo info) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        String sendTo = mTargetID;
        boolean isGroup = mChatType != ChatType.SINGLE;
        boolean getClassInfo = mGetClassInfo;
        boolean isSingle = false;
        if (mCenterNoticeFlag == 0) {
            if (personData == null || personData.isService != 1) {//客服时不显示已解除好友关系信息
                isSingle = true;
            }
        }
        SendMessageUtil.sendVideoMessage(this, videoPath, videoThumbPath, sendTo, isGroup, getClassInfo, info, isSingle);
    }
    /**
     * Keeps the last message in view above an overlay by adding its height to the base
     * common_dp_20 padding, e.g. 300 px plus that dimension.
     */
    public void setChatListPadding(int paddingBottom){
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        mChatRecyclerView.setPadding(0, 0, 0, paddingBottom+getResources().getDimensionPixelSize(R.dimen.common_dp_20));
    }

    /**
     * audioLength is stored as a string and parsed to a long; a non-numeric value throws
     * NumberFormatException.
     */
    public void resendVoiceMessage(ChatMsgInfo info) {
        sendVoiceMessage(info.file_local, Long.parseLong(info.audioLength), info);
    }

    public void sendVoiceMessage(String mAudioPath, long duration, ChatMsgInfo info) {

        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
            return;
        }
        String sendTo = mTargetID;
        boolean isGroup = mChatType != ChatType.SINGLE;
        boolean getClassInfo = mGetClassInfo;
        boolean isSingle = false;
        if (mCenterNoticeFlag == 0) {
            if (personData == null || personData.isService != 1) {//客服时不显示已解除好友关系信息
                isSingle = true;
            }
        }
        SendMessageUtil.sendVoiceMessage(this, mAudioPath, duration, sendTo, isGroup, getClassInfo, info, isSingle);
    }

    /**
     * Resets every message whose isAudioPlay is 1, saving only that column and redrawing only that
     * row.
     */
    public void stoPlay() {
        for (int i = 0; i < mMessageList.size(); i++) {
            ChatMsgInfo info = mMessageList.get(i);
            if (info.isAudioPlay == 1) {
                info.isAudioPlay = 0;
                ChatDBImpl chatDBImpl = new ChatDBImpl(this, BaseData.getInstance(this).uid);
                chatDBImpl.update(info, new String[]{"isAudioPlay"});

                mAdapter.notifyItemChanged(i);
            }
        }
    }

    private SendMessageUtil.OnSendMsgStateChangeListener onSendMsgStateChangeListener = new SendMessageUtil.OnSendMsgStateChangeListener() {
        @Override
        public void onStateChange(int state, ChatMsgInfo info) {
            // State 0 is a new outgoing message: it is appended, inserted into the database and
            // shown.
            if (state == 0) {
                mMessageList.add(info);
                ChatDBImpl dbImpl = new ChatDBImpl(ChatActivity.this, BaseData.getInstance(ChatActivity.this).uid);
                dbImpl.insert(info);
                refreshListView();
            } else {
                // Any other state is matched by messageId; every match gets the new status,
                // packetId and content, and only those three columns are saved.
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).messageId == info.messageId) {
                        mMessageList.get(i).status = state;
                        mMessageList.get(i).packetId = info.packetId;
                        mMessageList.get(i).content = info.content;
                        mAdapter.notifyItemChanged(i);
                        ChatDBImpl dbImpl = new ChatDBImpl(ChatActivity.this, BaseData.getInstance(ChatActivity.this).uid);
                        dbImpl.update(mMessageList.get(i), new String[]{"status", "packetId", "content"});
                    }
                }
            }
        }
    };

    private ReceiveMessageUtil.OnReceiveMessageListener onReceiveMessageListener = new ReceiveMessageUtil.OnReceiveMessageListener() {

        @Override
        public void onReceiveMessage(ChatMsgInfo mMsgInfo, boolean refreshList,boolean supportStranger) {
            // A list refresh is done first, and a null message then only updates the list.
            if (refreshList) {
                mAdapter.notifyDataSetChanged();
            }
            if (mMsgInfo == null) {
                refreshListView();
                return;
            }
            // The stranger check runs only for one-to-one messages that are not from a watch; room
            // messages skip it.
            if (StringFormatUtil.isStringEmpty(mMsgInfo.groupName) && !mMsgInfo.senderName.contains("t_")) {//如果是讨论组跳过陌生人判断,直接接收
                long personUID = 0;
                try {
                    personUID = Long.parseLong(mMsgInfo.senderName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContactBean = DBCacheImpl.getRelationData(personUID);
                // supportStranger shows the stranger bar and hides the block bar; otherwise a
                // known non-friend switches to flag 0.
                if (supportStranger) {
                    mStrangerLayout.setVisibility(View.VISIBLE);
                    mStrangerForbidLayout.setVisibility(View.GONE);
                } else if (mContactBean != null) {
                    if (!DBCacheImpl.isFriend(mContactBean.uid)) {
                        mCenterNoticeFlag = 0;
                        if (personData == null || personData.isService != 1) {
                            updateTopOperationMenuState();
                        }
                    }
                } else {
                    if (personData == null || personData.isService != 1) {
                        updateTopOperationMenuState();
                    }
                }
            }
            // System codes update mCenterNoticeFlag using the values listed with that field, e.g.
            // 39 sets 2 and 32 sets 6; codes 20, 19, 35, 34, 38 and 41 act only when the sender is
            // the own uid.
            switch (mMsgInfo.isSystem) {
                case 20:
                    if (mMsgInfo.senderName.equals(BaseData.getInstance(ChatActivity.this).uid + "")) {
                        mCenterNoticeFlag = 1;
                    }
                    break;
                case 24:
                    mCenterNoticeFlag = 0;
                    if (personData == null || personData.isService != 1) {
                        updateTopOperationMenuState();
                    }
                    break;
                case 19:
                    if (mMsgInfo.senderName.equals(BaseData.getInstance(ChatActivity.this).uid + "")) {
                        mCenterNoticeFlag = 1;
                        // These early returns skip the notice-bar and list refresh at the end of
                        // this method.
                        return;
                    }
                    break;
                case 39:
                    mCenterNoticeFlag = 2;
                    break;
                case 35:
                    if (mMsgInfo.senderName.equals(BaseData.getInstance(ChatActivity.this).uid + "")) {
                        mCenterNoticeFlag = 5;
                        return;
                    }
                    break;
                case 34:
                    if (mMsgInfo.senderName.equals(BaseData.getInstance(ChatActivity.this).uid + "")) {
                        mCenterNoticeFlag = 5;
                    }
                    break;
                case 38:
                    if (mMsgInfo.senderName.equals(BaseData.getInstance(ChatActivity.this).uid + "")) {
                        mCenterNoticeFlag = 3;
                        return;
                    }
                    break;
                case 41:
                    if (mMsgInfo.senderName.equals(BaseData.getInstance(ChatActivity.this).uid + "")) {
                        mCenterNoticeFlag = 3;
                    }
                    break;
                case 32:
                    mCenterNoticeFlag = 6;
                    break;
                case 58://解除全员禁言
                    // Code 58 lifts the mute for any room of the message's groupName found in the
                    // cached group, class, student or circle tables; groupName must be numeric
                    // here.
                    if (DBCache.groupUserArray != null && DBCache.groupUserArray.get(Integer.parseInt(mMsgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }
                    if ((DBCache.classUserArray != null && DBCache.classUserArray.get(Integer.parseInt(mMsgInfo.groupName)) != null) || (DBCache.classStudentArray != null && DBCache.classStudentArray.get(Integer.parseInt(mMsgInfo.groupName)) != null)) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }
                    if (DBCache.circleUserArray != null && DBCache.circleUserArray.get(Integer.parseInt(mMsgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }
                    break;
                case 57://全员禁言
                    // Code 57 mutes only when the cached membership for that room has an identity
                    // above 2.
                    if (DBCache.groupUserArray != null && DBCache.groupUserArray.get(Integer.parseInt(mMsgInfo.groupName)) != null && DBCache.groupUserArray.get(Integer.parseInt(mMsgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    if (DBCache.classUserArray != null && DBCache.classUserArray.get(Integer.parseInt(mMsgInfo.groupName)) != null && DBCache.classUserArray.get(Integer.parseInt(mMsgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    if (DBCache.classStudentArray != null && DBCache.classStudentArray.get(Integer.parseInt(mMsgInfo.groupName)) != null && DBCache.classStudentArray.get(Integer.parseInt(mMsgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    if (DBCache.circleUserArray != null && DBCache.circleUserArray.get(Integer.parseInt(mMsgInfo.groupName)) != null && DBCache.circleUserArray.get(Integer.parseInt(mMsgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    break;
                case 15:
                    // Code 15 restores the normal state and hides both stranger bars.
                    mCenterNoticeFlag = -1;
                    mStrangerLayout.setVisibility(View.GONE);
                    mStrangerForbidLayout.setVisibility(View.GONE);
                    break;
            }
            // Each path that reaches here refreshes the class notice bar and the list.
            initTopNotify();
            refreshListView();
        }
    };

    onPersonListener personListener = new onPersonListener() {
        @Override
        public void result(RelationData rbean, PersonEx data) {
            // Only a reply for the current one-to-one target is used; friend 0 sets flag 0 and the
            // person's name as title, any other value flag -1.
            if (rbean != null && mTargetID.equals(rbean.uid + "") && mChatType == ChatType.SINGLE) {
                mContactBean = rbean;
                if (rbean.friend == 0) {
                    if (personData != null && personData.isService == 1) {
                        setTitleMiddle("蓝海伙伴客服");
                    } else {
                        setTitleMiddle(mContactBean.getShowName());
                    }
                    mCenterNoticeFlag = 0;
                } else {
                    mCenterNoticeFlag = -1;
                }
                updateTopOperationMenu();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private ChatCallOperatorPanel operatorPanel;

    /**
     * Builds the call panel: call and SMS use the contact's phone number when the relation is
     * known, the net call button only closes the panel, and the IP-call state is read once here.
     */
    private void CreateOperatorPanel() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.call://拨打电话
                        if (mContactBean != null) {
                            TelUtils.startDial(ChatActivity.this, mContactBean.getPersonData().tel);
                        }
                        operatorPanel.dismiss();
                        break;
                    case R.id.callnet://网络电话
                        operatorPanel.dismiss();
                        break;
                    case R.id.send_message://发送短信
                        if (mContactBean != null) {
                            TelUtils.startSendto(ChatActivity.this, mContactBean.getPersonData().tel);
                        }
                        operatorPanel.dismiss();
                        break;
                }
            }
        };
        // 创建Popupwindow
        operatorPanel = new ChatCallOperatorPanel(this, listener, mIsIpCallOpen);
    }

    private LinearLayout mStrangerForbidLayout;
    private RelativeLayout mStrangerLayout;
    /**
     * null means the block state is not known yet; updateTopOperationMenuState fetches it on first
     * use.
     */
    private Boolean mStrangerFoibid;
    private RelativeLayout mTopNotifyLayout;
    private TextView mTopNotifyText;
    private TextView mForibidText;

    /**
     * Binds the stranger bars: the block button toggles the current state and both add-friend
     * actions open the friend request screen for the numeric target uid.
     */
    private void initTopOperationMenu() {
        mStrangerForbidLayout = (LinearLayout) findViewById(R.id.layout_stranger_parent_setting);
        mForibidText = (TextView) mStrangerForbidLayout.findViewById(R.id.chat_forbid_message);
        mForibidText.findViewById(R.id.chat_forbid_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeForbidState(!mStrangerFoibid);
            }
        });
        mStrangerForbidLayout.findViewById(R.id.chat_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHostInterface.goApplyFriendActivity(ChatActivity.this, Long.parseLong(mTargetID));
            }
        });
        mStrangerLayout = (RelativeLayout) findViewById(R.id.layout_stranger_teacher_setting);
        mStrangerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHostInterface.goApplyFriendActivity(ChatActivity.this, Long.parseLong(mTargetID));
            }
        });
    }

    /**
     * The target counts as a stranger only when it is not the system sender, the chat is
     * one-to-one, the relation is known and its friend field is 0.
     */
    private void updateTopOperationMenu() {
        boolean isStranger = !mTargetID.equals(String.valueOf(10000));
        if (isStranger) {
            isStranger = mChatType == ChatType.SINGLE && mContactBean != null;
            if (isStranger) {
                isStranger = mContactBean.friend == 0;
            }
        }
        if (mInputBox != null) {
            mInputBox.updateStranger(isStranger);
        }
        // Strangers get the stranger bar first; the state update below may switch it to the block
        // bar.
        if (isStranger) {
            mStrangerLayout.setVisibility(View.VISIBLE);
            updateTopOperationMenuState();
        } else {
            mStrangerForbidLayout.setVisibility(View.GONE);
            mStrangerLayout.setVisibility(View.GONE);
        }
    }

    private void updateTopOperationMenuState() {
        // Nothing happens while both bars are hidden.
        if (mStrangerForbidLayout.getVisibility() == View.GONE && mStrangerLayout.getVisibility() == View.GONE) {
            return;
        }
        // An unknown block state shows the stranger bar and asks the server; the reply calls this
        // method again, which then shows the block bar with the matching label.
        if (mStrangerFoibid == null) {
            mStrangerForbidLayout.setVisibility(View.GONE);
            mStrangerLayout.setVisibility(View.VISIBLE);
            getForbidState();
        } else {
            mStrangerForbidLayout.setVisibility(View.VISIBLE);
            mStrangerLayout.setVisibility(View.GONE);
            mForibidText.setText(mStrangerFoibid ? "取消屏蔽" : "屏蔽消息");
        }
    }

    private void changeForbidState(final boolean forbid) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid1", BaseData.getInstance(this).uid);
            json.put("uid2", Long.parseLong(mTargetID));
            json.put("status", forbid ? 1 : 0);
            // TCP command 20/51 sends both uids and status 1 to block or 0 to unblock.
            mHostInterface.startTcp(this, 20, 51, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        // A reply of 1 shows success; either way a successful call stores the
                        // requested state and updates the label.
                        int status = Integer.parseInt(result.getContent());
                        showMessage(status == 1 ? "设置成功" : "设置失败");
                        mStrangerFoibid = forbid;
                        mForibidText.setText(mStrangerFoibid ? "取消屏蔽" : "屏蔽消息");
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getForbidState() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid1", BaseData.getInstance(this).uid);
            json.put("uid2", Long.parseLong(mTargetID));
            // TCP command 20/50 asks the block state; a reply of 1 means blocked.
            mHostInterface.startTcp(this, 20, 50, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        mStrangerFoibid = Integer.parseInt(result.getContent()) == 1;
                        updateTopOperationMenuState();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the relation of the one-to-one target, or null when it is not known.
     */
    public RelationData getRelation() {
        return mContactBean;
    }

    public String getTargetID() {
        return mTargetID;
    }

    @Override
    public void onBackPressed() {
        // Either goes back to the home screen on page 2 or only closes this screen.
        if (isBackMsgCenter) {
            ActivityListUtil.BackActivity(ChatActivity.this, HomeFragmentActivity.class);
            HomeFragmentActivity.setHomePage(this, 2);
        } else {
            finish();
        }

    }

    /**
     * When returning to the message center, finishes every ChatActivity in the host's list except
     * the list's last entry.
     */
    private void checkChatActivityOpen() {
        if (isBackMsgCenter) {
            if (mHostInterface.getActivities().size() > 0) {
                for (int i = 0; i < mHostInterface.getActivities().size() - 1; i++) {
                    Activity ac = mHostInterface.getActivities().get(i);
                    if (ac instanceof ChatActivity) {
                        Activity activity = mHostInterface.getActivities().get(i);
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Static, so setNeedShut affects whichever instance resumes next.
     */
    private static boolean needShut = false;

    public static void setNeedShut(boolean ns) {
        needShut = ns;
    }

    /**
     * 查询是否开通IP通话
     */
    private void checkIpCallOpen() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(7, 79, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        if (result.getMaincommond() == 7 && result.getSubcommond() == 79) {
                            if (result.isSuccessed()) {
                                int showCall = 0;
                                try {
                                    showCall = Integer.parseInt(result.getContent());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mIsIpCallOpen = showCall == 1;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends each change animation at once and returns false, so notifyItemChanged redraws a row
     * without the default cross-fade.
     */
    private class ChatItemAnimator extends DefaultItemAnimator {
        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            if (oldHolder != null) {
                dispatchChangeFinished(oldHolder, true);
            }
            if (newHolder != null) {
                dispatchChangeFinished(newHolder, false);
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The photo request code starts the camera whatever the grant result is.
        if (requestCode == REQUEST_TAKE_PHOTO_PERMISSION) {
            CameraUtil.takePhoto(this, PHOTO_PICKED_WITH_CAMERA);
        } else if (requestCode == PERMISSION_REQUEST_CODE) { //Android 6.0 请求权限的回调
            // For the camera prompt, each granted CAMERA permission in the result opens the video
            // recorder.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (Manifest.permission.CAMERA.equals(permissions[i])) { //相机权限
                        Intent intent = new Intent(this, MediaRecorderActivity.class);
                        startActivityForResult(intent, SELECT_VIDEO_RESULT);
                    }
                }
            }
        }
    }
}
