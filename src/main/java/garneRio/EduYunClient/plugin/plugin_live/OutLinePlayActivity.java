/*
 * Plays a recorded live session full-screen in landscape: a broadcast video with its own seek bar
 * and play button, an optional head video kept in step with it, and chat messages replayed at the
 * video second they were sent. onCreate runs its steps in a set order: views are found before the
 * intent paths and live_id are read, and playback starts before the first page of messages is
 * requested. Fetched messages are posted to a main-looper handler with delays. The handler lists
 * each due message while the broadcast is playing and otherwise holds it in temp, which the
 * broadcast's start and pause callbacks reschedule or drop.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.LiveMsgAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class OutLinePlayActivity extends BaseActivity {

    /**
     * Skips restarting the players on the first onResume, because onCreate has just called
     * startToPlay.
     */
    private boolean isFirstIn = true;

    /**
     * Broadcast video path from the outline_broad extra; when it is empty, an error message is
     * shown instead of playing.
     */
    private String outlineBroad;

    /**
     * Head video path from outline_head; when it is empty, the head player is never started,
     * head_buffer is shown, and the move listener does not seek the head.
     */
    private String outlineHead;

    private CommonVideoView viewBroad;

    private CommonVideoView viewHead;

    private android.widget.LinearLayout headBuffer;

    private android.widget.RelativeLayout rl_header;//头部布局
    private android.widget.LinearLayout Player_videoControllerLayout;//底部进度条布局
    private android.widget.LinearLayout videoBtn;//视频播放按钮
    private android.widget.ImageView videoImg;// 视频播放icon
    private android.widget.TextView videoCurTime;//已播放时间
    private android.widget.TextView videoTotalTime;//视频总时长
    private android.widget.SeekBar videoSeekBar;//进度条


    /**
     * Sent as live_id in every message request; it is 0 when the intent has no live_id extra.
     */
    private int live_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and the full-screen flags are set before setContentView, because
        // window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFillScreen();
        setContentView(R.layout.outline_play);
        initView();
        getData();
        setListener();
        startToPlay();
        // The first page starts from last id 0; the handler requests later pages as messages are
        // shown.
        getRecordMsg(0);
        initOutControlView();
        // Landscape is forced here and forced again in onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Asks for the next page of 50 recorded messages after lastid. Each message is scheduled to
     * show when the broadcast reaches videotime seconds, so a message at 90 s is posted 90000 ms
     * minus the current play position later. The delay counts from the current play position.
     */
    public void getRecordMsg(int lastid){
        try {
            JSONObject object = new JSONObject();
            object.put("last_id",lastid);
            object.put("size",50);
            object.put("live_id",live_id);
            mHostInterface.startTcp(this, 25, 22, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // A failed result schedules nothing for that page.
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            JSONArray array = object.optJSONArray("list");
                            // optJSONArray returns null when "list" is missing, in which case
                            // nothing is scheduled.
                            for(int i = 0;array != null && i<array.length();i++){
                                JSONObject obj = (JSONObject) array.get(i);
                                LiveRecordMsgEntity entity = new LiveRecordMsgEntity(obj);
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.obj = entity;
                                // Each message goes out as MSG_NORMOL, so the handler decides on
                                // delivery whether to list it or hold it.
                                msghandler.sendMessageDelayed(msg,entity.videotime*1000L - viewBroad.getCurrentPosition());
                            }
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

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, each player is started only if it is not already playing.
        if(!isFirstIn){
            if(!viewHead.isPlaying()){
                viewHead.started();
            }
            if(!viewBroad.isPlaying()){
                viewBroad.started();
            }
        }
        isFirstIn = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Both players pause when the activity stops. The handler keeps delivering, so messages
        // that come due while the broadcast is not playing go into temp.
        if(viewHead.isPlaying()){
            viewHead.paused();
        }
        if(viewBroad.isPlaying()){
            viewBroad.paused();
        }
    }

    private void setListener(){
        // The broadcast drives the head video: its pause and start callbacks pause or start the
        // head and tell the handler to drop or reschedule held messages.
        viewBroad.setPauseListener(new CommonVideoView.PauseListener() {
            @Override
            public void pause(View view) {
                viewHead.paused();
                msghandler.sendEmptyMessage(MSG_PAUSE);

            }

            @Override
            public void started(View view,boolean isImageStart) {
                viewHead.started();
                Message msg = Message.obtain();
                msg.what = MSG_START;
                // arg1 captures the broadcast position at the moment of starting and serves as the
                // base for MSG_START's delays.
                msg.arg1 = viewBroad.getCurrentPosition();
                msghandler.sendMessage(msg);
            }
        });

        viewBroad.setMoveListener(new CommonVideoView.MoveListener() {
            @Override
            public void move(int position) {
                // Seeks the head only when a head path exists, since without one the head player
                // is never started.
                if(!TextUtils.isEmpty(outlineHead)){
                    viewHead.seekTo(position);
                }
            }
        });

        viewBroad.setProgressChanged(new CommonVideoView.progreeeChange() {
            @Override
            public void change(int position) {
            }
        });

        viewBroad.setUserChangeProgreeeListener(new CommonVideoView.whenUserChangeProgreee() {
            @Override
            public void change(int progreee) {
                viewHead.seekTo(progreee);
            }
        });

        viewHead.setCompletionListener(new CommonVideoView.CompletionListener() {
            @Override
            public void completed() {
                // Keeps the head's play image hidden after it ends, as initView set it.
                viewHead.setVideoPlayImgVi(View.GONE);
            }
        });
    }

    private void startToPlay(){
        if(!TextUtils.isEmpty(outlineBroad)){
            viewBroad.start(outlineBroad, videoSeekBar,videoCurTime,videoTotalTime,Player_videoControllerLayout);
        }else{
            showMessage("视频路径错误");
        }
        if(!TextUtils.isEmpty(outlineHead)){
            viewHead.start(outlineHead,true);
        }else {
            headBuffer.setVisibility(View.VISIBLE);
        }
    }

    private void getData(){
        Intent intent = getIntent();
        outlineBroad = intent.getStringExtra("outline_broad");
        outlineHead = intent.getStringExtra("outline_head");
        live_id = intent.getIntExtra("live_id",0);
    }

    private void initView(){
        viewBroad = (CommonVideoView) findViewById(R.id.video_broad);
        viewHead = (CommonVideoView) findViewById(R.id.video_head);
        // The head player shows no top bar or play image; only the broadcast callbacks and the
        // shared controls drive it.
        viewHead.setTopLayoutVi(View.GONE);
        viewHead.setVideoPlayImgVi(View.GONE);

        // The adapter is given recordMsgEntities itself, so the handler adds to that list and then
        // calls notifyItemInserted.
        adpter = new LiveMsgAdapter(this, recordMsgEntities);

        msgRecycler = (RecyclerView) findViewById(R.id.msg_recycler);
        msgRecycler.setLayoutManager(new LinearLayoutManager(this));
        msgRecycler.setAdapter(adpter);



        headBuffer = (LinearLayout) findViewById(R.id.head_buffer);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        ((ImageButton) findViewById(R.id.header_show_ib)).setOnClickListener(mUnDoubleClickListener);


        videoBtn = (LinearLayout) findViewById(R.id.outlineAct_Player_videoBtn);
        videoImg = (ImageView) findViewById(R.id.outlineAct_Player_videoImg);
        videoCurTime = (TextView) findViewById(R.id.outlineAct_Player_videoCurTime);
        videoTotalTime = (TextView) findViewById(R.id.outlineAct_Player_videoTotalTime);
        videoSeekBar = (SeekBar) findViewById(R.id.outlineAct_Player_videoSeekBar);

        Player_videoControllerLayout = (LinearLayout) findViewById(R.id.outlineAct_Player_videoControllerLayout);

    }

    private void initOutControlView() {

        videoImg.setImageResource(R.drawable.icon_video_pause);
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //当SeekBar进度发生变化时，该方法被调用
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress is in milliseconds: 125500 gives [2, 5] and shows 02:05.
                int[] minuteAndSecond = getMinuteAndSecond(progress);
                int min = minuteAndSecond[0];//获取分钟
                int sec = minuteAndSecond[1];//获取秒数
                videoCurTime.setText(String.format(Locale.getDefault(), "%02d:%02d", min, sec));//显示当前播放时间
                // Only user drags seek the players; progress updates set by code just refresh the
                // time text.
                if (fromUser) {//如果是用户操作进度条改变进度
                    viewBroad.seekTo(progress);
                    viewHead.seekTo(progress);

                }
            }
            //当开始手动拖动进度条时，该方法被调用

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The broadcast pauses while the thumb is dragged and starts again on release;
                // onProgressChanged seeks both players during the drag.
                viewBroad.paused();//暂停播放
            }

            //当完成手动拖动进度条操作时，该方法被调用
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                viewBroad.started();//开始播放
            }
        });
        videoBtn.setOnClickListener(mUnDoubleClickListener);
    }
    /**
     * Splits milliseconds into whole minutes and the remaining seconds and drops the part of a
     * second. Minutes are not capped at 59, so 3725000 gives [62, 5].
     */
    private int[] getMinuteAndSecond(int totalTime) {
        int[] result = new int[2];
        int seconds = totalTime / 1000;
        result[0] = seconds / 60;
        result[1] = seconds % 60;
        return result;
    }

    private LiveMsgAdapter adpter;

    private RecyclerView msgRecycler;

    /**
     * MSG_NORMOL shows or holds one message, MSG_PAUSE drops the held messages, and MSG_START
     * reschedules them from a play position.
     */
    private static final int MSG_NORMOL = 0;
    private static final int MSG_PAUSE = 1;
    private static final int MSG_START = 2;

    /**
     * Messages already shown, in display order; its size decides when the next page is fetched.
     */
    private final List<LiveRecordMsgEntity> recordMsgEntities = new ArrayList<>();

    /**
     * Messages that came due while the broadcast was not playing.
     */
    private final List<LiveRecordMsgEntity> temp = new ArrayList<>();


    /**
     * Uses the main looper, so the RecyclerView and both lists are touched only on the UI thread;
     * temp is read and written only inside this handler.
     */
    private Handler msghandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PAUSE:
                    // Clearing on pause means MSG_START only reschedules messages held since the
                    // last pause.
                    temp.clear();
                    break;
                case MSG_START:
                    int pos = msg.arg1;
                    for(LiveRecordMsgEntity entity: temp){
                        // pos comes from getCurrentPosition in milliseconds while videotime is in
                        // seconds, so videotime is converted to milliseconds first. A
                        // negative difference makes the message post at once.
                        long diff = entity.videotime*1000L - pos;
                        Message itemMessage = Message.obtain();
                        itemMessage.what = MSG_NORMOL;
                        itemMessage.obj = entity;

                        msghandler.sendMessageDelayed(itemMessage,diff);
                    }
                    break;
                case MSG_NORMOL:
                    if(msg.obj instanceof LiveRecordMsgEntity){

                        LiveRecordMsgEntity entity = (LiveRecordMsgEntity) msg.obj;

                        // A message is listed only while the broadcast is playing; otherwise it
                        // waits in temp for the next MSG_START.
                        if(viewBroad.isPlaying()){
                            final int start = recordMsgEntities.size();
                            recordMsgEntities.add(entity);
                            int count = start + 1;
                            // After every 50th shown message, the next page is requested after
                            // that message's id: with 49 shown, start is 49, count is 50, and
                            // getRecordMsg(entity.id) runs.
                            if(count%50==0){
                                getRecordMsg(entity.id);
                            }
                            // start is the new item's index, so the insert notice and the scroll
                            // both target the added row.
                            adpter.notifyItemInserted(start);
                            msgRecycler.smoothScrollToPosition(start);
                        }else{
                            temp.add(entity);
                        }

                    }
                    break;
            }
        }
    };

    /**
     *
     * 设置全屏
     */
    private void setFillScreen(){
        Window window = getWindow();
        //1.设置窗口全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //2.设置窗口常亮
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 非横屏时切回横屏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any change away from landscape is answered by requesting landscape again.
        if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
            //noinspection all
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Handles taps on header_show_ib and on the play button, both of which are registered with
     * mUnDoubleClickListener.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx (){

            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.header_show_ib:
                        if(viewHead==null){
                            return;
                        }
                        // Each tap flips the head area between visible and gone.
                        if(rl_header.getVisibility()==View.VISIBLE){
                            rl_header.setVisibility(View.GONE);
                        }else{
                            rl_header.setVisibility(View.VISIBLE);
                        }
                        break;
                    // 播放视频按钮
                    case R.id.outlineAct_Player_videoBtn:
                        // The broadcast's state decides the toggle: while it plays, both players
                        // pause and the play icon shows; otherwise both start and the pause icon
                        // shows, as set at startup.
                        if (viewBroad.isPlaying()) {
                            videoImg.setImageResource(R.drawable.icon_video_play);
                            viewBroad.paused();//暂停播放
                            viewHead.paused();
                        } else {
                            videoImg.setImageResource(R.drawable.icon_video_pause);
                            viewBroad.started();//开始播放
                            viewHead.started();
                        }
                        break;
                }
            }
        };
    }
}
