/*
 * Replays a recorded school live session: it plays the recording, shows comments in step with the
 * playback position, and lets the viewer praise, send gifts, recharge, share, follow the anchor
 * and post comments. onCreate requests the live detail; its callback, onLiveDetailEntity, joins
 * the IM room, starts the video and schedules CommentTimer on mTimer every 900 ms. Each tick runs
 * on the UI thread: it reads the video second, fetches comments from the server at most every 5 s,
 * moves fetched comments into a sorted list, scrolls to the current second and flushes batched
 * praise taps. The comment id set, cache list and sorted list are shared by the fetch, post and
 * display paths. Praise taps are split between pending and in-flight counters that are reconciled
 * when the praise callback arrives.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.GiftDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PayDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SendGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.FlowLikeView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.LivingGiftShowView;
import garneRio.EduYunClient.view.MDrawerLayout;
import garneRio.EduYunClient.view.SeekBarVideo;
import garneRio.EduYunClient.view.SeekBarView;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * Registers itself as the listener for four things: the detail load, praise submission results,
 * follow-state broadcasts and IM room messages.
 */
public class SchoolLivePlayBackActivity extends BaseActivity
        implements LiveDetailEntity.onLiveDetailEntityListener, SchoolLiveNetUtils.onaddLiveAmazingListener,
        SchoolLiveNetUtils.onSetConcernListener, onIMReceiveMessageListener {
    /**
     * Comes from the "live_id" extra, or else from the SchoolLive extra's live_id; 0 means no id
     * was supplied.
     */
    private int mLiveId;
    private Drawable defaultHead;//默认头像
    private RelativeLayout iv_praise;//点赞按钮
    private TextView tv_praise;//点赞数量

    private TextView mTv_integration;
    private GiftDialog giftDialog;
    private ImageView mIv_gift;
    private GiftEntity mGiftEntity;
    private PayDialog mPayDialog;

    private GifImageView gif_view;
    private FlowLikeView mFlv_view;
    private LiveEmojiDialog emojiDialog;
    private View mTopView;
    //直播详情
    private LiveDetailEntity liveDetail;
    private XmppIMUtils imUtils;
    private CircleImageView mCircle_header;
    private TextView mLiveNickname;
    private TextView mLive_number;
    private TextView mFollow;
    //更新内容,
    private boolean updatePanl = false;
    private LivingGiftShowView ll_gift_content;
    //自己觉得的点赞数量
    private int praiseCount = 0;
    /**
     * Taps already submitted whose result has not come back yet. They stay in the displayed total
     * so the number does not dip while the request runs.
     */
    private int praiseSendCount = 0;
    // 动画
    private ScaleAnimation praise_anim;
    /**
     * Highest score seen so far. sendGiftRequest only ever raises it, never lowers it.
     */
    private int mScore;
    private ShareUtil uMmanager;
    private LinearLayoutManager commenLayoutManager;
    /**
     * Divisor used once the total reaches MAX_PRAISE: for example 123456 becomes 12.3456 before it
     * is rounded to two decimals for display.
     */
    private static final int PRAISE_FORMAT = 10000;//10000是一个格式
    private static final int MAX_PRAISE = 100000;//10万是一个格式
    private static final int COMMENT_OFFSET_MSEC = 5000;
    private static final int COMMENT_OFFSET_SEC = 5;
    /**
     * A single timer thread created in onCreate and cancelled in onDestroy. It runs each
     * CommentTimer scheduled by updateData.
     */
    private Timer mTimer;

    private Drawable commentDrawable;
    private RecordCommentAdapter commentAdapter;

    private SeekBarVideo mVideo;
    private int commentNameColor;

    /**
     * Only recorded lives start this screen; any other live_type is ignored. The whole object is
     * passed so onCreate can fill the header before the detail arrives.
     */
    public static void palyBack(Activity context, SchoolLive live) {
        if (live.live_type == SchoolLive.LIVE_TYPE_RECORED) {
            Intent intent = new Intent(context, SchoolLivePlayBackActivity.class);
            intent.putExtra("live", live);
            context.startActivity(intent);
        }
    }

    /**
     * Only the id is passed, so the header stays empty until the live detail loads.
     */
    public static void palyBack(Activity activity, int live_id) {
        Intent intent = new Intent(activity, SchoolLivePlayBackActivity.class);
        intent.putExtra("live_id", live_id);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // InitView must run before the extras are read, because updateView writes to the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back_schoollive);
        InitView();
        mLiveId = getIntent().getIntExtra("live_id", 0);
        // A non-zero live_id extra takes precedence. Only when it is missing does the SchoolLive
        // extra supply the id and the header; with neither, the screen closes.
        if (mLiveId == 0) {
            SchoolLive live = (SchoolLive) getIntent().getSerializableExtra("live");
            if (live == null) {
                showMessage("live null");
                finish();
                return;
            }
            mLiveId = live.live_id;
            updateView(live.uid, live.nick_name, live.img_thumbnail);
        }

        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //适配状态栏，透明导航栏
            setViewFitStatusBar(getWindow(), findViewById(R.id.iv_close_layout));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Created before the detail request, because updateData schedules the comment task on this
        // timer once the detail arrives.
        mTimer = new Timer();
        showLoad();
        // The result comes back through onLiveDetailEntity, which drives the rest of the setup.
        LiveDetailEntity.getLiveDetail(this, mLiveId, this);
        getGift();
        // Follow changes made elsewhere arrive in onSetConcern. The listener is removed again in
        // onDestroy.
        SchoolLiveNetUtils.addOnSetConcernListener(this);

    }

    @Override
    public void onStart() {
        // Playback resumes and the screen stays awake while the activity is visible; onStop undoes
        // both in reverse order.
        super.onStart();
        mVideo.resume();
        mVideo.setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        mVideo.setKeepScreenOn(false);
        mVideo.pause();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        SchoolLiveNetUtils.removeOnSetConcernListener(this);
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        if (mPayDialog != null && mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }

        if (mUserPanl != null) {
            mUserPanl.removeAllListeners();
            if (mUserPanl.isShowing())
                mUserPanl.dismiss();
        }
        // Taps that were never flushed are sent here with no listener passed, so no result is
        // delivered back to this closing activity.
        if (praiseCount > 0) {
            addLiveAmazing(false);
        }
        // Cancelling the task and then the timer stops the ticks that read the video and touch the
        // views.
        if (commentTimer != null) {
            commentTimer.cancel();
            commentTimer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the close button, so the IM room is left and the
        // server is told the viewer quit.
        exitRoom();
    }

    /**
     * Leaves the IM room, reports the quit for mLiveId, then closes.
     */
    private void exitRoom() {
        imUtils.leaveRoom();
        SchoolLiveNetUtils.quitLive(this, mLiveId);
        this.finish();
    }

    /**
     * Looks up the views, wires the comment list and the click handlers, and loads the praise
     * animation.
     */
    private void InitView() {
        Resources resources = getResources();
        commentDrawable = resources.getDrawable(R.drawable.care_default_head);
        commentNameColor = resources.getColor(R.color.app_common_color);
        defaultHead = resources.getDrawable(R.drawable.growth_default_head);

        mTopView = findViewById(R.id.playback_top_layout);
        mCircle_header = (CircleImageView) findViewById(R.id.anchor_header);
        mLiveNickname = (TextView) findViewById(R.id.live_nickname);
        mLive_number = (TextView) findViewById(R.id.live_number);
        mFollow = (TextView) findViewById(R.id.tv_follow);
        ll_gift_content = (LivingGiftShowView) findViewById(R.id.ll_gift_content);
        gif_view = (GifImageView) findViewById(R.id.gif_view);

        RecyclerView rcv_comment = (RecyclerView) findViewById(R.id.rcv_recordComment);
        commenLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short comment list pinned to the bottom of the panel.
        commenLayoutManager.setStackFromEnd(true);
        rcv_comment.setLayoutManager(commenLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // A zero change duration stops rebinds from flashing items.
        itemAnimator.setChangeDuration(0);
        rcv_comment.setItemAnimator(itemAnimator);
        commentAdapter = new RecordCommentAdapter();
        rcv_comment.setAdapter(commentAdapter);
        rcv_comment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // True only while a finger is dragging. Once the list settles or goes idle the
                // flag clears and the timer's auto-scroll takes over again.
                mCommentDrag = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        });
        commenLayoutManager.scrollToPositionWithOffset(0, 0);
        mTv_integration = (TextView) findViewById(R.id.tv_integration);
        mIv_gift = (ImageView) findViewById(R.id.iv_gift);
        mVideo = (SeekBarVideo) findViewById(R.id.playback_video);
        SeekBarView seekBar = (SeekBarView) findViewById(R.id.live_paly_back_seekbar);
        seekBar.setShowLeft(false);
        mVideo.setSeekBar(seekBar);
        mVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //空点击事件
            }
        });
        mFlv_view = (FlowLikeView) findViewById(R.id.flv_view);
        iv_praise = (RelativeLayout) findViewById(R.id.iv_praise);
        tv_praise = (TextView) findViewById(R.id.tv_praise);

        mCircle_header.setOnClickListener(mUnDoubleClickListener);
        mIv_gift.setOnClickListener(mUnDoubleClickListener);
        mTv_integration.setOnClickListener(mUnDoubleClickListener);
        mFollow.setOnClickListener(mUnDoubleClickListener);

        findViewById(R.id.iv_talk).setOnClickListener(mUnDoubleClickListener);
        // A tap only raises the pending count and plays the local effects; the next timer tick
        // submits the batch.
        iv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                praiseCount++;
                iv_praise.startAnimation(praise_anim);
                praise_anim.setDuration(300);
                mFlv_view.addLikeView();
                updateAmazingCount();
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_close).setOnClickListener(mUnDoubleClickListener);
        // Forwards the frames and visibility of the gift animation to gif_view, which is the view
        // that actually draws them.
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
        // Loading after the listener is registered is enough, because the click handler reads
        // praise_anim only when a tap happens.
        praise_anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_praise_scale);
        // The drawer starts open at the end edge, without animation and with a transparent scrim,
        // so the video behind it stays fully visible.
        MDrawerLayout layout = (MDrawerLayout) findViewById(R.id.schoollive_palyback_drawerlayout);
        layout.setScrimColor(Color.TRANSPARENT);
        layout.openDrawer(Gravity.END, false);
    }

    /**
     * Holds the comment it was last bound to, so a tap on the avatar opens that commenter's user
     * panel even after the holder is recycled.
     */
    class CommontHolder extends RecyclerView.ViewHolder {
        private CircleImageView iv_header;
        private TextView tv_message;
        private RecordComment mComment;

        CommontHolder(View itemView) {
            super(itemView);
            iv_header = (CircleImageView) itemView.findViewById(R.id.iv_header);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            iv_header.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (mComment != null)
                        showUserInfo(mComment.uid);
                }
            });
        }
    }

    /**
     * Converts milliseconds to whole seconds by integer division, so 12999 ms gives second 12.
     */
    private int getVideoSec() {
        return mVideo.getMediaPosition() / 1000;
    }


    /**
     * 获取礼物
     */
    private void getGift() {
        // Caches the gift list in mGiftEntity. On failure the field stays null and the gift button
        // does nothing.
        GiftEntity.getGift(this, new OnNetRequestListener<GiftEntity>() {

            @Override
            public void onRequest(GiftEntity model, String errorMessage) {
                if (model != null)
                    mGiftEntity = model;
            }
        });
    }


    /**
     * Runs at most once, guarded by updatePanl. For the viewer's own live, the follow and gift
     * buttons are hidden and a fixed title replaces the nickname.
     */
    private void updateView(long uid, String nickName, String headURL) {
        if (updatePanl) return;
        BaseData mBaseData = BaseData.getInstance(this);

        boolean isMine = uid == mBaseData.uid;
        mFollow.setVisibility(isMine ? View.GONE : View.VISIBLE);
        mIv_gift.setVisibility(isMine ? View.GONE : View.VISIBLE);

        if (isMine) {
            mLiveNickname.setText("回看");
        } else {
            mLiveNickname.setText(nickName);
        }
        // The view tag records which URL is already shown, so the same avatar is not downloaded
        // again. An empty URL clears the tag, so a later real URL still loads.
        if (TextUtils.isEmpty(headURL)) {
            mCircle_header.setTag(null);
            mCircle_header.setImageDrawable(defaultHead);
        } else if (!headURL.equals(mCircle_header.getTag())) {
            mCircle_header.setTag(headURL);
            FileCacheForImage.SimpleDownCaCheListener listener = new FileCacheForImage.SimpleDownCaCheListener(defaultHead);
            FileCacheForImage.DownloadImage(headURL, mCircle_header, listener);
        }

        updatePanl = true;
    }

    /**
     * Fills the screen from the loaded detail and starts playback. Any earlier comment task is
     * cancelled before a new one is scheduled with no delay and a 900 ms period.
     */
    private void updateData() {
        if (liveDetail == null) {
            return;
        }

        updateView(liveDetail.uid, liveDetail.nick_name, liveDetail.img_thumbnail);
        updateConcern();
        updateAmazingCount();

        mTopView.setVisibility(View.VISIBLE);
        mTv_integration.setVisibility(View.VISIBLE);
        updateScore();
        mLive_number.setText(getString(R.string.video_play_count, liveDetail.view_count));

        mVideo.setVideoUrl(liveDetail.record_url, 0, true);
        if (commentTimer != null) {
            commentTimer.cancel();
        }
        commentTimer = new CommentTimer();
        mTimer.schedule(commentTimer, 0, 900);
    }

    /**
     * is_concerned equal to 1 shows the unfollow label; any other value shows follow.
     */
    private void updateConcern() {
        if (liveDetail != null) {
            if (liveDetail.is_concerned == 1) {
                mFollow.setText(getResources().getString(R.string.unfollow));
            } else {
                mFollow.setText(getResources().getString(R.string.follow));
            }
        }
    }

    /**
     * Dispatches clicks on the header, gift, follow, score, talk, share and close views by their
     * view id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_follow://关注直播间
                        // The request is skipped for the viewer's own live. The new state comes
                        // back through onSetConcern.
                        if (liveDetail != null && liveDetail.uid != BaseData.getInstance(SchoolLivePlayBackActivity.this).uid)
                            //不是自己才请求
                            SchoolLiveNetUtils.setConcern(SchoolLivePlayBackActivity.this,
                                    liveDetail.uid, liveDetail.is_concerned, mLiveId);
                        break;
                    case R.id.iv_gift:// 礼物
                        // Until the gift list has loaded, the tap is ignored. The dialog is built
                        // once and reused, and it is handed the current mGiftEntity on every open,
                        // so a list refreshed after a recharge is shown.
                        if (mGiftEntity == null)
                            return;
                        if (giftDialog == null) {
                            //显示礼物
                            giftDialog = new GiftDialog(SchoolLivePlayBackActivity.this, R.style.NoBgDialog);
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
                    case R.id.iv_close:// 关闭
                        exitRoom();
                        break;
                    case R.id.iv_share:
                        shareLive();
                        break;
                    case R.id.iv_talk:// 评论
                        showKeyBoard();
                        break;
                    case R.id.tv_integration:// 排行
                        if (liveDetail == null)
                            return;
                        RankingListActivity.go(SchoolLivePlayBackActivity.this, liveDetail.nick_name, mLiveId);
                        break;
                    case R.id.anchor_header:// 头像
                        if (liveDetail == null)
                            return;
                        showUserInfo(liveDetail.uid);
                        break;

                }
            }
        };
    }

    /**
     * Builds the share helper once, with the share URL, title, text and finish callback. The cover
     * bitmap is taken from the image cache on each attempt until it is available.
     */
    private void shareLive() {
        if (liveDetail == null)
            return;
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object object) {
                    // Only an Integer result is forwarded to the server as the share callback.
                    if (object instanceof Integer) {
                        int callback = (int) object;
                        SchoolLiveNetUtils.shareLiveCallback(SchoolLivePlayBackActivity.this, callback);
                    }
                }
            });
            //设置回调Id
            uMmanager.setFinishCallBack(mLiveId);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            String url = NetworkUtils.getShareSchoolLiveUrl(
                    BaseData.getInstance(this).uid,
                    mLiveId);
            shareEntity.url = url;
            shareEntity.title = liveDetail.name;
            shareEntity.content = getString(R.string.school_living_share);
            uMmanager.setShare(shareEntity);
        }
        if (uMmanager.getShareBitmap() == null) {
            Bitmap bitmap = FileCacheForImage.getInstance(this).getBitmap(liveDetail.cover);
            if (bitmap != null) {
                uMmanager.setBitmap(bitmap);
            }
        }
        uMmanager.openShare();
    }

    /**
     * 送礼物
     */
    private void sendGiftRequest(GiftEntity.Gift gift) {
        // res -1 offers a recharge through a confirm dialog. res 1 updates the remaining points in
        // both the cached gift list and the dialog. An error message is shown independently of
        // res.
        SendGiftEntity.sendGift(this, gift.gift_id, liveDetail.uid, mLiveId,
                new OnNetRequestListener<SendGiftEntity>() {

                    @Override
                    public void onRequest(SendGiftEntity model, String errorMessage) {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            showMessage(errorMessage);
                        }
                        if (model != null && model.res == -1) {
                            CommonDialogImpl.Build(SchoolLivePlayBackActivity.this).setTitle("积分不足")
                                    .setMessage("当前积分不足,充值才可以继续送礼,是否去充值").setConfirm(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            showPayDialog();
                                        }
                                    }).showconfirm();
                        } else if (model != null && model.res == 1) {
                            mGiftEntity.remain_socre = model.remain_socre;
                            // The score label only moves upward, so an older reply cannot lower
                            // what is shown.
                            if (mScore < model.score) {
                                mTv_integration.setText(getResources().getString(R.string.integration, model.score));
                                mScore = model.score;
                            }

                            if (giftDialog != null) {
                                giftDialog.setIntegration(model.remain_socre);
                            }
                        }
                    }
                });
    }

    /**
     * Reached only from the gift dialog, or after a gift send that needed it, so mGiftEntity is
     * already loaded. The dialog is built once; each dismiss re-fetches the gift list so the
     * remaining points reflect any recharge.
     */
    private void showPayDialog() {
        if (mPayDialog == null) {
            mPayDialog = new PayDialog(SchoolLivePlayBackActivity.this, mGiftEntity.charge_web);
            mPayDialog.setOnDismissListener(new PayDialog.OnDismissListener() {

                @Override
                public void onDismiss() {
                    GiftEntity.getGift(SchoolLivePlayBackActivity.this, new OnNetRequestListener<GiftEntity>() {

                        @Override
                        public void onRequest(GiftEntity model, String errorMessage) {
                            if (model != null) {
                                mGiftEntity = model;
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
     * 评论
     */
    private void showKeyBoard() {
        // The input dialog is created once and reused. Submitted text goes to sendComment.
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String contnet) {
                    sendComment(contnet);
                }
            });
        }
        emojiDialog.show();
    }

    /**
     * Ids of every comment already fetched or posted. Because fetch windows overlap, this drops
     * the repeats.
     */
    private final Set<Integer> commentIdSet = new HashSet<>();
    /**
     * Fetched comments waiting for the next tick to move them into the visible list.
     */
    private final List<RecordComment> commentCacheList = new ArrayList<>();

    /**
     * Requests comments for a window that starts two seconds before the playback second, clamped
     * at 0, with last_sec 10. For example second 30 asks from 28, and second 1 asks from 0.
     */
    private void getCommentList(int sec) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_sec", sec > 2 ? sec - 2 : 0);
            jsonObject.put("last_sec", 10);
            jsonObject.put("live_id", mLiveId);
            new TcpClient(this, 27, Sub_SchoolLive.GET_RECORD_COMMENT,
                    jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        // The timestamp is recorded only on success, so a failed fetch is retried
                        // on the next tick instead of waiting 5 s.
                        lastCommentUpdateTime = System.currentTimeMillis();
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray jsonArray = object.optJSONArray("list");
                            if (jsonArray == null)
                                return;
                            int length = jsonArray.length();
                            if (length <= 0)
                                return;
                            List<RecordComment> commentList = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                RecordComment comment = new RecordComment(jsonObject1);
                                // Comments with id 0 and ids already seen are skipped, so each
                                // comment enters the cache once.
                                if (comment.id == 0 || commentIdSet.contains(comment.id))
                                    continue;
                                commentIdSet.add(comment.id);
                                commentList.add(comment);
                            }
                            if (commentList.size() > 0) {
                                commentCacheList.addAll(commentList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the whole cache, inserting each comment at its sorted position and notifying the
     * adapter one item at a time.
     */
    private void addSecComment(int sec) {
        RecordComment comment;
        while ((comment = getSecComment(sec)) != null) {
            int poistion = addCommentToList(comment);
            commentAdapter.notifyItemInserted(poistion);
        }
    }

    @Nullable
    private RecordComment getSecComment(int currentSec) {
        if (commentCacheList.size() > 0) {
            RecordComment comment = commentCacheList.get(0);
            commentCacheList.remove(0);
            return comment;
        }
        return null;
    }

    /**
     * Backing list of the adapter, kept ordered by start_sec and then by id.
     */
    private final List<RecordComment> commentList = new ArrayList<>();

    //返回插入顺序
    private int addCommentToList(@NonNull RecordComment comment) {
        int size = commentList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                RecordComment commentFromList = commentList.get(i);
                if (comment.start_sec < commentFromList.start_sec) {
                    commentList.add(i, comment);
                    return i;
                } else if (comment.start_sec == commentFromList.start_sec) {
                    if (comment.id < commentFromList.id) {
                        commentList.add(i, comment);
                        return i;
                    }
                }
            }
        }
        commentList.add(comment);
        return size;
    }

    private boolean mCommentDrag = false;

    /**
     * Scrolls so the first comment posted at the current second is at the top. If no comment
     * matches that exact second, or the user is dragging, the list stays where it is.
     */
    private void commentMoveToSec(int sec) {
        addSecComment(sec);
        if (!mCommentDrag) {//用户主动滑动列表时不做滑动处理
            int position = getCommentIndex(sec);
            if (position >= 0)
                commenLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    //通过秒数获取评论
    private int getCommentIndex(int sec) {
        int size = commentList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                RecordComment comment = commentList.get(i);
                if (sec < comment.start_sec) {
                    break;
                } else if (sec == comment.start_sec) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Starts at 0, so the first tick fetches immediately.
     */
    private long lastCommentUpdateTime = 0;

    /**
     * The Timer thread only posts the work; the real step runs on the UI thread because it touches
     * views and the adapter.
     */
    private class CommentTimer extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(runnable);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int sec = getVideoSec();
                // Fetches only when 5000 ms have passed since the last successful fetch, while the
                // display step below runs on every tick.
                if (System.currentTimeMillis() - lastCommentUpdateTime >= COMMENT_OFFSET_MSEC) {
                    getCommentList(sec);
                }
                commentMoveToSec(sec);
                // Submits pending taps at most once per tick, so rapid tapping becomes one request
                // about every 900 ms.
                if (praiseCount > 0) {//提交点赞
                    addLiveAmazing();
                }
            }
        };
    }

    /**
     * The task currently scheduled. updateData replaces it and onDestroy cancels it.
     */
    private CommentTimer commentTimer;

    private LiveUserDialog mUserPanl = null;

    /**
     * Needs the loaded detail for the anchor's uid. One dialog is created and reused for whichever
     * user is tapped.
     */
    private void showUserInfo(long uid) {
        if (liveDetail == null)
            return;
        if (mUserPanl == null) {
            mUserPanl = new LiveUserDialog(this, mLiveId, liveDetail.uid, SchoolLive.LIVE_TYPE_RECORED);
        }
        mUserPanl.showUserPanl(uid);
    }

    @Override
    public void onLiveDetailEntity(LiveDetailEntity model, String errorMessage) {
        dismissLoad();
        // A null model, or any res other than 1, shows the message and closes the screen.
        if (model == null) {
            showMessage(errorMessage);
            finish();
            return;
        }
        if (model.res == 1) {
            liveDetail = model;
            mScore = model.score;
            // joinIM reads room_id from liveDetail, so it must come after the assignment above.
            joinIM();
            updateData();
            //发送消息 修改回看页面观看人数
            SchoolLiveNetUtils.noticeRecordLiveViewCountChange(mLiveId, model.view_count);
        } else {
            showMessage(model.reason);
            finish();
        }
    }

    //关注状态变化
    @Override
    public void onSetConcern(long uid, int is_concerned) {
        LiveDetailEntity mLiveDetailEntity;
        if ((mLiveDetailEntity = liveDetail) != null && mLiveDetailEntity.uid == uid) {
            mLiveDetailEntity.is_concerned = is_concerned;
            updateConcern();
        }
    }

    @Override
    public void onIMReceiveDefineMessage(ExtMesBean bean) {
        // Content is parsed as JSON first; unparseable content is dropped.
        switch (bean.ext_mes_type) {
            case 1://直播相关
            {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(bean.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
                switch (bean.modify_mes_type) {
                    case 5:// 赠送礼物
                    {
                        IMGiftEntity giftEntity = new IMGiftEntity(jsonObject);
                        ll_gift_content.addImGiftEntity(giftEntity);
                        // The displayed total score is only raised, never lowered.
                        if (liveDetail.score < giftEntity.score) {//更新积份
                            liveDetail.score = giftEntity.score;
                            updateScore();
                        }
                    }
                    break;
                    case 8:// 点赞
                    {
                        long uid = jsonObject.optLong("uid");
                        // Messages with uid 0 or the viewer's own uid are skipped, because the
                        // viewer's taps are already counted locally. count_all replaces the
                        // confirmed total, and count sets how many floating hearts to add.
                        if (uid != 0 && BaseData.getInstance(this).uid != uid) {
                            int count_all = jsonObject.optInt("count_all");
                            int count = jsonObject.optInt("count");
                            liveDetail.amazing_count = count_all;
                            updateAmazingCount();
                            for (int i = 0; i < count; i++) {
                                mFlv_view.addLikeView();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }

            }
            break;
        }
    }

    @Override
    public void onIMReceiveMessage(ChatMsgInfo chatMessage, IMSendUserBean sendUserBean) {

    }

    /**
     * Enters the IM room for this live with this activity as the message listener; it needs
     * liveDetail to be loaded.
     */
    private void joinIM() {
        imUtils.enterRoom(mLiveId, liveDetail.room_id, this, false);
    }

    /**
     * 增加点赞
     */
    private void addLiveAmazing() {
        addLiveAmazing(true);
    }

    /**
     * 增加点赞
     *
     * @param needCallBack 是否需要回调
     */
    private void addLiveAmazing(boolean needCallBack) {
        int count = praiseCount;
        praiseCount = 0;
        praiseSendCount += count;
        SchoolLiveNetUtils.addLiveAmazing(this, mLiveId, count, needCallBack ? this : null);
    }

    @Override
    public void onAddLiveAmazing(boolean needCallBack, int count, String msg) {
        praiseSendCount -= count;
        if (needCallBack) {
            if (liveDetail != null)
                liveDetail.amazing_count += count;
        } else {
            praiseCount += count;
        }
    }

    /**
     * Shows confirmed, pending and in-flight counts added together. At 100000 and above the total
     * is divided by PRAISE_FORMAT and formatted with two decimals into prasie_max; below that it
     * is shown as plain digits.
     */
    public void updateAmazingCount() {
        if (liveDetail != null) {
            int count = liveDetail.amazing_count + praiseCount + praiseSendCount;
            if (count >= MAX_PRAISE) {
                tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(count / (double) PRAISE_FORMAT)));
            } else {
                tv_praise.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Does nothing until the detail has loaded.
     */
    public void updateScore() {
        if (liveDetail != null)
            mTv_integration.setText(getString(R.string.live_integration, liveDetail.score));
    }

    /**
     * Stamps the comment with the current video second. On res 1 with an id, the comment is
     * inserted locally and that id is recorded so a later fetch will not add it twice. If no id
     * comes back, the window around that second is fetched instead.
     */
    public void sendComment(final String content) {
        if (TextUtils.isEmpty(content))
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            final int start_sec = getVideoSec();
            jsonObject.put("start_sec", start_sec);
            jsonObject.put("content", content);
            jsonObject.put("live_id", mLiveId);
            new TcpClient(this, 27, Sub_SchoolLive.COMMENT,
                    jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            if (res == 1) {
                                int commentId = object.optInt("comment_id", 0);
                                if (commentId == 0) {
                                    getCommentList(start_sec);
                                } else if (!commentIdSet.contains(commentId)) {
                                    commentIdSet.add(commentId);
                                    RecordComment comment = new RecordComment(BaseData.getInstance(context));
                                    comment.start_sec = start_sec;
                                    comment.content = content;
                                    comment.id = commentId;
                                    int position = addCommentToList(comment);
                                    commentAdapter.notifyItemInserted(position);
                                    // Jumps to the new comment only while the user is not dragging
                                    // the list.
                                    if (!mCommentDrag)//用户不在主动滑动，
                                        commenLayoutManager.scrollToPositionWithOffset(position, 0);
                                }
                            } else {
                                // On any res other than 1, the server's reason is shown, or a
                                // default message when reason is null. A transport failure shows
                                // the result content instead.
                                if (object.isNull("reason")) {
                                    showMessage("评论失败");
                                } else {
                                    showMessage(object.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 评论适配器
     */
    private class RecordCommentAdapter extends RecyclerView.Adapter<CommontHolder> {


        @Override
        public int getItemCount() {
            return commentList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CommontHolder holder, int i) {
            RecordComment comment = commentList.get(i);
            holder.mComment = comment;
            String headUrl = comment.img_thumbnail;
            // The tag check prevents downloading the same avatar again, and it lets a recycled
            // holder switch to the right image.
            if (TextUtils.isEmpty(headUrl)) {
                holder.iv_header.setTag(null);
                holder.iv_header.setImageDrawable(commentDrawable);
            } else if (!headUrl.equals(holder.iv_header.getTag())) {
                holder.iv_header.setTag(headUrl);
                FileCacheForImage.SimpleDownCaCheListener listener = new FileCacheForImage.SimpleDownCaCheListener(commentDrawable);
                FileCacheForImage.DownloadImage(headUrl, holder.iv_header, listener);
            }
            String nickName = comment.nick_name;
            if (TextUtils.isEmpty(nickName)) {
                nickName = String.valueOf(comment.uid);
            }
            String content = comment.content;
            SpannableString spannable = new SpannableString(getString(R.string.school_live_msg, nickName, content));
            spannable.setSpan(new ForegroundColorSpan(commentNameColor), 0, nickName.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.tv_message.setText(spannable);
        }

        @NonNull
        @Override
        public CommontHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            return new CommontHolder(LayoutInflater.from(SchoolLivePlayBackActivity.this)
                    .inflate(R.layout.item_message_chat, parent, false));
        }
    }

    /**
     * The local constructor fills only the author from the account; the caller sets id, second and
     * content. The JSON constructor leaves null fields null. A missing id reads as 0, which the
     * fetch path skips.
     */
    private static class RecordComment {
        public int id;
        public long uid;
        public String img;//用户的头像
        public String img_thumbnail;//缩略图
        public String nick_name;//用户的昵称
        public String content;//内容
        int start_sec;

        RecordComment(BaseData data) {
            uid = data.uid;
            img = data.img;
            img_thumbnail = data.img_thumbnail;
            nick_name = data.nick_name;
        }

        RecordComment(JSONObject jsonObject) {
            this.id = jsonObject.optInt("id");
            if (!jsonObject.isNull("content"))
                this.content = jsonObject.optString("content");
            this.uid = jsonObject.optLong("uid");
            if (!jsonObject.isNull("img"))
                this.img = jsonObject.optString("img");
            if (!jsonObject.isNull("img_thumbnail"))
                this.img_thumbnail = jsonObject.optString("img_thumbnail");
            if (!jsonObject.isNull("nick_name"))
                this.nick_name = jsonObject.optString("nick_name");
            this.start_sec = jsonObject.optInt("start_sec");
        }

    }
}
