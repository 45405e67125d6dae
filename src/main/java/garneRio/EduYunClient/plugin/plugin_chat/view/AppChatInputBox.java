/*
 * Builds the chat screen's input bar and reports finished text and voice messages to the
 * ChatActivity through sendTextMessage and sendVoiceMessage. The bar switches between the soft
 * keyboard, an emoji panel, a more-types panel and a hold-to-speak recorder. The visibility of
 * these panels is shared state read by the click handler, the global layout listener and
 * hideInputBox. Recording state (mRecorder, mTime, audiotime, the wake lock and sIsRecorder) is
 * shared by the touch listener, the one-second timer and upAction. The host must call onPause and
 * onDestroy, because init registers a broadcast receiver that only onDestroy unregisters.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class AppChatInputBox extends FrameLayout implements View.OnClickListener{
    private final static String EDUYUN_CHAT_TABLE = "eduyun_chat_table";
    private final static String EDUYUN_CHAT_KEYBOARD_HEIGHT= "eduyun_chat_keyboard_height";
    /**
     * Any broadcast carrying this action makes mHideReceiver call hideInputBox, so other
     * components can collapse the open panels without holding a reference to this view.
     */
    public static String sHIDE_ACTION_NAME = "garneRio.EduYunClient.hideinput";
    /**
     * Static flag shared by all instances. It is set on ACTION_DOWN before the recorder is built,
     * and cleared at the end of upAction and in the touch listener's default branch.
     */
    public static boolean sIsRecorder;
    /**
     * Two activities are held. mMainActivity is used for the receiver, permissions, the input
     * method and messages; mParentActivity supplies the window, the inflater, preferences and the
     * send and playback calls.
     */
    private ChatActivity mMainActivity;
    private ChatActivity mParentActivity;
    /**
     * Registered in init and unregistered in onDestroy. It reacts only to sHIDE_ACTION_NAME.
     */
    private BroadcastReceiver mHideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String aciton=intent.getAction();
            if(aciton.equals(sHIDE_ACTION_NAME)){
                hideInputBox();
            }
        }
    };

    /**
     * Screen-dim wake lock acquired once recording starts. It is released on release of the
     * button, on cancel, on failure or in onPause.
     */
    private PowerManager.WakeLock mWakeLock;
    private ImageButton mAddButton;
    private Button mSendButton;
    private ImageButton mVoiceButton;
    private EditText mSendTextView;
    private ImageButton emojiButton;
    private SendMoreTypeView mSendMoreTypeView;
    private RelativeLayout chatEmojiLayout;
    private LinearLayout mForbidLayout;
    private RelativeLayout mInputLayout;
    private View mForbidMarkView;
    private View emojiRelative;
    private boolean mIsGroup;
    private boolean mIsWatchChat;
    private boolean mIsServer;

    /**
     * First keyboard height measured by the layout listener, used as the baseline in the saved
     * panel height.
     */
    private int mDefaultHeight = 0;
    /**
     * -1 means the baseline of r.bottom minus screen height has not been captured yet.
     */
    private int mDefaultDelta = -1;
    /**
     * True while the layout listener judges the keyboard to be open.
     */
    private boolean mSendStatus;
    private boolean mFirstIn = true;
    private int mKeyBoardHeight;

    /**
     * Magnitude of the last negative keyboard measurement, added back when the panel height is
     * derived.
     */
    private int mNormalHeight;
    /**
     * Height derived from the keyboard so the replacement panels can match it. It is saved to
     * preferences.
     */
    private int mSendTypeContentHeight;

    /**
     * init runs inside the constructor, so every child view and listener exists once construction
     * returns.
     */
    public AppChatInputBox(ChatActivity activity,ChatActivity context, boolean isWatchChat,boolean isServer, boolean isGroup) {
        super(activity);
        this.mIsWatchChat = isWatchChat;
        this.mIsGroup = isGroup;
        this.mParentActivity = context;
        this.mIsServer = isServer;
        this.mMainActivity = activity;
        init();
    }

    private void init() {
        // Adjust-resize makes the window shrink when the keyboard appears, which keeps the bar
        // above it and changes the visible frame that the layout listener measures.
        mParentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Inflated without a parent; the layout params are supplied later, when the view is added
        // to this FrameLayout.
        View inputBox = LayoutInflater.from(mParentActivity).inflate(R.layout.layout_inputbox, null);

        mAddButton = (ImageButton) inputBox.findViewById(R.id.addButton);

        mAddButton.setOnClickListener(this);
        mSendButton = (Button) inputBox.findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(this);
        mVoiceButton = (ImageButton) inputBox.findViewById(R.id.button_voice);
        // In server mode the voice button is hidden but keeps its click listener.
        if(mIsServer){
            mVoiceButton.setVisibility(GONE);
        }
        mVoiceButton.setOnClickListener(this);
        mSendTextView = (EditText) inputBox.findViewById(R.id.sendText);
        mForbidLayout = inputBox.findViewById(R.id.layout_tip_forbid);
        mInputLayout = inputBox.findViewById(R.id.layout_tip_input);
        emojiButton = (ImageButton) inputBox.findViewById(R.id.emoji);
        emojiButton.setOnClickListener(this);
        chatEmojiLayout = (RelativeLayout) inputBox.findViewById(R.id.add_chat_emoji);
        // The emoji view comes from the host interface and is bound to the text field so the emoji
        // it picks go into it.
        emojiRelative = HostImpl.getHostInterface(mMainActivity).getEmojiLayout(mSendTextView);
        chatEmojiLayout.addView(emojiRelative);
        // Touching the text field collapses the emoji and more-types panels. Returning false lets
        // the EditText still take focus and open the keyboard. mSendMoreTypeView is assigned
        // further down, but it is only read here when a touch arrives.
        mSendTextView.setOnTouchListener(new OnTouchListener() {
            //edittext触摸事件监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatEmojiLayout.setVisibility(GONE);
                mSendMoreTypeView.setVisibility(GONE);
                mVoiceButton.setBackgroundResource(R.drawable.voice);
                return false;
            }
        });
        mVoiceHoldLayout = (LinearLayout) inputBox.findViewById(R.id.btn_press_to_speak);
        mVoiceNoticeText = (TextView) inputBox.findViewById(R.id.voice_notice_text);
        // Watch chat starts directly in hold-to-speak mode.
        if(this.mIsWatchChat){
            mVoiceHoldLayout.setVisibility(VISIBLE);
        }
        mVoiceHoldLayout.setOnTouchListener(new PressToSpeakListen());
        // 注册隐藏输入框广播接收器
        IntentFilter hideFilter = new IntentFilter();
        hideFilter.addAction(sHIDE_ACTION_NAME);
        // Must stay paired with the unregister call in onDestroy.
        mMainActivity.registerReceiver(mHideReceiver,hideFilter);
        mSendMoreTypeView= inputBox.findViewById(R.id.input_type_view);
        // The text watcher, the more-types panel and the keyboard height listener exist only
        // outside watch chat. In watch chat the text field is hidden, leaving voice input only.
        if(!this.mIsWatchChat){
            mSendTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Swaps Send and Add. hasText trims, so a field holding only spaces keeps the
                    // Add button.
                    if(hasText()){
                        mSendButton.setVisibility(VISIBLE);
                        mAddButton.setVisibility(GONE);
                    }else {
                        mSendButton.setVisibility(GONE);
                        mAddButton.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mSendTextView.setOnClickListener(this);
            mSendMoreTypeView.init(mParentActivity, mIsGroup, mIsServer);
            mSendMoreTypeView.setTypeViewVisible(false);
            mSendMoreTypeView.setVisibility(GONE);
            getKeyBoardHeight();
        }else{
            mSendTextView.setVisibility(GONE);
        }


        // Gravity TOP keeps the bar at the top of this frame.
        this.addView(inputBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        PowerManager pm = (PowerManager) mParentActivity.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        // The recording indicator is looked up in the activity's layout, not in the bar. Its
        // drawable must be an AnimationDrawable for the cast to succeed, and setOneShot(false)
        // makes the frames loop.
        mRecordingContainer = (ImageView) mParentActivity.findViewById(R.id.recording_container);
        mRecordAnim = (AnimationDrawable) mRecordingContainer.getDrawable();
        mRecordAnim.setOneShot(false);
        mForbidMarkView = inputBox.findViewById(R.id.mark_forbid_view);
    }


    /**
     * Forwards the stranger state to the more-types panel. It is skipped when that view is absent.
     */
    public void updateStranger(boolean bStranger)
    {
        if(mSendMoreTypeView != null)
            mSendMoreTypeView.resetButtons(bStranger);
    }

    /**
     * Forbidden mode swaps the input row for the tip and mask and closes the keyboard and panels.
     * The four buttons are also made non-clickable so no panel can be reopened.
     */
    public void setForbidType(boolean isForbid){
        if(isForbid){
            mForbidLayout.setVisibility(VISIBLE);
            mForbidMarkView.setVisibility(VISIBLE);
            mInputLayout.setVisibility(GONE);
            hideKeyboard();
        }else{
            mForbidLayout.setVisibility(GONE);
            mForbidMarkView.setVisibility(GONE);
            mInputLayout.setVisibility(VISIBLE);
        }
        mVoiceButton.setClickable(!isForbid);
        mAddButton.setClickable(!isForbid);
        emojiButton.setClickable(!isForbid);
        mSendButton.setClickable(!isForbid);
    }

    /**
     * Closes the keyboard, then the more-types and emoji panels. The hold-to-speak layout is left
     * as it is.
     */
    private void hideKeyboard(){
        hiedInputWindow();
        if( mSendMoreTypeView.getVisibility() == VISIBLE) {
            mSendMoreTypeView.setTypeViewVisible(false);
            mSendMoreTypeView.setVisibility(GONE);
        }
        if(chatEmojiLayout.getVisibility() == VISIBLE) {
            chatEmojiLayout.setVisibility(GONE);
        }
    }

    /**
     * Installs a global layout listener that measures the keyboard on every layout pass. It
     * derives the saved panel height and detects whether the keyboard is open.
     */
    private void getKeyBoardHeight(){
        final View rootView = mParentActivity.getWindow().getDecorView();
        View contentView = rootView.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int rootViewHeight = rootView.getRootView().getHeight();
                //获取视图不可见部分高度（消失部分，多包含了statusBar的高度）
                mKeyBoardHeight = rootViewHeight - (r.bottom - r.top) - ScreenlUtil.getStatusBarHeight(mParentActivity);

                // The first pass fixes the baseline, usually with the keyboard closed.
                if (mFirstIn) {
                    mDefaultHeight = mKeyBoardHeight;
                    mFirstIn = false;
                }
                if (mKeyBoardHeight < 0) {
                    mNormalHeight = Math.abs(mKeyBoardHeight);
                }

                // Only positive heights update the stored value. Example: default 0, normal 0,
                // keyboard 800 gives 800 + 0 - 0 = 800, which is saved. When the height equals the
                // baseline, the previous value is saved again unchanged.
                if (mKeyBoardHeight != 0) {
                    if (mKeyBoardHeight > 0) {
                        //调整替换的高度
                        if (mSendTypeContentHeight != (mKeyBoardHeight + mNormalHeight - mDefaultHeight)) {
                            //保持切换视图的高度跟键盘相同
                            if (mKeyBoardHeight != mDefaultHeight) {
                                if (mSendTypeContentHeight != (mKeyBoardHeight + mNormalHeight - mDefaultHeight)) {
                                    mSendTypeContentHeight = mKeyBoardHeight + mNormalHeight - mDefaultHeight;
                                }
                            }
                            saveKeyboardHeight(mSendTypeContentHeight);
                        }
                    }
                }

                // Keyboard detection runs only while no panel covers the bottom. It compares
                // r.bottom minus screen height against the first such reading. Example: screen
                // 1920, first r.bottom 1920 gives a baseline of 0; after the keyboard opens,
                // r.bottom 1120 gives -800 < 0, so the keyboard counts as shown.
                if (chatEmojiLayout.getVisibility() == GONE && mSendMoreTypeView.getVisibility() == GONE && mVoiceHoldLayout.getVisibility() == GONE) {
                    int height = r.bottom - ScreenlUtil.getScreenHeight(mParentActivity);
                    if (mDefaultDelta == -1) {
                        mDefaultDelta = height;
                    }
                    if (height >= mDefaultDelta) {
                        mSendStatus = false;
                    }
                    if (height < mDefaultDelta) {
                        //弹出键盘
                        mParentActivity.setChatListPadding(0);
                        mSendStatus = true;
                    }
                }

            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Null-safe, and ignores surrounding whitespace.
     */
    private boolean hasText() {
        return mSendTextView != null && mSendTextView.getText().toString().trim().length() > 0;
    }

    /**
     * Every branch does nothing in watch chat. Each toggle closes the other panels and the
     * keyboard so that only one occupies the bottom, then resets the chat list padding.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addButton:
                if(mIsWatchChat){
                    return;
                }

                // While text is present the Add button is hidden by the watcher, so this guard
                // only matters if it is clicked anyway.
                if(hasText()){
                    return;
                }

                // Toggles the more-types panel. Opening it also closes the emoji panel, the
                // keyboard and voice mode, and brings the text field back.
                if( mSendMoreTypeView.getVisibility() == VISIBLE) {
                    mSendMoreTypeView.setTypeViewVisible(false);
                    mSendMoreTypeView.setVisibility(GONE);
                }
                else {
                    chatEmojiLayout.setVisibility(GONE);
                    emojiRelative.setVisibility(GONE);
                    hiedInputWindow();
                    mSendMoreTypeView.setTypeViewVisible(true);
                    mSendMoreTypeView.setVisibility(VISIBLE);
                    mVoiceHoldLayout.setVisibility(GONE);
                    mSendTextView.setVisibility(VISIBLE);
                    mVoiceButton.setBackgroundResource(R.drawable.voice);
                }
                mParentActivity.setChatListPadding(0);
                break;
            case R.id.button_voice:
                if(mIsWatchChat){
                    return;
                }
                // Without microphone permission, the request is made with code 1 and this tap does
                // not switch modes; the user must tap again after granting.
                if (! PermissionUtils.checkPermission(mMainActivity, Manifest.permission.RECORD_AUDIO)){
                    ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.RECORD_AUDIO},
                            1);
                    return;
                }
                // Leaving voice mode shows the text field again and reapplies the watcher's
                // Send/Add rule to the existing text.
                if (mVoiceHoldLayout.getVisibility() == VISIBLE) {
                    mVoiceHoldLayout.setVisibility(GONE);
                    mSendTextView.setVisibility(VISIBLE);
                    mVoiceButton.setBackgroundResource(R.drawable.voice);
                    if(hasText()){
                        mSendButton.setVisibility(VISIBLE);
                        mAddButton.setVisibility(GONE);
                    }else {
                        mSendButton.setVisibility(GONE);
                        mAddButton.setVisibility(VISIBLE);
                    }

                } else {
                    // Entering voice mode hides the text field, the keyboard and both panels, and
                    // swaps the button icon to signal the way back to typing.
                    mVoiceHoldLayout.setVisibility(VISIBLE);
                    mSendTextView.setVisibility(GONE);
                    hiedInputWindow();
                    if(mSendMoreTypeView.getVisibility() == VISIBLE){
                        mSendMoreTypeView.setVisibility(GONE);
                    }
                    if( chatEmojiLayout.getVisibility() == VISIBLE){
                        chatEmojiLayout.setVisibility(GONE);
                    }
                    mVoiceButton.setBackgroundResource(R.drawable.leftbutton);
                }
                mParentActivity.setChatListPadding(0);
                break;
            case R.id.emoji:
                if(mIsWatchChat){
                    return;
                }

                // Toggles the emoji panel. Opening it hides the keyboard, the more-types panel and
                // voice mode.
                if (chatEmojiLayout.getVisibility() == GONE) {
                    hiedInputWindow();
                    emojiRelative.setVisibility(VISIBLE);
                    chatEmojiLayout.setVisibility(VISIBLE);
                    if( mSendMoreTypeView.getVisibility() == VISIBLE){
                        mSendMoreTypeView.setVisibility(GONE);
                    }
                    if(mVoiceHoldLayout.getVisibility() ==  VISIBLE){
                        mVoiceHoldLayout.setVisibility(GONE);
                    }
                    mSendTextView.setVisibility(VISIBLE);
                    mVoiceButton.setBackgroundResource(R.drawable.voice);
                }
                else {
                    emojiRelative.setVisibility(GONE);
                    chatEmojiLayout.setVisibility(GONE);
                }
                mParentActivity.setChatListPadding(0);
                break;
            case R.id.sendButton:
                if(mIsWatchChat){
                    return;
                }
                // The untrimmed text is sent. Clearing the field then fires the watcher, which
                // swaps Send back to Add.
                mParentActivity.sendTextMessage(mSendTextView.getText().toString(), null);
                mSendTextView.setText("");
                break;

        }
    }

    /**
     * commit writes the preference synchronously under a private preferences file.
     */
    private void saveKeyboardHeight(int height) {
        SharedPreferences settingPreferences = mParentActivity.getSharedPreferences(
                EDUYUN_CHAT_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingPreferences.edit();
        editor.putInt(EDUYUN_CHAT_KEYBOARD_HEIGHT, height);
        editor.commit();
    }

    /**
     * Returns 0 when no height has been saved yet.
     */
    private int getLocalKeyboardHeight(){
        SharedPreferences settingPreferences = mParentActivity.getSharedPreferences(
                EDUYUN_CHAT_TABLE, Context.MODE_PRIVATE);
        return settingPreferences.getInt(EDUYUN_CHAT_KEYBOARD_HEIGHT,0);
    }
    /**
     * 隐藏输入键盘
     */
    private void hiedInputWindow() {
        // 隐藏键盘
        if (((InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive() && mMainActivity.getCurrentFocus() != null) {
            ((InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Collapses the panels and releases a wake lock still held by an unfinished recording.
     */
    public void onPause() {
        hideInputBox();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Acts only when some panel or the voice layout is visible; otherwise the padding is left
     * alone.
     */
    public void hideInputBox() {
        if (mSendMoreTypeView.getVisibility() == VISIBLE || mVoiceHoldLayout.getVisibility() == VISIBLE
                || chatEmojiLayout.getVisibility() == VISIBLE) {
            hideKeyboard();
            mParentActivity.setChatListPadding(0);
        }
    }

    /**
     * Unregisters the broadcast receiver and stops the countdown chain. It should be called once,
     * because unregistering a receiver that is not registered throws.
     */
    public void onDestroy() {
        if(mHideReceiver != null){
            mMainActivity.unregisterReceiver(mHideReceiver);
        }
        if(mTimeHandler != null){
            mTimeHandler.removeCallbacks(mTimeRunnable);
        }
    }

    private AnimationDrawable mRecordAnim;
    private ImageView mRecordingContainer;
    private LinearLayout mVoiceHoldLayout;
    private TextView mVoiceNoticeText;
    /**
     * The countdown toast is cancelled before each new one, so only one shows at a time.
     */
    private Toast mToast;
    //录音
    class PressToSpeakListen implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mVoiceNoticeText.setText(mMainActivity.getResources().getString(R.string.button_droptoover));
                    //动画
                    mRecordingContainer.clearAnimation();
                    // Without mounted external storage, returning false means this gesture gets no
                    // further events.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String st3 = mMainActivity.getResources().getString(R.string.Send_voice_need_sdcard_support);
                        mMainActivity.showMessage(st3);
                        return false;
                    }
                    // mTime counts whole seconds. The first tick arrives one second after the
                    // press.
                    mTime = 0;
                    mTimeHandler.postDelayed(mTimeRunnable, 1000);
                    // Any voice playback is stopped before recording starts.
                    mParentActivity.stopPlayVoice();
                    mParentActivity.stoPlay();
					// The name has one-second resolution, so two recordings started in the same
					// second share a file name.
					audioTempPath = gettempfile();//建立录音临时文件名

                    sIsRecorder = true;
                    mRecorder = new MediaRecorder();//实例化录音对象
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    // The AMR-NB output format is set only on API 10 and later. The encoder is
                    // AMR-NB in either case, matching the .amr file name.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    }
                    mRecorder.setOutputFile(audioTempPath);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    if (!mRecordAnim.isRunning()) {
                        mRecordAnim.start();
                        mRecordingContainer.setImageDrawable(mRecordAnim);
                    }
                    try {
                        mRecorder.prepare();
                        mRecorder.start();//开始录音

                        v.setPressed(true);
						// Start time in milliseconds; upAction uses it to reject recordings of one
						// second or less.
						audiotime = System.currentTimeMillis();
                        mWakeLock.acquire();
                        mRecordingContainer.setVisibility(View.VISIBLE);
                        return true;

                    } catch (Exception e) {//录音发生异常时
                        e.printStackTrace();
                        if (mRecordAnim.isRunning()) {
                            mRecordAnim.stop();
                        }
                        v.setPressed(false);
                        if (mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }

                        mRecorder.release();
                        mRecorder = null;
                        mRecordingContainer.setVisibility(View.INVISIBLE);
                        mMainActivity.showMessage("录音失败");
                        mVoiceNoticeText.setText(mMainActivity.getResources().getString(R.string.button_pushtotalk));
                        if(mTimeHandler != null){
                            mTimeHandler.removeCallbacks(mTimeRunnable);
                        }
                        return false;
                    }
                // Extra fingers are ignored.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    return false;
                case MotionEvent.ACTION_MOVE://手指滑动时

                    //设置父控件不处理触摸事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A negative y means the finger is above the button's top edge. The cancel
                    // icon replaces the animation, and moving back below restarts it.
                    if (event.getY() < 0) {//手指上滑，到超出父控件，松开手指时会取消录音
                        if (mRecordAnim.isRunning()) {
                            mRecordAnim.stop();
                        }
                        mRecordingContainer.setImageDrawable(mMainActivity.getResources().getDrawable(R.drawable.voice_cancel));
                    } else {
                        if (!mRecordAnim.isRunning()) {
                            mRecordAnim.start();
                            mRecordingContainer.setImageDrawable(mRecordAnim);
                        }
                    }
                    return true;
                // Releasing above the top edge discards the recording; releasing elsewhere tries
                // to send it.
                case MotionEvent.ACTION_UP://手指松开时
                    //重新让父控件处理触摸事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                    mVoiceNoticeText.setText(mMainActivity.getResources().getString(R.string.button_pushtotalk));
                    v.setPressed(false);
                    if (event.getY() < 0) {
                        //手指上滑，到超出父控件，松开手指时取消录音
                        upAction(false);
                    } else {
                        upAction(true);
                    }
                    if(mTimeHandler != null){
                        mTimeHandler.removeCallbacks(mTimeRunnable);
                    }
                    return true;
                // Covers ACTION_CANCEL and other actions. The recorder is released without stop or
                // send, and the timer and wake lock are cleared here.
                default:
                    mVoiceNoticeText.setText(mMainActivity.getResources().getString(R.string.button_pushtotalk));
                    mRecordingContainer.setVisibility(View.INVISIBLE);
                    if(mTimeHandler != null){
                        mTimeHandler.removeCallbacks(mTimeRunnable);
                    }
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                    if (mRecorder != null) {
                        mRecorder.release();
                        mRecorder = null;
                        sIsRecorder = false;
                    }
                    return false;
            }
        }
    }
    /**
     * Null whenever no recording is in progress. upAction relies on this to skip a second stop.
     */
    private MediaRecorder mRecorder =null;
    String audioTempPath;
	long audiotime ;
    	/**
    	 * Builds the path from the voice cache directory, a fourteen-digit local timestamp to the
    	 * second, and the .amr extension.
    	 */
    	public String gettempfile(){
		final String AUDIO_PATH = LocalCacheUtil.getVoicePath(mParentActivity) + File.separator;
		return AUDIO_PATH + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())+".amr";
	}
    /**
     * Created without a looper argument, so it runs on the thread that builds the view. Each
     * what=1 message advances mTime by one second.
     */
    private Handler mTimeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                mTime ++;
                // From second 50 a countdown toast shows the remaining seconds; for example, mTime
                // 55 shows 5''. Second 60 shows 0'' and then stops the timer and sends. A later
                // ACTION_UP finds mRecorder null and returns early.
                if (mTime >= 50 && mTime < 61) {
                    if(mToast != null){
                        mToast.cancel();
                    }
                    mToast = HeaderToast.makeVoiceTimeText(mMainActivity,"",Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0,0);
                    mToast.setText((60 - mTime)+"''");
                    mToast.show();
                }
                if (mTime == 60) {
                    if(mTimeHandler != null){
                        mTimeHandler.removeCallbacks(mTimeRunnable);
                    }
                    upAction(true);
                }
            }
            super.handleMessage(msg);
        }
    };

    private int mTime = 0;
    /**
     * Each run queues one tick message and reschedules itself one second later. removeCallbacks
     * breaks this chain.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            mTimeHandler.sendMessage(message);
            mTimeHandler.postDelayed(this, 1000);
        }
    };
	/**
	 * true means send and false means discard. The early return covers recordings already sent at
	 * the sixty-second limit or never started; that path skips the sIsRecorder reset at the end.
	 */
	private void upAction(boolean action){

		if (mRecordAnim.isRunning()) {
			mRecordAnim.stop();
		}
		if(mRecorder == null) {
			return;
		}
		mRecordingContainer.setVisibility(View.INVISIBLE);
		if(mWakeLock.isHeld()){
			mWakeLock.release();
		}
		if (!action) {
			mRecorder.release();
			mRecorder = null;
		}
		else {
			try {
				long newtime = System.currentTimeMillis();
				// Example: release 800 ms after start is at most 1000, so the recorder is
				// released, the file is deleted and a too-short image fades out over one second.
				if (newtime-audiotime<=1000){
					mRecorder.release();
					mRecorder = null;
					File temp = new File(audioTempPath);
					if (temp.exists())
					{
						temp.delete();
						audioTempPath = null;
					}

					mRecordingContainer.setVisibility(View.VISIBLE);
					mRecordingContainer.setImageDrawable(mMainActivity.getResources().getDrawable(R.drawable.voice_time_short));
					AlphaAnimation anim = new AlphaAnimation(1,0);
					anim.setDuration(1000);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mRecordingContainer.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					mRecordingContainer.startAnimation(anim);

				}
				else {
					// finally releases the recorder even if stop throws. In that case the
					// exception reaches the outer catch and nothing is sent.
					try {
						mRecorder.stop();
					} finally {
						mRecorder.release();
						mRecorder = null;
					}
					// The duration passed is mTime, the count of timer ticks. A 3.5 s hold
					// therefore reports 3.
					mParentActivity.sendVoiceMessage(audioTempPath, mTime, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMainActivity.showMessage("录音出错");
			}


			// The recorder is stopped before sendVoiceMessage is called with the path. If either
			// branch above ran, mRecorder is already null here, so stop is skipped.
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		}
		// Reached after both cancel and send, so the flag drops once the recorder is gone.
		sIsRecorder = false;
	}
}
