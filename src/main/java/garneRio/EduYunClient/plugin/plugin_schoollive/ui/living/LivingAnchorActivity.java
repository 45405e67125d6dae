/*
 * Runs the anchor's side of a school live broadcast, from a pre-live form (title, cover, beauty
 * filter, camera switch) to a live screen with audience avatars, chat, likes, gifts and an
 * elapsed-time clock. A nonzero "live_id" extra starts an existing live at once through
 * start_living; otherwise the form waits for the start button, which creates a new live. Both
 * paths then load members, join the IM room and run a three-step countdown through MesHandler that
 * ends in startAV, which opens the RTMP push and starts a Timer for like uploads and the clock.
 * Capture events reach handleMessage, and IM events edit the shared memberEntities and msgEntities
 * lists behind the two RecyclerViews. m_liveStreamingOn and mNet_Error decide whether closing asks
 * for confirmation, starts the stream early or simply finishes.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.vcloud.video.render.NeteaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.OSSImpl;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.AudienceAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveMoreDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.CreateVideoNameEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveThumbUpEntitiy;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.StartLivingEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.RankingListActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.FlowLikeView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.RecordFairView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.LivingGiftShowView;
import garneRio.EduYunClient.view.RoundFrameLayout;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * Receives capture-library events through lsMessageHandler, user taps from the message and
 * audience adapters, room mute changes, kicks from the user panel, and IM chat and custom
 * messages, all on this one instance.
 */
public class LivingAnchorActivity extends BaseActivity implements lsMessageHandler, onClickUserListener, SchoolLiveNetUtils.onSetMuteListener, LiveUserDialog.onLiveUserKickListener, onIMReceiveMessageListener {
    /**
     * The "what" code of the countdown message. MesHandler reposts it every second until
     * mLeftSecond reaches -1.
     */
    private static final int TIMER_MSG = 1;//倒计时
    /**
     * Initial delay and period in milliseconds of UploadPraiseTask, so batched local likes are
     * sent at most once every 30 seconds.
     */
    private static final int PRAISE_TIME = 30000;//上传点赞服务器时间 30秒1次
    /**
     * Divisor for large like counts. For example, 123456 becomes 123456 / 10000.0 = 12.3456, which
     * goes through double2TwoDecimal into the prasie_max string.
     */
    private static final int PRAISE_FORMAT = 10000;//显示点赞数量单位
    /**
     * Counts at or above this threshold switch from the plain integer_str format to the divided
     * prasie_max format. The check is repeated in setData, the like tap and the IM like message.
     */
    private static final int MAX_PRAISE = 100000;//显示最大的点赞数量
    /**
     * Created only in initLiveParam, once every permission is granted, and set back to null in
     * onDestroy. Until then every call site that checks for null skips its capture work.
     */
    private lsMediaCapture mLSMediaCapture = null;
    /**
     * Flipped together with switchCamera by the pre-live switch button, and passed to
     * startVideoPreview when the preview starts.
     */
    boolean frontCamera = true;         // 默认前置摄像头
    boolean uploadLog = false;          // 是否上报log
    lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH; // 分辨率
    boolean isScale_16x9 = true;            // 分辨率比例 true(16:9); false(15:9,4:3)
    boolean useFilter = true;   // 录制美颜滤镜
    /**
     * Set true by startAV and by capture event 24, and false by events 0–3 and 25. It decides
     * whether closing asks for confirmation, whether onResume restarts the encoder, whether
     * dismissing the beauty popup brings the live panel back, and whether a broken push opens the
     * reconnect dialog.
     */
    private boolean m_liveStreamingOn = false;          // 直播开启标记

    private ImageView mIv_cover;//播前封面
    private EditText mEt_title;//播前标题
    private RelativeLayout mLayout_begin_living;//播前
    private RelativeLayout rl_all;
    private RelativeLayout mLayout_living_anchor;//播中
    private CircleImageView mAnchor_header;//播中头像
    private AudienceAdapter mAudienceAdapter;
    private TextView mTv_integration;//播中积分
    private RelativeLayout mIv_praise;//点赞
    private FlowLikeView mFlv_view;
    private LivingGiftShowView ll_gift_content;
    private GifImageView gif_view;
    private TextView tv_praise;//点赞数量
    private LiveEmojiDialog emojiDialog;//键盘
    /**
     * Set by showNetDialog and cleared by startAV. While it is set, showClose finishes the screen
     * instead of starting the stream again.
     */
    private boolean mNet_Error = false;//断网重连
    ShareUtil uMmanager;
    private CreateVideoNameEntity mCreateEntity;
    private StartLivingEntity mStartLivingEntity;
    private XmppIMUtils imUtils;
    private RecordFairView recordFairView;//美颜
    private LiveMoreDialog mLiveMoreDialog;
    /**
     * URL of an uploaded cover, passed to start_living when a new live is created. initData sets
     * it to an empty string when the entity already has a cover. shareLive uses the local picked
     * image only when this is non-empty.
     */
    private String cover_str;
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    /**
     * X position recorded on ACTION_DOWN. Both the drag offset and the release offset in
     * onTouchEvent are measured from it.
     */
    private float downX;//滑动位置
    private int mScreenWidth;
    /**
     * True when mRl_menu has been pushed off screen to x = mScreenWidth. While it is true,
     * MsgAdapterNotify stops auto-scrolling the chat.
     */
    private boolean mIsRight = false;//菜单是否滑到右侧
    /**
     * Local likes the server has not confirmed yet. Each tap adds one, and UploadPraiseTask
     * subtracts the count the server reports as accepted.
     */
    private int praiseCount;//点赞数量 每30秒发送一次
    /**
     * Request code of the gallery pick started from the cover frame. onActivityResult matches it
     * before reading the picked image.
     */
    public static final short REQUEST_CODE_COVER_PICK = 0x54a3;//选择封面
    private NeteaseView mNeteaseView;
    private RelativeLayout mRl_menu;//菜单列表
    private RelativeLayout mLayout_count_down;//倒计时动画
    private TextView mCountDownText;
    private String mConvention;//公约
    private ScaleAnimation praise_anim;//点赞动画
    private RecyclerView mRcv_message;
    private LivingMsgAdapter mRecAdapter;
    private String s_myuid;
    public Timer timer;
    /**
     * Filled only by checkPublishPermission on API 23 and above. Below that level it stays null,
     * but checkPublishPermission then returns true, so checkPer never reads it.
     */
    private List<String> permissions;
    /**
     * Gates preview setup and both start paths. It is set in checkPer, and set again in
     * onRequestPermissionsResult when every requested permission was granted.
     */
    private boolean bPermission = false;
    private RecyclerView mRcv_audience;
    private TextView mTv_room_id;
    private TextView tv_live_time;//直播计时器
    private TextView tv_live_number;//直播总观看人数
    /**
     * Zero on the pre-live form. After a successful start_living it holds the server's id, and
     * showUserInfo, closeLiving, the share URL and the like upload all read it.
     */
    private int live_id = 0;//播前没值
    /**
     * Keeps the extra's original value, because live_id is overwritten. shareLive uses it to tell
     * a broadcast started from the extra (nonzero) from one created through the form (zero).
     */
    private int intentLiveid = 0;
    private MesHandler mHandler;
    private LiveUserDialog mUserPanl;
    /**
     * Countdown value. -1 means no countdown is pending, and startCountDown sets it to 3.
     */
    private int mLeftSecond = -1;//倒计时秒数
    /**
     * mSecond, mMinute and mHour form the elapsed-time clock. setData seeds them from the server's
     * seconds, and LivingTimeTask advances them once a second.
     */
    private int mSecond = 0;
    private int mMinute = 0;
    private int mHour = 0;//直播时间
    /**
     * Highest score seen in gift messages. It starts at 0 and is not seeded from result.score, so
     * the first gift that carries a positive score always rewrites the label.
     */
    private int mScore;//个人总积分
    /**
     * Backs AudienceAdapter. It is final and only changed in place, so the adapter built in
     * initAudienceRec always sees the current members.
     */
    private final List<LivingMemberEntity> memberEntities = new ArrayList<>();
    /**
     * Backs LivingMsgAdapter. Messages are appended here even before JoinIM creates the adapter.
     */
    private final List<LivingMsgBean> msgEntities = new ArrayList<>();

