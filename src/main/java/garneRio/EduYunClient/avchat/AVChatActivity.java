/*
 * Runs a one-to-one audio or video call on the NIM AVChat SDK, either dialing out or answering a
 * call whose AVChatData arrives in the intent. onCreate reads the call parameters and requests
 * camera and microphone permissions where needed, then doTask registers the SDK observers and
 * shows the incoming or outgoing layout. Dialing or accepting enables RTC, applies the shared
 * parameters and a single camera capturer, and onUserJoined switches to the chatting panel and
 * starts its timer. The hang-up buttons and the busy, reject, hang-up, timeout and local-phone
 * observers end through doHungUp, which unregisters the observers and finishes the activity.
 */
package garneRio.EduYunClient.avchat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.receiver.PhoneCallStateObserver;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class AVChatActivity extends BaseActivity implements AVChatStateObserver {
	/**
	 * KEY_ACC_ID, KEY_CALL_TYPE and KEY_UID are read only when the intent carries no AVChatData;
	 * KEY_IN_CALLING is read in every case and picks the incoming or outgoing path.
	 */
	public static final String KEY_ACC_ID = "KEY_ACC_ID";
	public static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";
	public static final String KEY_IN_CALLING = "KEY_IN_CALLING";
	public static final String KEY_UID = "KEY_UID";
	/**
	 * Request code that onRequestPermissionsResult matches, so that only the result of the request
	 * made here is handled.
	 */
	private static final int PERMISSION_REQ_CODE  = 4112;
	/**
	 * Null for an outgoing call until call2 succeeds; doHungUp uses its chat id both to hang up
	 * and to close the push entry.
	 */
	private AVChatData avChatData;// 当前通话数据.
	/**
	 * Selects the branch in doTask, the panels shown by findAudioViews and findVideoViews, the
	 * timeout observer mode and the timeout message.
	 */
	private boolean mIsInComingCall = false;

	/**
	 * Set when the callee agrees or the SDK reports the call established, and cleared after
	 * hangUp2; it gates video teardown, the audio chatting hang-up button and the messages of
	 * onLeaveChannel and the timeout.
	 */
	private boolean isCallEstablish = false;

	/**
	 * Created lazily by outCall or receiveInComingCall and then reused; handSwitchCamera depends
	 * on it already existing.
	 */
	private AVChatCameraCapturer mVideoCapturer;
	// 当前状态
	private CallStateEnum callingState;

	/**
	 * Built once by updateAVChatOptionalConfig and applied with setParameters before each dial or
	 * accept.
	 */
	private AVChatParameters parameters;
	/**
	 * Peer account id, used to dial, to fetch an incoming caller's profile and to bind the remote
	 * renderer.
	 */
	private String mAccid;
	/**
	 * Peer user id from the intent; it stays 0 when AVChatData arrives, since it is read only on
	 * the other branch. Used for the friend lookup and the push calls.
	 */
	private long mTargetId;
	/**
	 * Raw AVChatType value, or -1 when the extra is missing; isVideo compares it with the video
	 * type and inComingCall switches on 1 and 2.
	 */
	private int avChatTypeValue;

	/**
	 * Root layouts of the two screens; initAudio and initVideo show one and hide the other.
	 */
	private LinearLayout avChat_audio;
	private LinearLayout avChat_video;

	// audio_call
	private ImageView head;
	private TextView receiverName;
	private TextView audioIntro;
	/**
	 * The incoming, outgoing and chatting panels are shown one at a time: findAudioViews picks by
	 * direction and showAudioConnectedUi switches to chatting.
	 */
	private LinearLayout audio_in_root;
	private LinearLayout audio_out_root;
	private LinearLayout audio_chatting_root;

	private Chronometer chatTime;
	private ImageView img_hangUp;

	// video_call
	private LinearLayout topLl;
	private ImageView receiverHead;
	private TextView videoReceiverName;
	private View emptyView;
	/**
	 * As on the audio side, findVideoViews and showVideoChattingUi keep exactly one of these
	 * panels visible.
	 */
	private LinearLayout videoIn;
	private LinearLayout videoOut;
	private RelativeLayout videoChatting;
	/**
	 * The two renderers never change layout; swicthRender only exchanges which stream each one
	 * draws.
	 */
	private AVChatSurfaceViewRenderer mLargeRender;// 对方图像
	private AVChatSurfaceViewRenderer mSmallRender;// 自己图像

	private FrameLayout mLargeLayout; // 大图像层
	private FrameLayout mSmallLayout; // 小图像层
	/**
	 * Visible from findVideoViews until onUserJoined hides it once the video call connects.
	 */
	private ImageView mSmallRenderCover;// 当浮层显示时，底层画面显示的一个static图层.

	private Chronometer videoChatTime;
	private ImageView videoChattingHungUp;

	// 对方已挂断后不再切换画面
	private boolean isHungUp = false;

	/**
	 * Only the two roots are found here; the remaining views are found by findAudioViews or
	 * findVideoViews once the call type is known.
	 */
	private void initView() {
		avChat_audio = (LinearLayout) findViewById(R.id.layout_audio);
		avChat_video = (LinearLayout) findViewById(R.id.layout_vedio);
	}

	/**
	 * With a serialized AVChatData under IntentData, account and type come from it; otherwise from
	 * separate extras. A request with an empty account or a user id of 0 finishes before any
	 * layout is set, showing the values only in debug builds. Work continues in doTask, directly
	 * or after the permission result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		avChatData = (AVChatData) intent.getSerializableExtra("IntentData");
		mIsInComingCall = getIntent().getBooleanExtra(KEY_IN_CALLING, false);
		if (avChatData == null) {
			mAccid = intent.getStringExtra(KEY_ACC_ID);
			avChatTypeValue = getIntent().getIntExtra(KEY_CALL_TYPE, -1);
			mTargetId = intent.getLongExtra(KEY_UID, 0);
			if (TextUtils.isEmpty(mAccid) || mTargetId == 0) {
				if(EduYunClientApp.getInstance(AVChatActivity.this).isDebug()){
					showMessage(String.format(Locale.getDefault(), "去电参数异常:(%s)(%d)(%d)", mAccid, avChatTypeValue, mTargetId));
				}
				finish();
				return;
			}
		} else {
			mAccid = avChatData.getAccount();
			avChatTypeValue = avChatData.getChatType().getValue();
		}
		setContentView(R.layout.activity_avchat);
		// Lets the call screen wake the device, show over the keyguard and stay lit for the whole
		// call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		initView();
		// checkPermissions fills tempPermissions, which both this request and its result handler
		// read.
		if (checkPermissions()) {
			doTask();
		} else {
			ActivityCompat.requestPermissions(this, tempPermissions.toArray(new String[tempPermissions.size()]), PERMISSION_REQ_CODE);
		}
	}

	/**
	 * Observers are registered before the call starts so that acks, hang-ups and timeouts raised
	 * right after dialing or accepting are not missed. An incoming call loads the caller's info
	 * over TCP by account id; an outgoing call loads it from the local friend data by target id,
	 * unless it closed at once for want of a network.
	 */
	private void doTask() {
		registerObservers(true);
		if (mIsInComingCall) {
			inComingCall();
		} else {
			outGoingCall();
		}
		if(mIsInComingCall) {
			getTargetInfo();
		}else if (!isFinishing()) {
			getTargetData();
		}
	}

	/**
	 * Permissions still missing at the last checkPermissions call; an empty list means everything
	 * needed is granted.
	 */
	private final List<String> tempPermissions = new ArrayList<>();

	/**
	 * Below Android 6.0 it returns true at once. Otherwise the camera is required only for video
	 * and the microphone always; e.g. an audio call with the microphone denied leaves just
	 * RECORD_AUDIO in the list and returns false.
	 */
	@TargetApi(23)
	private boolean checkPermissions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
			return true;
		}
		tempPermissions.clear();
		if (isVideo() && !PermissionUtils.checkPermission(this, Manifest.permission.CAMERA))
			tempPermissions.add(Manifest.permission.CAMERA);
		if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO))
			tempPermissions.add(Manifest.permission.RECORD_AUDIO);
		return tempPermissions.size() == 0;
	}

	/**
	 * Checks only the permissions that were requested and stops at the first denied one. If all
	 * are granted the call proceeds through doTask. If Android would still show a rationale
	 * (denied without "don't ask again") the call is dropped at once; otherwise a dialog offers
	 * the settings screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQ_CODE: {
				String failedPermission = null;
				boolean isAllGranted = true;
				for (String per : tempPermissions) {
					if (!PermissionUtils.permissionGranted(per, permissions, grantResults)) {
						isAllGranted = false;
						failedPermission = per;
						break;
					}
				}
				if (isAllGranted) {
					doTask();
				} else {
					if(ActivityCompat.shouldShowRequestPermissionRationale(this,failedPermission)){
						permissionsCancelChat();
					}else{
						showRemind();
					}
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Both dialog buttons end the call; confirming opens the app settings first, so the user has
	 * to start a new call after granting.
	 */
	private void showRemind(){
		String remind;
		if(isVideo()){
			remind = "视频通话需要打开摄像头和录音权限,是否进入权限设置界面?";
		}else{
			remind = "语音通话需要打开摄像头和录音权限,是否进入权限设置界面?";
		}
		CommonDialog.Build(this).setMessage(remind).setCancel(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				permissionsCancelChat();
			}
		}).setConfirm("去设置", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startAppSetting();
				permissionsCancelChat();
			}
		}).showconfirm();
	}

	/**
	 * Incoming and outgoing use different codes; both are in the set for which doHungUp sends
	 * hangUp2, and code 5 also skips disableRtc.
	 */
	private void permissionsCancelChat(){
		if (mIsInComingCall) {
			doHungUp(5);
		} else {
			doHungUp(20);
		}
	}

	/**
	 * Decides camera permission, the video layout, enabling video, and which views setTargetInfo
	 * fills.
	 */
	private boolean isVideo(){
		return  avChatTypeValue == AVChatType.VIDEO.getValue();
	}

	/**
	 * Outgoing path: looks the peer up in local friend data by mTargetId; a null result leaves the
	 * default views as they are.
	 */
	private void getTargetData(){
		FriendImpl.getPersonInfo(this, new onPersonListener() {
				@Override
				public void result(RelationData data, PersonEx personEx) {
					if(data!=null){
						PersonData p = data.getPersonData();
						setTargetInfo(p.nick_name,p.img_thumbnail);
					}
				}
			}, mTargetId);
	}

	/**
	 * Incoming path: asks the server over TCP for the profile of mAccid, since mTargetId is
	 * unknown there. Only the first entry of the reply's list is used; a failed result, an empty
	 * list or a parse error leaves the views unchanged.
	 */
	private void getTargetInfo() {
		try {
			final JSONObject jo = new JSONObject();
			jo.put("roomid",0);
			jo.put("accid",mAccid);
			mHostInterface.startTcp(this, 25, 21, jo.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					if(result.isSuccessed()){
						try {
							JSONObject jo = new JSONObject(result.getContent());
							JSONArray ja = jo.optJSONArray("list");
							if(ja!=null && ja.length()>0){
								JSONObject json = ja.getJSONObject(0);
								String  imgthumbnail = json.optString("img_thumbnail");
								String nickname = json.optString("nick_name");
								setTargetInfo(nickname,imgthumbnail);
							}
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the avatar and name of the screen isVideo selects, so it must run after initAudio or
	 * initVideo found those views. The image tag holds the last thumbnail URL so the same URL is
	 * not downloaded twice; an empty URL clears the tag and shows the default head, which is also
	 * the download placeholder.
	 */
	private void setTargetInfo(String name,String thumbnail){
		ImageView img;
		TextView text;
		if(isVideo()){
			img = receiverHead;
			text = videoReceiverName;
		}else{
			img = head;
			text = receiverName;
		}
		Drawable head_drawable = getResources().getDrawable(R.drawable.growth_default_head);
		if (TextUtils.isEmpty(thumbnail)) {
			img.setTag(null);
			img.setImageDrawable(head_drawable);
		} else if (!thumbnail.equals(img.getTag())) {
			img.setTag(thumbnail);
			FileCacheForImage.DownloadImage(thumbnail, img,
					new FileCacheForImage.SimpleDownCaCheListener(head_drawable));
		}
		text.setText(name);
	}

	/**
	 * A new intent sent to the running screen is not read; the call data stays as onCreate set it.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void outGoingCall() {
		// With no network the call is not attempted, the observers doTask registered are removed
		// and the activity closes.
		if (!Utility.isNetworkAvailable(this)) {
			showMessage("网络连接失败，请检查你的网络设置");
			registerObservers(false);
			finish();
			return;
		}
		// The layout must exist before outCall, whose success callback binds mSmallRender.
		if (isVideo()) {
			initVideo();
		} else {
			initAudio();
		}
		outCall();
	}

	/**
	 * Plays the connecting tone, enables RTC, sets up the capturer (for audio calls too) and the
	 * parameters, enables video only for video calls, then dials with call2. On success the
	 * returned data becomes the current call, the push entry is created and the connecting state
	 * that onUserJoined checks is set. On failure RTC is disabled, the tone stopped, observers
	 * removed and the activity closed if it still exists; exceptions are only logged.
	 */
	private void outCall() {
		AVChatSoundPlayer.instance(AVChatActivity.this).play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
		AVChatNotifyOption option = new AVChatNotifyOption();
		option.extendMessage = "extra_data";
		AVChatManager.getInstance().enableRtc();
		if (mVideoCapturer == null) {
			mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
			AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
		}
		updateAVChatOptionalConfig();
		AVChatManager.getInstance().setParameters(parameters);
		if (isVideo()) {
			AVChatManager.getInstance().enableVideo();
		}
		AVChatType type = AVChatType.typeOfValue(avChatTypeValue);
		AVChatManager.getInstance().call2(mAccid, type, option, new AVChatCallback<AVChatData>() {
			@Override
			public void onSuccess(AVChatData data) {
				avChatData = data;
				PushVolteEntity.pushVolte(AVChatActivity.this, avChatData.getChatId(), mAccid,
						mTargetId, avChatTypeValue);

				AVChatManager.getInstance().setupLocalVideoRender(mSmallRender, false, 2);
				if (isVideo()) {
					onCallStateChange(CallStateEnum.VIDEO_CONNECTING);// 视频通话态
				} else {
					onCallStateChange(CallStateEnum.AUDIO_CONNECTING);// 语音通话态
				}

			}

			@Override
			public void onFailed(int code) {
				if (code == 403) {
					showMessage("非法操作或没有权限");
				}
				if(ActivityListUtil.isActivityExists(AVChatActivity.this,AVChatActivity.class)) {
					AVChatManager.getInstance().disableRtc();
					AVChatSoundPlayer.instance(AVChatActivity.this).stop();
					registerObservers(false);
					finish();
				}
			}

			@Override
			public void onException(Throwable e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Registers or removes all five listeners with one flag, so registration and removal stay
	 * paired: doTask passes true and the exit paths pass false. The timeout observer also gets the
	 * call direction.
	 */
	private void registerObservers(boolean register) {
		AVChatManager.getInstance().observeAVChatState(this, register);
		AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
		AVChatTimeoutObserver.getInstance(this).observeTimeoutNotification(timeoutObserver, register, mIsInComingCall);
		AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, register);
		PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpForLocalPhoneObserver, register);
	}

	/**
	 * 被叫方的应答处理.
	 * */
	Observer<AVChatCalleeAckEvent> callAckObserver = new Observer<AVChatCalleeAckEvent>() {
		// Acks to our outgoing call: busy and reject stop the connecting tone, start their own
		// tone and hang up with different codes; agree only marks the call established, while the
		// chatting UI waits for onUserJoined.
		@Override
		public void onEvent(AVChatCalleeAckEvent ackInfo) {
			AVChatSoundPlayer.instance(AVChatActivity.this).stop();
			if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
				AVChatSoundPlayer.instance(AVChatActivity.this).play(AVChatSoundPlayer.RingerTypeEnum.PEER_BUSY);
				doHungUp(19);
				showMessage(getString(R.string.video_busy));
			} else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
				AVChatSoundPlayer.instance(AVChatActivity.this).play(AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT);
				doHungUp(5);
				showMessage(getString(R.string.video_reject));
			} else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
				isCallEstablish = true;
			}
		}

	};

	Observer<AVChatCommonEvent> callHangupObserver = new Observer<AVChatCommonEvent>() {
		// isHungUp is set first so taps on the small picture stop swapping streams while doHungUp
		// closes the screen.
		@Override
		public void onEvent(AVChatCommonEvent avChatHangUpInfo) {
			isHungUp = true;
			showMessage("对方已挂断,通话结束");
			doHungUp(2);
		}
	};

	/**
	 * 电话状态响应
	 */
	@Override
	public void onUserJoined(String account) {
		// For a video call in VIDEO_CONNECTING, which outCall and receiveInComingCall set, the
		// remote stream goes to the large renderer, the local preview is started and unmuted, the
		// cover hidden and both renderers placed in their layouts. The chatting panel then shows
		// with its timer based on elapsedRealtime, so it counts from zero.
		if (callingState == CallStateEnum.VIDEO_CONNECTING) {
			AVChatManager.getInstance().setupRemoteVideoRender(account, mLargeRender, false, 2);
			AVChatManager.getInstance().startVideoPreview();
			mSmallRenderCover.setVisibility(android.view.View.GONE);
			AVChatManager.getInstance().muteLocalVideo(false);
			initSmallRender(mSmallRender);
			initLargeRender(mLargeRender);
		}
		long base = SystemClock.elapsedRealtime();
		if(isVideo()){
			showVideoChattingUi();
			videoChatTime.setBase(base);
			videoChatTime.start();
		}else{
			showAudioConnectedUi();
			chatTime.setBase(base);
			chatTime.start();
		}
	}

	/**
	 * These SDK events change nothing on this screen.
	 */
	@Override
	public void onDisconnectServer(int reason) {}

	@Override
	public void onJoinedChannel(int code, String audioFile, String videoFile, int i) {}

	@Override
	public void onProtocolIncompatible(int result) {}

	@Override
	public void onUserLeave(String account, int event) {}

	/**
	 * For an established call the message tells a peer network fault from a local one by checking
	 * our own connectivity, then hangs up; before that only a no-response notice is shown and the
	 * screen stays open.
	 */
	@Override
	public void onLeaveChannel() {//音视频连接中断时回调
		if (isCallEstablish) {
			if (Utility.isNetworkAvailable(AVChatActivity.this)) {
				showMessage(getString(R.string.peer_net_state_error));
			} else {
				showMessage(getString(R.string.address_error_set));
			}
			doHungUp(19);
		} else {
			showMessage("对方无响应");
		}
	}

	/**
	 * This and the following callbacks only log SDK diagnostics at error level.
	 */
	@Override
	public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
		Log.e("AVChatStateObserver", "onNetworkQuality--"+account+"--"+quality+"audioLostRate"+stats.audioLostRate +
				"rtt"+stats.rtt +"videoLostRate"+ stats.videoLostRate);
	}

	@Override
	public void onCallEstablished() {
		// 注销超时观察者
		AVChatTimeoutObserver.getInstance(this).observeTimeoutNotification(timeoutObserver, false, mIsInComingCall);
		// The flag changes the onLeaveChannel and timeout messages and lets the audio chatting
		// hang-up act; audio is routed to the speaker.
		isCallEstablish = true;
		AVChatManager.getInstance().setSpeaker(true);
	}

	@Override
	public void onDeviceEvent(int code, String desc) {
		Log.e("AVChatStateObserver", "onDeviceEvent"+code+desc);
	}

	@Override
	public void onTakeSnapshotResult(String account, boolean success, String file) {
		Log.e("AVChatStateObserver", "onTakeSnapshotResult"+account+success+file);
	}

	/**
	 * One notice is shown for network types 30, 40 and 50 and another for 70 and 0; any other type
	 * is ignored.
	 */
	@Override
	public void onConnectionTypeChanged(int netType) {
		switch (netType) {
			case 50:
            case 40:
            case 30:
				showMessage(getString(R.string.net_state));
				break;
			case 70:
			case 0:
				showMessage(getString(R.string.address_error_set));
				break;
		}
	}

	@Override
	public void onAVRecordingCompletion(String account, String filePath) {
		Log.e("AVChatStateObserver", "onAVRecordingCompletion"+account+filePath);
	}

	@Override
	public void onAudioRecordingCompletion(String filePath) {
		Log.e("AVChatStateObserver", "onAudioRecordingCompletion"+filePath);
	}

	@Override
	public void onLowStorageSpaceWarning(long availableSize) {
		Log.e("AVChatStateObserver", "onLowStorageSpaceWarning"+availableSize);
	}

	@Override
	public void onAudioMixingProgressUpdated(long current, long total) {
		Log.e("AVChatStateObserver", "onAudioMixingProgressUpdated"+current+total);
	}

	@Override
	public void onFirstVideoFrameAvailable(String account) {
		Log.e("AVChatStateObserver", "onFirstVideoFrameAvailable"+account);

	}

	@Override
	public void onFirstVideoFrameRendered(String user) {
		Log.e("AVChatStateObserver", "onFirstVideoFrameRendered"+user);

	}

	@Override
	public void onVideoFrameResolutionChanged(String user, int width, int height, int rotate) {
		Log.e("AVChatStateObserver", "onVideoFrameResolutionChanged"+user+width+height+rotate);

	}

	@Override
	public void onVideoFpsReported(String user, int fps) {
		Log.e("AVChatStateObserver", "onVideoFpsReported"+user+fps);

	}

	/**
	 * Both frame filters run per frame, so each frame writes a log line; they return false.
	 */
	@Override
	public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
		Log.e("AVChatStateObserver", "onVideoFrameFilter");
		return false;
	}

	@Override
	public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
		Log.e("AVChatStateObserver", "onAudioFrameFilter");
		return false;
	}

	@Override
	public void onAudioDeviceChanged(int device) {
		Log.e("AVChatStateObserver", "onAudioDeviceChanged");

	}

	@Override
	public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
		Log.e("AVChatStateObserver", "onReportSpeaker");

	}

	@Override
	public void onAudioMixingEvent(int event) {
		Log.e("AVChatStateObserver", "onAudioMixingEvent"+event);

	}

	@Override
	public void onSessionStats(AVChatSessionStats sessionStats) {
		Log.e("AVChatStateObserver", "onSessionStats"+sessionStats.toString()+"appCpuRate"+
				sessionStats.appCpuRate +"audioFreeze" +sessionStats.audioFreeze +"rxBytes"+
				sessionStats.rxBytes +"sessionDuration"+sessionStats.sessionDuration +"sysCpuRate"+
				sessionStats.sysCpuRate+"txBytes"+sessionStats.txBytes);
	}

	@Override
	public void onLiveEvent(int event) {
		Log.e("AVChatStateObserver", "onLiveEvent"+event);
	}

	/**
	 * The message depends on state in this order: established call, then unanswered incoming call,
	 * then unanswered outgoing call; every case hangs up with code 20.
	 */
	Observer<Integer> timeoutObserver = new Observer<Integer>() {
		@Override
		public void onEvent(Integer integer) {
			String msg;
			if (isCallEstablish) {
				msg = "通话连接超时,请稍后再试！";
			} else if (mIsInComingCall) {
				msg = "对方已挂断,通话结束";
			} else {
				msg = "对方无响应";
			}
			AVChatActivity.this.showMessage(msg);
			doHungUp(20);
		}
	};

	/**
	 * Raised by PhoneCallStateObserver on a local phone call; code 6 skips hangUp2 in doHungUp but
	 * still disables RTC and closes the screen.
	 */
	Observer<Integer> autoHangUpForLocalPhoneObserver = new Observer<Integer>() {
		@Override
		public void onEvent(Integer integer) {
			showMessage("通话忙,请稍后再试！");
			doHungUp(6);
		}
	};

	/**
	 * Only stores the state; onUserJoined and receiveInComingCall read it.
	 */
	public void onCallStateChange(CallStateEnum state) {
		this.callingState = state;
	}

	private void initAudio() {
		avChat_audio.setVisibility(android.view.View.VISIBLE);
		avChat_video.setVisibility(View.GONE);
		findAudioViews(avChat_audio);
	}

	private void initVideo() {
		avChat_audio.setVisibility(View.GONE);
		avChat_video.setVisibility(android.view.View.VISIBLE);
		findVideoViews(avChat_video);
	}

	/**
	 * Starts the ring tone and picks the layout from the raw type; any value other than 1 or 2
	 * shows neither screen and leaves the state unset.
	 */
	private void inComingCall() {
		AVChatSoundPlayer.instance(this).play(AVChatSoundPlayer.RingerTypeEnum.RING);
		switch (avChatTypeValue) {
			case 1:// 音频
				initAudio();
				onCallStateChange(CallStateEnum.INCOMING_AUDIO_CALLING);// 音频被叫
				break;
			case 2:// 视频
				initVideo();
				onCallStateChange(CallStateEnum.INCOMING_VIDEO_CALLING);// 视频被叫
				break;

			default:
				break;
		}
	}

	/**
	 * Wires the incoming and outgoing buttons to the shared click listener and shows the panel for
	 * the call direction; the chatting hang-up button gets its listener only in
	 * showAudioConnectedUi.
	 */
	private void findAudioViews(View root) {
		head = root.findViewById(R.id.audio_head);
		receiverName = root.findViewById(R.id.receiverName);
		audioIntro = root.findViewById(R.id.audio_chat_intro);
		audio_in_root = root.findViewById(R.id.id_layout_audio_in);
		ImageView img_in_accept = audio_in_root.findViewById(R.id.img_in_accept);
		ImageView img_in_hangUp = audio_in_root.findViewById(R.id.img_in_hangUp);
		img_in_accept.setOnClickListener(mUnDoubleClickListener);
		img_in_hangUp.setOnClickListener(mUnDoubleClickListener);

		audio_out_root = root.findViewById(R.id.id_layout_audio_out);
		ImageView img_out_hangUp = audio_out_root.findViewById(R.id.img_out_hangUp);
		img_out_hangUp.setOnClickListener(mUnDoubleClickListener);

		audio_chatting_root = root.findViewById(R.id.id_layout_audio_chatting);
		chatTime = audio_chatting_root.findViewById(R.id.tv_chatting_time);
		img_hangUp = audio_chatting_root.findViewById(R.id.img_chatting_hangUp);
		if (mIsInComingCall) {
			audio_in_root.setVisibility(View.VISIBLE);
			audio_chatting_root.setVisibility(View.GONE);
			audio_out_root.setVisibility(View.GONE);
			audioIntro.setText("邀请你语音聊天");
		} else {
			audio_in_root.setVisibility(View.GONE);
			audio_chatting_root.setVisibility(View.GONE);
			audio_out_root.setVisibility(View.VISIBLE);
			audioIntro.setText("正在等待对方接受邀请");
		}
	}

	/**
	 * Wires the incoming, outgoing and camera-switch buttons, lets a tap on the small layout swap
	 * streams, and shows the cover until onUserJoined. Both directions show the top bar and
	 * spacer, differing only in panel and intro text; the chatting hang-up is wired later in
	 * showVideoChattingUi.
	 */
	private void findVideoViews(View root) {
		topLl = root.findViewById(R.id.video_top_ll);
		receiverHead = root.findViewById(R.id.receiver_head);
		videoReceiverName = root.findViewById(R.id.receiver_Name);
		emptyView = root.findViewById(R.id.kong_view);
		TextView video_intro = root.findViewById(R.id.video_chat_intro);
		videoIn = root.findViewById(R.id.id_layout_video_in);
		ImageView img_videoIn_hungUp = videoIn.findViewById(R.id.img_videoIn_hungUp);
		ImageView img_videoIn_accept = videoIn.findViewById(R.id.img_videoIn_accept);
		img_videoIn_hungUp.setOnClickListener(mUnDoubleClickListener);
		img_videoIn_accept.setOnClickListener(mUnDoubleClickListener);

		videoOut = root.findViewById(R.id.id_layout_video_out);
		ImageView video_out_img_hangUp = videoOut.findViewById(R.id.video_out_img_hangUp);
		video_out_img_hangUp.setOnClickListener(mUnDoubleClickListener);

		videoChatting = root.findViewById(R.id.id_layout_video_chatting);
		mLargeRender = videoChatting.findViewById(R.id.mLargeRender);
		mSmallRender = videoChatting.findViewById(R.id.mSmallRender);
		mLargeLayout = (FrameLayout) videoChatting.findViewById(R.id.mLargeLayout);
		mSmallLayout = (FrameLayout) videoChatting.findViewById(R.id.mSmallLayout);
		mSmallLayout.setOnTouchListener(touchListener);// 改变大小图像.

		mSmallRenderCover = videoChatting.findViewById(R.id.mSmallRenderCover);
		mSmallRenderCover.setVisibility(View.VISIBLE);
		videoChatTime = videoChatting.findViewById(R.id.chat_totalTime);
		videoChattingHungUp = videoChatting.findViewById(R.id.video_chatting_hungUp);
		ImageView switchCamera = videoChatting.findViewById(R.id.switchCamera);
		switchCamera.setOnClickListener(mUnDoubleClickListener);
		if (mIsInComingCall) {
			topLl.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			videoIn.setVisibility(View.VISIBLE);
			videoOut.setVisibility(View.GONE);
			videoChatting.setVisibility(View.GONE);
			video_intro.setText("邀请您视频聊天");
		} else {
			topLl.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			videoIn.setVisibility(View.GONE);
			videoOut.setVisibility(View.VISIBLE);
			videoChatting.setVisibility(View.GONE);
			video_intro.setText("正在等待对方接受邀请");
		}
	}

	/**
	 * Hides the header and waiting panels so the renderers take the screen, and only now wires the
	 * chatting hang-up button.
	 */
	private void showVideoChattingUi() {
		topLl.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		videoIn.setVisibility(View.GONE);
		videoOut.setVisibility(View.GONE);
		videoChatting.setVisibility(View.VISIBLE);
		videoChattingHungUp.setOnClickListener(mUnDoubleClickListener);
	}

	/**
	 * Back is consumed so the call screen cannot be left without hanging up; other keys behave
	 * normally.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps each button id from findAudioViews and findVideoViews to accepting, a hang-up code or a
	 * camera switch. The audio chatting hang-up acts only once the call is established, while the
	 * video one always hangs up with code 2.
	 */
	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {
			@Override
			public void onUnDoubleClick(View v) {
				switch (v.getId()) {
					case R.id.img_in_accept://audio 接受连接
						receiveInComingCall();
						break;
					case R.id.img_videoIn_accept://video 接受连接
						receiveInComingCall();
						break;
					case R.id.img_in_hangUp:
						doHungUp(20);
						break;
					case R.id.img_videoIn_hungUp:
						doHungUp(5);
						break;
					case R.id.img_out_hangUp://audio拨打
						doHungUp(20);
						break;
					case R.id.video_out_img_hangUp://video拨打
						doHungUp(20);
						break;
					case R.id.img_chatting_hangUp://audio接听
						if (isCallEstablish) {
							doHungUp(2);
						}
						break;
					case R.id.video_chatting_hungUp://video接听
						doHungUp(2);
						break;
					case R.id.switchCamera:
						handSwitchCamera();
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Relies on mVideoCapturer created when the call was dialed or accepted; the switch button
	 * sits only on the video chatting panel.
	 */
	private void handSwitchCamera() {
		mVideoCapturer.switchCamera();
	}

	/**
	 * Video preview is torn down only for an established video call. Codes 2, 5, 19 and 20 also
	 * close the SDK call: with no AVChatData yet and the activity still present it disables RTC
	 * and finishes at once, otherwise hangUp2 is sent, the flag cleared and the push entry closed.
	 * Every code except 5 disables RTC; then the tone stops, observers are removed and the
	 * activity finishes. E.g. code 6 skips hangUp2 but disables RTC.
	 */
	private void doHungUp(int code) {
		if (isVideo() && isCallEstablish) {
			AVChatManager.getInstance().stopVideoPreview();
			AVChatManager.getInstance().disableVideo();
		}
		if(code == 2 || code == 5
				|| code == 19 || code == 20
				) {
			if(avChatData==null){
				if(ActivityListUtil.isActivityExists(AVChatActivity.this,AVChatActivity.class)) {
					AVChatManager.getInstance().disableRtc();
					AVChatSoundPlayer.instance(AVChatActivity.this).stop();
					registerObservers(false);
					finish();
					return;
				}
			}
			// The hangUp2 result is only logged; the screen closes without waiting for it.
			AVChatManager.getInstance().hangUp2(avChatData.getChatId(), new AVChatCallback<Void>() {

				@Override
				public void onSuccess(Void aVoid) {
				}

				@Override
				public void onFailed(int i) {
					Log.d("jd","hangup onFailed->" + i);
				}

				@Override
				public void onException(Throwable throwable) {
					Log.d("jd","hangup onException->" + throwable);
				}
			});
			isCallEstablish = false;
			PushVolteEntity.closeVolte(AVChatActivity.this,avChatData.getChatId(), mTargetId,  avChatTypeValue);
		}
		if(code != 5){
			AVChatManager.getInstance().disableRtc();
		}
		AVChatSoundPlayer.instance(AVChatActivity.this).stop();
		registerObservers(false);
		finish();
	}

	/**
	 * Moves the state from incoming to the matching connecting state, where anything but incoming
	 * audio counts as video. RTC, capturer and parameters are set up as in outCall, with channel
	 * profile 0, and video is enabled and previewed only for video, before accept2. The local
	 * renderer is bound on success, and the ringer stops right after the request without waiting.
	 */
	private void receiveInComingCall() {
		if (callingState == CallStateEnum.INCOMING_AUDIO_CALLING) {
			onCallStateChange(CallStateEnum.AUDIO_CONNECTING);//音频连接中
		} else {
			onCallStateChange(CallStateEnum.VIDEO_CONNECTING);//视频连接中
		}
		AVChatManager.getInstance().enableRtc();
		if(mVideoCapturer == null) {
			mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
			AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
		}

		AVChatManager.getInstance().setChannelProfile(0);
		updateAVChatOptionalConfig();
		AVChatManager.getInstance().setParameters(parameters);
		if (callingState == CallStateEnum.VIDEO_CONNECTING) {
			AVChatManager.getInstance().enableVideo();
			AVChatManager.getInstance().startVideoPreview();
		}
		AVChatManager.getInstance().accept2(avChatData.getChatId(), new AVChatCallback<Void>() {

			@Override
			public void onSuccess(Void aVoid) {
				AVChatManager.getInstance().setupLocalVideoRender(mSmallRender, false, 2);
			}

			@Override
			public void onFailed(int i) {
			}

			@Override
			public void onException(Throwable throwable) {
			}
		});
		AVChatSoundPlayer.instance(AVChatActivity.this).stop();
	}

	private void showAudioConnectedUi() {
		// The microphone is unmuted when the audio call connects, so the call starts with sound
		// sent.
		AVChatManager.getInstance().muteLocalAudio(false);// audio开始通话后, 设置默认的语音状态
		audioIntro.setText("正在语音通话中...");
		audio_in_root.setVisibility(View.GONE);
		audio_out_root.setVisibility(View.GONE);
		audio_chatting_root.setVisibility(View.VISIBLE);

		img_hangUp.setOnClickListener(mUnDoubleClickListener);
	}

	/**
	 * Creates the parameters once and sets the same values on each call: rotation in rendering,
	 * front camera by default, high-quality audio and a maximum video bitrate of 500 in the SDK's
	 * units.
	 */
	private void updateAVChatOptionalConfig() {
		if (parameters == null) {
			parameters = new AVChatParameters();
		}
		//取消使用近距离感应器
		parameters.setBoolean(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, false);
		parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING,true);
		parameters.setBoolean(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA,true);
		parameters.setBoolean(AVChatParameters.KEY_AUDIO_HIGH_QUALITY, true);
		parameters.setInteger(AVChatParameters.KEY_VIDEO_MAX_BITRATE,500);
	}
	//-----------------------------------视频----------------------------------------------

	boolean isLarge = false;

	/**
	 * Unbinds both streams, then rebinds by isLarge as read before touchListener flips it: false
	 * sends remote to B and local to A, true the reverse. Starting from false, the first tap puts
	 * the local picture in the large layout and the remote in the small one; the second restores
	 * them. A always returns to the large layout and B to the small one.
	 */
	private void swicthRender(AVChatSurfaceViewRenderer A,
			AVChatSurfaceViewRenderer B) {
		// 先解除原有的渲染绑定
		AVChatManager.getInstance().setupRemoteVideoRender(mAccid, null, false, 0);
		AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);

		if (isLarge) {
			AVChatManager.getInstance().setupRemoteVideoRender(mAccid, A, false, 2);
			AVChatManager.getInstance().setupLocalVideoRender(B, false, 2);
		} else {
			AVChatManager.getInstance().setupRemoteVideoRender(mAccid, B, false, 2);
			AVChatManager.getInstance().setupLocalVideoRender(A, false, 2);
		}
		initLargeRender(A);
		initSmallRender(B);
	}

	/**
	 * Acts only on finger up and consumes every event; after the peer hung up, taps no longer
	 * swap.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					if (!isHungUp) {
						swicthRender(mLargeRender, mSmallRender);
						isLarge = !isLarge;
					}
					break;
			}
			return true;
		}
	};

	/**
	 * Detaches the surface from any parent first, since a view can have only one parent and
	 * addView would throw otherwise; it is kept below media overlays.
	 */
	private void initLargeRender(AVChatSurfaceViewRenderer surfaceView) {
		if (surfaceView.getParent() != null) {
			((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
		}
		surfaceView.setZOrderMediaOverlay(false);
		mLargeLayout.addView(surfaceView);
	}

	/**
	 * Detaches likewise, then places the small surface above the large one and the window so the
	 * overlapping preview stays visible.
	 */
	private void initSmallRender(SurfaceView surfaceView) {
		if (surfaceView.getParent() != null) {
			((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
		}
		surfaceView.setZOrderMediaOverlay(true);
		surfaceView.setZOrderOnTop(true);
		mSmallLayout.addView(surfaceView);
	}

	/**
	 * Returns the activity itself as a Context.
	 */
	public Context getContext() {
		return this;
	}
}
