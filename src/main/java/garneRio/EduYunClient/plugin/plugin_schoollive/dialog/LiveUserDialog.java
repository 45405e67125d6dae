/*
 * Shows a live-room user's profile in a dialog and lets the viewer follow, mute, kick or report
 * that user, depending on who is logged in. showUserPanl shows the dialog and fills it from a
 * per-uid cache, or shows a loading spinner when nothing is cached. It then always requests fresh
 * info, and onRequest stores the reply in the cache and redraws through setData. Follow and mute
 * results arrive through listeners registered with SchoolLiveNetUtils in the constructor; these
 * change cached entities in place and redraw the visible one. removeAllListeners must be called
 * when the page closes to unregister them.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.UserInfoEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Description: 直播间用户的个人信息Dialog
 */
public class LiveUserDialog extends LiveBaseDialog implements View.OnClickListener, SchoolLiveNetUtils.onSetConcernListener, OnNetRequestListener<UserInfoEntity>, SchoolLiveNetUtils.onSetMuteListener {
    /**
     * Default avatar, used both when a user has no thumbnail and as the placeholder while a
     * thumbnail downloads.
     */
    private Drawable mDrawable;
    /**
     * Maps uid to the last fetched entity. The shown code never removes entries, and follow and
     * mute callbacks change entries in place, so counters stay in step with local actions between
     * fetches.
     */
    private final LongSparseArray<UserInfoEntity> cacheInfos = new LongSparseArray<>();
    /**
     * Entity on display. It is the same object as its cache entry, so cache updates reach it. It
     * is null while the first fetch for a uid is pending, which the click handlers and onRequest
     * check.
     */
    private UserInfoEntity mShowEntity;
    private Activity mActivity;
    private int mLiveId;
    /**
     * Anchor uid, compared with the logged-in uid to decide which action buttons appear.
     */
    private long mLiveUid;

    private ImageView genderImage;
    private TextView nameText, roomText, addrText, attentionText, fensText;
    private View contentLayout;
    private GifImageView loadingView;
    private CircleImageView headView;
    private LinearLayout buttonLayout;
    private TextView button1, button2, attentionBtn;
    /**
     * Only SchoolLive.LIVE_TYPE_LIVING lets the anchor see the mute and kick buttons.
     */
    private int mLiveType;
    private onLiveUserKickListener mKickListener;
    /**
     * Created on the first report and reused afterwards; removeAllListeners dismisses it if it is
     * showing.
     */
    private LiveAccusationDialog liveAccusationDialog;

    public void setOnLiveUserKickListener(onLiveUserKickListener mListener) {
        this.mKickListener = mListener;
    }

    public LiveUserDialog(Activity activity, int mLiveId, long mLiveUid) {
        this(activity, mLiveId, mLiveUid, SchoolLive.LIVE_TYPE_LIVING);
    }

    public LiveUserDialog(Activity activity, int mLiveId, long mLiveUid, int mLiveType) {
        super(activity);
        this.mActivity = activity;
        this.mLiveId = mLiveId;
        this.mLiveUid = mLiveUid;
        this.mLiveType = mLiveType;
        mDrawable = activity.getResources().getDrawable(R.drawable.defaultimg);
        // Registers this dialog with SchoolLiveNetUtils so follow and mute results reach
        // onSetConcern and onSetMute; removeAllListeners undoes both registrations.
        SchoolLiveNetUtils.addOnSetConcernListener(this);
        SchoolLiveNetUtils.addOnSetMuteListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_live_head_dialog);
        RelativeLayout root = findViewById(R.id.head_dialog_content_layout_root);
        // The loading gif is inserted at index 0 of the root and centred vertically; updatePanl
        // and setData toggle it against contentLayout.
        loadingView = new GifImageView(mActivity);
        loadingView.setImageResource(R.drawable.bottomloading_small);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(loadingView, 0, layoutParams);
        contentLayout = findViewById(R.id.head_dialog_content_layout);

        headView = findViewById(R.id.head_dialog_head);
        headView.setBorderColor(0xFFFFFFFF);
        headView.setBorderWidth(getContext().getResources().getDimensionPixelSize(R.dimen.common_dp_2));
        genderImage = findViewById(R.id.head_dialog_gender);
        nameText = findViewById(R.id.head_dialog_name);
        roomText = findViewById(R.id.head_dialog_roomid);
        addrText = findViewById(R.id.head_dialog_addr);
        attentionText = findViewById(R.id.head_dialog_attention);
        fensText = findViewById(R.id.head_dialog_fens);

        buttonLayout = findViewById(R.id.head_dialog_buttons);
        button1 = findViewById(R.id.head_dialog_button_1);
        button1.setOnClickListener(this);
        button2 = findViewById(R.id.head_dialog_button_2);
        button2.setOnClickListener(this);
        attentionBtn = findViewById(R.id.head_dialog_button_attention);
        attentionBtn.setOnClickListener(this);