    /**
     * Keeps the screen on for the whole broadcast. From KitKat on, the status and navigation bars
     * are made translucent so the camera preview can draw behind them.
     */
    private void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    /**
     * initView must run before checkPer, because initLiveParam starts the preview in mNeteaseView.
     * mHandler is assigned before any start request is sent, so startCountDown inside the callback
     * finds it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_anchor);
        initWindow();
        live_id = getIntent().getIntExtra("live_id", 0);
        intentLiveid = live_id;
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        s_myuid = String.valueOf(BaseData.getInstance(this).uid);
        initView();
        checkPer();
        mHandler = new MesHandler();
        // Path for a live that already exists: skip the form and start immediately. Without
        // permissions it stops here with a toast and sends no request.
        if (live_id != 0) {//机构开始
            if (!bPermission) {
                showMessage("未开启手机相应权限!");
                return;
            }
            mConvention = getIntent().getStringExtra("convention");
            // Empty title, cover and name because the live already exists. mStartLivingEntity must
            // be set before JoinIM, since initMsgRec and enterRoom read it. setData then fills the
            // live panel and swaps it in.
            StartLivingEntity.start_living(this, live_id, "", "", "", new OnNetRequestListener<StartLivingEntity>() {
                @Override
                public void onRequest(StartLivingEntity result, String errorMsg) {
                    if (result != null) {
                        live_id = result.live_id;
                        mStartLivingEntity = result;
                        startCountDown();
                        getMemberList();
                        JoinIM();
                        setData(result);
                    } else {
                        showMessage(errorMsg);
                    }
                }
            });
        } else {//播前
            // Path for a new live: show the form and wait for btn_begin_live.
            initData();
        }
        // Registered for room mute results handled in onSetMute, and removed again in onDestroy.
        SchoolLiveNetUtils.addOnSetMuteListener(this);
    }

    /**
     * When every permission is already held, the camera preview starts right away. Otherwise the
     * system dialog is shown, and onRequestPermissionsResult starts the preview once all are
     * granted.
     */
    private void checkPer() {
        bPermission = checkPublishPermission();//获取权限
        if (bPermission) {
            initLiveParam();
        } else {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), WRITE_PERMISSION_REQ_CODE);
        }
    }

    /**
     * Fills the live panel from a start result: avatar, score, room id and like count. It splits
     * result.seconds into hour, minute and second fields so the clock continues from the server's
     * elapsed time, then hides the form and shows the live panel.
     */
    private void setData(StartLivingEntity result) {
        FileCacheForImage.DisplayImage(result.img_thumbnail, mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
        mTv_integration.setText(getResources().getString(R.string.integration, result.score));
        mTv_room_id.setText(getResources().getString(R.string.living_room_id, result.anchor_room_id));
        // Same threshold rule as the like tap, for example 150000 is shown through prasie_max as
        // 15.0 passed to double2TwoDecimal.
        if (result.amazing_count >= MAX_PRAISE) {
            tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(result.amazing_count / (double) PRAISE_FORMAT)));
        } else {
            tv_praise.setText(getResources().getString(R.string.integer_str, result.amazing_count));
        }
        mHour = StringFormatUtil.getHour(result.seconds);
        mMinute = StringFormatUtil.getMinuteNoHour(result.seconds);
        mSecond = StringFormatUtil.getSecond(result.seconds);
        tv_live_time.setText(StringFormatUtil.getLiveTime(mHour, mMinute, mSecond));
        mLayout_living_anchor.setVisibility(View.VISIBLE);
        mLayout_begin_living.setVisibility(View.GONE);
    }

    /**
     * Request code shared by requestPermissions in checkPer and the check in
     * onRequestPermissionsResult. It covers all four permissions collected in
     * checkPublishPermission, not only storage.
     */
    private final int WRITE_PERMISSION_REQ_CODE = 100;

    /**
     * Local file path of the picked cover, set in onActivityResult. UploadHead uploads from it,
     * decodes the preview from it, and shareLive decodes it at 100×100 for the share image.
     */
    String headTempPath;

    /**
     * Needs mStartLivingEntity to be set. initMsgRec runs before enterRoom, so mRecAdapter already
     * exists when room messages begin to arrive through MsgAdapterNotify.
     */
    private void JoinIM() {
        initMsgRec();
        //进入IM
        enterRoom();
        if (mStartLivingEntity != null) {
            FileCacheUtil.DownloadFile(this, mStartLivingEntity.cover);
        }
    }

    /**
     * Reads the entity passed from the creation step. When it carries a cover URL, that cover is
     * shown, and cover_str is set to an empty string for start_living unless a new image is
     * uploaded later.
     */
    private void initData() {
        mCreateEntity = (CreateVideoNameEntity) getIntent().getSerializableExtra("CreateVideoNameEntity");
        if (mCreateEntity != null && !TextUtils.isEmpty(mCreateEntity.cover)) {
            cover_str = "";
            FileCacheForImage.DisplayImage(mCreateEntity.cover, mIv_cover, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.shape_grey_dd)));
        }
        mLayout_begin_living.setVisibility(View.VISIBLE);
    }

    /**
     * 进入IM
     */
    private void enterRoom() {
        // Passes this activity as the IM listener, so room traffic arrives in onIMReceiveMessage
        // and onIMReceiveDefineMessage.
        imUtils.enterRoom(live_id, mStartLivingEntity.room_id, this, false);
    }

    /**
     * Builds the capture object with this activity as its message handler, so its events reach
     * handleMessage. The stream is set to audio and video over RTMP with QoS on. The preview
     * starts here, so the camera already shows on the pre-live form, and the push URL is supplied
     * only later in startAV.
     */
    private void initLiveParam() {
        lsMediaCapture.LsMediaCapturePara lsMediaCapturePara = new lsMediaCapture.LsMediaCapturePara();
        lsMediaCapturePara.setContext(this);
        lsMediaCapturePara.setMessageHandler(this);
        lsMediaCapturePara.setLogLevel(lsLogUtil.LogLevel.INFO);
        lsMediaCapturePara.setUploadLog(uploadLog);
        mLSMediaCapture = new lsMediaCapture(lsMediaCapturePara);
        mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();
        mLiveStreamingPara.setStreamType(lsMediaCapture.StreamType.AV);
        mLiveStreamingPara.setFormatType(lsMediaCapture.FormatType.RTMP);
        mLiveStreamingPara.setQosOn(true);
        mLSMediaCapture.startVideoPreview(mNeteaseView, frontCamera, useFilter, videoQuality, isScale_16x9);
    }

    /**
     * Binds every view and click target of both panels. The message list is not set up here:
     * initMsgRec waits for mStartLivingEntity, whose live_message fills the list's header tip.
     */
    private void initView() {
        mScreenWidth = ScreenlUtil.getScreenWidth(this);
        mNeteaseView = (NeteaseView) findViewById(R.id.video_view);
        mLayout_begin_living = (RelativeLayout) findViewById(R.id.layout_begin_living);//播前
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        RoundFrameLayout mFl_cover = (RoundFrameLayout) findViewById(R.id.item_head_layout);
        mIv_cover = (ImageView) findViewById(R.id.iv_cover);
        mFl_cover.setRoundRadius(getResources().getDimension(R.dimen.common_dp_5));
        mEt_title = (EditText) findViewById(R.id.et_title);
        // Strips line breaks from typed or pasted text so the title stays on one line. Pasting
        // "a\nb" inserts "ab". Returning null keeps the input as typed.
        MTextUtil.addInputFilter(mEt_title, new InputFilter() {
            Pattern digits = Pattern.compile("\n");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher m = digits.matcher(source);
                if (m.find()) {
                    return m.replaceAll("");
                }
                return null;
            }
        });
        // Each of these ids is handled in the switch inside getUnDoubleClickListener.
        findViewById(R.id.iv_begin_switch).setOnClickListener(mUnDoubleClickListener);//摄像头
        findViewById(R.id.iv_begin_close).setOnClickListener(mUnDoubleClickListener);//关闭直播
        mFl_cover.setOnClickListener(mUnDoubleClickListener);//图片
        findViewById(R.id.tv_protocol).setOnClickListener(mUnDoubleClickListener);//直播协议
        findViewById(R.id.tv_beauty).setOnClickListener(mUnDoubleClickListener);//美颜滤镜
        findViewById(R.id.btn_begin_live).setOnClickListener(mUnDoubleClickListener);//开始直播
        mRl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
        mLayout_living_anchor = (RelativeLayout) findViewById(R.id.layout_living_anchor);//播中
        mAnchor_header = (CircleImageView) findViewById(R.id.anchor_header);
        tv_live_time = (TextView) findViewById(R.id.tv_live_time);
        tv_live_number = (TextView) findViewById(R.id.tv_live_number);
        mRcv_audience = (RecyclerView) findViewById(R.id.rcv_audience);
        mTv_integration = (TextView) findViewById(R.id.tv_integration);
        mTv_room_id = (TextView) findViewById(R.id.tv_room_id);
        mIv_praise = (RelativeLayout) findViewById(R.id.iv_praise);
        ll_gift_content = (LivingGiftShowView) findViewById(R.id.ll_gift_content);
        gif_view = (GifImageView) findViewById(R.id.gif_view);
        mFlv_view = (FlowLikeView) findViewById(R.id.flv_view);
        tv_praise = (TextView) findViewById(R.id.tv_praise);
        mCountDownText = (TextView) findViewById(R.id.text_count_down);
        mLayout_count_down = (RelativeLayout) findViewById(R.id.layout_count_down);
        mRcv_message = (RecyclerView) findViewById(R.id.rcv_message);
        mAnchor_header.setOnClickListener(mUnDoubleClickListener);//主播头像
        mTv_integration.setOnClickListener(mUnDoubleClickListener);//积分
        mTv_room_id.setOnClickListener(mUnDoubleClickListener);//房间号
        findViewById(R.id.iv_talk).setOnClickListener(mUnDoubleClickListener);//键盘
        mIv_praise.setOnClickListener(mUnDoubleClickListener);//点赞
        findViewById(R.id.iv_share).setOnClickListener(mUnDoubleClickListener);//分享
        findViewById(R.id.iv_more).setOnClickListener(mUnDoubleClickListener);//更多
        findViewById(R.id.delete_count_down).setOnClickListener(mUnDoubleClickListener);//倒计时
        findViewById(R.id.iv_close).setOnClickListener(mUnDoubleClickListener);//关闭
        // Loaded once and reused for every like tap on mIv_praise.
        praise_anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_praise_scale);
        // The gift view produces frames and visibility changes, and gif_view only mirrors them.
        ll_gift_content.setOnGiftViewListener(new LivingGiftShowView.OnGiftViewListener() {
            @Override
            public void resultDrawable(GifDrawable drawable) {
                gif_view.setImageDrawable(drawable);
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
        // The audience list can be built now because its adapter only needs memberEntities. The
        // message list waits for JoinIM.
        initAudienceRec();
    }

    /**
     * Trace: the text shows 3 and the message is sent at once. Each run shows the current value
     * and then decrements it, so 3, 2, 1 and 0 are shown about a second apart. The fifth run sees
     * -1 and calls startAV, roughly four seconds after the start.
     */
    private void startCountDown() {
        mLeftSecond = 3;
        mCountDownText.setText(String.valueOf(mLeftSecond));
        mHandler.sendEmptyMessage(TIMER_MSG);
    }

    /**
     * Created in onCreate on the main thread, so the countdown ticks and startAV run on the UI
     * thread.
     */
    private class MesHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMER_MSG) {
                if (mLeftSecond == -1) {
                    // mLeftSecond stays -1 afterwards, so no further tick is posted.
                    startAV(mStartLivingEntity.push_url);
                } else {
                    mCountDownText.setText(String.valueOf(mLeftSecond));
                    mLeftSecond--;
                    mHandler.sendEmptyMessageDelayed(TIMER_MSG, 1000);
                }
            }
        }
    }

    /**
     * Replaces the audience list with the server's members through RecyclerUtil, then shows the
     * new count. A null result leaves the list and the label as they were.
     */
    private void getMemberList() {
        LivingMemberEntity.getLivingMember(LivingAnchorActivity.this, live_id, new onNetRequestListListener<LivingMemberEntity>() {
            @Override
            public void onNetRequestList(List<LivingMemberEntity> result, int error, String errorMsg) {
                if (result != null) {
                    RecyclerUtil.updateRecycler(mAudienceAdapter, memberEntities, result);
                    updateMemberSize(memberEntities.size());
                }
            }
        });
    }

    /**
     * For example, 12 members show as "12人", with the number formatted in the device locale.
     */
    private void updateMemberSize(int size) {
        tv_live_number.setText(String.format(Locale.getDefault(), "%d人", size));
    }

    /**
     * Reads mStartLivingEntity.live_message for the header tip. The convention text comes from the
     * creation entity on the form path, and from the "convention" extra when the live started from
     * live_id.
     */
    private void initMsgRec() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcv_message.setLayoutManager(layoutManager);
        mRecAdapter = new LivingMsgAdapter(this, msgEntities, getResources().getString(R.string.school_msg_tip, mStartLivingEntity.live_message), mCreateEntity == null ? mConvention : mCreateEntity.convention);
        mRecAdapter.setOnClickUserListener(this);
        mRcv_message.setAdapter(mRecAdapter);
    }

    /**
     * Horizontal row with stackFromEnd set, so the avatars are anchored to the end of the row.
     */
    private void initAudienceRec() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setStackFromEnd(true);
        mRcv_audience.setLayoutManager(linearLayoutManager);
        mAudienceAdapter = new AudienceAdapter(this, memberEntities);
        mAudienceAdapter.setOnClickUserListener(this);
        mRcv_audience.setAdapter(mAudienceAdapter);
    }

    /**
     * Single dispatcher for every clickable view in both panels, chosen by view id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_begin_switch://摄像头
                        if (mLSMediaCapture != null) {
                            // frontCamera is flipped together with switchCamera, so the flag
                            // follows the camera actually in use.
                            frontCamera = !frontCamera;
                            mLSMediaCapture.switchCamera();
                        }
                        break;
                    case R.id.iv_begin_close://关闭直播
                        finish();
                        break;
                    case R.id.item_head_layout://上传封面
                        // The chosen image comes back in onActivityResult under
                        // REQUEST_CODE_COVER_PICK.
                        Intent coverIntent = new Intent(Intent.ACTION_PICK);
                        coverIntent.setType("image/*");
                        startActivityForResult(coverIntent, REQUEST_CODE_COVER_PICK);
                        break;
                    case R.id.tv_protocol://直播协议
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        // mCreateEntity is null when the screen was opened without the entity
                        // extra. This branch is reachable only on the pre-live form.
                        if (mCreateEntity != null && !StringFormatUtil.isStringEmpty(mCreateEntity.protocol)) {
                            data.url = mCreateEntity.protocol;
                            data.title = getResources().getString(R.string.title_live_protocol);
                            WebViewActivity.webActivity(LivingAnchorActivity.this, data);
                        }
                        break;
                    case R.id.tv_beauty://美颜滤镜
                        beauty();
                        break;
                    case R.id.btn_begin_live://开始直播
                        // Checks run in order: non-empty trimmed title, then permissions, then an
                        // entity with a name. When the entity or its name is missing, the tap does
                        // nothing and shows no message.
                        String title = mEt_title.getText().toString().trim();
                        if (TextUtils.isEmpty(title)) {
                            showMessage("请输入标题!");
                            return;
                        }
                        if (!bPermission) {
                            showMessage("未开启手机相应权限!");
                            return;
                        }
                        //创建直播
                        if (mCreateEntity != null && !TextUtils.isEmpty(mCreateEntity.name)) {
                            // live_id 0 asks the server to create a new live from the title, the
                            // uploaded cover URL (or the empty string) and the entity's name.
                            StartLivingEntity.start_living(LivingAnchorActivity.this, 0, title, cover_str, mCreateEntity.name, new OnNetRequestListener<StartLivingEntity>() {
                                @Override
                                public void onRequest(StartLivingEntity result, String errorMsg) {
                                    if (result != null) {
                                        live_id = result.live_id;
                                        mStartLivingEntity = result;
                                        getMemberList();
                                        JoinIM();
                                        // The clock fields are still zero on this path because
                                        // setData is not called, so the display starts from zero.
                                        tv_live_time.setText(StringFormatUtil.getLiveTime(mHour, mMinute, mSecond));
                                        FileCacheForImage.DisplayImage(result.img_thumbnail, mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
                                        mTv_integration.setText(getResources().getString(R.string.integration, result.score));
                                        mTv_room_id.setText(getResources().getString(R.string.living_room_id, result.anchor_room_id));
                                        // Panels are swapped only after a successful response. The
                                        // countdown then leads to startAV with result.push_url.
                                        startCountDown();
                                        mLayout_living_anchor.setVisibility(View.VISIBLE);
                                        mLayout_begin_living.setVisibility(View.GONE);
                                    } else {
                                        showMessage(errorMsg);
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.anchor_header://主播个人信息
                        // The anchor's own profile. showUserInfo ignores it while live_id is still
                        // 0.
                        showUserInfo(BaseData.getInstance(LivingAnchorActivity.this).uid);
                        break;
                    case R.id.iv_share://分享直播
                        shareLive();
                        break;
                    case R.id.tv_integration://排行榜
                        // The ranking needs the anchor's nick name from the start result.
                        if (mStartLivingEntity == null) {
                            return;
                        }
                        RankingListActivity.go(LivingAnchorActivity.this, mStartLivingEntity.nick_name, live_id);
                        break;
                    case R.id.iv_more://更多
                        clickMoreButton();
                        break;
                    case R.id.iv_talk://弹出键盘
                        showKeyBoard();
                        break;
                    case R.id.iv_praise://点赞动画
                        // The tap is added to praiseCount for the next batch upload, and
                        // amazing_count is raised locally so the label updates at once. For
                        // example, going from 99999 to 100000 switches the label to the prasie_max
                        // form with 10.0.
                        praiseCount++;
                        mIv_praise.startAnimation(praise_anim);
                        praise_anim.setDuration(300);
                        mFlv_view.addLikeView();
                        if (mStartLivingEntity != null) {
                            mStartLivingEntity.amazing_count++;
                            if (mStartLivingEntity.amazing_count >= MAX_PRAISE) {
                                tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(mStartLivingEntity.amazing_count / (double) PRAISE_FORMAT)));
                            } else {
                                tv_praise.setText(getResources().getString(R.string.integer_str, mStartLivingEntity.amazing_count));
                            }
                        }
                        break;
                    case R.id.delete_count_down:
                        // Skips the rest of the countdown. startAV removes the pending TIMER_MSG.
                        if (mStartLivingEntity != null) {
                            startAV(mStartLivingEntity.push_url);
                        }
                        break;
                    case R.id.iv_close://直播结束
                        // Same decision path as the back key.
                        showClose();
                        break;
                }
            }
        };
    }

    /**
     * 分享直播
     */
    private void shareLive() {
        // The share helper is built once and then reused. Its URL comes from the user id and
        // live_id, and its title from mStartLivingEntity.name, so the live must already be
        // running.
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {

                @Override
                public void onFinish(Context context, Object result) {
                    if (result instanceof Integer) {
                        int type = (int) result;
                        // The share result arrives as an Integer type code and is reported to the
                        // server. Results of any other type are ignored.
                        SchoolLiveNetUtils.shareLiveCallback(LivingAnchorActivity.this, type);
                    }
                }
            });
            uMmanager.setFinishCallBack(live_id);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = NetworkUtils.getShareSchoolLiveUrl(BaseData.getInstance(this).uid, live_id);
            shareEntity.title = mStartLivingEntity.name;
            shareEntity.content = getResources().getString(R.string.school_living_share);
            uMmanager.setShare(shareEntity);
        }
        // The image is chosen only while the helper has none. A live created through the form uses
        // the uploaded image when cover_str is non-empty, and the user's cached head thumbnail
        // otherwise. A live started from the extra uses the cached cover. When nothing is found,
        // the share opens without an image.
        if (uMmanager.getShareBitmap() == null) {
            Bitmap bitmap = null;
            if (intentLiveid == 0) {
                if (TextUtils.isEmpty(cover_str)) {
                    String headurl = BaseData.getInstance(this).img_thumbnail;
                    if (!TextUtils.isEmpty(headurl)) {
                        bitmap = FileCacheForImage.getInstance(this).getBitmap(headurl);
                    }
                } else {
                    bitmap = FileCacheForImage.decodeStream(headTempPath, 100, 100);
                }
            } else if (mStartLivingEntity != null) {
                bitmap = FileCacheForImage.getInstance(this).getBitmap(mStartLivingEntity.cover);
            }
            if (bitmap != null) {
                uMmanager.setBitmap(bitmap);
            }
        }
        uMmanager.openShare();
    }

    /**
     * 更多
     */
    private void clickMoreButton() {
        // Does nothing until the start result exists, because the mute option and updateSilence
        // read is_muted from it.
        if (mStartLivingEntity == null) {
            return;
        }
        // Built once. Type 0 opens beauty, 1 flips the camera, and 2 toggles the room mute.
        if (mLiveMoreDialog == null) {
            mLiveMoreDialog = new LiveMoreDialog(LivingAnchorActivity.this);
            mLiveMoreDialog.setOnClickTypeListener(new LiveMoreDialog.OnClickTypeListener() {
                @Override
                public void onClickType(int type) {
                    switch (type) {
                        case 0://美颜
                            beauty();
                            break;
                        case 1://翻转
                            if (mLSMediaCapture != null) {
                                mLSMediaCapture.switchCamera();
                            }
                            break;
                        case 2://静音
                            // uid 0 is the room-wide case, matching the uid == 0 check in
                            // onSetMute. The current is_muted value is sent along with the
                            // request.
                            SchoolLiveNetUtils.setMute(LivingAnchorActivity.this, live_id, 0, mStartLivingEntity.is_muted);
                            break;
                    }
                }
            });
        }
        mLiveMoreDialog.show();
        // Called after show so the dialog reflects the current room mute state each time it opens.
        mLiveMoreDialog.updateSilence(mStartLivingEntity.is_muted);
    }

    @Override
    public void onSetMute(long uid, int is_muted) {
        if (uid == 0) {
            if (mStartLivingEntity != null) {
                mStartLivingEntity.is_muted = is_muted;
                mLiveMoreDialog.updateSilence(mStartLivingEntity.is_muted);
            }
        }
    }

    /**
     * 美颜滤镜
     */
    private void beauty() {
        // The popup is built once around the current capture object and then reused. The live
        // panel is hidden while it is open. On dismiss the panel comes back only when streaming is
        // on, so it stays hidden during the countdown.
        if (recordFairView == null) {
            recordFairView = new RecordFairView(LivingAnchorActivity.this, mLSMediaCapture);
            recordFairView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (m_liveStreamingOn) {
                        mLayout_living_anchor.setVisibility(View.VISIBLE);
                    }
                }
            });
            recordFairView.showAtLocation(rl_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mLayout_living_anchor.setVisibility(View.GONE);
        } else {
            recordFairView.showAtLocation(rl_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mLayout_living_anchor.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through showClose instead of finishing directly.
        showClose();
    }

    /**
     * 关闭
     */
    private void showClose() {
        // Three outcomes. While streaming, a confirm dialog leads to closeLiving. Before
        // streaming, when a start result exists and there is no network error, the stream starts
        // at once, so backing out during the countdown skips it. In every other case the screen
        // finishes.
        if (m_liveStreamingOn) {
            CommonDialogImpl.Build(LivingAnchorActivity.this).setTitle(false).setMessage("确定结束直播?").setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLiving();
                }
            }).showconfirm();
        } else {
            if (mStartLivingEntity != null && !mNet_Error) {
                startAV(mStartLivingEntity.push_url);
            } else {
                finish();
            }
        }
    }

    /**
     * Leaves the IM room first. A live with an id is ended on the server, and only after success
     * is the push stopped and the summary screen opened. With no id, the screen just finishes.
     */
    private void closeLiving() {
        imUtils.leaveRoom();
        if (live_id > 0) {
            showLoad();
            EndLiveEntity.endLive(LivingAnchorActivity.this, live_id, mStartLivingEntity.name, mStartLivingEntity.cover, new OnNetRequestListener<EndLiveEntity>() {
                @Override
                public void onRequest(EndLiveEntity result, String errorMsg) {
                    dismissLoad();
                    // A null result counts as a failure. On failure the screen stays open and
                    // only the error text is shown.
                    if (result != null && result.res == 1) {
                        // The summary screen receives the clock text exactly as displayed, for
                        // example the text shown after 1:02:05 of streaming.
                        result.time = tv_live_time.getText().toString().trim();
                        if (m_liveStreamingOn) {
                            mLSMediaCapture.stopLiveStreaming();
                        }
                        LivingEndActivity.go(LivingAnchorActivity.this, result);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showMessage(errorMsg);
                        }
                    }
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onClickUser(long uid) {
        showUserInfo(uid);
    }

    /**
     * Ignored on the pre-live form. The panel is built once with the live_id of that moment and
     * then reused for every uid.
     */
    private void showUserInfo(long uid) {
        if (live_id == 0) {//播前
            return;
        }
        if (mUserPanl == null) {
            mUserPanl = new LiveUserDialog(LivingAnchorActivity.this, live_id, BaseData.getInstance(LivingAnchorActivity.this).uid);
            mUserPanl.setOnLiveUserKickListener(this);
        }
        mUserPanl.showUserPanl(uid);
    }

    @Override
    public void onLiverUserKick(long uid) {
        int size = memberEntities.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (memberEntities.get(i).uid == uid) {
                    memberEntities.remove(i);
                    mAudienceAdapter.notifyItemRemoved(i);
                    return;
                }
            }
        }
    }

    /**
     * 开始直播
     */
    private void startAV(String url) {
        // Each call creates a new Timer with both periodic tasks. Reconnect relies on
        // showNetDialog having cancelled the previous one. A countdown still pending (跳过, close)
        // is removed, so it does not start the stream a second time.
        mHandler.removeMessages(TIMER_MSG);
        mLayout_count_down.setVisibility(View.GONE);
        // The like upload first runs after 30 seconds and then every 30 seconds. The clock ticks
        // every second.
        timer = new Timer();
        timer.schedule(new UploadPraiseTask(), PRAISE_TIME, PRAISE_TIME);
        timer.schedule(new LivingTimeTask(), 1000, 1000);
        // The flags are set before the push is opened, so capture events raised during
        // initLiveStream see streaming on and no network error.
        m_liveStreamingOn = true;
        mNet_Error = false;
        boolean isConn = mLSMediaCapture.initLiveStream(mLiveStreamingPara, url);
        if (mLSMediaCapture != null && isConn) {
            mLSMediaCapture.startLiveStreaming();// 开始推流
        }
    }

    @Override
    protected void onResume() {// 后台切前台 重启编码器
        super.onResume();
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            if (mLiveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO) {
                mLSMediaCapture.resumeVideoEncode();
            } else {
                mLSMediaCapture.resumeAudioEncode();
            }
        }
    }

    /**
     * 键盘
     */
    private void showKeyBoard() {
        // Built once. Text sent from the dialog goes through sendMsg.
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    sendMsg(content);
                }
            });
        }
        emojiDialog.show();
    }

    /**
     * Sends over IM and adds the message to the list right away, because onIMReceiveMessage drops
     * messages whose sender is this user.
     */
    public void sendMsg(String content) {
        LivingMsgBean livingMsgBean = new LivingMsgBean(BaseData.getInstance(this), content);
        imUtils.sendMessage(content);
        MsgAdapterNotify(livingMsgBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_COVER_PICK) {
                headTempPath = UriUtil.getImageAbsolutePath(this, data.getData());
                UploadHead();//开始上传图片;
            }
        }
    }

    /**
     * Shows a loading state and uploads the picked file to the "schoollive/audio/" folder. On
     * success the URL becomes cover_str and the local file is decoded into the cover view. On
     * failure cover_str keeps its previous value and a toast asks for another upload. Upload
     * progress is ignored.
     */
    private void UploadHead() {
        showLoad();
        OSSUtil.onUploadListener uploadListener = new OSSUtil.onUploadListener() {
            @Override
            public void progress(int rate, long step, long max) {

            }

            @Override
            public void result(String url, String objectKey, String filePath) {
                if (!StringFormatUtil.isStringEmpty(url)) {
                    dismissLoad();
                    cover_str = url;
                    Bitmap bitmap = FileCacheForImage.decodeStream(headTempPath, 1);
                    mIv_cover.setImageBitmap(bitmap);
                } else {
                    dismissLoad();
                    EduYunClientApp.getInstance(LivingAnchorActivity.this).showMessage("封面上传失败，请重新上传!");
                }
            }
        };
        OSSImpl.getInstance(this).upload_ex("schoollive/audio/", OSSUtil.getOSSPictureName(headTempPath, false), headTempPath, uploadListener);
    }

    @Override
    public void onDestroy() {
        SchoolLiveNetUtils.removeOnSetMuteListener(this);
        if (mUserPanl != null) {
            mUserPanl.removeAllListeners();
            if (mUserPanl.isShowing()) {
                mUserPanl.dismiss();
            }
        }
        mFlv_view.cancel();
        if (timer != null) {
            timer.cancel();
        }
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopVideoPreview();// 停止预览
            mLSMediaCapture.destroyVideoPreview();// 销毁预览
            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(int event, Object arg) {
        switch (event) {
            // For events 0–3 the flag is cleared first, so closeLiving does not call
            // stopLiveStreaming on a stream that never started.
            case 0:
            case 1:
            case 2:
            case 3:// 初始化出错
                showMessage("初始化直播出错");
                m_liveStreamingOn = false;
                closeLiving();
                break;
            // Event 24 only sets the streaming flag on. Event 25 further down only clears it.
            case 24:
                m_liveStreamingOn = true;
                break;
            // The push is stopped in any case. The reconnect dialog appears only if streaming was
            // on, so a break after closing raises no dialog.
            case 8:// 推流中断
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.stopLiveStreaming();
                }
                if (m_liveStreamingOn) {
                    showNetDialog();
                }
                break;
            case 7:
            case 12:// 权限申请失败
                showMessage("请打开相机和录音权限！");
                finish();
                break;
            case 25:
                m_liveStreamingOn = false;
                break;
            case 34:// 设备不支持闪光灯
                showMessage("不支持闪光灯");
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling the Timer pauses both the clock and the like uploads. mNet_Error makes showClose
     * finish instead of restarting. Retry asks start_living again with the same live_id, reloads
     * the panel (the clock resumes from the server's seconds) and members, then pushes to the
     * returned URL. A failed retry opens this dialog again.
     */
    private void showNetDialog() {
        if (timer != null) {
            timer.cancel();
        }
        mNet_Error = true;
        CommonDialogImpl.Build(this).setMessage(getResources().getString(R.string.net_no)).setCancel(getResources().getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLiving();
            }
        }).setConfirm(getResources().getString(R.string.contacts_re_try), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartLivingEntity.start_living(LivingAnchorActivity.this, live_id, "", "", "", new OnNetRequestListener<StartLivingEntity>() {
                    @Override
                    public void onRequest(StartLivingEntity result, String errorMsg) {
                        if (result != null) {
                            mStartLivingEntity = result;
                            setData(result);
                            getMemberList();
                            startAV(mStartLivingEntity.push_url);
                        } else {
                            showNetDialog();
                        }
                    }
                });
            }
        }).showconfirm();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] grantedPermission, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantedPermission, grantResults);
        if (requestCode == WRITE_PERMISSION_REQ_CODE) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            bPermission = true;
            initLiveParam();
        }
    }

    /**
     * Below API 23 it returns true without checking, because permissions are granted at install
     * time. From API 23 on it collects each of the four permissions not yet held and returns true
     * only when none are missing.
     */
    private boolean checkPublishPermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            result = permissions.size() != 0 ? false : true;
        }
        return result;
    }

    /**
     * Runs on the Timer's thread and moves to the UI thread, so the clock fields and the TextView
     * are touched only there. Rollover trace: 0:59:59 becomes mSecond 0, then mMinute 0, then
     * mHour 1, giving 1:00:00.
     */
    public class LivingTimeTask extends TimerTask {
        @Override
        public void run() {
            LivingAnchorActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSecond < 59) {
                        mSecond++;
                    } else {
                        mSecond = 0;
                        if (mMinute < 59) {
                            mMinute++;
                        } else {
                            mMinute = 0;
                            mHour++;
                        }
                    }
                    tv_live_time.setText(StringFormatUtil.getLiveTime(mHour, mMinute, mSecond));
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLayout_living_anchor.getVisibility() == View.GONE) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // A touch that starts with the menu parked off screen refreshes the chat and
                // scrolls it to the end.
                if (mIsRight) {
                    mRecAdapter.notifyDataSetChanged();
                    mRcv_message.smoothScrollToPosition(msgEntities.size());
                }
                break;
            case MotionEvent.ACTION_UP:
                float moveX = event.getX() - downX;
                if (!mIsRight && moveX > 0) {
                    if (moveX > mScreenWidth / 2) {
                        mRl_menu.setX(mScreenWidth);
                        mIsRight = true;
                    } else {
                        mRl_menu.setX(0);
                        mIsRight = false;
                    }
                } else if (mIsRight && moveX < 0) {
                    if (Math.abs(moveX) > mScreenWidth / 2) {
                        mRl_menu.setX(0);
                        mIsRight = false;
                    } else {
                        mRl_menu.setX(mScreenWidth);
                        mIsRight = true;
                    }
                }
                // Whenever the menu ends up visible, the chat is refreshed and scrolled to the
                // end, because MsgAdapterNotify skipped scrolling while it was hidden.
                if (!mIsRight && mRecAdapter != null) {
                    mRecAdapter.notifyDataSetChanged();
                    mRcv_message.smoothScrollToPosition(msgEntities.size());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The menu follows the finger. When it is visible, only rightward drags move it.
                // When it is parked, a leftward drag pulls it in from the right edge at x =
                // mScreenWidth − |move|.
                float move = event.getX() - downX;
                if (!mIsRight) {
                    if (move > 0) {
                        mRl_menu.setX(move);
                    }
                } else {
                    if (move < 0) {
                        mRl_menu.setX(mScreenWidth - Math.abs(move));
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sends the batched like count when it is positive. On success it subtracts only the count the
     * server accepted, so taps made during the request are kept. For example, 7 sent, 3 more taps
     * during the request and 7 accepted leave 3 for the next run.
     */
    private class UploadPraiseTask extends TimerTask {
        @Override
        public void run() {
            if (praiseCount > 0) {
                LiveThumbUpEntitiy.setLiveThumbUp(LivingAnchorActivity.this, live_id, praiseCount, new OnNetRequestListener<LiveThumbUpEntitiy>() {
                    @Override
                    public void onRequest(LiveThumbUpEntitiy result, String errorMsg) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showMessage(errorMsg);
                        }
                        if (result != null && result.res > 0) {
                            praiseCount = praiseCount - result.count;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onIMReceiveMessage(ChatMsgInfo chatMsgInfo, IMSendUserBean userBean) {
        if (s_myuid.equals(chatMsgInfo.senderName)) {
            return;
        }
        MsgAdapterNotify(new LivingMsgBean(chatMsgInfo, userBean));
    }

    @Override
    public void onIMReceiveDefineMessage(ExtMesBean extMesBean) {
        JSONObject jObject;
        IMGiftEntity imGiftEntity;
        int tempCount;
        if (extMesBean.ext_mes_type == 1) {
            try {
                jObject = new JSONObject(extMesBean.content);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            switch (extMesBean.modify_mes_type) {
                // A close from the server shows its optional msg and then runs the normal end
                // sequence.
                case 0://关闭直播间
                    String msg = jObject.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        showMessage(msg);
                    }
                    closeLiving();
                    break;
                // A new uid is inserted at index 0 and the count label is raised by one. A uid
                // already in the list is not added again. A join line is added to the chat
                // whenever is_first is 1, even for a member already in the list.
                case 3://学生加入
                    int count = memberEntities.size();
                    boolean haveJoin = false;
                    int is_first = jObject.optInt("is_first");
                    LivingMemberEntity livingMemberEntity = new LivingMemberEntity(jObject);
                    for (LivingMemberEntity temp : memberEntities) {
                        if (temp.uid == livingMemberEntity.uid) {
                            haveJoin = true;
                            break;
                        }
                    }
                    if (!haveJoin) {
                        memberEntities.add(0, livingMemberEntity);
                        RecyclerUtil.notifyItemChanged(mAudienceAdapter, count, count + 1);
                        updateMemberSize(count + 1);
                    }
                    if (is_first == 1) {
                        MsgAdapterNotify(new LivingMsgBean(extMesBean));
                    }
                    break;
                // Removes the first member with that uid and lowers the label by one. The user
                // panel is dismissed when it shows that uid, even if the uid was not in the list.
                case 4://成员离开
                    long uid = jObject.optLong("uid");
                    int size = memberEntities.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            if (memberEntities.get(i).uid == uid) {
                                memberEntities.remove(i);
                                RecyclerUtil.notifyItemChanged(mAudienceAdapter, size, size - 1);
                                updateMemberSize(size - 1);
                                break;
                            }
                        }
                    }
                    if (mUserPanl != null && mUserPanl.getShowUID() == uid) {
                        mUserPanl.dismiss();
                    }
                    break;
                // Every gift is queued for the gift animation. The score label only rises: with
                // mScore at 500, a gift message carrying 480 leaves the label unchanged, while one
                // carrying 520 updates it.
                case 5://礼物
                    imGiftEntity = new IMGiftEntity(jObject);
                    ll_gift_content.addImGiftEntity(imGiftEntity);
                    if (mScore < imGiftEntity.score) {
                        mTv_integration.setText(getResources().getString(R.string.integration, imGiftEntity.score));
                        mScore = imGiftEntity.score;
                    }
                    break;
                case 6://禁言
                case 7://取消禁言
                    MsgAdapterNotify(new LivingMsgBean(extMesBean));
                    break;
                // Likes from this user are skipped, because local taps already counted them. The
                // label rises only when count_all is above the local amazing_count, and one
                // floating heart is added for each like in the message's count.
                case 8://点赞
                    int count_all = jObject.optInt("count_all");
                    tempCount = jObject.optInt("count");
                    if (jObject.optLong("uid") != BaseData.getInstance(this).uid) {
                        if (mStartLivingEntity != null && count_all > mStartLivingEntity.amazing_count) {
                            if (count_all >= MAX_PRAISE) {
                                tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(count_all / (double) PRAISE_FORMAT)));
                            } else {
                                tv_praise.setText(getResources().getString(R.string.integer_str, count_all));
                            }
                            mStartLivingEntity.amazing_count = count_all;
                        }
                        for (int i = 0; i < tempCount; i++) {
                            mFlv_view.addLikeViewCount();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Appends the message even when the adapter does not exist yet. With an adapter, it notifies
     * the insertion and scrolls to the end only while the menu is visible.
     */
    public void MsgAdapterNotify(LivingMsgBean livingMsgBean) {
        msgEntities.add(livingMsgBean);
        int size = msgEntities.size();
        if (mRecAdapter != null) {
            mRecAdapter.notifyItemInserted(size);
            if (!mIsRight) {
                mRcv_message.smoothScrollToPosition(size);
            }
        }
    }
}
