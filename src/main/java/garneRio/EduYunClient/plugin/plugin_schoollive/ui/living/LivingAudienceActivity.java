/*
 * Runs the viewer side of a school live broadcast: it plays the stream, joins the room's IM chat,
 * and keeps the audience list, chat messages, like count, gift score and follow state on screen.
 * onCreate reads the live id, starts a timer that uploads buffered likes every five seconds, binds
 * the views, and requests the live detail and the gift catalog at the same time. Only a detail
 * with res 1 and live_type 0 is stored in mEntity; the message list and IM room are set up from
 * it, and then playback starts. IM custom messages then drive members, mutes, likes, gifts and the
 * anchor's leave and return. exitRoom leaves IM, tells the server and finishes; onDestroy cancels
 * the timer and releases the player.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.neliveplayer.sdk.NELivePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.AudienceAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.GiftDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PayDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveThumbUpEntitiy;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SendGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.media.SchoolNEVideoView;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.RankingListActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.FlowLikeView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.LivingGiftShowView;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * The activity is its own listener for user taps in both lists, for follow changes broadcast by
 * SchoolLiveNetUtils, and for IM room messages. mEntity stays null until the detail request
 * succeeds, so most handlers check it before use.
 */
public class LivingAudienceActivity extends BaseActivity implements onClickUserListener, SchoolLiveNetUtils.onSetConcernListener, onIMReceiveMessageListener {
    /**
     * Set to -1 when the intent has no live_id extra. It is used in every request, in IM room
     * entry, and to match the end-of-live message.
     */
    private int mlive_id;
    /**
     * Set only when the detail reply has res 1 and live_type 0. After that, score, like count and
     * follow state are updated in place on this object.
     */
    private LiveDetailEntity mEntity;
    /**
     * Set to null by exitRoom, so a second exitRoom call returns before leaving the room or
     * finishing again.
     */
    private XmppIMUtils imUtils;
    private Drawable mDefaultHead;
    /**
     * Built on the first share and reused, so the share URL and title come from mEntity as it was
     * at that first share.
     */
    ShareUtil uMmanager;
    private LiveEmojiDialog emojiDialog;
    private GiftDialog giftDialog;
    /**
     * Created on the first recharge request, from the charge_web address in the gift catalog.
     */
    private PayDialog mPayDialog;
    /**
     * Created on the first user tap with the anchor's uid, then reused for every later user shown.
     */
    private LiveUserDialog mUserPanl;
    /**
     * Gift catalog and remaining score. It is null until getGift succeeds, and the gift button
     * does nothing until then.
     */
    private GiftEntity mGiftEntity;
    //------UI-----------
    private SchoolNEVideoView mNEVideoView;
    private RelativeLayout mBuffer;
    /**
     * Half of this width is the swipe threshold in onTouchEvent, and the full width is the
     * off-screen x position for the menu.
     */
    private int mScreenWidth;
    private RelativeLayout mRl_all;
    /**
     * Overlay that onTouchEvent slides horizontally to hide or show the room controls.
     */
    private RelativeLayout mRl_menu;
    private RelativeLayout mIv_praise;
    private LinearLayout mLl_anchor_leave;
    private TextView mTv_regain;
    private TextView mTv_room_id;
    private TextView mTv_follow;
    private ImageView mIv_talk;
    private ImageView mIv_share;
    private ImageView mIv_gift;
    private ImageView mIv_close;
    private LivingGiftShowView ll_gift_content;
    private GifImageView gif_view;
    private TextView tv_praise;
    private FlowLikeView mFlv_view;
    private TextView mLive_state;
    private TextView mLive_number;
    private TextView mTv_integration;
    private ScaleAnimation praise_anim;
    private CircleImageView mCircle_header;
    private RecyclerView mRcv_audience;
    private RecyclerView mRcv_message;
    /**
     * X position at ACTION_DOWN; both MOVE and UP measure their offset from it.
     */
    private float downX;
    /**
     * True while the menu is slid off to the right; while it is true, new messages are not
     * auto-scrolled into view.
     */
    private boolean isRight = false;
    private View mRl_net_no;
    //---------------
    private boolean mEnableBackgroundPlay = false;
    private Timer timer;
    /**
     * Likes tapped here that the server has not yet acknowledged. Taps raise it, and each
     * successful upload lowers it by the count the server reports.
     */
    private int praiseCount;

