// Stand-in for the NetEase AV chat SDK's AVChatManager (a call service) (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NetEase AV chat SDK's AVChatManager (a call service): keeps the call state it
 * is given and answers each operation through its AVChatCallback on the main thread. Operations
 * that need the engine fail with code -1 until enableRtc(). There is no other side: a test plays
 * the peer with fireCalleeAck, fireUserJoined and fireHangUp, which reach the registered observers.
 */
public class AVChatManager {

    public static final int RESULT_ENGINE_DISABLED = -1;

    private static final AVChatManager INSTANCE = new AVChatManager();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    private final List<Observer<AVChatCalleeAckEvent>> ackObservers = new ArrayList<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private final Map<String, AVChatSurfaceViewRenderer> remoteRenders = new HashMap<>();
    private long nextChatId = 1;
    private AVChatData currentChat;
    private boolean rtcEnabled;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean speaker;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean audienceRole;
    private int channelProfile;
    private AVChatCameraCapturer capturer;
    private AVChatSurfaceViewRenderer localRender;

    private AVChatManager() {
    }

    public boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    public boolean disableRtc() {
        rtcEnabled = false;
        videoEnabled = false;
        previewing = false;
        currentChat = null;
        return true;
    }

    public boolean isRtcEnabled() {
        return rtcEnabled;
    }

    public boolean enableVideo() {
        videoEnabled = true;
        return true;
    }

    public boolean disableVideo() {
        videoEnabled = false;
        return true;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
    }

    public AVChatCameraCapturer getVideoCapturer() {
        return capturer;
    }

    public void setParameters(AVChatParameters params) {
        if (params != null) {
            parameters.putAll(params.toMap());
        }
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    public void setChannelProfile(int profile) {
        channelProfile = profile;
    }

    public int getChannelProfile() {
        return channelProfile;
    }

    /**
     * The mirror and scaling type are ignored in this stub; only the render is kept. The SDK's
     * call applies both to the local view.
     */
    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        localRender = render;
        return true;
    }

    public AVChatSurfaceViewRenderer getLocalVideoRender() {
        return localRender;
    }

    /**
     * The mirror and scaling type are ignored here as well; only the render per account is kept.
     */
    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
        return true;
    }

    public AVChatSurfaceViewRenderer getRemoteVideoRender(String account) {
        return remoteRenders.get(account);
    }

    public boolean startVideoPreview() {
        previewing = true;
        return true;
    }

    public boolean stopVideoPreview() {
        previewing = false;
        return true;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
        return true;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public boolean muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
        return true;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    /**
     * In this stub the account and mute flag are ignored and the call always returns true, so no
     * remote audio state is kept. The SDK's call mutes playback of that member's audio.
     */
    public boolean muteRemoteAudio(String account, boolean mute) {
        return true;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public boolean speakerEnabled() {
        return speaker;
    }

    public boolean enableAudienceRole(boolean audience) {
        audienceRole = audience;
        return true;
    }

    public boolean isAudienceRole() {
        return audienceRole;
    }

    /** The id of the call or room in progress, 0 when there is none. */
    public long getCurrentChatId() {
        return currentChat == null ? 0 : currentChat.getChatId();
    }

    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        if (!rtcEnabled) {
            fail(callback);
            return;
        }
        currentChat = new AVChatData(nextChatId++, account, type);
        succeed(callback, currentChat);
    }

    /** Accepting joins the caller's channel: success, then the call counts as established. */
    public void accept2(long chatId, AVChatCallback<Void> callback) {
        if (!rtcEnabled) {
            fail(callback);
            return;
        }
        succeed(callback, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
                    observer.onCallEstablished();
                }
            }
        });
    }

    /**
     * The chat id is ignored in this stub: whatever call is current is dropped and success is
     * posted, even when the engine is off.
     */
    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        currentChat = null;
        succeed(callback, null);
    }

    /** Joining a room: success with the room's chat data, then onJoinedChannel(200, ...). */
    public void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        if (!rtcEnabled) {
            fail(callback);
            return;
        }
        currentChat = new AVChatData(nextChatId++, roomName, type);
        succeed(callback, currentChat);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
                    observer.onJoinedChannel(200, null, null, 0);
                }
            }
        });
    }

    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        currentChat = null;
        succeed(callback, null);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        register(stateObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        register(hangUpObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        register(ackObservers, observer, register);
    }

    /** Plays the callee's answer; an agreeing callee also joins, so the call is established. */
    public void fireCalleeAck(AVChatEventType event) {
        AVChatData chat = currentChat;
        long chatId = chat == null ? 0 : chat.getChatId();
        String account = chat == null ? null : chat.getAccount();
        AVChatCalleeAckEvent ack = new AVChatCalleeAckEvent(chatId, account, event);
        for (Observer<AVChatCalleeAckEvent> observer : new ArrayList<>(ackObservers)) {
            observer.onEvent(ack);
        }
        if (event == AVChatEventType.CALLEE_ACK_AGREE) {
            for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
                observer.onCallEstablished();
                observer.onUserJoined(account);
            }
        }
    }

    /** Plays the other side joining the channel. */
    public void fireUserJoined(String account) {
        for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
            observer.onUserJoined(account);
        }
    }

    /** Plays the other side hanging up; the call ends. */
    public void fireHangUp() {
        AVChatData chat = currentChat;
        currentChat = null;
        AVChatCommonEvent event = new AVChatCommonEvent(chat == null ? 0 : chat.getChatId(),
                chat == null ? null : chat.getAccount(), AVChatEventType.PEER_HANG_UP);
        for (Observer<AVChatCommonEvent> observer : new ArrayList<>(hangUpObservers)) {
            observer.onEvent(event);
        }
    }

    private static <T> void register(List<T> list, T observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    private <T> void succeed(final AVChatCallback<T> callback, final T result) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private void fail(final AVChatCallback<?> callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(RESULT_ENGINE_DISABLED);
                }
            });
        }
    }
}