        findViewById(R.id.head_dialog_close).setOnClickListener(this);
    }

    public long getShowUID() {
        // Returns 0 when the dialog is hidden or nothing is loaded yet, so callers can test
        // whether a given user is on display; showUserPanl also treats 0 as no user.
        return (isShowing() && mShowEntity != null) ? mShowEntity.uid : 0;
    }

    //关闭页面时移除所有监听器
    public void removeAllListeners() {
        if (liveAccusationDialog != null && liveAccusationDialog.isShowing()) {
            liveAccusationDialog.dismiss();
        }
        SchoolLiveNetUtils.removeOnSetConcernListener(this);
        SchoolLiveNetUtils.removeOnSetMuteListener(this);
    }

    /**
     * 显示用户信息
     *
     * @param uid 用户的uid
     */
    public void showUserPanl(long uid) {
        if (uid == 0) {
            return;
        }
        // On the first show the dialog's onCreate runs and creates the views, which updatePanl
        // then touches.
        if (!isShowing()) {
            show();
        }
        // Cached data is drawn at once, then the fetch overwrites it. For example, reopening user
        // 42 shows the stored profile immediately and redraws when onRequest receives the reply.
        updatePanl(uid);
        UserInfoEntity.getUserInfo(mActivity, mLiveId, uid, this);
    }

    private void updatePanl(long uid) {
        // A cache miss yields null, which switches the panel to the spinner until onRequest fills
        // it.
        mShowEntity = cacheInfos.get(uid, null);
        if (mShowEntity == null) {
            loadingView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            setData(mShowEntity);
        }
    }

    private void setData(@NonNull UserInfoEntity entity) {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        String head = entity.img_thumbnail;
        // The view's tag holds the URL last requested for it, so the same URL is not downloaded
        // again. The tag is cleared on an empty URL so that the next non-empty one downloads.
        if (TextUtils.isEmpty(head)) {
            headView.setTag(null);
            headView.setImageDrawable(mDrawable);
        } else if (!head.equals(headView.getTag())) {
            headView.setTag(head);
            FileCacheForImage.DownloadImage(head, headView, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
        }

        // Gender 0 shows the woman icon and 1 the man icon. Any other value hides the icon but
        // keeps its space (INVISIBLE).
        switch (entity.gender) {
            case 0:
                genderImage.setVisibility(View.VISIBLE);
                genderImage.setImageResource(R.drawable.woman_small);
                break;
            case 1:
                genderImage.setVisibility(View.VISIBLE);
                genderImage.setImageResource(R.drawable.men_small);
                break;
            default:
                genderImage.setVisibility(View.INVISIBLE);
                break;
        }
        nameText.setText(entity.nick_name);

        // A room id of 0 hides the room line.
        if (entity.anchor_room_id == 0) {
            roomText.setVisibility(View.GONE);
        } else {
            roomText.setText(getContext().getResources().getString(R.string.living_room_id, entity.anchor_room_id));
            roomText.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(entity.addr)) {
            addrText.setVisibility(View.GONE);
        } else {
            addrText.setVisibility(View.VISIBLE);
            addrText.setText(entity.addr);
        }

        attentionText.setText(getContext().getResources().getString(R.string.atten_number, entity.concern_count));
        updateFens(entity.fans_count);
        long currentUid = BaseData.getInstance(mActivity).uid;
        // When the viewer is looking at themselves, the whole button row is hidden, including
        // follow.
        if (entity.uid == currentUid) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            // The anchor viewing someone else gets mute/unmute on button1 and kick on button2,
            // visible only while live. The texts are set even when the buttons are hidden.
            if (currentUid == mLiveUid) {//如果登录的是主播
                if (mLiveType == SchoolLive.LIVE_TYPE_LIVING) {
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                } else {
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                }
                button2.setText("踢人");
                updateMute();
            } else if (mLiveUid == entity.uid) {//如果是主播本人
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.VISIBLE);
                button2.setText("举报");
            } else {
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
            }
            // The follow label is refreshed for every user other than the viewer, whatever the
            // viewer's role.
            updateConcern();
        }
    }

    private void updateMute() {
        if (mShowEntity != null) {
            // is_muted 1 shows the unmute label; any other value shows mute.
            if (mShowEntity.is_muted == 1) {
                button1.setText("解除禁言");
            } else {
                button1.setText("禁言");
            }
        }
    }

    private void updateFens(int fens) {
        // Formats the fan count with the default locale.
        fensText.setText(String.format(Locale.getDefault(), "粉丝：%d", fens));
    }

    private void updateConcern() {
        if (mShowEntity != null) {
            if (mShowEntity.is_concerned == 1) {
                attentionBtn.setText("已关注");
            } else {
                attentionBtn.setText("+关注");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_dialog_button_1:
                // Each branch repeats this guard: no entity loaded, or the viewer's own profile,
                // does nothing.
                if (mShowEntity == null || mShowEntity.uid == BaseData.getInstance(mActivity).uid) {
                    break;
                }
                // Muting asks for confirmation first, while unmuting is sent at once. The current
                // is_muted is passed, and the label changes only when onSetMute reports back.
                if (mShowEntity.is_muted == 0) {
                    CommonDialogImpl.Build(mActivity)
                            .setMessage("确认禁言TA？禁言后不能发送弹幕")
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This reads mShowEntity when confirm is tapped, not when the
                                    // confirm dialog opened.
                                    SchoolLiveNetUtils.setMute(mActivity, mLiveId, mShowEntity.uid, mShowEntity.is_muted);
                                }
                            })
                            .showconfirm();
                } else {
                    SchoolLiveNetUtils.setMute(mActivity, mLiveId, mShowEntity.uid, mShowEntity.is_muted);
                }
                break;
            case R.id.head_dialog_button_2:
                if (mShowEntity == null || mShowEntity.uid == BaseData.getInstance(mActivity).uid) {
                    break;
                }
                // The uid is captured now, so the confirm below targets the user shown at click
                // time.
                long target_uid = mShowEntity.uid;
                // For viewers other than the anchor, button2 is visible only on the anchor's own
                // profile, so the else branch reports the anchor.
                if (BaseData.getInstance(mActivity).uid == mLiveUid) {//如果登录的是主播
                    CommonDialogImpl.Build(mActivity)
                            .setMessage("确定将TA踢出直播间？踢出后不能查看直播视频")
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SchoolLiveNetUtils.doKick(mActivity, mLiveId, target_uid, new OnResultListener<Long>() {
                                        @Override
                                        public void onResult(Long value, String error) {
                                            if (mKickListener != null) {
                                                // Passes the value returned by doKick to the
                                                // listener; the error string is not inspected here.
                                                mKickListener.onLiverUserKick(value);
                                            }
                                        }
                                    });
                                }
                            })
                            .showconfirm();
                } else {
                    //举报
                    if (liveAccusationDialog == null) {
                        Loading.LoadUtil loadUtil = null;
                        // The host activity doubles as the loading indicator only if it implements
                        // Loading.LoadUtil; otherwise null is passed.
                        if (mActivity instanceof Loading.LoadUtil) {
                            loadUtil = (Loading.LoadUtil) mActivity;
                        }
                        liveAccusationDialog = new LiveAccusationDialog(mActivity, loadUtil, mLiveId);
                    }
                    liveAccusationDialog.doAccusation(1, target_uid);
                }
                break;
            case R.id.head_dialog_button_attention:
                if (mShowEntity == null || mShowEntity.uid == BaseData.getInstance(mActivity).uid) {
                    break;
                }
                // Passes the current follow state; the button text and fan count change only when
                // onSetConcern is called.
                SchoolLiveNetUtils.setConcern(mActivity, mShowEntity.uid, mShowEntity.is_concerned, mLiveId);
                break;
            case R.id.head_dialog_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onSetConcern(long uid, int is_concerned) {
        // Nothing happens for a uid that is not cached. Otherwise the cached entry is updated even
        // if it is not on display, and fans move by one, floored at 0. For example, 0 fans plus an
        // unfollow gives -1, which is clamped to 0.
        UserInfoEntity entity = cacheInfos.get(uid, null);
        if (entity != null) {
            entity.is_concerned = is_concerned;
            if (entity.is_concerned == 1) {
                ++entity.fans_count;
            } else {
                --entity.fans_count;
                if (entity.fans_count < 0) {
                    entity.fans_count = 0;
                }
            }
            // The views are redrawn only when the changed user is the one on display.
            if (mShowEntity != null && mShowEntity.uid == uid) {
                updateFens(mShowEntity.fans_count);
                updateConcern();
            }
        }
    }

    @Override
    public void onRequest(UserInfoEntity resultData, String message) {
        // On failure the message is shown. The dialog closes only when nothing is on display, so a
        // failed refresh of a cached user keeps the older data.
        if (resultData == null) {
            HostImpl.getHostInterface(mActivity).showMessage(message);
            if (mShowEntity == null) {//如果获取不到用户信息
                dismiss();
            }
        } else {
            mShowEntity = resultData;
            // Cached under the uid in the reply, which later lookups and follow/mute callbacks
            // use.
            cacheInfos.put(mShowEntity.uid, mShowEntity);
            setData(mShowEntity);
        }
    }

    @Override
    public void onSetMute(long uid, int is_muted) {
        // For uid 0, every cached entry takes the new state, then the visible label is refreshed.
        if (uid == 0) {//说明是全体禁言，更新全部缓存的禁言
            int size = cacheInfos.size();
            for (int index = 0; index < size; ++index) {
                cacheInfos.valueAt(index).is_muted = is_muted;
            }
            updateMute();
        } else if (mShowEntity != null && mShowEntity.uid == uid) {//如果正在显示的用户正好是禁言的用户
            mShowEntity.is_muted = is_muted;
            updateMute();
        }
    }


    /**
     * Receives the uid reported by a kick.
     */
    public interface onLiveUserKickListener {
        void onLiverUserKick(long kickuid);
    }
}
