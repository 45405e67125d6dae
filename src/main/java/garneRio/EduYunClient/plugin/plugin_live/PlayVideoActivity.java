package garneRio.EduYunClient.plugin.plugin_live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.ChatRoomMemberEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.plugin.plugin_live.fragment.MsgFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.UsersFragment;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.onChatRoomMemberInterface;
import garneRio.EduYunClient.plugin.plugin_live.media.NEMediaController;
import garneRio.EduYunClient.plugin.plugin_live.media.NEVideoView;
import garneRio.EduYunClient.plugin.plugin_live.view.CustomViewPager;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.LiveEmojiDialog;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

public class PlayVideoActivity extends BaseActivity implements AVChatStateObserver, onIMReceiveMessageListener, onChatRoomMemberInterface {
    /**
     * mVideo_view shows the main stream and mHeader_view the second stream; startLive binds both
     * to the same mMediaController, and onDestroy releases both together.
     */
    private NEVideoView mVideo_view, mHeader_view;
    private NEMediaController mMediaController;//controller interface
    private ImageView iv_buffer;  //application load 占位图片
    private ImageButton mHeader_show_ib;
    //record video weather be paused when app is in the background
    private boolean pauseInBackgroud = true;
    private TextView tv_buffer, tv_camera, studentCameraTv, file_name, teacherName, student_name;
    private View mBuffering_video, teacher_rl, tv_camera_layout, play_toolbar, board_ll, panel, myRenderLayout;
    private TextView type, tv_msg, msgEdit, tv_chatMember;
    private TextView mAttention_teacher_tv;
    private RadioGroup mAnswer_question_rg;
    private RelativeLayout mAnswer_question_rl, mRl_header;
    private Button mAnswer_button;
    private LinearLayout mHeader_ll, mCheck_box_ll, studentPanel, chat_panel, speakMembers;
    /**
     * vedioUrl and headUrl hold the live pull URLs, and board and camera the recording URLs; all
     * four are filled by the getLiveDetail reply and stay null until it arrives.
     */
    private String vedioUrl, headUrl, board, camera;
    private CustomViewPager msg_panel;
    private LiveEmojiDialog emojiDialog;
    private LayoutInflater mInflater;//the layoutInflater
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * answer_id is the id of the question now on screen; it is used to ignore a repeated start
     * message and to match the end message. lastSpeakContent is compared by sendMsg for the 8 s
     * repeat rule.
     */
    private String singleAnswer, s_myuid, answer_id, lastSpeakContent;
    //聊天室成员界面
    private UsersFragment userFragment;
    private MsgFragment msgFragment;
    /**
     * isCheck gates the submit button; it is set by a radio choice or a ticked box and cleared
     * after commit_answer. one_to_one switches the call to video with a local camera preview and
     * disables paging in the message panel.
     */
    private boolean isCheck, isCameraCanUse, one_to_one;
    private AVChatSurfaceViewRenderer myRender;

    private AVChatCameraCapturer mVideoCapturer;
    /**
     * Toggled by the student_show_ib click; true means the local preview is meant to be visible
     * and the server was last told the camera is on.
     */
    private boolean showLocalRender = true;
    private ImageView student_show;

    private XmppIMUtils imUtils;

    /**
     * accid comes from getWyUserInfo and is used in muteRemoteAudio; AudioRoomName names the call
     * room for joinRoom2 and leaveRoom2.
     */
    private String AudioRoomName;
    private String accid;
    /**
     * Chat-room id kept as a decimal string, built from optLong, so a reply without "roomid" gives
     * "0"; doHandUp and enterRoom parse it back with Long.parseLong.
     */
    private String roomId;
    /**
     * isAttention is 1 while the teacher is followed, which the attention button reads to choose
     * follow or unfollow. mType_baned is 1 while posting is muted and 0 while it is allowed.
     */
    private int isAttention, mType_baned;
    private int live_id, ir_type;
    private int teacher_id;
    /**
     * cur_time and SendMsg_time are millisecond timestamps compared by isLast8s; teacheruid is the
     * uid of the member whose user_identity is 0; answerTime is when the current question was
     * shown.
     */
    private long cur_time, SendMsg_time, teacheruid, answerTime;
    /**
     * isFirstIn turns false on the main view's first prepare. isRtcNull is true while RTC is
     * disabled (initially and after leaveAvChat). handRefresh reads both to choose between reload
     * and full restart.
     */
    private boolean isFirstIn = true;
    private boolean isRtcNull = true;
    /**
     * Set once a live main stream has prepared; the camera-toggle click then hides the student
     * camera status text instead of showing it.
     */
    private boolean isConnected = false;
    //0未开始直播 1正在直播 2已结束直播
    private int liveStatus;
    /**
     * Guard for onPrepared: 0 lets the next live prepare call handRefresh once and sets it to 1;
     * the error listener and live_end reset it to 0.
     */
    private int time = 0;
    /**
     * Teacher camera state from message 11: 1 on, 2 off, 0 before any message. handRefresh and the
     * header onPrepared hide the camera notice only when it is 1.
     */
    private int onoroff = 0;
    /**
     * Set when the main stream completes and its player is released; the next press on the
     * controller's pause button restarts the recording instead of pausing it.
     */
    private boolean isDone = false;
    /**
     * Whole live chat history, handed in full to msgFragment.upData after each incoming or sent
     * message.
     */
    private final List<LiveRecordMsgEntity> msgEntities = new ArrayList<>();
    /**
     * members is the list for UsersFragment and the head count; memberArray indexes the same
     * entities by uid for getNickname. getChatroomMembers clears and refills members but only adds
     * to memberArray, so a uid stays in memberArray after it drops out of members.
     */
    private final List<ChatRoomMemberEntity> members = new ArrayList<>();
    private final LongSparseArray<ChatRoomMemberEntity> memberArray = new LongSparseArray<>();

    /**
     * Static, so it is shared by every instance of this screen; it holds media_live or
     * media_record, and onCreate replaces an empty value with media_live.
     */
    public static String media_type;
    private static final String media_live = "live_stream";
    private static final String media_record = "videoondemand";

    private final static String VIDOE_ERROR_INFO = "课程未录制成功，请稍后片刻，或联系客服反馈";
    private String fileName, teacherNameStr;
    /**
     * uids lists the on-mic members in the order their views were added to chat_panel, at most
     * four; hashMap maps each uid to the accid that onReportSpeaker looks up in the energy map.
     */
    private List<Long> uids = new ArrayList<>();
    private HashMap<Long, String> hashMap = new HashMap<>();

