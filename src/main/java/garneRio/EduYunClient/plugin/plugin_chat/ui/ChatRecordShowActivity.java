/*
 * Shows one conversation's stored messages in a scrolling list and opens it at a chosen message.
 * onCreate reads the launch extras first: the target id, the chat type and the scroll index. It
 * then loads that conversation's messages into mMessageList before inflating the layout, because
 * initView sizes and scrolls the list from it. The adapter encodes sender side and message type
 * into one view type to choose a row layout. ViewHolder.setContent then fills each row by message
 * type. Voice and video files are fetched on demand, and a finished download rebinds the affected
 * rows so they show the local copy.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatRecordShowIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatAlbumItemContentTextView;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DateFormatUtils;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 从某个消息所在的具体位置， 查看聊天记录内容
 */

public class ChatRecordShowActivity extends BaseTitleActivity {

    /**
     * The list view, its adapter and its layout manager are created together in initView. The
     * download callbacks also use mAdapter to refresh rows.
     */
    private RecyclerView mChatRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * This is the single source the adapter, the time-gap check and the download callbacks all
     * read. initMessages replaces it with a new list when the chat type matches one of its cases;
     * otherwise it stays as this empty list.
     */
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();

    /**
     * This is the adapter index the list scrolls to once the adapter is attached.
     */
    private int mPosition;//具体位置
    private String mTargetId;
    private ChatTypeUtils.ChatType mChatType;
    /**
     * This is the stored person record for the target id, or null. A record with isService set to
     * 1 switches the row to the logo avatar and the service tip.
     */
    PersonData personData;

    AudioManager mAudioManager = null;
    /**
     * This holds the maximum volume of the music stream, read in initView.
     */
    int maxVolume;

    /**
     * This maps a message id to the progress view of the holder that last bound that message.
     * Download progress callbacks look it up by id, so updates reach whichever row currently shows
     * the message.
     */
    private HashMap<Long, ChatVideoState> mVideoStateMap = new HashMap<>();

    /**
     * This starts the screen with the given data under the "IntentData" extra key. getIntentData
     * reads the same key back.
     */
    public static void go(Activity activity, EduYunIntentData data) {
        Intent intent = new Intent(activity, ChatRecordShowActivity.class);
        intent.putExtra("IntentData", data);
        activity.startActivity(intent);
    }