    /**
     * Starts from the detail's is_muted and is then flipped by IM ban and unban messages; while
     * true, the keyboard cannot open and text cannot be sent.
     */
    private boolean isMuted = false;
    /**
     * Delay and period, in milliseconds, of the like-upload timer.
     */
    private static final int PRAISE_TIME = 5000;
    /**
     * Divisor for the shortened like display. For example, 123456 likes divided by 10000 in
     * integer arithmetic gives 12, which is then formatted by double2TwoDecimal.
     */
    private static final int PRAISE_FORMAT = 10 * 1000;
    /**
     * Totals at or above 100000 use the shortened prasie_max format; lower totals are shown as
     * plain integers.
     */
    private static final int MAX_PRAISE = 10 * 10 * 1000;

    /**
     * Backing list shared with AudienceAdapter. It is synced from the member-list reply and
     * changed in place by enter and leave messages.
     */
    private final List<LivingMemberEntity> memberEntities = new ArrayList<>();
    private AudienceAdapter mAudienceAdapter;
    /**
     * Current user's uid as a string, compared with senderName to drop this user's own chat
     * messages when they come back from IM.
     */
    private String s_myuid;
    /**
     * Backing list shared with LivingMsgAdapter; items are appended only through msgAdapterNotify.
     */
    private final List<LivingMsgBean> messages = new ArrayList<>();
    private LivingMsgAdapter mRecAdapter;