    /**
     * Orientation, title and full-screen flags are set before setContentView because
     * requestWindowFeature must come before content is set. The screen registers for call state
     * here and again in getWyUserInfo, and onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideVirtualKey();
        setContentView(R.layout.activity_play);
        AVChatManager.getInstance().observeAVChatState(this, true);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Intent intent = getIntent();
        // Missing extra falls back to live id 160.
        live_id = intent.getIntExtra("live_id", 160);
        fileName = intent.getStringExtra("course_name");
        teacherNameStr = intent.getStringExtra("teacher_name");
        media_type = intent.getStringExtra("media_type");
        one_to_one = intent.getBooleanExtra("one_to_one", false);

        isCameraCanUse = intent.getBooleanExtra("isCameraCanUse", false);
        // The IM helper and s_myuid are bound to the logged-in uid; onIMReceiveMessage compares
        // senderName with s_myuid to drop the user's own echoed messages.
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        s_myuid = String.valueOf(BaseData.getInstance(this).uid);

        // Fallback keeps every later media_type.equals call away from null.
        if (TextUtils.isEmpty(media_type)) {
            media_type = media_live;
        }

        // initView must run first: setListener attaches listeners to the views it finds and uses
        // msgFragment, which it creates.
        initView();
        setListener();

        // The camera toggle and student panel are only shown for one-to-one live sessions;
        // initView leaves them in their layout state otherwise.
        if (one_to_one && media_type.equals(media_live)) {
            mHeader_show_ib.setVisibility(View.VISIBLE);
            studentPanel.setVisibility(View.VISIBLE);
        }
        // Offline start sends no request at all; only the overlay texts change, so vedioUrl and
        // the room data stay null.
        if (!Utility.isNetworkAvailable(this)) {
            tv_buffer.setText("当前网络不可用,请检查网络设置");
            tv_camera.setText("未连接网络");
        } else {
            getLiveDetail(live_id);
        }
    }

    /**
     * Called by the controller's refresh button and, once per prepare cycle, by the main view's
     * onPrepared.
     */
    private void handRefresh() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("当前网络不可用,请检查网络设置");
            return;
        }
        // && binds before ||, so streams reload in place when the main view has prepared once and
        // RTC is on, or for any recorded media. Otherwise it restarts playback and rejoins the
        // call; for example, live with isFirstIn false but isRtcNull true after an error takes the
        // restart branch.
        if (!isFirstIn && !isRtcNull || !media_type.equals(media_live)) {
            mVideo_view.refreshing(vedioUrl);
            mHeader_view.refreshing(headUrl);
            mBuffering_video.setVisibility(View.GONE);
            // Camera notice hides only when the last message 11 said the teacher camera is on.
            if (onoroff == 1) {
                tv_camera_layout.setVisibility(View.GONE);
            } else {
                tv_camera_layout.setVisibility(View.VISIBLE);
            }
        } else {
            startLive(vedioUrl, headUrl);
            startAvChat(AudioRoomName);
        }
    }

    /**
     * Sticky immersive mode lets the navigation bar reappear on a swipe and hide again;
     * onWindowFocusChanged reapplies the flags each time focus returns.
     */
    private void hideVirtualKey() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideVirtualKey();
    }

    /**
     * Live media gets refresh and hand-up handlers; recorded media gets pause, restart and seek
     * handlers. The click, completion, error and prepare listeners below are set for both types.
     */
    private void setListener() {
        if (media_type.equals(media_live)) {
            mMediaController.setMedia_type(media_type);
            mMediaController.setOnRefreshListener(refreshLiveListener);

            mMediaController.setOnHandUpListener(new NEMediaController.HandUpListener() {
                @Override
                public void handUp() {
                    doHandUp(BaseData.getInstance(PlayVideoActivity.this).uid);
                }
            });

        } else if (media_type.equals(media_record)) {
            mMediaController.setMedia_type(media_type);
            mMediaController.setmPauseListener(new NEMediaController.MPauseListener() {
                @Override
                public void mPause() {
                    // After completion the players were released, so a press rebuilds both views
                    // from the recording URLs and empties the message timeline before playing
                    // again.
                    if (isDone) {
                        startLive(board, camera);
                        msgFragment.clearModel();
                        isDone = false;
                    } else {
                        if (mVideo_view.isPaused()) {
                            mVideo_view.pause();
                            mHeader_view.pause();
                        } else {
                            mVideo_view.start();
                            mHeader_view.start();
                        }
                    }

                }
            });

            // Seeks both views to the same millisecond so board and camera stay aligned, and moves
            // the recorded message timeline to match.
            mMediaController.setSeekBarListener(new NEMediaController.seekBarListener() {
                @Override
                public void progreessChange(long timeMS) {
                    if (mVideo_view != null) {
                        mVideo_view.seekTo(timeMS);
                    }
                    if (mHeader_view != null) {
                        mHeader_view.seekTo(timeMS);
                    }
                    if (media_type.equals(media_record)) {
                        msgFragment.setSeekTime(timeMS, live_id);
                    }
                }
            });
        }
        // Double tap on the main view shows or hides the header strip.
        mVideo_view.setOnDoubleClickListener(new NEVideoView.onDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                if (mHeader_ll.getVisibility() == View.GONE) {
                    mHeader_ll.setVisibility(View.VISIBLE);
                } else {
                    mHeader_ll.setVisibility(View.GONE);
                }
            }
        });
        mVideo_view.setSingleClickListener(new NEVideoView.SingleClickListener() {
            @Override
            public void singleClick() {
                mVideo_view.toggleMediaControlsVisiblity();
            }
        });
        // Taps are ignored until the second view has a URI. Otherwise the main view, board area,
        // teacher area and message panel are hidden or shown together, so the second stream can
        // fill the screen.
        mHeader_view.setSingleClickListener(new NEVideoView.SingleClickListener() {
            @Override
            public void singleClick() {
                if (mHeader_view.getVideoURI() == null) {
                    return;
                }
                if (board_ll.getVisibility() == View.VISIBLE) {
                    board_ll.setVisibility(View.GONE);
                    teacher_rl.setVisibility(View.GONE);
                    panel.setVisibility(View.GONE);
                    mVideo_view.setVisibility(View.GONE);
                } else {
                    board_ll.setVisibility(View.VISIBLE);
                    teacher_rl.setVisibility(View.VISIBLE);
                    mVideo_view.setVisibility(View.VISIBLE);
                    panel.setVisibility(View.VISIBLE);
                }
            }
        });
        // The player is stopped and released here, so recorded playback can only restart through
        // startLive, which isDone triggers from the pause button.
        mVideo_view.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer mp) {
                mp.stop();
                mp.release();
                isDone = true;
                mMediaController.setEnabled(true);
                mBuffering_video.setVisibility(View.VISIBLE);
                iv_buffer.setImageResource(R.drawable.live_done);
                tv_buffer.setText(R.string.video_buffer_done);
            }
        });
        mHeader_view.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer mp) {
                mp.stop();
                mp.release();
                tv_camera_layout.setVisibility(View.VISIBLE);
                tv_camera.setText(R.string.live_buffer_finish);
            }
        });
        // The overlay shows a not-started or network message for live media and VIDOE_ERROR_INFO
        // for recordings. The call room is then left and time is reset, so the next successful
        // prepare calls handRefresh again.
        mVideo_view.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer mp, int what, int extra) {
                mp.stop();
                mp.release();
                mBuffering_video.setVisibility(View.VISIBLE);
                iv_buffer.setImageResource(R.drawable.live_done);
                if (media_type.equals(media_live)) {
                    if (!Utility.isNetworkAvailable(PlayVideoActivity.this)) {
                        tv_buffer.setText("网络连接异常");
                    } else {
                        tv_buffer.setText("该房间还未开始直播,请耐心等待");
                    }
                } else {
                    tv_buffer.setText(VIDOE_ERROR_INFO);
                }
                leaveAvChat(AudioRoomName);
                time = 0;
                return true;
            }
        });

        // On the first live prepare, time is 0, so handRefresh runs. With isFirstIn just set false
        // and RTC already enabled by startAvChat, it reloads the streams, and time 1 stops later
        // prepares from calling it again. Recorded media instead passes the duration to
        // msgFragment and asks for the first message range.
        mVideo_view.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer mp) {
                isFirstIn = false;
                mBuffering_video.setVisibility(View.GONE);
                if (media_type.equals(media_live)) {
                    if (time == 0) {
                        handRefresh();
                        time = 1;
                    }
                    isConnected = true;
                } else {
                    msgFragment.setTotalTime(mp.getDuration());
                    getRecordMsg(0, 10);
                }
                // In one-to-one sessions, the student camera status text is hidden when camera
                // permission was granted and otherwise shows that permission is off.
                if (one_to_one) {
                    if (isCameraCanUse) {
                        studentCameraTv.setVisibility(View.GONE);
                    } else {
                        studentCameraTv.setVisibility(View.VISIBLE);
                        studentCameraTv.setText("未开启权限");
                    }
                }
            }
        });

        // For live media, the camera notice hides only if the teacher camera is known to be on
        // (onoroff 1); recorded media always hides it.
        mHeader_view.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer mp) {
                if (media_type.equals(media_live)) {
                    if (onoroff == 1) {
                        tv_camera_layout.setVisibility(View.GONE);
                    } else {
                        tv_camera_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_camera_layout.setVisibility(View.GONE);
                }
            }
        });

        // The second view's failure only touches the camera notice; unlike the main view's error
        // handler it does not leave the call.
        mHeader_view.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer mp, int what, int extra) {
                mp.stop();
                mp.release();
                tv_camera_layout.setVisibility(View.VISIBLE);
                if (media_type.equals(media_live)) {
                    if (!Utility.isNetworkAvailable(PlayVideoActivity.this)) {
                        tv_camera.setText("网络连接异常");
                    } else {
                        tv_camera.setText("未开启直播");
                    }
                } else {
                    tv_camera.setText(VIDOE_ERROR_INFO);
                }

                return true;
            }
        });

        mVideo_view.setOnSeekCompleteListener(new NELivePlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(NELivePlayer nelivePlayer) {

            }
        });

        // Repaints every option, black for the checked one and white for the rest, and keeps the
        // checked label in singleAnswer for commit_answer.
        mAnswer_question_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                isCheck = true;
                for (int x = 0; x < group.getChildCount(); x++) {
                    RadioButton btn = (RadioButton) group.getChildAt(x);
                    if (btn != null && btn.isChecked()) {
                        btn.setTextColor(Color.BLACK);
                        singleAnswer = btn.getText().toString();
                    } else {
                        btn.setTextColor(Color.WHITE);
                    }
                }
            }
        });
        // MsgFragment asks for further recorded-message ranges through this callback, which runs
        // the same request as the initial getRecordMsg(0, 10).
        msgFragment.setOnGetMoreRecordMsg(new MsgFragment.GetMoreRecordMsg() {
            @Override
            public void getMore(long start, long end) {
                getRecordMsg(start, end);
            }
        });
    }

    /**
     * Fetches the call account for the current uid. Only a successful reply registers the call
     * observer and enters the chat room, so enterRoom never runs without accid set.
     */
    private void getWyUserInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(PlayVideoActivity.this).uid);
            mHostInterface.startTcp(this, 25, 1, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            accid = jsonObject.optString("accid");
                            registerObservers(true);
                            enterRoom();
                        } catch (JSONException e) {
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
     * Requests recorded chat messages between s_time and e_time for this live id. The reply's
     * "list" entries become entities, passed to scheduleMessages with the end time before the
     * start time.
     */
    public void getRecordMsg(final long s_time, final long e_time) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_time", s_time);
            jsonObject.put("live_id", live_id);
            jsonObject.put("end_time", e_time);
            mHostInterface.startTcp(this, 25, 22, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            List<LiveRecordMsgEntity> list = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = (JSONObject) array.get(i);
                                list.add(new LiveRecordMsgEntity(o));
                            }
                            msgFragment.scheduleMessages(list, e_time, s_time);
                        } catch (JSONException e) {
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
     * Shows the buffering overlay, binds the controller to both views and loads them, the second
     * view first. An empty second URL leaves that view unloaded with a blank camera text. The show
     * and hide listeners are reattached on every call.
     */
    private void startLive(String url, String Url2) {
        iv_buffer.setImageResource(R.drawable.waiting);
        mBuffering_video.setVisibility(View.VISIBLE);
        tv_buffer.setText(R.string.live_buffer_opening);
        tv_camera.setText(R.string.nim_status_connecting);
        mMediaController.setVideoView(mVideo_view, mHeader_view);
        mMediaController.setHeaderLL(mHeader_ll);
        mMediaController.setLiveType(one_to_one);
        tv_camera_layout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(Url2)) {
            tv_camera.setText("");
        } else {
            headerViewSet(Url2, media_type);
        }
        videoViewSet(url, media_type);
        mMediaController.setOnShownListener(mOnShowListener);
        mMediaController.setOnHiddenListener(mOnHiddenListener);
    }

    @Override
    public void onIMReceiveMessage(ChatMsgInfo msgInfo, IMSendUserBean imSendUserBean) {
        // The user's own messages are skipped here because sendMsg already adds a local copy.
        if (s_myuid.equals(msgInfo.senderName)) {
            return;
        }
        LiveRecordMsgEntity entity = new LiveRecordMsgEntity(msgInfo, imSendUserBean);
        // && binds before ||: a message gets teacherNameStr as its name when it comes from the
        // known teacher uid, or any message in a one-to-one session, provided a name was passed
        // in.
        if (teacheruid != 0 && entity.from == teacheruid || one_to_one) {
            if (!TextUtils.isEmpty(teacherNameStr)) {
                entity.name = teacherNameStr;
            }
        }
        msgEntities.add(entity);
        if (msgFragment != null) {
            msgFragment.upData(msgEntities);
        }
    }

    /**
     * =======================IM IMPL===================================
     */
    @Override
    public void onIMReceiveDefineMessage(ExtMesBean extMesBean) {
        // Only ext_mes_type 0 is handled; a body that is not valid JSON is dropped after logging.
        if (extMesBean.ext_mes_type != 0) return;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(extMesBean.content);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        switch (extMesBean.modify_mes_type) {
            case 0: //开始答题
                // Each case checks live_id first, so messages for other sessions return early;
                // case 10 is the only one with no such check.
                int live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m) return;
                String answer_id_m = jsonObject.optString("answer_id");//每次根据answer_id判断是否为同一个题目

                // A start message whose non-empty answer_id equals the current one is ignored; an
                // empty id always rebuilds the question.
                if (!TextUtils.isEmpty(answer_id_m)) {
                    if (answer_id_m.equals(answer_id)) {
                        break;
                    }
                }
                answer_id = answer_id_m;

                List<String> strings = new ArrayList<>();
                JSONArray array = jsonObject.optJSONArray("chooseitem");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        strings.add(array.optString(i));
                    }
                }
                // ir_type 0 builds radio buttons; any other value builds check boxes.
                // commit_answer later reads only 0 or 1.
                ir_type = jsonObject.optInt("ir_type");
                if (0 == ir_type) {//分为单选或多选
                    singleChoose(strings);
                } else {
                    undefineChoose(strings);
                }
                break;
            case 1://结束答题
                live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m) return;
                String end_answer = jsonObject.optString("answer_id");
                // End applies only to the question on screen; clearing answer_id lets a later
                // start with the same id show again.
                if (end_answer == null || !end_answer.equals(answer_id)) break;
                mAnswer_question_rl.setVisibility(View.GONE);
                answer_id = "";
                break;
            case 3://直播结束
                live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m) return;
                live_end();
                break;
            case 6://应老师邀请连麦
                live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m || one_to_one) return;
                long live_uid = jsonObject.optLong("uid");
                // When the invited uid is this user, audience role is turned off so local audio is
                // sent; that happens even when the panel is full.
                if (live_uid == BaseData.getInstance(this).uid) {
                    AVChatManager.getInstance().enableAudienceRole(false);
                }
                speakMembers.setVisibility(View.VISIBLE);
                // Duplicates are ignored and at most four members are shown; a fifth invitation
                // still makes the panel visible but adds no view.
                if (!uids.contains(live_uid) && uids.size() < 4) {
                    AddItemView(live_uid);
                    uids.add(live_uid);
                    String m_accid = jsonObject.optString("accid");
                    hashMap.put(live_uid, m_accid);
                }
                break;
            case 7://取消连麦
                live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m || one_to_one) return;
                long down_id = jsonObject.optLong("uid");
                // uid 0 clears every on-mic view and returns this user to audience role; hashMap
                // entries are kept.
                if (down_id == 0) {//0表示所有人取消连麦
                    chat_panel.removeAllViews();
                    speakMembers.setVisibility(View.GONE);
                    AVChatManager.getInstance().enableAudienceRole(true);
                    uids.clear();
                } else {
                    if (uids.contains(down_id)) {
                        uids.remove(down_id);
                    }
                    if (down_id == BaseData.getInstance(this).uid) {//如果是自己取消就变回观众更换状态
                        AVChatManager.getInstance().enableAudienceRole(true);
                    }
                    // Each child's tag is the boxed uid set by AddItemView, so the cast to long
                    // matches it against down_id; only the first match is removed.
                    for (int i = 0; i < chat_panel.getChildCount(); i++) {
                        View view = chat_panel.getChildAt(i);
                        long tag_uid = (long) view.getTag();
                        if (tag_uid == down_id) {
                            chat_panel.removeView(view);
                            break;
                        }
                    }
                    if (chat_panel.getChildCount() == 0) {
                        speakMembers.setVisibility(View.GONE);
                    }
                }
                break;
            case 8://直播状态变更
                live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m) return;
                if (one_to_one) {
                    myRenderLayout.setVisibility(View.VISIBLE);
                    studentCameraTv.setVisibility(View.VISIBLE);

                }
                // Restart happens only when both live URLs are non-empty; otherwise only the
                // one-to-one views are shown.
                if (vedioUrl != null && headUrl != null && !TextUtils.isEmpty(vedioUrl) && !TextUtils.isEmpty(headUrl)) {
                    startLive(vedioUrl, headUrl);
                    startAvChat(AudioRoomName);
                }
                break;
            case 10://关闭聊天室
                // This case has no live_id check: any such message leaves the call and chat room,
                // shows the message and closes the screen.
                String message = jsonObject.optString("message");
                leaveAvChat(AudioRoomName);
                leaveRoom();
                showMessage(message);
                finish();
                break;
            case 11://摄像头开启提醒
                live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m) return;
                onoroff = jsonObject.optInt("onoroff");
                // Value 1 hides the notice only if the camera stream is already playing; otherwise
                // the header onPrepared hides it later. Value 2 shows the camera-off text; other
                // values leave the notice as it is.
                switch (onoroff) {
                    case 1:
                        if (mHeader_view.isPlaying()) {
                            tv_camera_layout.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        tv_camera_layout.setVisibility(View.VISIBLE);
                        tv_camera.setText(R.string.camera_buffer_not_open);
                        break;
                }
                int is_hands_up = jsonObject.optInt("is_hands_up");//该人是否主动举手
                int is_talking = jsonObject.optInt("is_talking");//该人是否可以语音
                long uid = jsonObject.optLong("uid");
                // Only is_talking 1 aimed at this user's uid changes the call role, to a speaker.
                if (uid == BaseData.getInstance(PlayVideoActivity.this).uid && is_talking == 1) {
                    AVChatManager.getInstance().enableAudienceRole(false);
                }
                break;
            case 15:
                live_id_m = jsonObject.optInt("live_id");
                uid = jsonObject.optLong("uid");
                // uid 0 addresses everyone in the session; any other uid applies only to this
                // user. type 1 mutes posting and 0 allows it; other values change nothing.
                if (live_id != live_id_m || (uid != 0 && uid != BaseData.getInstance(PlayVideoActivity.this).uid)) {
                    return;
                }
                mType_baned = jsonObject.optInt("type"); // 1为禁言  0为取消禁言
                if (mType_baned == 1) {
                    showMessage(getResources().getString(R.string.banned_to_post));
                    msgEdit.setEnabled(false);
                    msgEdit.setText(getResources().getString(R.string.has_been_banned));
                } else if (mType_baned == 0) {
                    showMessage(getResources().getString(R.string.agree_to_post));
                    msgEdit.setEnabled(true);
                    msgEdit.setText(getResources().getString(R.string.click_input));
                }
                break;
            case 16:
                live_id_m = jsonObject.optInt("live_id");
                uid = jsonObject.optLong("uid");
                // Same targeting as the mute message: uid 0 or this user's uid closes the screen
                // after a notice.
                if (live_id != live_id_m || (uid != 0 && uid != BaseData.getInstance(PlayVideoActivity.this).uid)) {
                    return;
                }
                showMessage(getResources().getString(R.string.kicked_out));
                finish();
                break;
            case 17:
                live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m) return;
                // Reloads the whole member list from the server.
                getChatroomMembers();
                break;
            case 18:
                live_id_m = jsonObject.optInt("live_id");
                if (live_id != live_id_m) return;
                int size = members.size();
                if (size > 0) {
                    // The uid to drop is read from the "accid" field as a long; the first member
                    // with that uid is removed from members and the count is refreshed, while
                    // memberArray keeps the entry.
                    long khUid = jsonObject.optLong("accid");
                    for (int i = 0; i < size; i++) {
                        ChatRoomMemberEntity member = members.get(i);
                        if (member.uid == khUid) {
                            members.remove(i);
                            if (userFragment != null) {
                                userFragment.update(members);
                            }
                            updateRoomName();
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Leaves the call, then pauses and releases both players and shows the finished overlay with
     * quiz and on-mic panels hidden. time is reset so a later prepare can call handRefresh again.
     */
    private void live_end() {
        leaveAvChat(AudioRoomName);
        mVideo_view.pause();
        mVideo_view.release();
        mHeader_view.pause();
        mHeader_view.release();
        mBuffering_video.setVisibility(View.VISIBLE);
        tv_camera_layout.setVisibility(View.VISIBLE);
        iv_buffer.setImageResource(R.drawable.live_done);
        tv_buffer.setText(R.string.live_buffer_done);
        tv_camera.setText(R.string.live_buffer_finish);
        mAnswer_question_rl.setVisibility(View.GONE);
        speakMembers.setVisibility(View.GONE);
        mAnswer_question_rg.setVisibility(View.GONE);
        mCheck_box_ll.setVisibility(View.GONE);
        time = 0;
    }

    private void doHandUp(long userId) {
        // The offline check only shows a notice; the request below is still sent.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("当前网络不可用,请检查网络设置");
        }
        JSONObject object = new JSONObject();
        try {
            object.put("uid", userId);
            object.put("live_id", live_id);
            // roomId is parsed as a long here, while setCameraState sends it as the string.
            object.put("roomid", Long.parseLong(roomId));
            HostImpl.getHostInterface(PlayVideoActivity.this).startTcp(this, 25, 23, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    // The result is parsed without checking isSuccessed: res -1 is silent, 0 shows
                    // the server's reason, 1 confirms the hand-up, and other values are ignored.
                    try {
                        JSONObject object1 = new JSONObject(result.getContent());
                        int res = object1.optInt("res");
                        switch (res) {
                            case -1:
                                break;
                            case 0:
                                String reason = object1.optString("reason");
                                showMessage(reason);
                                break;
                            case 1:
                                showMessage("举手成功");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用来获取直播的状态
     *
     * @param live_id
     */
    private void getLiveDetail(int live_id) {
        // Session details come back as JSON. An unsuccessful reply shows its content and stops, so
        // no URLs or room data are set and nothing further starts.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id", live_id);
            mHostInterface.startTcp(this, 25, 5, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        teacher_id = jsonObject.optInt("teacher_id");
                        jsonObject.optInt("live_id");
                        roomId = "" + jsonObject.optLong("roomid");
                        jsonObject.optString("creat_time");
                        AudioRoomName = jsonObject.optString("AudioRoomName");
                        vedioUrl = jsonObject.optString("wb_pull_url_rtmp");
                        headUrl = jsonObject.optString("pull_url_rtmp");
                        // Defaults to 0 (not started) when the field is missing; enterRoom
                        // switches on it.
                        liveStatus = jsonObject.optInt("live_status", 0);
                        board = jsonObject.optString("record_url_board");
                        camera = jsonObject.optString("record_url_camera");
                        isAttention = jsonObject.optInt("attentioned");
                        mType_baned = jsonObject.optInt("is_muted"); // 1为禁言  0为取消禁言
                        if (isAttention == 1) {
                            mAttention_teacher_tv.setText("取消关注");
                        } else {
                            mAttention_teacher_tv.setText("关注老师");
                        }
                        // Live media shows the input box and continues through getWyUserInfo to
                        // enterRoom; recorded media hides it and starts both recording streams at
                        // once.
                        if (media_type.equals(media_live)) {
                            msgEdit.setVisibility(View.VISIBLE);
                            getWyUserInfo();
                        } else if (media_type.equals(media_record)) {//录播直接走这里
                            if (camera != null && board != null) {
                                msgEdit.setVisibility(View.GONE);
                                startLive(board, camera);
                            }
                        }
                        // The mute state from "is_muted" is applied to the input box for both
                        // media types; values other than 0 and 1 leave it unchanged.
                        if (mType_baned == 1) {
                            msgEdit.setEnabled(false);
                            msgEdit.setText(getResources().getString(R.string.has_been_banned));
                        } else if (mType_baned == 0) {
                            msgEdit.setEnabled(true);
                            msgEdit.setText(getResources().getString(R.string.click_input));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Each on-mic view is tagged with its uid as a boxed Long, which case 7 and onReportSpeaker
     * read back. The view is added at once; nickname and avatar fill in when the person lookup
     * returns, and a null PersonData leaves them blank.
     */
    private void AddItemView(final long uid) {
        View view = mInflater.inflate(R.layout.avchat_online_user, null, false);
        view.setTag(uid);
        final TextView nickName = (TextView) view.findViewById(R.id.chat_online_nickname);
        final CircleImageView userAvatar = (CircleImageView) view.findViewById(R.id.chat_online_head);
        FriendImpl.requestPersonInfo(this, new onPersonListener() {
            @Override
            public void result(RelationData relationData, PersonEx account) {
                PersonData personData = relationData.getPersonData();
                if (personData == null) return;
                nickName.setText(personData.nick_name);
                FileCacheForImage.DisplayImage(personData.img_thumbnail, userAvatar, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
            }
        }, uid);
        chat_panel.addView(view);
    }


    private void startAvChat(final String RoomName) {
        // RTC is enabled before any parameter or join call, and isRtcNull is cleared so
        // handRefresh will reload instead of rejoining.
        AVChatManager.getInstance().enableRtc();
        isRtcNull = false;
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);
        try {
            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One-to-one joins as video: front camera, a capturer created once and reused across
        // calls, and a local preview started before joining. Speaking is switched on only in the
        // success callback.
        if (one_to_one) {
            studentCameraTv.setVisibility(View.VISIBLE);
            studentCameraTv.setText("设备打开中...");
            myRenderLayout.setVisibility(View.VISIBLE);
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, true);
            if (mVideoCapturer == null) {
                mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            }
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
            AVChatManager.getInstance().setupLocalVideoRender(myRender, true, 1);
            AVChatManager.getInstance().startVideoPreview();
            AVChatManager.getInstance().joinRoom2(RoomName, AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
                @Override
                public void onSuccess(AVChatData avChatData) {
                    AVChatManager.getInstance().muteLocalVideo(false);
                    AVChatManager.getInstance().enableAudienceRole(false);
                    AVChatManager.getInstance().setSpeaker(true);
                }

                @Override
                public void onFailed(int i) {

                }

                @Override
                public void onException(Throwable throwable) {

                }
            });

        } else {
            // Other sessions join audio only; a failure or exception calls leaveAvChat, which
            // disables RTC again and sets isRtcNull, so the next refresh retries the join.
            AVChatManager.getInstance().joinRoom2(RoomName, AVChatType.AUDIO, new AVChatCallback<AVChatData>() {
                @Override
                public void onSuccess(AVChatData avChatData) {
                    AVChatManager.getInstance().setSpeaker(true);
                    AVChatManager.getInstance().muteLocalAudio(false);
                    AVChatManager.getInstance().muteRemoteAudio(accid, false);
                }

                @Override
                public void onFailed(int i) {
                    leaveAvChat(RoomName);
                }

                @Override
                public void onException(Throwable throwable) {
                    leaveAvChat(RoomName);
                }
            });

        }
    }

    /**
     * leaveRoom2 is asynchronous, but RTC is disabled and isRtcNull set right away without waiting
     * for its result. One-to-one also releases the local renderer and shows the device-closed
     * text.
     */
    private void leaveAvChat(final String RoomName) {
        AVChatManager.getInstance().leaveRoom2(RoomName, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
        if (one_to_one) {
            studentCameraTv.setVisibility(View.VISIBLE);
            studentCameraTv.setText("设备已关闭");
            myRender.release();
        }
        AVChatManager.getInstance().disableRtc();
        isRtcNull = true;
    }

    /**
     * Builds the multiple-choice panel from scratch for each question, with one check box per
     * option, and records answerTime after the options are in place.
     */
    private void undefineChoose(List<String> strings) {
        type.setText("多选");
        mAnswer_question_rl.setVisibility(View.VISIBLE);
        mAnswer_question_rg.setVisibility(View.GONE);
        mCheck_box_ll.setVisibility(View.VISIBLE);
        mCheck_box_ll.removeAllViews();
        for (String string : strings) {
            final CheckBox check_box_answer = (CheckBox) mInflater.inflate(R.layout.check_box_answer, null);
            check_box_answer.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // as the radio group's listener does, a choice lets 提交答案 send: isCheck holds
                    // while some box is ticked
                    isCheck = false;
                    for (int i = 0; i < mCheck_box_ll.getChildCount(); i++) {
                        isCheck |= ((CheckBox) mCheck_box_ll.getChildAt(i)).isChecked();
                    }
                    if (isChecked) {
                        check_box_answer.setTextColor(Color.BLACK);
                    } else {
                        check_box_answer.setTextColor(Color.WHITE);
                    }
                }
            });
            check_box_answer.setText(string);
            mCheck_box_ll.addView(check_box_answer);
        }
        answerTime = System.currentTimeMillis();
    }

    /**
     * Builds one radio button per option into the cleared group; margins and padding are in
     * pixels. answerTime marks when the question appeared.
     */
    private void singleChoose(List<String> strings) {
        type.setText("单选");
        mCheck_box_ll.setVisibility(View.GONE);
        mAnswer_question_rl.setVisibility(View.VISIBLE);
        mAnswer_question_rg.setVisibility(View.VISIBLE);
        mAnswer_question_rg.removeAllViews();
        for (String string : strings) {
            RadioButton radio_button_answer = (RadioButton) mInflater.inflate(R.layout.radio_button_answer, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(50, 10, 0, 10);
            radio_button_answer.setText(string);
            radio_button_answer.setGravity(Gravity.CENTER);
            radio_button_answer.setPadding(20, 0, 20, 5);
            radio_button_answer.setLayoutParams(params);
            mAnswer_question_rg.addView(radio_button_answer);
        }
        answerTime = System.currentTimeMillis();
    }

    /**
     * One listener, dispatched by view id, serves every clickable view that initView wires up.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.player_exit:
                        finish();
                        break;
                    case R.id.header_show_ib:
                        // isShown is false if the view or any ancestor is hidden, so a hidden
                        // parent also leads to the show branch.
                        if (mRl_header.isShown()) {
                            mHeader_view.setVisibility(View.GONE);
                            mRl_header.setVisibility(View.GONE);
                        } else {
                            mHeader_view.setVisibility(View.VISIBLE);
                            mRl_header.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.attention_teacher_tv:
                        if (isAttention == 1) {
                            cancelAttentionTeacher();
                        } else {
                            attentionTeacher();
                        }
                        break;
                    case R.id.answer_button:
                        // Submission needs isCheck, which choosing a radio button or ticking a
                        // check box sets.
                        if (isCheck) {
                            commit_answer();
                        }
                        break;
                    case R.id.edit_msg:
                        if (mType_baned == 1) {
                            showMessage(getResources().getString(R.string.banned_to_post));
                            return;
                        }
                        showKeyBoard();
                        break;
                    case R.id.student_show_ib:
                        // Offline toggling only shows a notice; the preview and the server state
                        // stay unchanged.
                        if (!Utility.isNetworkAvailable(PlayVideoActivity.this)) {
                            studentCameraTv.setVisibility(View.VISIBLE);
                            studentCameraTv.setText("网络不可用");
                            return;
                        }
                        // Hiding stops the preview only while RTC is on, then tells the server the
                        // camera is off (0). Showing restarts the preview if RTC is on and reports
                        // 1.
                        if (showLocalRender) {
                            showLocalRender = false;
                            if (!isRtcNull) {
                                AVChatManager.getInstance().stopVideoPreview();
                            } else {
                                studentCameraTv.setVisibility(View.GONE);
                            }
                            myRenderLayout.setVisibility(View.GONE);
                            setCameraState(0);
                        } else {
                            showLocalRender = true;
                            if (!isRtcNull) {
                                AVChatManager.getInstance().startVideoPreview();
                            }
                            if (isConnected) {
                                studentCameraTv.setVisibility(View.GONE);
                            } else {
                                studentCameraTv.setVisibility(View.VISIBLE);
                            }
                            myRenderLayout.setVisibility(View.VISIBLE);
                            setCameraState(1);
                        }
                        break;
                    case R.id.tv_chat:
                        if (media_live.equals(media_type)) {
                            tv_msg.setTextColor(getResources().getColor(R.color.tab_select_orange_color));
                            tv_chatMember.setTextColor(getResources().getColor(R.color.black));
                            msg_panel.setCurrentItem(0);
                        }
                        break;
                    case R.id.tv_chatMember:
                        if (media_live.equals(media_type)) {
                            tv_msg.setTextColor(getResources().getColor(R.color.black));
                            tv_chatMember.setTextColor(getResources().getColor(R.color.tab_select_orange_color));
                            msg_panel.setCurrentItem(1);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Reports the student camera state; the request passes no result listener, so failures are not
     * seen here.
     */
    private void setCameraState(int i) {
        try {
            JSONObject object = new JSONObject();
            object.put("roomid", roomId);
            object.put("live_id", live_id);
            object.put("onoroff", i);
            HostImpl.getHostInterface(PlayVideoActivity.this).startTcp(25, 67, object.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created on first use and reused; each sent text goes through sendMsg. The
     * emoji toggle hides the soft keyboard before showing the emoji panel.
     */
    private void showKeyBoard() {
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    sendMsg(content);
                }

                @Override
                public void emoji(RelativeLayout emoji, EditText msg_content) {
                    if (emoji.getVisibility() == View.GONE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(msg_content.getWindowToken(), 0);
                        emoji.setVisibility(View.VISIBLE);
                    } else {
                        emoji.setVisibility(View.GONE);
                    }
                }
            });
        }
        emojiDialog.show();
    }


    /**
     * Only live media can send. The same text as the last message is refused unless more than 8 s
     * have passed; different text is always allowed. For example, "hi" sent at 0 ms is refused
     * again at 5 000 ms and accepted at 9 000 ms, because refused attempts leave SendMsg_time
     * unchanged.
     */
    public void sendMsg(String msg) {
        if (media_type.equals(media_live)) {
            cur_time = System.currentTimeMillis();
            if (msg != null && msg.equals(lastSpeakContent)) {
                if (!isLast8s(cur_time, SendMsg_time)) {
                    showMessage("8s内不能重复发言");
                    return;
                }
            }
            // A local copy is added because onIMReceiveMessage drops the server echo of the user's
            // own messages.
            LiveRecordMsgEntity chatMsgEntity = new LiveRecordMsgEntity();
            chatMsgEntity.name = BaseData.getInstance(PlayVideoActivity.this).nick_name;
            chatMsgEntity.from = BaseData.getInstance(PlayVideoActivity.this).uid;
            chatMsgEntity.message = msg;
            lastSpeakContent = msg;
            imUtils.sendMessage(msg);
            SendMsg_time = cur_time;
            msgEntities.add(chatMsgEntity);
            msgFragment.upData(msgEntities);
        }
    }

    private void commit_answer() {
        // The offline check only shows a notice; the answer is still sent.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("当前网络不可用,请检查网络设置");
        }
        StringBuilder choose = new StringBuilder();
        // For a single choice the radio label is sent as is; for multiple choice, checked labels
        // are joined with commas and the trailing comma removed, so A and C ticked gives "A,C,",
        // then "A,C". Any other ir_type sends an empty answer.
        if (ir_type == 0) {
            if (singleAnswer != null && !TextUtils.isEmpty(singleAnswer)) {
                choose.append(singleAnswer);
            }
        } else if (ir_type == 1) {
            for (int i = 0; i < mCheck_box_ll.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) mCheck_box_ll.getChildAt(i);
                if (checkBox.isChecked()) {
                    choose.append(checkBox.getText().toString() + ",");
                }
            }
            if (choose.length() > 0) {
                choose = choose.delete(choose.length() - 1, choose.length());
            }
        }
        try {
            long time = System.currentTimeMillis();
            // answerTime is set when a single-choice or multiple-choice question is shown.
            long elapsedMillis = (time - answerTime);
            // The cast binds to elapsedMillis before the division, so the long elapsed time is
            // first narrowed to int and then divided. Only whole seconds are sent; for example,
            // 12 750 ms becomes 12.
            int elapsedSeconds = (int) elapsedMillis / 1000;// 当前系统时间减去它的毫秒差
            JSONObject object = new JSONObject();
            object.put("answer_id", answer_id);
            object.put("live_id", live_id);
            object.put("uid", BaseData.getInstance(PlayVideoActivity.this).uid);
            object.put("answer", choose.toString());
            object.put("time_span", elapsedSeconds);
            mHostInterface.startTcp(this, 25, 15, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // A reply without "res" counts as 1 and shows success; only 0 shows
                            // the server's reason.
                            int count = object.optInt("res", 1);
                            if (count == 0) {
                                String reason = object.optString("reason", "");
                                showMessage(reason);
                            } else {
                                showMessage("答案提交成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isCheck is cleared once the request has been sent, whatever the outcome. A second submit
        // needs a new choice: a radio selection, or a change of the check boxes that leaves one ticked.
        isCheck = false;
    }

    /**
     * Follows the teacher from getLiveDetail. Only res 1 flips isAttention and the button text;
     * any other res shows the reason and the state stays as it was.
     */
    private void attentionTeacher() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(PlayVideoActivity.this).uid);
            object.put("teacher_id", teacher_id);
            mHostInterface.startTcp(this, 25, 9, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            switch (res) {
                                case 1:
                                    showMessage("关注成功");
                                    mAttention_teacher_tv.setText("取消关注");
                                    isAttention = 1;
                                    break;
                                default:
                                    String reason = object.optString("reason");
                                    showMessage(reason);
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of attentionTeacher: res 1 sets isAttention to 0 and the label back to follow; the
     * offline check only shows a notice.
     */
    private void cancelAttentionTeacher() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("当前网络不可用,请检查网络设置");
        }
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(PlayVideoActivity.this).uid);
            object.put("teacher_id", teacher_id);
            mHostInterface.startTcp(this, 25, 10, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            switch (res) {
                                case 1: //取消关注成功
                                    showMessage("取消关注成功");
                                    mAttention_teacher_tv.setText("关注老师");
                                    isAttention = 0;
                                    break;
                                default:
                                    String reason = object.optString("reason");
                                    showMessage(reason);
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册通话状态监听器
     */
    private void registerObservers(boolean register) {
        // Adds or removes this screen as the call-state observer; getWyUserInfo registers it and
        // onDestroy unregisters it.
        AVChatManager.getInstance().observeAVChatState(this, register);
    }

    /*==============================Imp AVChatStateObserver============================*/

    @Override
    public void onTakeSnapshotResult(String s, boolean b, String s1) {

    }

    @Override
    public void onConnectionTypeChanged(int netType) {

    }

    @Override
    public void onAVRecordingCompletion(String account, String filePath) {

    }

    @Override
    public void onAudioRecordingCompletion(String filePath) {

    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {

    }

    @Override
    public void onLiveEvent(int type) {

    }

    /*==============================Imp AVChatStateObserver============================*/


    /*==============================IM============================*/
    private void enterRoom() {

        // Joins the chat room with the session and parsed room id, shows the connecting overlay
        // and loads the member list before acting on liveStatus.
        imUtils.enterRoom(live_id, Long.parseLong(roomId), PlayVideoActivity.this, true);


        iv_buffer.setImageResource(R.drawable.waiting);
        tv_buffer.setText(R.string.live_buffer_opening);
        tv_camera.setText(R.string.nim_status_connecting);
        getChatroomMembers();
        // 0 (not started) only attaches the controller and shows waiting texts; 1 (live) starts
        // playback, joins the call and begins polling isRoomAnswering; 2 (ended) shows the
        // finished state. Other values do nothing.
        switch (liveStatus) {
            case 0:
                if (mMediaController == null) {
                    mMediaController = new NEMediaController(this);
                }
                mVideo_view.setMediaController(mMediaController);
                mMediaController.setAnchorView(mVideo_view);
                mMediaController.setLiveType(one_to_one);
                mMediaController.setOnShownListener(mOnShowListener);
                mMediaController.setOnHiddenListener(mOnHiddenListener);
                tv_buffer.setText("老师未开始直播");
                tv_camera.setText("设备未打开");
                break;
            case 1:
                startLive(vedioUrl, headUrl);
                startAvChat(AudioRoomName);
                isRoomAnswering();
                break;
            case 2:
                live_end();
                break;
        }
    }

    private void leaveRoom() {
        imUtils.leaveRoom();
    }

    /*==============================IM============================*/

    private void getChatroomMembers() {
        // Replaces the member list in full from the server. The member with user_identity 0
        // becomes teacheruid, and teacherNameStr, when given, overrides that member's nickname;
        // otherwise the server nickname is shown. A reply without "list" throws JSONException and
        // changes nothing.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roomid", roomId);
            jsonObject.put("live_id", live_id);
            jsonObject.put("accid", "");
            mHostInterface.startTcp(this, 25, 21, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            JSONArray array = jsonObject.getJSONArray("list");
                            members.clear();
                            for (int i = 0; i < array.length(); i++) {
                                ChatRoomMemberEntity member = new ChatRoomMemberEntity(array.getJSONObject(i));
                                if (member.user_identity == 0) {
                                    teacheruid = member.uid;
                                    if (TextUtils.isEmpty(teacherNameStr)) {
                                        teacherName.setText(member.nick_name);
                                    } else {
                                        member.nick_name = teacherNameStr;
                                    }
                                }
                                members.add(member);
                                memberArray.put(member.uid, member);
                            }

                            if (userFragment != null) {
                                userFragment.update(members);
                            }
                            if (msgFragment != null) {
                                // upData with no arguments lets the message list redraw once new
                                // names are known.
                                msgFragment.upData();
                            }
                            updateRoomName();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void updateRoomName() {
        // Title shows the course name followed by the member count, for example "Math(12人)" with
        // 12 members.
        file_name.setText(String.format(Locale.getDefault(), "%s(%d人)", fileName, members.size()));
    }

    /**
     * Polling loop: res 0 sends the same request again at once, a negative res shows the left or
     * closed state and stops, and a positive res stops silently. A failed request retries after 2
     * 000 ms on a Handler bound to the calling thread's looper. isFinishing stops the loop after
     * the screen closes.
     */
    private void isRoomAnswering() {
        if (isFinishing()) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roomid", roomId);
            mHostInterface.startTcp(this, 25, 14, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context content, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res", 1);
                            if (res == 0) {
                                isRoomAnswering();
                            } else if (res < 0) {
                                mBuffering_video.setVisibility(View.VISIBLE);
                                tv_camera_layout.setVisibility(View.VISIBLE);
                                iv_buffer.setImageResource(R.drawable.live_done);
                                tv_buffer.setText(R.string.live_buffer_leaved);
                                tv_camera.setText(R.string.live_buffer_turnOff);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRoomAnswering();
                            }
                        }, 2000);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 头像
     *
     * @param url
     * @param mType
     */
    private void headerViewSet(String url, String mType) {
        // Buffer strategy depends on the media type; software decoding is forced, and background
        // pausing is left to this screen's onPause. Start is called right after the path is set.
        if (mType.equals(media_live)) {
            mHeader_view.setBufferStrategy(1);
        } else {
            mHeader_view.setBufferStrategy(3);
        }
        mHeader_view.setMediaController(mMediaController);
        mHeader_view.setMediaType(mType);
        mHeader_view.setHardwareDecoder(false);
        mHeader_view.setPauseInBackground(false);
        mHeader_view.setVideoPath(url);
        mHeader_view.requestFocus();
        mHeader_view.start();
    }

    /**
     * 视频
     *
     * @param url
     * @param mType
     */
    private void videoViewSet(String url, String mType) {
        // Same setup as headerViewSet, applied to the main view.
        if (mType.equals(media_live)) {
            mVideo_view.setBufferStrategy(1);
        } else {
            mVideo_view.setBufferStrategy(3);
        }
        mVideo_view.setMediaController(mMediaController);
        mVideo_view.setMediaType(mType);
        mVideo_view.setHardwareDecoder(false);
        mVideo_view.setPauseInBackground(false);
        mVideo_view.setVideoPath(url);
        mVideo_view.requestFocus();
        mVideo_view.start();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Looks up every view, wires clicks to the shared listener, builds the message and member
        // pages, and creates the media controller that setListener needs.
        panel = findViewById(R.id.msgPanel);
        teacher_rl = findViewById(R.id.teacher_rl);
        board_ll = findViewById(R.id.board_ll);
        studentPanel = (LinearLayout) findViewById(R.id.student_panel);
        myRender = (AVChatSurfaceViewRenderer) findViewById(R.id.myRender);
        myRenderLayout = findViewById(R.id.myRender_layout);
        student_name = (TextView) findViewById(R.id.student_name);
        student_name.setText(BaseData.getInstance(PlayVideoActivity.this).nick_name);
        student_show = (ImageView) findViewById(R.id.student_show_ib);
        student_show.setOnClickListener(mUnDoubleClickListener);
        studentCameraTv = (TextView) findViewById(R.id.student_camera_tv);
        teacherName = (TextView) findViewById(R.id.teacher_name);
        teacherName.setText(teacherNameStr);
        speakMembers = (LinearLayout) findViewById(R.id.speak_members);
        chat_panel = (LinearLayout) findViewById(R.id.audio_chat_panel);
        tv_msg = (TextView) findViewById(R.id.tv_chat);//聊天
        tv_chatMember = (TextView) findViewById(R.id.tv_chatMember);//用户
        tv_msg.setOnClickListener(mUnDoubleClickListener);
        tv_chatMember.setOnClickListener(mUnDoubleClickListener);
        msg_panel = (CustomViewPager) findViewById(R.id.msg_panel);
        // One-to-one or recorded sessions lock the pager on the message page and swap the tab
        // header to the record layout.
        if (one_to_one || media_record.equals(media_type)) {
            msg_panel.setPagingEnabled(false);
            findViewById(R.id.type_live).setVisibility(View.GONE);
            findViewById(R.id.type_record).setVisibility(View.VISIBLE);

        } else {
            msg_panel.setPagingEnabled(true);
            findViewById(R.id.type_live).setVisibility(View.VISIBLE);
            findViewById(R.id.type_record).setVisibility(View.GONE);
        }

        // List order gives page 0 to messages and page 1 to members, the indexes that the tab
        // clicks and onPageSelected use.
        msgFragment = new MsgFragment();
        userFragment = new UsersFragment();
        fragments.add(msgFragment);
        fragments.add(userFragment);
        msg_panel.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        msg_panel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tv_msg.setTextColor(getResources().getColor(R.color.tab_select_orange_color));
                        tv_chatMember.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case 1:
                        tv_msg.setTextColor(getResources().getColor(R.color.black));
                        tv_chatMember.setTextColor(getResources().getColor(R.color.tab_select_orange_color));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        iv_buffer = (ImageView) findViewById(R.id.iv_video_buffer);
        tv_buffer = (TextView) findViewById(R.id.tv_video_buffer);
        tv_camera_layout = findViewById(R.id.tv_camera_layout);
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        msgEdit = (TextView) findViewById(R.id.edit_msg);
        msgEdit.setOnClickListener(mUnDoubleClickListener);
        mHeader_ll = (LinearLayout) findViewById(R.id.header_ll);
        mVideo_view = (NEVideoView) findViewById(R.id.video_view);
        mHeader_view = (NEVideoView) findViewById(R.id.header_view);
        mVideo_view.setContext(this);
        mHeader_view.setContext(this);
        ImageButton player_exit = (ImageButton) findViewById(R.id.player_exit);
        player_exit.setOnClickListener(mUnDoubleClickListener);
        // Alpha 0 makes the exit button's background fully transparent.
        player_exit.getBackground().setAlpha(0);
        file_name = (TextView) findViewById(R.id.file_name);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "";
        }
        file_name.setText(fileName);
        mBuffering_video = findViewById(R.id.buffering_video);
        play_toolbar = findViewById(R.id.play_toolbar);
        mRl_header = (RelativeLayout) findViewById(R.id.rl_header);
        mHeader_show_ib = (ImageButton) findViewById(R.id.header_show_ib);
        mAttention_teacher_tv = (TextView) findViewById(R.id.attention_teacher_tv);
        mAnswer_question_rg = (RadioGroup) findViewById(R.id.answer_question_rg);//单选
        mAnswer_question_rl = (RelativeLayout) findViewById(R.id.answer_question_rl);
        type = (TextView) findViewById(R.id.type);
        mAnswer_button = (Button) findViewById(R.id.answer_button);
        mCheck_box_ll = (LinearLayout) findViewById(R.id.check_box_ll);//多选
        mHeader_show_ib.setOnClickListener(mUnDoubleClickListener);
        mAttention_teacher_tv.setOnClickListener(mUnDoubleClickListener);
        mAnswer_button.setOnClickListener(mUnDoubleClickListener);

        if (mMediaController == null) {
            mMediaController = new NEMediaController(this);
        }
    }

    /*==============================Imp AVChatStateObserver============================*/

    class MyViewPagerAdapter extends FragmentPagerAdapter {

        MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the same fragments built in initView, so each page keeps the instance that the
         * activity updates directly.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    @Override
    public void onLeaveChannel() {

    }

    /**
     * Any join or leave in the call reloads the full member list from the server.
     */
    @Override
    public void onUserJoined(String account) {
        getChatroomMembers();
    }

    @Override
    public void onUserLeave(String account, int event) {
        //退出房间
        getChatroomMembers();
    }

    @Override
    public void onAudioMixingEvent(int event) {

    }

    /**
     * Draws a five-bar meter per on-mic member: bars lit = energy / 300, capped at 5. For example,
     * energy 1000 lights 3 bars, 2000 lights all 5, and under 300 lights none. A member with no
     * entry in the map is skipped, and the text is set only when the child at the same index
     * carries that uid.
     */
    @Override
    public void onReportSpeaker(Map<String, Integer> map, int mixedEnergy) {
        if (!one_to_one) {
            for (int i = 0; i < uids.size(); i++) {
                long speakerUid = uids.get(i);
                String speakerAccid = hashMap.get(speakerUid);
                SpannableString spanString = new SpannableString("|||||");
                if (speakerAccid != null && !TextUtils.isEmpty(speakerAccid)) {
                    Integer energy = map.get(speakerAccid);
                    if (energy == null) continue;
                    int litBars = energy / 300;
                    if (litBars >= 5) {
                        litBars = 5;
                    }
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.button_ok_orange_color));
                    spanString.setSpan(span, 0, litBars, 0);
                }
                View view = chat_panel.getChildAt(i);
                if (view != null && view.getTag() != null) {
                    if (speakerUid == (long) view.getTag()) {
                        TextView textView = (TextView) view.findViewById(R.id.speaker_volume);
                        textView.setText(spanString);
                    }
                }
            }
        }
    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        return false;
    }

    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
        return false;
    }

    @Override
    public void onAudioDeviceChanged(int device) {

    }

    @Override
    public void onSessionStats(AVChatSessionStats sessionStats) {

    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int i) {

    }

    @Override
    public void onAudioMixingProgressUpdated(long current, long total) {

    }

    @Override
    public void onCallEstablished() {

    }

    @Override
    public void onVideoFpsReported(String account, int fps) {

    }

    @Override
    public void onDisconnectServer(int code) {

    }

    @Override
    public void onNetworkQuality(String account, int quality, AVChatNetworkStats networkStats) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {

    }

    @Override
    public void onFirstVideoFrameRendered(String account) {

    }

    @Override
    public void onVideoFrameResolutionChanged(String account, int i, int i1, int i2) {

    }

    @Override
    public void onProtocolIncompatible(int i) {

    }

    @Override
    public void onDeviceEvent(int code, String desc) {

    }

    /**
     * Looks the uid up in memberArray, so anyone seen in an earlier member load still resolves;
     * null when the uid was never loaded.
     */
    @Override
    public String getNickname(long uid) {
        ChatRoomMemberEntity entity = memberArray.get(uid);
        if (entity != null) {
            return entity.nick_name;
        }
        return null;
    }

    /*==============================Imp AVChatStateObserver============================*/


    /*==============================Activity Imp============================*/


    @Override
    public void onPause() {
        // Only views that are playing are paused, so a view paused by the user stays paused.
        if (pauseInBackgroud) {
            if (mVideo_view.isPlaying()) {
                mVideo_view.pause();
            }
            if (mHeader_view.isPlaying()) {
                mHeader_view.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases both players, stops observing the call, leaves the call only when a room name
        // was received, and leaves the chat room.
        if (mVideo_view != null && mHeader_view != null) {
            mVideo_view.release();
            mHeader_view.release();
        }
        registerObservers(false);
        if (!TextUtils.isEmpty(AudioRoomName)) {
            leaveAvChat(AudioRoomName);
        }
        leaveRoom();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pauseInBackgroud) {
            // A view resumes only if it is not paused and its mCurrState is not 7.
            if (mVideo_view != null && !mVideo_view.isPaused() && mVideo_view.mCurrState != 7) {
                mVideo_view.start();
            }
        }

        if (pauseInBackgroud) {
            if (mHeader_view != null && !mHeader_view.isPaused() && mHeader_view.mCurrState != 7) {
                mHeader_view.start();
            }
        }
        // Hides any soft keyboard left open from the input box when the screen returns.
        if (msgEdit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
//强制隐藏Android输入法窗口
            imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
        }
    }

    /*==============================Activity Imp============================*/

    /*==============================onCallBacl============================*/
    /*==============================NEMediaController============================*/

    NEMediaController.refreshLiveListener refreshLiveListener = new NEMediaController.refreshLiveListener() {
        // The controller's refresh button goes through handRefresh, which chooses reload or full
        // restart.
        @Override
        public void refresh() {
            handRefresh();
        }
    };

    /**
     * Shows the toolbar with the controller and forces a relayout and redraw of it and both video
     * views.
     */
    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {

            play_toolbar.setVisibility(View.VISIBLE);
            play_toolbar.requestLayout();
            mVideo_view.invalidate();
            mHeader_view.invalidate();
            play_toolbar.postInvalidate();
        }
    };

    /**
     * INVISIBLE keeps the toolbar's space in the layout while it is hidden.
     */
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {

        @Override
        public void onHidden() {
            play_toolbar.setVisibility(View.INVISIBLE);
        }
    };

    /*==============================onCallBacl============================*/


    /**
     * 距上次发言是否已超过8秒
     *
     * @param now
     * @param remember
     * @return
     */
    private boolean isLast8s(long now, long remember) {
        // Strictly more than 8 000 ms is required: a gap of exactly 8 000 ms returns false and 8
        // 001 ms returns true.
        if ((now - remember) > 8 * 1 * 1000) {
            return true;
        }
        return false;
    }
}