    /**
     * getIntentData runs before setContentView and initView because initView needs the loaded
     * message list and the scroll index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_chat_record_show);
        initView();
    }

    @Override
    public void initTitle() {
        this.setTitleMiddle(getResources().getString(R.string.chat_setting_search));
        this.setDefaultBack();
    }

    /**
     * 获取intent 数据
     */
    protected void getIntentData() {
        // The extra is read as Serializable. Only an ActivityChatRecordShowIntentData fills the
        // position, target id and chat type; any other type leaves them at their defaults.
        EduYunIntentData intentData = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData instanceof ActivityChatRecordShowIntentData) {
            ActivityChatRecordShowIntentData data = (ActivityChatRecordShowIntentData) intentData;
            mPosition = data.selection;
            mTargetId = data.uid_target;
            mChatType = data.chat_type;
        }
        // The target id must parse as a long here. The person lookup happens before the messages
        // are loaded.
        personData = new PersonDBImpl(getApplicationContext()).get(Long.parseLong(mTargetId));
        initMessages();
    }

    /**
     * Single chats load the per-user message list. Class, family and group chats all share the
     * group message list, keyed by the same target id.
     */
    private void initMessages() {
        switch (mChatType) {
            case SINGLE:
                mMessageList = ChatUtils.getMessageListForUser(this, mTargetId);
                break;
            case CLASS:
            case FAMILY:
            case GROUP:
                mMessageList = ChatUtils.getMessageGroupListForUser(this, mTargetId);
                break;
            default:
                break;
        }
    }

    private void initView() {
        mChatRecyclerView = (RecyclerView) this.findViewById(R.id.chatRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        // This scroll runs before any adapter is attached. The scroll to mPosition after
        // setAdapter is the one that sets the shown position.
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        mAdapter = new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // The view type packs two values into one int as messageType * 10 plus 0 for sent
                // or 1 for received. For example, a received picture (type 1) becomes 11, and a
                // sent voice message (type 2) becomes 20.
                return mMessageList.get(position).messageType * 10 + (mMessageList.get(position).bSelf ? 0 : 1);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                int layoutId = -1;
                // This unpacks the view type. For example, 11 gives isLeft 1 and messageType 1, so
                // the received picture row is used.
                int isLeft = viewType % 10;
                int messageType = viewType / 10;
                // Only the received branch maps 16776961 to a layout. A sent message of that type,
                // or of any type without a case here, falls back to the plain text row layout.
                if (isLeft == 0) {
                    switch (messageType) {
                        case 0:
                            layoutId = R.layout.row_sent_message;
                            break;
                        case 1:
                            layoutId = R.layout.row_sent_picture;
                            break;
                        case 4:
                            layoutId = R.layout.row_sent_video;
                            break;
                        case 2:
                            layoutId = R.layout.row_sent_voice;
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
                            layoutId = R.layout.row_sent_message;
                            break;
                    }
                } else {
                    switch (messageType) {
                        case 0:
                            layoutId = R.layout.row_received_message;
                            break;
                        case 1:
                            layoutId = R.layout.row_received_picture;
                            break;
                        case 4:
                            layoutId = R.layout.row_received_video;
                            break;
                        case 2:
                            layoutId = R.layout.row_received_voice;
                            break;
                        case 3:
                        case 9:
                        case 7:
                            layoutId = R.layout.row_received_share_message;
                            break;
                        case 5:
                        case 6:
                            layoutId = R.layout.row_received_album_message;
                            break;
                        case 16776961:
                            layoutId = R.layout.row_received_system_gift;
                            break;
                        default:
                            layoutId = R.layout.row_received_message;
                            break;
                    }
                }

                // The row is inflated with the parent only for its layout params and is not
                // attached yet, as RecyclerView requires.
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                ViewHolder vh = new ViewHolder(view);
                return vh;
            }

            // Binding always rereads the message at the current position, so a rebind after a
            // download shows the updated file state.
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                //获取元素
                holder.setContent(mMessageList.get(position));
            }

            @Override
            public int getItemCount() {
                return mMessageList.size();
            }
        };
        mChatRecyclerView.setAdapter(mAdapter);
        // This runs after the adapter is attached, so the list opens at the requested message
        // instead of the last one.
        mChatRecyclerView.scrollToPosition(mPosition);
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The holder caches every view a row layout might contain. Layouts differ by message type, so
     * most lookups can be null, and each handler touches only the views its own layout has. The
     * holder also keeps the bound message for the click and download code.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private RelativeLayout mContentLayout;
        private ImageView mAvatarView;
        private TextView mTextView;
        private ImageView mImageView;
        private TextureVideoView mVideoView;
        private ProgressBar mProgressView;
        private ImageView mStatusView;
        private ViewStub mViewStub;
        private TextView mTimeView;
        private TextView mNameText;
        private TextView mGroupTipText;
        private TextView mShareTitleText;
        private RelativeLayout mShareLayout;
        private ChatVideoState mChatVideoState;
        private ChatMsgInfo mMessage;

        public ViewHolder(View view) {
            super(view);
            mContentLayout = view.findViewById(R.id.message_content);
            mAvatarView = view.findViewById(R.id.view_chat_detail_others_image);

            mTextView = view.findViewById(R.id.tv_chatcontent);
            // The text, image, status and share views are wired to this holder's onClick and
            // onLongClick. Image and video handlers later replace the click listener on their
            // views with their own.
            if (mTextView != null) {
                mTextView.setOnClickListener(this);
                mTextView.setOnLongClickListener(this);
            }

            mImageView = view.findViewById(R.id.iv_sendPicture);
            if (mImageView != null) {
                mImageView.setOnClickListener(this);
                mImageView.setOnLongClickListener(this);
            }
            mProgressView = view.findViewById(R.id.progressBar);
            mStatusView = view.findViewById(R.id.msg_status);
            if (mStatusView != null)
                mStatusView.setOnClickListener(this);

            mViewStub = view.findViewById(R.id.stub_time);
            mNameText = view.findViewById(R.id.sender_name);
            mGroupTipText = view.findViewById(R.id.tip_group_message);

            mShareTitleText = view.findViewById(R.id.tv_chattitle);
            mShareLayout = view.findViewById(R.id.layout_chat_content);

            if (mShareLayout != null) {
                mShareLayout.setOnClickListener(this);
            }
            mVideoView = view.findViewById(R.id.video_chatcontent);
            if (mVideoView != null) {
                mVideoView.setOnClickListener(this);
            }
            mChatVideoState = view.findViewById(R.id.chat_video_progress);
        }

        /**
         * This binds one message. It sets the tip line and the time separator first, then the
         * avatar, the name and the type-specific content. The sent status is set last, only for
         * the user's own messages. A system message hides the content block but keeps the time
         * separator.
         */
        public void setContent(ChatMsgInfo message) {
            mMessage = message;
            if (mGroupTipText != null) {
                // The tip is visible when the message came through a non-zero resource or the
                // target is a service account. A service account's tip text is set after the
                // resource texts, so it takes priority over them.
                if (mMessage.msgResource != 0 || personData != null && personData.isService == 1) {
                    mGroupTipText.setVisibility(View.VISIBLE);
                } else {
                    mGroupTipText.setVisibility(View.GONE);
                }
                if (mMessage.msgResource == 1) {
                    mGroupTipText.setText("该消息来自于群发");
                } else if (mMessage.msgResource == 2) {
                    mGroupTipText.setText("该消息来自于示例平台客服");
                }
                if (personData != null && personData.isService == 1) {
                    mGroupTipText.setText("该消息来自于示例平台客服");
                }
            }
            setTime();
            if (mMessage.isSystem == 0) {
                mContentLayout.setVisibility(View.VISIBLE);
                setAvatar();
                setName();
                switch (mMessage.messageType) {
                    case 0:
                        handleTextMessage();
                        break;
                    case 9:
                    case 3:
                        handleShareMessage();
                        break;
                    case 1:
                        handleImageMessage();
                        break;
                    case 2:
                        handleVoiceMessage();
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
                }

                if (mMessage.bSelf)
                    setSendMessageStatus();
            } else {
                mContentLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Returning true consumes the long press, so no further long-click handling runs.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }

        /**
         * The sender name is hidden for the user's own messages and in single chats. Otherwise it
         * shows the sender's group card, looked up by the target id as an int and the sender id as
         * a long. When the card is just the raw sender id, or the lookup throws, the plain user
         * name is shown instead.
         */
        private void setName() {
            if (mMessage.bSelf || mChatType == ChatTypeUtils.ChatType.SINGLE) {
                if (mNameText != null) {
                    mNameText.setVisibility(View.GONE);
                }
            } else {
                mNameText.setVisibility(View.VISIBLE);
                try {
                    String groupCard = DBCacheImpl.getUserGroupCard(Integer.parseInt(mTargetId), Long.parseLong(mMessage.senderName));
                    if (groupCard.equals(mMessage.senderName)) {
                        groupCard = DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName));
                    }
                    mNameText.setText(groupCard);
                } catch (Exception e) {
                    try {
                        mNameText.setText(DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName)));
                    } catch (Exception e2) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * The time separator lives in a ViewStub. The stub is inflated only on this holder's first
         * need, and the result is kept in mTimeView. Later binds only toggle its visibility,
         * because a stub can be inflated just once.
         */
        private void setTime() {
            if (needDisplayTime(mMessage) && mViewStub != null) {
                if (mTimeView != null)
                    mTimeView.setVisibility(View.VISIBLE);
                else
                    mTimeView = (TextView) mViewStub.inflate();
                // The time shown is relative to now, formatted from the message's send time in
                // milliseconds.
                mTimeView.setText(DateFormatUtils.getRelativeTime(ChatRecordShowActivity.this, mMessage.sendTimeLong));
            } else {
                if (mTimeView != null)
                    mTimeView.setVisibility(View.GONE);
            }
        }

        /**
         * The first message always shows a time. Any later message shows one only when more than
         * 180000 ms (3 minutes) have passed since the previous entry. For example, 150000 ms after
         * the previous message shows no time, while 181000 ms does.
         */
        private boolean needDisplayTime(ChatMsgInfo message) {
            if (mMessageList.indexOf(message) == 0)
                return true;
            ChatMsgInfo previous = mMessageList.get(mMessageList.indexOf(message) - 1);
            return message.sendTimeLong - previous.sendTimeLong > 3 * 60 * 1000;
        }

        /**
         * The target id "10000" and a service account's incoming messages use the bundled logo.
         * All other rows load an image from a path that depends on the sender. If no path is
         * found, the empty string is passed to the image loader.
         */
        private void setAvatar() {
            if (mTargetId.equals("10000")) {
                mAvatarView.setBackgroundResource(R.drawable.logo);
            } else if (personData != null && personData.isService == 1 && !mMessage.bSelf) {
                mAvatarView.setBackgroundResource(R.drawable.logo);
            } else {
                String avatar = "";
                if (mMessage.bSelf) {
                    if (BaseData.getInstance(ChatRecordShowActivity.this).img != null && !TextUtils.isEmpty(BaseData.getInstance(ChatRecordShowActivity.this).img))
                        avatar = BaseData.getInstance(ChatRecordShowActivity.this).img;
                } else if (mMessage.senderName.contains("t_")) {
                    // Sender names containing "t_" are looked up as watch users by the text after
                    // their first two characters, in upper case. For example, "t_ab12" becomes
                    // "AB12".
                    IMEIChild imei = DBCacheImpl.getWatchUser(mMessage.senderName.substring(2).toUpperCase(Locale.getDefault()));
                    if (imei != null) {
                        PersonData p = imei.getPersonData();
                        if (p != null)
                            avatar = p.img_thumbnail;
                    }
                } else {
                    try {
                        // Other senders are parsed as numeric ids for a relation lookup. A parse
                        // or lookup failure is caught, and the avatar path stays empty.
                        RelationData relationData = DBCacheImpl.getRelationData(Long.parseLong(mMessage.senderName));
                        if (relationData != null) {
                            avatar = relationData.getPersonData().img_thumbnail;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FileCacheForImage.DisplayImage(avatar, mAvatarView, new FileCacheForImage.Options());
            }
        }

        /**
         * Album rows show the picture and the content as the title, and the album name in the text
         * view. For type 5 in an album text view, a name longer than 7 characters is cut to its
         * first 6 characters plus "...》". For example, a 10-character name shows 6 characters and
         * the suffix, while a 7-character name shows in full.
         */
        private void handleAlbumMessage() {
            FileCacheForImage.DisplayImage(mMessage.pictureUrl, mImageView, new FileCacheForImage.Options());
            mShareTitleText.setText(mMessage.content);
            if (mTextView instanceof ChatAlbumItemContentTextView) {
                if (mMessage.messageType == 5) {
                    if (mMessage.albumName.length() > 7) {
                        String mName = mMessage.albumName.substring(0, 6) + "...》";
                        mTextView.setText(mName);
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

        /**
         * Class info rows use the share layout. The image loads only when shareImg is non-empty,
         * so an empty value leaves the image view as it was.
         */
        private void handleClassInfoMessage() {
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null)
                mShareTitleText.setText(mMessage.shareTitle);
            if (!TextUtils.isEmpty(mMessage.shareImg)) {
                FileCacheForImage.DisplayImage(mMessage.shareImg, mImageView, new FileCacheForImage.Options());
            }
        }

        private void handleTextMessage() {
            //解析表情
            CharSequence sequence = CommonUtilsManager.getExpressionString(ChatRecordShowActivity.this, mMessage.content, mTextView);
            mTextView.setText(sequence);
        }

        /**
         * A stored local path is used only if that file still exists. Otherwise the content field
         * is loaded as the image's remote address.
         */
        private void handleImageMessage() {
            //本地文件存在时显示本地图片，否则显示网络图片
            if (TextUtils.isEmpty(mMessage.file_local)) {
                FileCacheForImage.DisplayImage(mMessage.content, mImageView, new FileCacheForImage.Options());
            } else {
                if (new File(mMessage.file_local).exists()) {
                    FileCacheForImage.DisplayImage(mMessage.file_local, mImageView, new FileCacheForImage.Options());
                } else {
                    FileCacheForImage.DisplayImage(mMessage.content, mImageView, new FileCacheForImage.Options());
                }
            }
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole message list is handed to a shared holder just before the viewer
                    // opens at this row's adapter position. The viewer can then page through the
                    // same list.
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    ImgVideoActivity.go(ChatRecordShowActivity.this, getPosition());
                }
            });
        }

        /**
         * This holds the icon last set on the voice row. When it is an AnimationDrawable, it is
         * started or stopped to show playback.
         */
        private Drawable mVoiceDrawable;

        private void handleVoiceMessage() {
            mTextView.setText(mMessage.audioLength + "''");
            // With no local file yet, a download of the content address starts and the static
            // sound icon is shown. When the download succeeds, downloadFile sets file_local and
            // refreshes the list, so the next bind takes the other branch.
            if (TextUtils.isEmpty(mMessage.file_local)) {
                /*
                 * 需要动态设置图标
                 * 下载文件后会有该文件的本地路径
                 */
                downloadFile(mMessage.content, getPosition());
                mVoiceDrawable = getApplicationContext().getResources().getDrawable(mMessage.bSelf ? R.drawable.chat_sound_r : R.drawable.chat_sound_l);
                // Received voice rows carry the icon on the left and sent rows on the right. This
                // matches the two bubble directions.
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null, mMessage.bSelf ? mVoiceDrawable : null, null);
            } else {
                if (mMessage.bSelf) {
                    // isAudioPlay equal to 1 selects the playing-state drawable. That drawable is
                    // animated only if it is an AnimationDrawable.
                    mVoiceDrawable = getApplicationContext().getResources().getDrawable(mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_r : R.drawable.chat_sound_r);
                } else {
                    mVoiceDrawable = getApplicationContext().getResources().getDrawable(mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_l : R.drawable.chat_sound_l);
                }
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null, mMessage.bSelf ? mVoiceDrawable : null, null);
                mVoiceDrawable.clearColorFilter();
                if (mVoiceDrawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) mVoiceDrawable;
                    if (mMessage.isAudioPlay == 1) {
                        animationDrawable.start();
                    } else {
                        animationDrawable.stop();
                    }
                }
            }
        }

        private void handleShareMessage() {
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null)
                mShareTitleText.setText(mMessage.shareTitle);
            if (!TextUtils.isEmpty(mMessage.shareImg)) {
                // The share image is fetched with callbacks. The default image shows while loading
                // and on failure, and it is replaced by the bitmap once the fetch completes.
                FileCacheForImage.DownloadImage(mMessage.shareImg, mImageView, new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onStarted(View v, String url) {
                        mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
                    }

                    @Override
                    public void onFailed(View v, String url) {
                        mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
                    }

                    @Override
                    public void onCompleted(View v, Bitmap bitmap, String url, String filePath) {
                        mImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }

        /**
         * This listener is registered when a video download starts. It serves every row whose
         * content equals the finished or progressing address, not just this holder's row.
         */
        FileCacheUtil.onDownloadListener downloadListener = new FileCacheUtil.onDownloadListener() {
            @Override
            public void result(String url, String filePath) {
                // Each matching row is rebound on completion, so handleVideoMessage finds the
                // downloaded path and switches to playback.
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (!StringFormatUtil.isStringEmpty(mMessageList.get(i).content) && !StringFormatUtil.isStringEmpty(url) && mMessageList.get(i).content.equals(url)) {
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void progress(String url, float progress, long max, long cur) {
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).content.equals(url)) {
                        // progress is a fraction (0..1); below 5 percent it is ignored. The map
                        // entry for the message id is reused, so rebinding a recycled holder
                        // redirects updates to its new state view.
                        if (mVideoStateMap.get(mMessageList.get(i).messageId) != null && progress * 100 >= 5) {
                            mVideoStateMap.get(mMessageList.get(i).messageId).setProgress((int) (progress * 100));
                        }
                    }
                }
            }
        };

        /**
         * This registers this holder's progress view for the message id before anything else. The
         * download callbacks then draw on the row that currently shows the message.
         */
        private void handleVideoMessage() {
            mVideoStateMap.put(mMessage.messageId, mChatVideoState);
            if (TextUtils.isEmpty(mMessage.file_local)) {
                ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
                // The height is set to three quarters of the width. For example, a width of 400
                // gives a height of 300. The same params are applied to both the preview image and
                // the video view so they line up.
                layoutParams.height = layoutParams.width * 3 / 4;
                mImageView.setLayoutParams(layoutParams);
                mVideoView.setLayoutParams(layoutParams);
                // No downloaded copy of the remote video exists yet. The preview image and the
                // idle state are shown, and tapping starts the download.
                if (FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content) == null) {
                    mChatVideoState.setVisibility(View.VISIBLE);
                    mChatVideoState.setState(0);
                    mImageView.setVisibility(View.VISIBLE);
                    FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options());
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starting a download is skipped while one for the same address is
                            // already running. This keeps repeated taps from adding a second
                            // download. The progress starts at 5, the same floor the progress
                            // callback uses.
                            if (!FileCacheUtil.fileDowning(ChatRecordShowActivity.this, mMessage.content)) {
                                FileCacheUtil.DownloadFile(ChatRecordShowActivity.this, mMessage.content);
                                FileCacheUtil.addDownloadListener(downloadListener);
                                mChatVideoState.setProgress(5);
                            }
                        }
                    });
                    // This reads back the entry stored at the top of this method for this message
                    // id.
                    mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                } else {
                    mChatVideoState.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mVideoView.setVideoPath(FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content));
                    mVideoView.start();
                }
            } else {
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.height = layoutParams.width * 3 / 4;
                mVideoView.setLayoutParams(layoutParams);
                mImageView.setLayoutParams(layoutParams);
                if (new File(mMessage.file_local).exists()) {
                    // Status 3 shows the progress view in state 2 together with the failure
                    // marker. Status 1 shows progress from 5 while the message is sending. Any
                    // other status hides both.
                    if (mMessage.status == 3)//发送失败
                    {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.VISIBLE);
                        mChatVideoState.setState(2);
                    } else if (mMessage.status == 1)//正在发送
                    {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                        mChatVideoState.setProgress(5);
                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {
                        mChatVideoState.setVisibility(View.GONE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                    }
                    // Only a successfully sent message (status 2) plays the local file. Every
                    // other status shows the video's first frame as a still image.
                    if (mMessage.status == 2)//发送成功
                    {
                        mImageView.setVisibility(View.GONE);
                        mVideoView.setVideoPath(mMessage.file_local);
                        mVideoView.start();
                    } else {
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setImageBitmap(VideoUtil.getVideoFirstFrame(mMessage.file_local));
                    }

                } else {
                    // The local path is set, but the file is gone. This falls back to the same
                    // remote download or playback handling as a message with no local path.
                    if (FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content) == null) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.VISIBLE);
                        mChatVideoState.setState(0);
                        FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options());
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!FileCacheUtil.fileDowning(ChatRecordShowActivity.this, mMessage.content)) {
                                    FileCacheUtil.DownloadFile(ChatRecordShowActivity.this, mMessage.content);
                                    FileCacheUtil.addDownloadListener(downloadListener);
                                    mChatVideoState.setProgress(5);
                                }
                            }
                        });
                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {
                        mChatVideoState.setVisibility(View.GONE);
                        mImageView.setVisibility(View.GONE);
                        mVideoView.setVideoPath(FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content));
                        mVideoView.start();
                    }
                }
            }
            // Tapping the video opens the shared viewer at this row, with the current message
            // list, as picture rows do.
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    ImgVideoActivity.go(ChatRecordShowActivity.this, getPosition());
                }
            });
        }

        /**
         * Statuses 0 and 1 show the spinner, 2 hides both views, and 3 shows the status icon. Any
         * other value leaves both views as the last bind set them.
         */
        private void setSendMessageStatus() {
            switch (mMessage.status) {
                case 0:
                    if (mStatusView != null)
                        mStatusView.setVisibility(View.GONE);
                    if (mProgressView != null)
                        mProgressView.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    if (mStatusView != null)
                        mStatusView.setVisibility(View.GONE);
                    if (mProgressView != null)
                        mProgressView.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    if (mStatusView != null)
                        mStatusView.setVisibility(View.GONE);
                    if (mProgressView != null)
                        mProgressView.setVisibility(View.GONE);
                    break;

                case 3:
                    if (mStatusView != null)
                        mStatusView.setVisibility(View.VISIBLE);
                    if (mProgressView != null)
                        mProgressView.setVisibility(View.GONE);
                    break;
            }
        }

    }


    /**
     * This downloads a voice file into the image cache directory and then marks the message at the
     * given position as local. A null or empty address, or the literal text "null", is ignored.
     */
    public void downloadFile(String file_url, final int position) {
        if (file_url == null || file_url.equals("") || file_url.equals("null")) {
            return;
        }
        DownloadFileTask file = new DownloadFileTask();
        String path = LocalCacheUtil.getImagePath(getApplicationContext());
        File file_Path = new File(path);
        // mkdir creates only the last directory level, so the parent path has to exist already.
        if (!file_Path.exists()) {
            file_Path.mkdir();
        }

        // With no "/" in the URL the cut starts at 0. With no "." after it, the cut runs to the
        // end of the URL.
        int index = file_url.lastIndexOf("/");
        int index1 = index >= 0 ? index : 0;
        int index2 = file_url.lastIndexOf(".");
        if (index2 < index1) {
            index2 = file_url.length();
        }
        String file_type = file_url.substring(index1, index2);
        path += file_type;
        // The message object is captured now, so the download result updates this message even if
        // the list is reloaded before it finishes.
        final ChatMsgInfo message = mMessageList.get(position);

        file.setDownloadListener(new DownloadFileTask.DownloadListener() {
            @Override
            public void progress(int percent, long writen_num, long total_num) {

            }

            @Override
            public void result(String filepath) {
                if (filepath == null) {
                    // A null path means the download failed. The user sees a message, and
                    // file_local stays empty, so the next bind of that row starts another
                    // download.
                    showMessage("下载失败");
                } else {
                    // The message was captured when the download started, so a list change
                    // before the download finishes still updates that message.
                    message.file_local = filepath;
                    refreshListview();
                }
            }

        });
        file.execute(file_url, path);
    }

    /**
     * This refreshes every row. It does nothing if the adapter or the list view has not been
     * created yet.
     */
    private void refreshListview() {
        if (mAdapter != null && mChatRecyclerView != null)
            mAdapter.notifyDataSetChanged();
    }
}
