/*
 * Renders a chat conversation in a RecyclerView, choosing a row layout from each message's type
 * and side, then filling it through ViewHolder.setContent. Voice clips play through one static
 * MediaPlayer shared by every adapter instance, and a proximity sensor listener switches between
 * speaker and earpiece while a clip plays. Video rows register their progress view in
 * mVideoStateMap by message id, so the static upload and download listeners can push progress to
 * whichever row shows that message. Callers pair addUploadListener/addDownloadListener with the
 * matching remove methods so the static utilities stop calling back into this adapter. Row actions
 * such as delete, resend and audio state changes write to ChatDBImpl and then redraw the affected
 * rows.
 */
package garneRio.EduYunClient.plugin.plugin_chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoBrowse;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.plugin.plugin_chat.ChatApplication;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ImgVideoActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatAlbumItemContentTextView;
import garneRio.EduYunClient.plugin.plugin_chat.utils.Chat_Upload_nonblocking;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DateFormatUtils;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatItemMenu;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_chat.view.HeaderToast;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoTvView;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Adapter over a list owned by the caller; rows are rebuilt from ChatMsgInfo fields on every bind,
 * so any state a row shows must come from the message or from the adapter's maps.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    /**
     * Held by reference: the delete menu removes entries from this same list object, and
     * notifyDataChange swaps in a new one.
     */
    private List<ChatMsgInfo> mMessageList;

    /**
     * isServer changes the group tip, the avatar and the avatar click; isSendLoadImg is set by
     * setSendLoadImg and reset to false after every click handled in onClick.
     */
    private boolean isServer, isSendLoadImg;
    private ChatTypeUtils.ChatType mChatType;
    private Activity mMainActivity;
    private RecyclerView mChatRecyclerView;

    private ChatActivity mParentActivity;

    /**
     * Static, so all adapter instances share one player, one audio manager and one sensor
     * registration; stopPlayVoice releases the player and unregisters the sensor.
     */
    private static AudioManager sAudioManager;
    private static MediaPlayer sPlayer;
    static SensorManager sSensorManager;
    static Sensor sSensor;

    /**
     * Placeholder for pictures, previews and share images while FileCacheForImage loads them.
     */
    private Drawable defultDrawable;
    /**
     * Default head drawable shown when a sender has no avatar URL or while an avatar downloads.
     */
    private Drawable avatarDrawable;
    /**
     * Maps a message id to the ChatVideoState of the row most recently bound to that message; the
     * download and upload listeners look up progress views only through this map.
     */
    private HashMap<Long, ChatVideoState> mVideoStateMap = new HashMap<>();

    /**
     * Holds the packetId of the clip started by clickAudio and is cleared when playback completes.
     */
    String audioPlayPacketid = "";
    //消息id与其位置
    private HashMap<Long, Integer> mMessagePosition = new HashMap<>();

    /**
     * name becomes mTargetID, which is later tested for "t_", compared with "10000" and parsed as
     * an int for group card lookups. init runs before avatarDrawable is loaded, and both read
     * resources from the activities passed here.
     */
    public ChatListAdapter(Activity activity, ChatActivity parentActivity, String name, RecyclerView listView, List<ChatMsgInfo> messageList, ChatTypeUtils.ChatType chatType,
                           boolean isServer, int identityType, int classID) {
        mMainActivity = activity;
        mTargetID = name;
        mIdentityType = identityType;
        mClassID = classID;
        mParentActivity = parentActivity;
        mMessageList = messageList;
        mChatRecyclerView = listView;
        mChatType = chatType;
        this.isServer = isServer;
        init();
        avatarDrawable = parentActivity.getResources().getDrawable(R.drawable.growth_default_head);
    }

    private void init() {
        // Stored in a static field, so the newest adapter's audio manager is the one every
        // instance uses.
        sAudioManager = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        defultDrawable = mParentActivity.getResources().getDrawable(R.drawable.defaultimg);
    }

    /**
     * Replaces the backing list and redraws every row, because positions in the old and new lists
     * need not match.
     */
    public void notifyDataChange(List<ChatMsgInfo> messageList) {
        mMessageList = messageList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Packs the type into one int as messageType * 10 + side, where 0 means sent and 1
        // received; a received voice message (type 2) gives 21 and a sent picture (type 1) gives
        // 10. onCreateViewHolder splits it with % 10 and / 10, which only decodes correctly for
        // non-negative messageType.
        return mMessageList.get(position).messageType * 10 + (mMessageList.get(position).bSelf ? 0 : 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For viewType 21, leftOrRight is 1 (received) and viewTypeId is 2, which picks the
        // received voice layout.
        int leftOrRight = viewType % 10;
        int viewTypeId = viewType / 10;
        // Both switches below end in a default branch, so this initial value is always
        // overwritten.
        int layoutId = R.layout.row_received_share_message;
        if (leftOrRight == 0) {
            switch (viewTypeId) {
                case 0:
                    layoutId = R.layout.row_sent_message;
                    break;
                case 1:
                    layoutId = R.layout.row_sent_picture;
                    break;
                case 2:
                    layoutId = R.layout.row_sent_voice;
                    break;
                case 4:
                    layoutId = R.layout.row_sent_video;
                    break;
                case 3:
                case 7:
                case 9:
                    layoutId = R.layout.row_sent_share_message;
                    break;
                case 5:
                case 6:
                    layoutId = R.layout.row_sent_album_message;
                    break;
                default:
                    // A type with no matching case gets the plain text row layout.
                    layoutId = R.layout.row_sent_message;
                    break;
            }
        } else {
            switch (viewTypeId) {
                case 0:
                    layoutId = R.layout.row_received_message;
                    break;
                case 1:
                    layoutId = R.layout.row_received_picture;
                    break;
                case 2:
                    layoutId = R.layout.row_received_voice;
                    break;
                case 4:
                    // The TV layout must hold a TextureVideoTvView, because handleVideoMessage
                    // casts the video view to that class whenever isTV is true.
                    if (EduYunClientApp.isTV()) {
                        layoutId = R.layout.row_received_video_tv;
                    } else {
                        layoutId = R.layout.row_received_video;
                    }
                    break;
                case 3:
                case 7:
                case 9:
                    layoutId = R.layout.row_received_share_message;
                    break;
                case 5:
                case 6:
                    layoutId = R.layout.row_received_album_message;
                    break;
                // Only the received side has a dedicated layout for this type; a sent message of
                // this type falls to the plain text default.
                case 16776961:
                    layoutId = R.layout.row_received_system_gift;
                    break;
                default:
                    layoutId = R.layout.row_received_message;
                    break;
            }
        }
        // Inflated with attachToRoot false, as RecyclerView requires, so the parent's layout
        // params apply without adding the view yet.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // All rendering happens in setContent; holders are reused, so every visibility and text
        // that setContent changes for one message must be set again for the next.
        holder.setContent(mMessageList.get(position));
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    /**
     * Set once in the constructor; mIdentityType and mClassID are only forwarded into album
     * intents.
     */
    private String mTargetID;
    private int mIdentityType;
    private int mClassID;

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Downloads a voice file for the message at position into the image cache directory and
     * redraws that row when done. Null, empty and the literal string "null" are skipped, and mkdir
     * creates only the last directory level.
     */
    public void downloadFile(String urls, final int position) {
        if (urls != null && !urls.equals("") && !urls.equals("null")) {
            DownloadFileTask task = new DownloadFileTask();
            String imagePath = LocalCacheUtil.getImagePath(mMainActivity);
            File path = new File(imagePath);
            if (!path.exists()) {
                path.mkdir();
            }
            int slash = urls.lastIndexOf('/');
            int dot = urls.lastIndexOf('.');
            String fName = urls.substring(
                    slash >= 0 ? slash : 0,
                    dot > slash ? dot : urls.length());
            String audioPath = imagePath + fName;
            // Taken by position now, so the callback updates this message object even if the list
            // changes before the download ends.
            final ChatMsgInfo message = mMessageList.get(position);
            task.setDownloadListener(new DownloadFileTask.DownloadListener() {
                @Override
                public void result(String resultFile) {
                    if (resultFile == null) {
                        mParentActivity.showMessage("下载失败");
                    } else {
                        // The message is the one captured when the download started, so a list
                        // change before the download finishes still updates that message.
                        message.file_local = resultFile;
                        // For target ids containing "t_", the clip length is read from the file:
                        // MediaPlayer.create gives milliseconds, integer division gives whole
                        // seconds (12500 ms becomes "12"), and only the audioLength column is
                        // written back. Any failure leaves audioLength unchanged.
                        if (mTargetID.contains("t_")) {
                            try {
                                Uri myUri = Uri.parse(resultFile);
                                MediaPlayer mp;
                                mp = MediaPlayer.create(mMainActivity, myUri);
                                message.audioLength = "" + mp.getDuration() / 1000;
                                new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).update(message, new String[]{"audioLength"});
                            } catch (Exception e) {
                            }
                        }
                        // indexOf uses equals; -1 means the message left the list, and the redraw
                        // is skipped.
                        int changed = mMessageList.indexOf(message);
                        if (changed >= 0)
                            notifyItemChanged(changed);
                    }
                }

                @Override
                public void progress(int progress, long totalSize, long size) {
                }
            });
            // The task receives the source URL first and the destination path second.
            task.execute(new String[]{urls, audioPath});
        }
    }

    public void addUploadListener() {
        // Registers on a static list in the upload utility; without removeUploadListener the
        // callbacks keep reaching this adapter.
        Chat_Upload_nonblocking.addUploadListener(uploadListener);
    }

    public void addDownloadListener() {
        // Registers on a static list in FileCacheUtil; removeDownloadListener undoes it.
        FileCacheUtil.addDownloadListener(downloadListener);
    }

    public void removeUploadListener() {
        Chat_Upload_nonblocking.removeUploadListener(uploadListener);
    }

    public void removeDownloadListener() {
        FileCacheUtil.removeDownloadListener(downloadListener);
    }

    /**
     * Reacts to video downloads by matching the downloaded URL against each message's content
     * field.
     */
    FileCacheUtil.onDownloadListener downloadListener = new FileCacheUtil.onDownloadListener() {
        @Override
        public void result(String videoUrl, String localPath) {
            // On completion every row whose content equals the URL is redrawn; the rebind then
            // finds the cached path and plays the video inline.
            for (int i = 0; i < mMessageList.size(); i++) {
                if (!StringFormatUtil.isStringEmpty(mMessageList.get(i).content)
                        && !StringFormatUtil.isStringEmpty(videoUrl)
                        && mMessageList.get(i).content.equals(videoUrl))
                    notifyItemChanged(i);
            }
        }

        @Override
        public void progress(String videoUrl, float speed, long size, long length) {
            // speed is treated as a fraction and scaled to a percent: 0.37 becomes 37. Values
            // under 5 percent are skipped, and rows with no registered progress view are skipped
            // too.
            for (int i = 0; i < mMessageList.size(); i++) {
                if (!TextUtils.isEmpty(mMessageList.get(i).content)
                        && mMessageList.get(i).content.equals(videoUrl)
                        && mVideoStateMap.get(mMessageList.get(i).messageId) != null
                        //不满5显示为0，意义不大
                        && speed * 100 >= 5)
                    mVideoStateMap.get(mMessageList.get(i).messageId).setProgress((int) (speed * 100));
            }
        }
    };
    /**
     * Matches upload callbacks by messageId and redraws the matching row.
     */
    Chat_Upload_nonblocking.ChatUploadListener uploadListener = new Chat_Upload_nonblocking.ChatUploadListener() {
        @Override
        public void result(ChatMsgInfo info, boolean upload) {
            for (int i = 0; i < mMessageList.size(); i++) {
                if (mMessageList.get(i).messageId == info.messageId) {
                    // A failed upload sets state 2 on the progress view, the same state
                    // handleVideoMessage shows for a failed message (status 3).
                    if (!upload && mVideoStateMap.get(info.messageId) != null)
                        mVideoStateMap.get(info.messageId).setState(2);
                    notifyItemChanged(i);
                }
            }
        }

        @Override
        public void progress(ChatMsgInfo info, long value, long length) {
            // Percent of bytes sent: 3000 of 12000 gives 25. If length is 0 the float division
            // yields Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
            int progress = (int) ((float) value / (float) length * 100);
            for (int i = 0; i < mMessageList.size(); i++) {
                if (mMessageList.get(i).messageId == info.messageId
                        && mVideoStateMap.get(info.messageId) != null
                        && progress >= 5)
                    mVideoStateMap.get(info.messageId).setProgress(progress);
            }
        }
    };

    /**
     * Static calibration value where -1 means not yet set; the first proximity reading becomes the
     * threshold, and stopPlayVoice resets it to -1.
     */
    private static float sThreshold = -1;
    /**
     * An instance field despite its prefix, so stopPlayVoice unregisters only this adapter's
     * listener from the shared sensor manager.
     */
    private SensorEventListener sSensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 传感器信息改变时执行该方法
            float[] values = event.values;
            if (values == null) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // The first reading after registration only sets the threshold and changes no
                // audio mode.
                if (sThreshold == -1) {
                    sThreshold = values[0];
                    return;
                }
                // A reading below the threshold (near) while the speaker is on selects the
                // earpiece, and a reading at or above it (far) while the speaker is off selects
                // the speaker; any other reading returns early so playback continues undisturbed.
                if (values[0] < sThreshold && ChatApplication.getSpeakerOpen()) {
                    ChatApplication.setMsgSpeakerMode(false);
                } else if (values[0] >= sThreshold && !ChatApplication.getSpeakerOpen()) {
                    ChatApplication.setMsgSpeakerMode(true);
                } else {
                    return;
                }
                // Rows still flagged as playing are redrawn and the player is stopped. Their
                // rebind calls clickAudio again, which restarts the clip with the new stream and
                // registers the sensor again, so the threshold is recalibrated.
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).isAudioPlay == 1) {
                        notifyItemChanged(i);
                    }
                }
                stopPlayVoice();
            }
        }
    };

    /**
     * Stops and releases the shared player, then unregisters the proximity listener and clears the
     * static sensor fields so the next clickAudio fetches the sensor again and recalibrates.
     */
    public void stopPlayVoice() {
        if (sPlayer != null) {
            try {
                // stop can throw IllegalStateException when the player is in a state that does not
                // allow it; that is caught so release still runs.
                if (sPlayer.isPlaying())
                    sPlayer.stop();
            } catch (IllegalStateException e) {
            }
            sPlayer.release();
        }
        if (sSensorManager != null) {
            sSensorManager.unregisterListener(sSensorEventListener);
            sSensorManager = null;
            sSensor = null;
            sThreshold = -1;
        }
    }

    public void setSendLoadImg(boolean sendLoadImg) {
        isSendLoadImg = sendLoadImg;
    }

    /**
     * One holder per row; views missing from a given layout stay null, so every listener wiring is
     * null-checked. The holder itself is the click and long-click listener for its views, and
     * mMessage is the message last bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private RelativeLayout mContentLayout;//内容消息的布局

        private TextView mTimeView;
        private ViewStub mViewStub;
        private ImageView mAvatarView;
        private TextView mTextView;
        private TextView mShareTitleText;
        private RelativeLayout mShareLayout;
        private ImageView mImageView;
        private View mVideoView;
        private ProgressBar mProgressView;
        private ImageView mStatusView;
        private TextView mNameText;
        private Drawable mVoiceDrawable;
        private ChatMsgInfo mMessage;
        /**
         * The row's progress overlay; handleVideoMessage stores it in mVideoStateMap under the
         * bound message id.
         */
        private ChatVideoState mChatVideoState;
        private TextView mGroupTipText;

        /**
         * Kept so clickAudio can cancel the previous toast before showing a new one.
         */
        private Toast mToast;

        /**
         * One menu per holder. Delete removes the message from the database and the shared list
         * and then redraws the whole list, since every later position shifts by one.
         */
        private ChatItemMenu chatItemMenu = new ChatItemMenu(mMainActivity, new ChatItemMenu.OnMenuListener() {
            @Override
            public void forward(ChatMsgInfo info) {
                ChatForwardUtil.forwardMessage(mParentActivity, info);
            }

            @Override
            public void delete(ChatMsgInfo info) {
                new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).deleteInfo(info);
                mMessageList.remove(info);
                notifyDataSetChanged();
            }

            @Override
            public void copy(ChatMsgInfo info) {
                Utility.copy(info.content, mMainActivity);
            }
        });

        /**
         * Looks up every optional view once; which ones exist depends on the layout chosen in
         * onCreateViewHolder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mContentLayout = itemView.findViewById(R.id.message_content);
            mAvatarView = itemView.findViewById(R.id.view_chat_detail_others_image);
            if (mAvatarView != null)
                mAvatarView.setOnClickListener(this);
            mTextView = itemView.findViewById(R.id.tv_chatcontent);
            if (mTextView != null) {
                mTextView.setOnClickListener(this);
                mTextView.setOnLongClickListener(this);
            }
            mImageView = itemView.findViewById(R.id.iv_sendPicture);
            if (mImageView != null) {
                mImageView.setOnClickListener(this);
                mImageView.setOnLongClickListener(this);
            }
            mProgressView = itemView.findViewById(R.id.progressBar);
            mStatusView = itemView.findViewById(R.id.msg_status);
            if (mStatusView != null)
                mStatusView.setOnClickListener(this);
            mViewStub = itemView.findViewById(R.id.stub_time);
            mNameText = itemView.findViewById(R.id.sender_name);
            mGroupTipText = itemView.findViewById(R.id.tip_group_message);
            mShareTitleText = itemView.findViewById(R.id.tv_chattitle);
            mShareLayout = itemView.findViewById(R.id.layout_chat_content);
            if (mShareLayout != null) {
                mShareLayout.setOnClickListener(this);
                mShareLayout.setOnLongClickListener(this);
            }
            mVideoView = itemView.findViewById(R.id.video_chatcontent);
            if (mVideoView != null) {
                mVideoView.setOnClickListener(this);
                mVideoView.setOnLongClickListener(this);
            }
            mChatVideoState = itemView.findViewById(R.id.chat_video_progress);
        }

        public void setContent(ChatMsgInfo info) {
            // Order matters: the tip and time bar are set first, then a system message returns
            // with its content hidden, and only other messages get avatar, name, body and send
            // status.
            mMessage = info;
            if (mGroupTipText != null) {
                // The tip is hidden only for messages with msgResource 0 outside a server chat; in
                // a server chat the server text replaces any text set by msgResource.
                if (mMessage.msgResource == 0 && !isServer) {
                    mGroupTipText.setVisibility(View.GONE);
                } else {
                    mGroupTipText.setVisibility(View.VISIBLE);
                }
                if (mMessage.msgResource == 1) {
                    mGroupTipText.setText("该消息来自于群发");
                } else if (mMessage.msgResource == 2) {
                    mGroupTipText.setText("该消息来自于晨光伙伴客服");
                }
                if (isServer) {
                    mGroupTipText.setText("该消息来自于晨光伙伴客服");
                }

            }
            setTime();
            // A message with isSystem other than 0 shows its content in the time bar (see setTime)
            // and hides the normal content layout.
            if (mMessage.isSystem == 0) {
                mContentLayout.setVisibility(View.VISIBLE);
                setAvatar();
                setName();
                switch (mMessage.messageType) {
                    case 0:
                        handleTextMessage();
                        break;
                    case 1:
                        handleImageMessage();
                        break;
                    case 2:
                        handleVoiceMessage();
                        break;
                    case 3:
                        handleShareMessage();
                        break;
                    case 4:
                        handleVideoMessage();
                        break;
                    case 5:
                    case 6:
                        handleAlbumMessage();
                        break;
                    case 7:
                        handleClassInfoMessage();
                        break;
                    // This type is matched before case 9 but in the same switch, so order does not
                    // affect the result.
                    case 16776961:
                        handleGiftMessage();
                        break;
                    case 9:
                        handleShareMessage();
                        break;
                }
                //发出的消息
                if (mMessage.bSelf) {
                    // Video messages show sending and failure in their own progress overlay, so
                    // the generic status icon and spinner are not used for them.
                    if (this.mMessage.messageType != 4) {
                        setSendMessageStatus();
                    }
                }
            } else {
                mContentLayout.setVisibility(View.GONE);
            }
        }

        private void setName() {
            // Names appear only on received messages outside single chats. The group card lookup
            // needs both mTargetID and senderName to parse as numbers; if the card equals the raw
            // sender id the user name is used instead, and any exception retries with the user
            // name alone.
            if (!mMessage.bSelf && mChatType != ChatTypeUtils.ChatType.SINGLE) {
                mNameText.setVisibility(View.VISIBLE);
                try {
                    String name = DBCacheImpl.getUserGroupCard(
                            Integer.parseInt(mTargetID), Long.parseLong(mMessage.senderName));
                    if (name.equals(mMessage.senderName)) {
                        name = DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName));
                    }
                    mNameText.setText(name);
                } catch (Exception e) {
                    try {
                        mNameText.setText(DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName)));
                    } catch (Exception e1) {
                        // If the fallback also fails, the first exception is printed and the name
                        // text keeps whatever it showed before.
                        e.printStackTrace();
                    }
                }
            } else if (mNameText != null) {
                mNameText.setVisibility(View.GONE);
            }
        }

        //设置时间条
        private void setTime() {
            //系统消息
            if (mMessage.isSystem != 0) {
                // A ViewStub can be inflated only once, so the inflated TextView is kept in
                // mTimeView and later binds only toggle its visibility.
                if (mTimeView != null) {
                    mTimeView.setVisibility(View.VISIBLE);
                } else {
                    mTimeView = (TextView) mViewStub.inflate();
                }
                mTimeView.setText(mMessage.content);
            } else {
                // For normal messages the time bar also needs the stub to exist in the layout.
                if (needDisplayTime() && mViewStub != null) {
                    if (mTimeView != null) {
                        mTimeView.setVisibility(View.VISIBLE);
                    } else {
                        mTimeView = (TextView) mViewStub.inflate();
                    }
                    mTimeView.setText(DateFormatUtils.getRelativeTime(mMainActivity, mMessage.sendTimeLong));
                } else if (mTimeView != null) {
                    mTimeView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 判断是否需要显示时间，两条消息之间间隔大于一分钟
         * 则显示发送时间
         */
        private boolean needDisplayTime() {
            // Shows the time when the gap to the previous message exceeds one minute: 10:00:00
            // then 10:00:45 is 45000 ms, so hidden; 10:00:00 then 10:01:30 is 90000 ms, so shown;
            // exactly 60000 ms is hidden.
            boolean display = true;
            // indexOf scans the list with equals; the message comes from the list at bind, so it
            // is found, and the first row always shows its time.
            int position = mMessageList.indexOf(mMessage);
            if (position == 0) {
                display = true;
            } else {
                ChatMsgInfo previous = mMessageList.get(position - 1);
                //一分钟
                if ((mMessage.sendTimeLong - previous.sendTimeLong) <= 1000 * 60) {
                    display = false;
                }
            }
            return display;
        }

        //设置头像
        private void setAvatar() {
            // The target id "10000" always gets the logo; clearing the tag makes the next real
            // avatar on this reused view download again.
            if (mTargetID.equals("10000")) {
                mAvatarView.setTag(null);
                mAvatarView.setBackgroundResource(R.drawable.logo);
            } else {
                String img = null;
                // In a server chat the other side always gets the logo.
                if (isServer && !mMessage.bSelf) {
                    mAvatarView.setTag(null);
                    mAvatarView.setBackgroundResource(R.drawable.logo);
                    return;
                } else if (mMessage.bSelf) {
                    //自己的头像
                    img = BaseData.getInstance(mMainActivity).img;
                } else if (mMessage.senderName.contains("t_")) {
                    // Drops the first two characters and upper-cases the rest in the default
                    // locale, so "t_abc123" is looked up as "ABC123".
                    IMEIChild user = DBCacheImpl.getWatchUser(mMessage.senderName.substring(2).toUpperCase(Locale.getDefault()));
                    if (user != null) {
                        PersonData personData = user.getPersonData();
                        if (personData != null)
                            img = personData.img_thumbnail;
                    }
                } else {
                    // A sender id that does not parse, or a missing relation, leaves img null, and
                    // the default head is shown.
                    try {
                        RelationData personData = DBCacheImpl.getRelationData(Long.parseLong(mMessage.senderName));
                        if (personData != null)
                            img = personData.getPersonData().img_thumbnail;
                    } catch (Exception e) {
                    }
                }
                if (TextUtils.isEmpty(img)) {
                    mAvatarView.setTag(null);
                    mAvatarView.setImageDrawable(avatarDrawable);
                } else {
                    // The tag holds the URL already on this view, so rebinding the same avatar
                    // skips the placeholder and the download; a new URL shows the placeholder
                    // first and then loads asynchronously.
                    if (!img.equals(mAvatarView.getTag())) {
                        mAvatarView.setImageDrawable(avatarDrawable);
                        mAvatarView.setTag(img);
                        FileCacheForImage.DownloadImage(img, mAvatarView, new FileCacheForImage.SimpleDownCaCheListener());
                    }
                }
            }
        }

        private void handleTextMessage() {
            // Expression codes in the text are turned into a span sized for mTextView.
            CharSequence span = CommonUtilsManager.getExpressionString(mMainActivity, mMessage.content,
                    mTextView);
            // Web URLs become links for every target except "10000".
            if (!mTargetID.equals("10000"))
                mTextView.setAutoLinkMask(Linkify.WEB_URLS);
            mTextView.setText(span);
        }

        private void handleImageMessage() {
            // Prefers the local file when its path is set and the file still exists; otherwise the
            // remote URL in content is loaded.
            if (TextUtils.isEmpty(mMessage.file_local)) {
                FileCacheForImage.DisplayImage(mMessage.content, mImageView, new FileCacheForImage.Options(defultDrawable));
            } else {
                if (new File(mMessage.file_local).exists()) {
                    FileCacheForImage.DisplayImage(mMessage.file_local, mImageView, new FileCacheForImage.Options(defultDrawable));
                } else {
                    FileCacheForImage.DisplayImage(mMessage.content, mImageView, new FileCacheForImage.Options(defultDrawable));
                }
            }
            // Replaces the holder's own click listener on the image; the viewer gets the whole
            // list through OccasionInfoUtil and this row's adapter position.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    ImgVideoActivity.go(mParentActivity, getPosition());
                }
            });
        }

        private void handleVoiceMessage() {
            mTextView.clearAnimation();
            // Lengths containing "-1" or equal to "0" show no duration text.
            if (mMessage.audioLength.contains("-1") || mMessage.audioLength.equals("0")) {
                mTextView.setText("");
            } else {
                mTextView.setText(mMessage.audioLength + "\"");
            }
            // With no local file yet the download is started from the bind, with the same position
            // this holder shows; the row is redrawn by downloadFile when the file arrives.
            if (TextUtils.isEmpty(mMessage.file_local)) {
                downloadFile(mMessage.content, getPosition());
                mVoiceDrawable = mMainActivity.getResources().getDrawable(mMessage.bSelf ? R.drawable.chat_sound_r : R.drawable.chat_sound_l);
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null, mMessage.bSelf ? mVoiceDrawable : null, null);
                int length = 0;
                try {
                    // Two single-quote characters in a row are stripped before parsing; a value
                    // that still fails to parse leaves length at 0 and the padding unchanged.
                    length = Integer.valueOf(mMessage.audioLength.replaceAll("\'\'", ""));
                } catch (Exception e) {
                }
                // Width grows 5 px per second on the outer side of the bubble: 12 seconds gives 60
                // px. This branch does not cap the length.
                if (length != 0) {
                    if (mMessage.bSelf) {
                        int r = mTextView.getPaddingRight();
                        mTextView.setPadding(length * 5, 0, r, 0);
                    } else {
                        int l = mTextView.getPaddingLeft();
                        mTextView.setPadding(l, 0, length * 5, 0);
                    }
                }
            } else {
                if (mMessage.bSelf) {
                    mVoiceDrawable = mMainActivity.getResources().getDrawable(mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_r : R.drawable.chat_sound_r);
                } else {
                    mVoiceDrawable = mMainActivity.getResources().getDrawable(mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_l : R.drawable.chat_sound_l);
                }
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null, mMessage.bSelf ? mVoiceDrawable : null, null);
                int length = 0;
                try {
                    length = Integer.valueOf(mMessage.audioLength.replaceAll("\'\'", ""));
                    // Here length is capped at 60 seconds, so the bubble padding never exceeds 300
                    // px.
                    length = (length > 60) ? 60 : length;
                } catch (Exception e) {
                }
                if (length != 0) {
                    if (mMessage.bSelf) {
                        int r = mTextView.getPaddingRight();
                        mTextView.setPadding(length * 5, 0, r, 0);
                    } else {
                        int l = mTextView.getPaddingLeft();
                        mTextView.setPadding(l, 0, length * 5, 0);
                    }
                }
                mVoiceDrawable.clearColorFilter();
                // Binding is what starts playback: a row flagged isAudioPlay == 1 starts its
                // animation and calls clickAudio, while onClick only flips the flag and redraws.
                if (mVoiceDrawable instanceof AnimationDrawable) {
                    AnimationDrawable rocketAnimation = (AnimationDrawable) mVoiceDrawable;
                    if (mMessage.isAudioPlay == 1) {
                        rocketAnimation.start();
                        clickAudio(mMessage);
                    } else
                        rocketAnimation.stop();
                }
            }
        }

        private void handleShareMessage() {
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null)
                mShareTitleText.setText(mMessage.shareTitle);
            // Without a share image the image view keeps whatever this reused holder showed
            // before.
            if (!TextUtils.isEmpty(mMessage.shareImg))
                FileCacheForImage.DisplayImage(mMessage.shareImg, mImageView, new FileCacheForImage.Options(defultDrawable));

        }

        private void handleVideoMessage() {
            // Registered on every bind so progress callbacks reach the holder currently showing
            // this message.
            mVideoStateMap.put(mMessage.messageId, mChatVideoState);
            if (TextUtils.isEmpty(mMessage.file_local)) {
                // The preview and the video share one params object with height set to three
                // quarters of width: a width of 400 gives 300.
                ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                params.height = params.width * 3 / 4;
                mImageView.setLayoutParams(params);
                mVideoView.setLayoutParams(params);
                // Incoming video not yet cached shows the preview with state 0, and a tap starts
                // the download; once FileCacheUtil has a path, the video plays inline.
                if (FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content) == null) {
                    mChatVideoState.setVisibility(View.VISIBLE);
                    mChatVideoState.setState(0);
                    mImageView.setVisibility(View.VISIBLE);
                    FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options(defultDrawable));
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // fileDowning prevents a second download of the same URL; the progress
                            // view starts at 5 so the first visible step matches the 5 percent
                            // floor in the listeners.
                            if (!FileCacheUtil.fileDowning(mMainActivity, mMessage.content)) {
                                FileCacheUtil.DownloadFile(mMainActivity, mMessage.content);
                                FileCacheUtil.addDownloadListener(downloadListener);
                                mChatVideoState.setProgress(5);
                            }
                        }
                    });
                    mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                } else {
                    mChatVideoState.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    if (EduYunClientApp.isTV()) {
                        ((TextureVideoTvView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content));
                        ((TextureVideoTvView) mVideoView).start();
                    } else {
                        ((TextureVideoView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content));
                        ((TextureVideoView) mVideoView).start();
                    }
                }
            } else {
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                params.height = params.width * 3 / 4;
                mVideoView.setLayoutParams(params);
                mImageView.setLayoutParams(params);
                // For a local file, status 3 shows the failure overlay and resends on tap, status
                // 1 shows sending progress, and any other status hides the overlay; only status 2
                // plays inline, and other statuses show the first frame read from the file.
                if (new File(mMessage.file_local).exists()) {
                    if (mMessage.status == 3) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.VISIBLE);
                        mChatVideoState.setState(2);
                        mChatVideoState.setOnClickListener(new View.OnClickListener() {//重新上传
                            @Override
                            public void onClick(View v) {
                                mParentActivity.resendVideoMessage(mMessage);
                            }
                        });
                    } else if (mMessage.status == 1) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                        mChatVideoState.setProgress(5);
                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {
                        mChatVideoState.setVisibility(View.GONE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                    }
                    if (mMessage.status == 2) {
                        mImageView.setVisibility(View.GONE);
                        if (EduYunClientApp.isTV()) {
                            ((TextureVideoTvView) mVideoView).setVideoPath(mMessage.file_local);
                            ((TextureVideoTvView) mVideoView).start();
                        } else {
                            ((TextureVideoView) mVideoView).setVideoPath(mMessage.file_local);
                            ((TextureVideoView) mVideoView).start();
                        }
                    } else {
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setImageBitmap(VideoUtil.getVideoFirstFrame(mMessage.file_local));
                    }
                } else {
                    // The local path is set but the file is gone, so this falls back to the same
                    // cached-download handling used when there is no local path.
                    if (FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content) == null) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.VISIBLE);
                        mChatVideoState.setState(0);
                        FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options(defultDrawable));
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!FileCacheUtil.fileDowning(mMainActivity, mMessage.content)) {
                                    FileCacheUtil.DownloadFile(mMainActivity, mMessage.content);
                                    FileCacheUtil.addDownloadListener(downloadListener);
                                    mChatVideoState.setProgress(5);
                                }
                            }
                        });
                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {
                        mChatVideoState.setVisibility(View.GONE);
                        mImageView.setVisibility(View.GONE);
                        if (EduYunClientApp.isTV()) {
                            ((TextureVideoTvView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content));
                            ((TextureVideoTvView) mVideoView).start();
                        } else {
                            ((TextureVideoView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content));
                            ((TextureVideoView) mVideoView).start();
                        }
                    }
                }
            }
            // A tap on the video opens the shared viewer at this row's adapter position, as image
            // rows do.
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    ImgVideoActivity.go(mParentActivity, getPosition());
                }
            });
        }

        private void handleAlbumMessage() {
            // Album rows show pictureUrl as the image, content as the title and albumName as the
            // body text.
            FileCacheForImage.DisplayImage(mMessage.pictureUrl, mImageView, new FileCacheForImage.Options(defultDrawable));
            mShareTitleText.setText(mMessage.content);
            if (mTextView instanceof ChatAlbumItemContentTextView) {
                if (mMessage.messageType == 5) {
                    // Album names longer than 7 characters are cut to the first 6 plus "...》":
                    // "ABCDEFGHI" becomes "ABCDEF...》", while a 7-character name is shown whole.
                    if (mMessage.albumName.length() > 7) {
                        String temp;
                        temp = mMessage.albumName.substring(0, 6);
                        temp += "...》";
                        mTextView.setText(temp);
                    } else {
                        mTextView.setText(mMessage.albumName);
                    }
                } else {
                    mTextView.setText(mMessage.albumName);
                }
            } else {
                mTextView.setText(mMessage.albumName);
            }
        }

        private void handleClassInfoMessage() {
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null)
                mShareTitleText.setText(mMessage.shareTitle);
            if (!TextUtils.isEmpty(mMessage.shareImg)) {
                FileCacheForImage.DisplayImage(mMessage.shareImg, mImageView, new FileCacheForImage.Options(defultDrawable));
            }
        }

        /**
         * Gift rows bind nothing of their own; their text and image come only from the shared
         * steps in setContent.
         */
        private void handleGiftMessage() {
        }

        //设置已发送消息的发送状态
        private void setSendMessageStatus() {
            // Status 0 and 1 show the spinner, 3 shows the tappable failure icon, 2 hides both;
            // any other value leaves both views as the last bind set them.
            switch (mMessage.status) {
                case 1:// send messages
                    if (mStatusView != null)
                        mStatusView.setVisibility(View.GONE);
                    if (mProgressView != null)
                        mProgressView.setVisibility(View.VISIBLE);
                    break;
                case 3:// send fail
                    if (mStatusView != null)
                        mStatusView.setVisibility(View.VISIBLE);
                    if (mProgressView != null)
                        mProgressView.setVisibility(View.GONE);
                    break;
                case 2:// send successful
                    if (mStatusView != null)
                        mStatusView.setVisibility(View.GONE);
                    if (mProgressView != null)
                        mProgressView.setVisibility(View.GONE);
                    break;
                case 0:
                    if (mStatusView != null)
                        mStatusView.setVisibility(View.GONE);
                    if (mProgressView != null)
                        mProgressView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view first, then on message type, because one view id
            // serves several message types.
            switch (v.getId()) {
                case R.id.tv_chatcontent:
                    switch (mMessage.messageType) {
                        case 2:
                            // A tap on the playing clip clears its flag and stops playback; a tap
                            // on another clip first clears, saves and redraws every playing row,
                            // then flags this one. Either way the flag is saved and the row
                            // redrawn, and the rebind starts playback through handleVoiceMessage.
                            if (mMessage.isAudioPlay == 1) {
                                mMessage.isAudioPlay = 0;
                                stopPlayVoice();
                            } else {
                                for (int i = 0; i < mMessageList.size(); i++) {
                                    ChatMsgInfo info = mMessageList.get(i);
                                    if (info.isAudioPlay == 1) {
                                        info.isAudioPlay = 0;
                                        new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).update(
                                                info, new String[]{"isAudioPlay"});
                                        stopPlayVoice();
                                        notifyItemChanged(i);
                                    }
                                }
                                if (mMessage.isAudioPlay == 0) {
                                    mMessage.isAudioPlay = 1;
                                }
                                // Records the adapter position of the clip just started, keyed by
                                // its message id.
                                mMessagePosition.put(mMessage.messageId, getPosition());
                            }
                            new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).update(
                                    mMessage, new String[]{"isAudioPlay"});
                            notifyItemChanged(getPosition());
                            break;
                        case 6:
                            try {
                                IntentData_album_photoDetailActivity intentData = new IntentData_album_photoDetailActivity();
                                // A pictureId that does not parse throws into the empty catch, so
                                // the tap does nothing.
                                intentData.photoId = Integer.parseInt(mMessage.pictureId);
                                intentData.albumType = 1;
                                intentData.classId = mClassID;
                                intentData.identity = mIdentityType;
                                Intent intent = new Intent(mMainActivity,
                                        Album_activity_photoDetail.class);
                                intent.putExtra("IntentData", intentData);
                                mMainActivity.startActivity(intent);
                            } catch (Exception e) {
                            }

                            break;
                        case 3:
                        case 7:
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            // Opens a bundled asset page, passing the user's uid and the message's
                            // shareId as article_id.
                            data.url = "file:///android_asset/news/detail.html?" + "uid=" + BaseData.getInstance(mParentActivity).uid
                                    + "&article_id=" + mMessage.shareId + "&type=0";
                            data.title = "资讯详情";
                            WebViewActivity.webActivity(mMainActivity, data);
                            break;
                        case 5:
                            IntentData_album_photoBrowseActivity intentData = new IntentData_album_photoBrowseActivity();
                            intentData.albumType = 1;
                            // albumId is parsed without a guard here, unlike pictureId above.
                            intentData.albumId = Integer.parseInt(mMessage.albumId);
                            intentData.identity = mIdentityType;
                            intentData.classId = mClassID;
                            Intent intent = new Intent(mMainActivity,
                                    Album_activity_photoBrowse.class);
                            intent.putExtra("IntentData", intentData);
                            mMainActivity.startActivity(intent);
                            break;
                        case 16776961:
                            ActivityWebIntentData giftData = new ActivityWebIntentData();
                            giftData.url = "file:///android_asset/customer/giftdetail.html?" + "id=" + mMessage.content + "&uid="
                                    + BaseData.getInstance(mParentActivity).uid + "&push=1&type=0";
                            giftData.title = "礼物详情";
                            WebViewActivity.webActivity(mMainActivity, giftData);
                            break;
                        case 9:
                            HostImpl.getHostInterface(mMainActivity).launchWebShare(
                                    mMainActivity, mParentActivity, Integer.parseInt(mMessage.shareId));
                            break;
                    }
                    break;
                case R.id.layout_chat_content:
                case R.id.iv_sendPicture:
                    switch (mMessage.messageType) {
                        case 9:
                            HostImpl.getHostInterface(mMainActivity).launchWebShare(
                                    mMainActivity, mParentActivity, Integer.parseInt(mMessage.shareId));
                            break;
                        case 3:
                        case 7:
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.url = "file:///android_asset/news/detail.html?" + "uid=" + BaseData.getInstance(mParentActivity).uid
                                    + "&article_id=" + mMessage.shareId + "&type=0";
                            data.title = "资讯详情";
                            WebViewActivity.webActivity(mMainActivity, data);
                            break;
                        case 5:
                            IntentData_album_photoBrowseActivity intentData = new IntentData_album_photoBrowseActivity();
                            intentData.albumType = 1;
                            intentData.albumId = Integer.parseInt(mMessage.albumId);
                            intentData.identity = mIdentityType;
                            intentData.classId = mClassID;
                            Intent intent = new Intent(mMainActivity,
                                    Album_activity_photoBrowse.class);
                            intent.putExtra("IntentData", intentData);
                            mMainActivity.startActivity(intent);
                            break;
                        case 6:
                            try {
                                IntentData_album_photoDetailActivity intentData1 = new IntentData_album_photoDetailActivity();
                                intentData1.photoId = Integer.parseInt(mMessage.pictureId);
                                intentData1.albumType = 1;
                                intentData1.classId = mClassID;
                                intentData1.identity = mIdentityType;
                                Intent intent1 = new Intent(mMainActivity,
                                        Album_activity_photoDetail.class);
                                intent1.putExtra("IntentData", intentData1);
                                mMainActivity.startActivity(intent1);
                            } catch (Exception e) {
                            }

                            break;
                    }
                    break;
                case R.id.view_chat_detail_others_image:
                    if (mMessage.bSelf) {
                        HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity,
                                BaseData.getInstance(mMainActivity).uid);
                    } else if (isServer) {
                        mParentActivity.showMessage(mParentActivity.getResources().getString(R.string.server_sender));
                    } else {
                        // Messages with this msgResource open the device list; the break leaves
                        // the switch, so the trailing hideInputBox still runs.
                        if (mMessage.msgResource == 1048321) {
                            Intent intent = new Intent(mMainActivity, DeviceListActivity.class);
                            mMainActivity.startActivity(intent);
                            break;
                        }
                        // A sender id that does not parse leaves 0, which matches no branch below,
                        // so the tap only hides the input box.
                        long senderName = 0;
                        try {
                            senderName = Long.parseLong(mMessage.senderName);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Sender 10000 opens the bundled about page with the app version; 1000 and
                        // 9999 open nothing, and any other non-zero id opens that user's center.
                        if (senderName == 10000) {
                            ActivityWebIntentData data1 = new ActivityWebIntentData();
                            data1.url = "file:///android_asset/home/aboutus.html?version=" + EduYunClientApp.getInstance(
                                    mMainActivity).getAppVersionName();
                            data1.title = "关于晨光伙伴";
                            WebViewActivity.webActivity(mMainActivity, data1);
                        } else if (senderName != 0 && senderName != 1000
                                && senderName != 9999) {
                            HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity,
                                    Long.parseLong(mMessage.senderName));
                        }
                    }
                    break;
                case R.id.msg_status:
                    // Resends by type: image, voice and text each have their own resend call, and
                    // types 3 and 9 are sent again as share messages.
                    if (mMessage.messageType == 1) {
                        mParentActivity.resendImageMessage(mMessage, 0);
                    }
                    if (mMessage.messageType == 2) {
                        mParentActivity.resendVoiceMessage(mMessage);
                    }
                    if (mMessage.messageType == 0) {
                        mParentActivity.resendTextMessage(mMessage);
                    }
                    if (mMessage.messageType == 3) {
                        mParentActivity.sendShareMessage(mMessage);
                    }
                    if (mMessage.messageType == 9) {
                        mParentActivity.sendShareMessage(mMessage);
                    }
                    break;
            }
            // Runs after every tap, whatever view or type was handled.
            mParentActivity.hideInputBox();
            isSendLoadImg = false;
        }

        //长按触发
        @Override
        public boolean onLongClick(View v) {
            mParentActivity.hideInputBox();
            // Share-like types anchor the menu to the whole share layout rather than to the tapped
            // child view.
            if (mMessage.messageType == 6 || mMessage.messageType == 5 ||
                    mMessage.messageType == 3 || mMessage.messageType == 9) {
                v = mShareLayout;
            }
            if (chatItemMenu != null) {
                int[] result = new int[2];
                // viewHeight is the anchor's top relative to the list's top on screen. If it is
                // below the menu's window height the list scrolls by the negative difference,
                // moving content down: list top 200, view top 500 and window height 400 give
                // scrollBy(0, -100).
                mChatRecyclerView.getLocationOnScreen(result);
                int yOrigin = result[1];
                v.getLocationOnScreen(result);
                int viewHeight = result[1] - yOrigin;

                int windowHeight = ChatItemMenu.getWindowHeight(mMainActivity);
                if (viewHeight < windowHeight) {
                    mChatRecyclerView.scrollBy(0, viewHeight - windowHeight);
                }
                // Text and image messages pass true; video passes true only when it is neither
                // sending (1) nor failed (3) and, if received, is already cached; every other type
                // passes false.
                if (mMessage.messageType == 0 || mMessage.messageType == 1) {
                    chatItemMenu.show(v, mMessage, true);
                } else if (mMessage.messageType == 4) {
                    if (mMessage.status == 1 || mMessage.status == 3) {
                        chatItemMenu.show(v, mMessage, false);
                    } else if (!mMessage.bSelf && FileCacheUtil.getDownloadFilePath(mMainActivity, mMessage.content) == null) {
                        chatItemMenu.show(v, mMessage, false);
                    } else {
                        chatItemMenu.show(v, mMessage, true);
                    }
                } else {
                    chatItemMenu.show(v, mMessage, false);
                }
            }
            return true;
        }

        /**
         * Starts playback of a voice clip, called from handleVoiceMessage during bind; the old
         * player is stopped first, so only one clip plays at a time.
         */
        private void clickAudio(ChatMsgInfo info) {
            if (mToast != null)
                mToast.cancel();
            // Any earlier toast is cancelled first, so repeated taps never stack toasts.
            mToast = HeaderToast.makeTransparentText(mMainActivity, "", Toast.LENGTH_SHORT);
            mToast.show();
            stopPlayVoice();
            // The sensor is fetched only when stopPlayVoice has cleared it; the rate value 3 is
            // SensorManager.SENSOR_DELAY_NORMAL.
            if (sSensorManager == null) {
                sSensorManager = (SensorManager) mMainActivity.getSystemService(Context.SENSOR_SERVICE);
                sSensor = sSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }
            sSensorManager.registerListener(sSensorEventListener, sSensor, 3);

            audioPlayPacketid = info.packetId;
            sPlayer = new MediaPlayer();
            // Speaker mode plays on the ring stream with speakerphone on; otherwise the voice-call
            // stream in call mode with speakerphone off routes sound to the earpiece.
            if (ChatApplication.getSpeakerOpen()) {
                sPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                sAudioManager.setMode(AudioManager.MODE_NORMAL);
                sAudioManager.setSpeakerphoneOn(true);
            } else {
                sPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                sAudioManager.setMode(AudioManager.MODE_IN_CALL);
                sAudioManager.setSpeakerphoneOn(false);
            }
            try {
                sPlayer.setDataSource(
                        info.file_local);
                // prepare is synchronous and reads the local file; an IOException releases the
                // player and sets it to null, so stopPlayVoice skips it.
                sPlayer.prepare();
                sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion every flagged row is cleared, saved and redrawn, and
                        // speaker mode is switched back on for the next clip.
                        stopPlayVoice();
                        audioPlayPacketid = "";
                        for (int i = 0; i < mMessageList.size(); i++) {
                            if (mMessageList.get(i).isAudioPlay == 1) {
                                mMessageList.get(i).isAudioPlay = 0;
                                notifyItemChanged(i);
                                new ChatDBImpl(mMainActivity, BaseData.getInstance(mMainActivity).uid).update(
                                        mMessageList.get(i), new String[]{"isAudioPlay"});
                            }
                        }
                        ChatApplication.setMsgSpeakerMode(true);
                    }
                });
                sPlayer.start();
            } catch (IOException e) {
                sPlayer.release();
                sPlayer = null;
            }
        }
    }
}