    /**
     * Starts this screen with the live_id extra that initData reads.
     */
    public static void goLivingAudience(Activity activity, int live_id) {
        Intent intent = new Intent(activity, LivingAudienceActivity.class);
        intent.putExtra("live_id", live_id);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_audience);
        // On KitKat and later, the status and navigation bars become translucent so the video can
        // fill the window behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Keeps the screen on while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // IM access is obtained for the current uid now, but entering the room waits for the
        // detail reply, which supplies room_id.
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        s_myuid = String.valueOf(BaseData.getInstance(this).uid);
        // initData must run first, because the timer task and the detail request both use
        // mlive_id.
        initData();
        // The timer starts before any detail arrives; while praiseCount is 0, its ticks send
        // nothing.
        setTimer();
        initView();
        // Detail and gift catalog are requested in parallel, and their callbacks can arrive in
        // either order.
        getDetail();
        getGift();
        // Paired with removeOnSetConcernListener in onDestroy.
        SchoolLiveNetUtils.addOnSetConcernListener(this);
    }

    private void initData() {
        // Reads the live id, defaulting to -1, and loads the placeholder head image used for the
        // anchor avatar.
        mlive_id = getIntent().getIntExtra("live_id", -1);
        mDefaultHead = getResources().getDrawable(R.drawable.care_default_head);
    }

    private void setTimer() {
        timer = new Timer();
        // First run after 5000 ms, then every 5000 ms, on the Timer's own background thread.
        timer.schedule(new UploadPraise(), PRAISE_TIME, PRAISE_TIME);
    }

    private void getGift() {
        // A failed reply leaves any earlier catalog in place.
        GiftEntity.getGift(this, new OnNetRequestListener<GiftEntity>() {
            @Override
            public void onRequest(GiftEntity giftEntity, String errString) {
                if (giftEntity != null) {
                    mGiftEntity = giftEntity;
                }
            }
        });
    }

    private void getMemberList() {
        // A non-null reply is synced into memberEntities. A null reply only sets the displayed
        // count to 0 and leaves the list unchanged.
        LivingMemberEntity.getLivingMember(this, mlive_id, new onNetRequestListListener<LivingMemberEntity>() {
            @Override
            public void onNetRequestList(List<LivingMemberEntity> livingMemberEntities, int responseCode, String responseMessage) {
                if (livingMemberEntities != null) {
                    // The count is read from memberEntities after the update, so it matches what
                    // the adapter shows.
                    RecyclerUtil.updateRecycler(mAudienceAdapter, memberEntities, livingMemberEntities);
                    updateMemberSize(memberEntities.size());
                } else {
                    updateMemberSize(0);
                }
            }
        });
    }

    /**
     * 更新在线人数
     */
    private void updateMemberSize(int size) {
        // Formats with the default locale; for example, a size of 3 shows as "3人".
        mLive_number.setText(String.format(Locale.getDefault(), "%d人", size));
    }

    private void getDetail() {//获取直播详情
        // A null detail shows the error and keeps the screen open. A res other than 1 shows the
        // server's reason and finishes. A live_type other than 0 is treated as an ended live and
        // also finishes.
        LiveDetailEntity.getLiveDetail(this, mlive_id, new LiveDetailEntity.onLiveDetailEntityListener() {
            @Override
            public void onLiveDetailEntity(LiveDetailEntity detailEntity, String errString) {
                if (detailEntity == null) {
                    showMessage(errString);
                } else {
                    if (detailEntity.res == 1) {
                        if (detailEntity.live_type == 0) {
                            mEntity = detailEntity;
                            // mEntity is assigned just above because joinIM and initVideo both
                            // read it; the chat list and room come up before playback starts.
                            joinIM();
                            initVideo(mEntity);
                        } else {
                            showMessage("直播已结束");
                            finish();
                        }
                    } else {
                        showMessage(detailEntity.reason);
                        finish();
                    }
                }
            }
        });
    }

    private void joinIM() {
        // The message list must exist before room entry. Messages that arrive earlier are still
        // added to the list, but no insert is notified for them.
        initMsgRec();//消息列表
        enterRoom();
    }

    @Override
    public void onIMReceiveMessage(final ChatMsgInfo infos, IMSendUserBean imSendUserBean) {
        // Own messages are dropped because sendMsg already adds them locally.
        if (s_myuid.equals(infos.senderName)) {//屏蔽自己的消息
            return;
        }
        msgAdapterNotify(new LivingMsgBean(infos, imSendUserBean));
    }

    @Override
    public void onIMReceiveDefineMessage(ExtMesBean extMesBean) {
        // Only ext_mes_type 1 is handled. Its content must parse as JSON; otherwise the message is
        // logged and dropped.
        if (extMesBean.ext_mes_type == 1) {
            JSONObject object;
            try {
                object = new JSONObject(extMesBean.content);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            switch (extMesBean.modify_mes_type) {
                // The room-end notice shows its text and then leaves the room through the same
                // path as the close button.
                case 0://结束消息
                    showMessage(object.optString("message"));
                    exitRoom();
                    break;
                case 1://禁言
                    long banUid = object.optLong("uid");
                    // A uid of 0 also mutes this viewer. That includes a missing "uid" key,
                    // because optLong returns 0 when the key is absent.
                    if (banUid == BaseData.getInstance(this).uid || banUid == 0) {
                        isMuted = true;
                    }
                    break;
                case 2://取消禁言
                    long unBanUid = object.optLong("uid");
                    // Unmuting follows the same rule as muting: it applies when the uid is this
                    // user's or 0.
                    if (unBanUid == BaseData.getInstance(this).uid || unBanUid == 0) {
                        isMuted = false;
                    }
                    break;
                case 3://有人进入房间
                    // Members are de-duplicated by uid, so repeated enter notices for the same
                    // person do not grow the list or the count.
                    int is_first = object.optInt("is_first");
                    boolean is_repead = false;
                    LivingMemberEntity entity = new LivingMemberEntity(object);
                    for (LivingMemberEntity memberEntity : memberEntities) {
                        if (memberEntity.uid == entity.uid) {
                            is_repead = true;
                            break;
                        }
                    }
                    if (!is_repead) {//如果房间里没有这个人，添加，有的话不添加
                        int position = memberEntities.size();
                        // New members go to the front of the list. The position passed on is the
                        // size before the insert; for example, 4 members become 5 and 4 is passed.
                        memberEntities.add(0, entity);
                        RecyclerUtil.notifyItemChanged(mAudienceAdapter, position, memberEntities.size());
                        updateMemberSize(memberEntities.size());
                    }
                    // Only an enter notice flagged is_first 1 adds a welcome line to the chat.
                    if (is_first == 1) {//最初收到的欢迎消息，其他的不显示
                        msgAdapterNotify(new LivingMsgBean(extMesBean));
                    }
                    break;
                case 4://退出直播
                    long uid = object.optLong("uid");
                    int oldsize = memberEntities.size();
                    // Only the first entry with a matching uid is removed, and the loop stops
                    // right after, so the index shift from remove never matters.
                    if (oldsize > 0) {
                        for (int i = 0; i < oldsize; i++) {
                            if (memberEntities.get(i).uid == uid) {
                                memberEntities.remove(i);
                                RecyclerUtil.notifyItemChanged(mAudienceAdapter, oldsize, memberEntities.size());
                                updateMemberSize(memberEntities.size());
                                break;
                            }
                        }
                    }
                    // An open user panel that shows the departing user is closed.
                    if (mUserPanl != null && mUserPanl.getShowUID() == uid) {
                        mUserPanl.dismiss();
                    }
                    break;
                case 5://有人送礼物了
                    IMGiftEntity giftEntity = new IMGiftEntity(object);
                    ll_gift_content.addImGiftEntity(giftEntity);
                    // The anchor's score only moves upward: a message score lower than the local
                    // one is ignored.
                    if (mEntity != null && mEntity.score < giftEntity.score) {
                        mEntity.score = giftEntity.score;
                        updateScoreCount();
                    }
                    break;
                case 6://官方公告
                case 7://跑马灯
                    msgAdapterNotify(new LivingMsgBean(extMesBean));
                    break;
                case 8://点赞
                    int amazing_count_all = object.optInt("count_all");//总点赞数
                    int amazing_count = object.optInt("count");//点赞数
                    long amazing_uid = object.optLong("uid");//点赞用户
                    // Like notices sent by this user are ignored, because local taps already
                    // counted and animated them. The total is raised only when count_all is
                    // larger, and one heart is animated per like; for example, a count of 3 adds
                    // three views.
                    if (amazing_uid != BaseData.getInstance(this).uid) {
                        if (mEntity != null && amazing_count_all > mEntity.amazing_count) {
                            mEntity.amazing_count = amazing_count_all;
                            updatePraiseCount();
                        }
                        for (int i = 0; i < amazing_count; i++) {
                            mFlv_view.addLikeView();
                        }
                    }
                    break;
                case 9://主播离开
                    int locationStatus = object.optInt("status");
                    // Status 0 shows the anchor-left overlay. Status 1 reconnects with the known
                    // RTMP URL, or requests the detail again if none has loaded yet.
                    if (locationStatus == 0) {
                        mLl_anchor_leave.setVisibility(View.VISIBLE);
                    } else if (locationStatus == 1) {
                        //重新连接视频播放
                        if (mEntity != null) {
                            mNEVideoView.refreshing(mEntity.pull_url_rtmp);
                        } else {
                            getDetail();
                        }
                    }
                    break;
                case 10://直播被结束
                    int live_id = object.optInt("live_id");
                    String message = object.optString("message");
                    // Acts only when the ended live is this room. If the message is empty, a
                    // default text is used, and the live list is told to drop this live.
                    if (mlive_id == live_id) {
                        showMessage(TextUtils.isEmpty(message) ? "直播已结束" : message);
                        exitRoom();
                        SchoolLiveNetUtils.noticeSchoolliveListRemove(live_id);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClickUser(long uid) {//点击用户
        showUserInfo(uid);
    }

    private void showUserInfo(long uid) {//显示用户个人信息
        // Taps before the detail loads are ignored, because the panel needs the anchor's uid.
        if (mEntity == null) {
            return;
        }
        // The panel keeps the anchor uid from its first creation; later taps only change which
        // user it shows.
        if (mUserPanl == null) {
            mUserPanl = new LiveUserDialog(this, mlive_id, mEntity.uid);
        }
        mUserPanl.showUserPanl(uid);
    }

    /**
     * 进入IM直播房间
     */
    private void enterRoom() {
        // Needs mEntity for room_id; it is reached only from joinIM, after the detail is stored.
        imUtils.enterRoom(mlive_id, mEntity.room_id, this, false);
        getMemberList();//获取在线人员列表
    }

    private void initVideo(LiveDetailEntity detailEntity) {
        // initVideo also runs for both retry buttons, so each retry repeats the full player setup
        // and also refreshes the header, the counts and the mute state from mEntity.
        mNEVideoView.setBufferStrategy(1);
        mNEVideoView.setBufferingIndicator(mBuffer);
        mNEVideoView.setMediaType("livestream");
        //设置解码方式
        mNEVideoView.setHardwareDecoder(false);
        mNEVideoView.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mNEVideoView.setVideoPath(detailEntity.pull_url_rtmp);
        mNEVideoView.requestFocus();
        mNEVideoView.start();
        FileCacheForImage.DisplayImage(detailEntity.img_thumbnail, mCircle_header, new FileCacheForImage.Options(mDefaultHead));
        mLive_state.setText(detailEntity.nick_name);
        updateConcern();
        updatePraiseCount();
        updateScoreCount();
        // The mute state is reset from the detail each time this runs, which replaces any change
        // made by IM ban messages.
        isMuted = detailEntity.is_muted == 1;
        mTv_room_id.setText(getResources().getString(R.string.living_room_id, detailEntity.anchor_room_id));
        // The room overlay becomes visible only once a detail has been applied here.
        mRl_all.setVisibility(View.VISIBLE);
    }

    private void updateScoreCount() {
        if (mEntity != null) {
            mTv_integration.setText(getResources().getString(R.string.integration, mEntity.score));
        }
    }

    private void updatePraiseCount() {//刷新点赞数量，其实是总的点赞数，不是上传间隔中的那些点赞数
        if (mEntity != null) {
            // This shows the whole-room total kept in mEntity, not the unsent praiseCount.
            int count = mEntity.amazing_count;
            if (count >= MAX_PRAISE) {
                tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(count/PRAISE_FORMAT)));
            } else {
                tv_praise.setText(getResources().getString(R.string.integer_str, count));
            }
        }
    }

    private void updateConcern() {//刷新关注状态
        if (mEntity != null) {
            mTv_follow.setVisibility(View.VISIBLE);
            // is_concerned 1 shows the unfollow label; any other value shows follow.
            if (mEntity.is_concerned == 1) {
                mTv_follow.setText(getResources().getString(R.string.unfollow));
            } else {
                mTv_follow.setText(getResources().getString(R.string.follow));
            }
        }
    }

    private void initView() {
        mScreenWidth = ScreenlUtil.getScreenWidth(this);
        mNEVideoView = findViewById(R.id.video_view);
        mBuffer = findViewById(R.id.buffering_prompt);
        mRl_all = findViewById(R.id.rl_all);
        mCircle_header = findViewById(R.id.anchor_header);
        mLive_state = findViewById(R.id.live_state);
        mLive_number = findViewById(R.id.live_number);
        mTv_integration = findViewById(R.id.tv_integration);
        mTv_room_id = findViewById(R.id.tv_room_id);
        mIv_talk = findViewById(R.id.iv_talk);
        mIv_praise = findViewById(R.id.iv_praise);
        mIv_share = findViewById(R.id.iv_share);
        mIv_gift = findViewById(R.id.iv_gift);
        mIv_close = findViewById(R.id.iv_close);
        mRcv_audience = findViewById(R.id.rcv_audience);
        // The audience adapter is bound during view setup, so the member list has somewhere to
        // land before the IM room is entered.
        initAudienceRec();
        mFlv_view = findViewById(R.id.flv_view);
        mRl_net_no = findViewById(R.id.rl_net_no);
        mTv_regain = findViewById(R.id.tv_regain);
        mRl_menu = findViewById(R.id.rl_menu);
        tv_praise = findViewById(R.id.tv_praise);
        mTv_follow = findViewById(R.id.tv_follow);
        mRcv_message = findViewById(R.id.rcv_message);
        ll_gift_content = findViewById(R.id.ll_gift_content);
        gif_view = findViewById(R.id.gif_view);
        mLl_anchor_leave = findViewById(R.id.ll_anchor_leave);
        TextView mTv_regain_leave = findViewById(R.id.tv_regain_leave);

        // These views share mUnDoubleClickListener and are dispatched by view id in
        // getUnDoubleClickListener; the praise button gets its own plain listener below.
        mCircle_header.setOnClickListener(mUnDoubleClickListener);
        mTv_follow.setOnClickListener(mUnDoubleClickListener);
        mTv_integration.setOnClickListener(mUnDoubleClickListener);
        mTv_room_id.setOnClickListener(mUnDoubleClickListener);
        mIv_talk.setOnClickListener(mUnDoubleClickListener);
        mTv_regain_leave.setOnClickListener(mUnDoubleClickListener);
        mIv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap is buffered for upload and shown at once by raising the local total,
                // without waiting for the server.
                praiseCount++;
                // praise_anim is assigned later in initView, before any tap can happen.
                mIv_praise.startAnimation(praise_anim);
                praise_anim.setDuration(300);
                mFlv_view.addLikeView();
                if (mEntity != null) {
                    mEntity.amazing_count++;
                    updatePraiseCount();
                }
            }
        });
        mIv_share.setOnClickListener(mUnDoubleClickListener);
        mIv_gift.setOnClickListener(mUnDoubleClickListener);
        mIv_close.setOnClickListener(mUnDoubleClickListener);
        mTv_regain.setOnClickListener(mUnDoubleClickListener);
        praise_anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_praise_scale);
        ll_gift_content.setOnGiftViewListener(new LivingGiftShowView.OnGiftViewListener() {
            @Override
            public void resultDrawable(GifDrawable gifDrawable) {
                gif_view.setImageDrawable(gifDrawable);
            }

            @Override
            public void resultBitmap(Bitmap bitmap) {
                gif_view.setImageBitmap(bitmap);
            }

            @Override
            public void resultVisibility(int visibility) {
                gif_view.setVisibility(visibility);
            }
        });
        // Each listed code stops and releases the player and then shows a recovery overlay: the
        // no-network one when there is no connection, otherwise the anchor-left one. Both overlays
        // have retry buttons that call initVideo. Every code returns true, including unlisted
        // ones.
        mNEVideoView.setOnErrorListener(new NELivePlayer.OnErrorListener() {//出错信息处理
            @Override
            public boolean onError(NELivePlayer mp, int what, int extra) {
                switch (what) {
                    case -3001:
                    case -5002:
                    case -5001:
                    case -4002:
                    case -4001:
                    case -2002:
                    case -2001:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case -1004:
                    case -1003:
                    case -1002:
                    case -1001:
                    case -10000:
                        mp.stop();//严重错误要重新刷流
                        mp.release();
                        if (!Utility.isNetworkAvailable(LivingAudienceActivity.this)) {//没网
                            mRl_net_no.setVisibility(View.VISIBLE);
                        } else {//主播退场
                            mLl_anchor_leave.setVisibility(View.VISIBLE);
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        // A successful prepare hides both recovery overlays, which also covers a retry that
        // worked.
        mNEVideoView.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {//成功设置链接，正常播放流后
            @Override
            public void onPrepared(NELivePlayer mp) {
                mLl_anchor_leave.setVisibility(View.INVISIBLE);
                mRl_net_no.setVisibility(View.GONE);
            }
        });
    }

    private void initAudienceRec() {
        // Horizontal list that stacks from the end.
        LinearLayoutManager ms = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        ms.setStackFromEnd(true);
        mRcv_audience.setLayoutManager(ms);
        mAudienceAdapter = new AudienceAdapter(this, memberEntities);
        mAudienceAdapter.setOnClickUserListener(this);
        mRcv_audience.setAdapter(mAudienceAdapter);
    }

    private void initMsgRec() {
        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.VERTICAL);
        mRcv_message.setLayoutManager(ms);
        // This dereferences mEntity for the tip text and the convention, so it runs only after the
        // detail is stored.
        mRecAdapter = new LivingMsgAdapter(this, messages
                , getResources().getString(R.string.school_msg_tip, mEntity.live_message)
                , mEntity.convention);
        mRecAdapter.setOnClickUserListener(this);
        mRcv_message.setAdapter(mRecAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.anchor_header:
                        if (mEntity != null) {
                            showUserInfo(mEntity.uid);
                        }
                        break;
                    case R.id.tv_follow:
                        if (mEntity != null) {
                            // Sends the current is_concerned value; the new state comes back
                            // through onSetConcern, not here.
                            SchoolLiveNetUtils.setConcern(LivingAudienceActivity.this, mEntity.uid, mEntity.is_concerned, mlive_id);
                        }
                        break;
                    case R.id.tv_integration:
                        if (mEntity == null) {
                            return;
                        }
                        RankingListActivity.go(LivingAudienceActivity.this, mEntity.nick_name, mlive_id);
                        break;
                    case R.id.iv_talk:
                        // Opening the keyboard is blocked while muted, and sending is checked
                        // again later in showKeyBoard's callback.
                        if (isMuted) {
                            showMessage(getResources().getString(R.string.banned_to_post));
                            return;
                        }
                        showKeyBoard();
                        break;
                    case R.id.iv_gift:
                        // The gift button does nothing until the gift catalog has loaded.
                        if (mGiftEntity == null) {
                            return;
                        }
                        // The dialog and its listeners are built once; the latest catalog is
                        // pushed into it every time it opens.
                        if (giftDialog == null) {
                            giftDialog = new GiftDialog(LivingAudienceActivity.this, R.style.NoBgDialog);
                            giftDialog.setOnSendGiftListener(new GiftDialog.OnSendGiftListener() {
                                @Override
                                public void sendGift(GiftEntity.Gift gift) {
                                    sendGiftRequest(gift);
                                }
                            });
                            giftDialog.setOnRechargeListener(new GiftDialog.OnRechargeListener() {
                                @Override
                                public void recharge() {
                                    showPayDialog();
                                }
                            });
                        }
                        giftDialog.setGiftEntity(mGiftEntity);
                        giftDialog.show();
                        break;
                    case R.id.iv_share:
                        shareLive();
                        break;
                    case R.id.iv_close:
                        exitRoom();
                        break;
                    case R.id.tv_regain://重连
                        // Retry after a network failure rebuilds the player from the stored
                        // detail.
                        if (mEntity != null) {
                            initVideo(mEntity);
                        }
                        break;
                    case R.id.tv_regain_leave:
                        // Retry from the anchor-left overlay restarts playback the same way.
                        if (mEntity != null) {
                            initVideo(mEntity);
                        }
                        break;
                }
            }
        };
    }

    private void shareLive() {
        if (mEntity == null) {
            return;
        }
        // The share content is set only on the first share, using the anchor uid, the live id and
        // the live name.
        if (uMmanager == null) {//初始化分享
            uMmanager = ShareUtil.build(this);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object object) {
                    // The finish callback's object is treated as a live id only when it is an
                    // Integer; setFinishCallBack below supplies mlive_id.
                    if (object instanceof Integer) {
                        int live_id = (int) object;
                        SchoolLiveNetUtils.shareLiveCallback(LivingAudienceActivity.this, live_id);
                    }
                }
            });
            uMmanager.setFinishCallBack(mlive_id);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = NetworkUtils.getShareSchoolLiveUrl(mEntity.uid, mlive_id);
            shareEntity.title = mEntity.name;
            shareEntity.content = getResources().getString(R.string.school_living_share);
            uMmanager.setShare(shareEntity);
        }
        // The cover bitmap is read from the image cache only while none is set. If the cache has
        // none, sharing opens without an image, and the next share tries again.
        if (uMmanager.getShareBitmap() == null) {
            Bitmap bitmap = FileCacheForImage.getInstance(this).getBitmap(mEntity.cover);
            if (bitmap != null) {
                uMmanager.setBitmap(bitmap);
            }
        }
        uMmanager.openShare();
    }

    @Override
    public void onSetConcern(long uid, int is_concerned) {
        // Follow changes for users other than this live's anchor are ignored.
        if (mEntity != null && mEntity.uid == uid) {
            mEntity.is_concerned = is_concerned;
            updateConcern();
        }
    }

    private void sendGiftRequest(final GiftEntity.Gift gift) {
        // A res of -1 means there is not enough score and offers recharge. A res of 1 updates the
        // remaining score and the anchor's score. Any other outcome shows errString if it is
        // non-empty.
        SendGiftEntity.sendGift(this, gift.gift_id, mEntity.uid, mlive_id, new OnNetRequestListener<SendGiftEntity>() {
            @Override
            public void onRequest(SendGiftEntity giftEntity, String errString) {
                if (giftEntity != null && giftEntity.res == -1) {
                    CommonDialogImpl.Build(LivingAudienceActivity.this)
                            .setTitle("积分不足")
                            .setMessage("当前积分不足,充值才可以继续送礼,是否去充值")
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPayDialog();
                                }
                            }).showconfirm();
                } else if (giftEntity != null && giftEntity.res == 1) {
                    // The remaining balance is copied into the catalog, so a dialog opened later
                    // shows it.
                    mGiftEntity.remain_socre = giftEntity.remain_socre;
                    // As with IM gift notices, the anchor's score is only ever raised.
                    if (mEntity != null && mEntity.score < giftEntity.score) {
                        mEntity.score = giftEntity.score;
                        updateScoreCount();
                    }
                    if (giftDialog != null) {
                        giftDialog.setIntegration(giftEntity.remain_socre);
                    }
                } else if (!TextUtils.isEmpty(errString)) {
                    showMessage(errString);
                }
            }
        });
    }

    /**
     * 显示充值对话框
     */
    private void showPayDialog() {
        if (mPayDialog == null) {
            // The recharge page address comes from the gift catalog, and the dialog is built once.
            mPayDialog = new PayDialog(this, mGiftEntity.charge_web);
            mPayDialog.setOnDismissListener(new PayDialog.OnDismissListener() {
                @Override
                public void onDismiss() {//充值页面消失后，重新刷新积分
                    GiftEntity.getGift(LivingAudienceActivity.this, new OnNetRequestListener<GiftEntity>() {
                        @Override
                        public void onRequest(GiftEntity giftEntity, String errString) {
                            if (giftEntity != null) {
                                mGiftEntity = giftEntity;
                                if (giftDialog != null) {
                                    giftDialog.setIntegration(mGiftEntity.remain_socre);
                                }
                            }
                        }
                    });
                }
            });
        }
        mPayDialog.show();
    }

    /**
     * 显示键盘
     */
    private void showKeyBoard() {
        if (emojiDialog == null) {
            // The dialog is built once. The mute check at send time still matters because a ban
            // message can arrive while the dialog is open.
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    if (isMuted) {
                        showMessage(getResources().getString(R.string.banned_to_post));
                        return;
                    }
                    sendMsg(content);
                }
            });
        }
        emojiDialog.show();
    }

    public void sendMsg(String content) {
        // The message is added locally right after sending, because IM echoes from this user are
        // filtered in onIMReceiveMessage.
        LivingMsgBean livingMsgBean = new LivingMsgBean(BaseData.getInstance(this), content);
        imUtils.sendMessage(content);
        msgAdapterNotify(livingMsgBean);
    }

    private void msgAdapterNotify(LivingMsgBean livingMsgBean) {
        // Messages are always stored, even before the adapter exists, and they appear when the
        // adapter is bound.
        messages.add(livingMsgBean);
        int position = messages.size();
        if (mRecAdapter != null) {
            mRecAdapter.notifyItemInserted(position);
            // Auto-scroll happens only while the menu is in place; a slid-away menu keeps its
            // scroll position.
            if (!isRight) {
                mRcv_message.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    protected void onResume() {
		/* 如果需要后台播放，需要在回到Activity的时候判断暂停状态，进而恢复播放 */
        if (!mEnableBackgroundPlay && !mNEVideoView.isPaused()) {
            mNEVideoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Listeners and the user panel are released first, so no callback touches the panel while
        // the activity is going away.
        SchoolLiveNetUtils.removeOnSetConcernListener(this);
        if (mUserPanl != null) {
            mUserPanl.removeAllListeners();
            if (mUserPanl.isShowing()) {
                mUserPanl.dismiss();
            }
        }
        if (timer != null) {
            // Cancelling stops further like uploads; any likes still buffered are not sent.
            timer.cancel();
        }
        if (mNEVideoView != null) {
            mNEVideoView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitRoom, so the room is left and the server is told, the same as with
        // the close button.
        exitRoom();
    }

    private void exitRoom() {//退出房间
        if (imUtils == null) {
            return;
        }
        // Leaves IM, clears imUtils so this runs only once, reports the quit for mlive_id, then
        // finishes.
        imUtils.leaveRoom();
        imUtils = null;//置空本地imUtils
        SchoolLiveNetUtils.quitLive(this, mlive_id);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Horizontal swipes slide the menu; the result is decided when the finger lifts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX() - downX;
                // For example, on a 1080-pixel screen a right swipe of 600 beats the 540
                // threshold, so the menu moves to x=1080 and isRight becomes true, while a swipe
                // of 300 snaps it back to 0.
                if (!isRight && upX > 0) {//右滑超过半屏则移出菜单
                    if (upX > mScreenWidth / 2) {
                        mRl_menu.setX(mScreenWidth);
                        isRight = true;
                    } else {
                        mRl_menu.setX(0);
                        isRight = false;
                    }
                } else if (isRight && upX < 0) {
                    if (Math.abs(upX) > mScreenWidth / 2) {
                        mRl_menu.setX(0);
                        isRight = false;
                    } else {
                        mRl_menu.setX(mScreenWidth);
                        isRight = true;
                    }
                }
                // When the menu is back in place, the whole list is refreshed and scrolled to the
                // end, which picks up messages that arrived while it was away.
                if (!isRight && mRecAdapter != null) {//菜单在原位时刷新消息列表
                    mRecAdapter.notifyDataSetChanged();
                    mRcv_message.smoothScrollToPosition(messages.size());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                upX = event.getX() - downX;
                // During a move the menu follows the finger, but only in the direction that would
                // change its state.
                if (!isRight) {
                    if (upX > 0) {
                        mRl_menu.setX(upX);
                    }
                } else {
                    if (upX < 0) {
                        mRl_menu.setX(mScreenWidth - Math.abs(upX));
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 每隔5秒向服务器上传一次点赞数
     */
    private class UploadPraise extends TimerTask {
        /**
         * Runs on the Timer thread every five seconds and uploads the likes buffered since earlier
         * uploads.
         */
        @Override
        public void run() {
            // Nothing is sent while no likes are pending.
            if (praiseCount > 0) {
                LiveThumbUpEntitiy.setLiveThumbUp(LivingAudienceActivity.this, mlive_id, praiseCount, new OnNetRequestListener<LiveThumbUpEntitiy>() {
                    @Override
                    public void onRequest(LiveThumbUpEntitiy liveThumbUpEntitiy, String errString) {
                        if (!TextUtils.isEmpty(errString)) {
                            showMessage(errString);
                        }
                        if (liveThumbUpEntitiy != null && liveThumbUpEntitiy.res > 0) {
                            // Only the acknowledged count is subtracted, so taps made while the
                            // request was in flight stay for the next tick. For example, 7 pending
                            // with 5 acknowledged leaves 2.
                            praiseCount = praiseCount - liveThumbUpEntitiy.count;
                        }
                    }
                });
            }
        }
    }

}
