/*
 * Plays the video named by the "show_video" extra in a CommonVideoView, starting in landscape,
 * with a title bar shown when a "title" extra is given. The view hands its MediaPlayer back
 * through a listener so onDestroy can release it. Its configuration callback flips the requested
 * orientation between landscape and portrait. Pausing the activity pauses playback, and destroying
 * it also cancels the view's timer.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 功能：播放视频页面
 */
public class VideoPlayActivity extends BaseActivity {

    private CommonVideoView video_view;
    /**
     * Null until the view reports its player; onDestroy releases it only once it is set.
     */
    private MediaPlayer mp;//视频播放器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        String video = getIntent().getStringExtra("show_video");
        String title = getIntent().getStringExtra("title");
        video_view = (CommonVideoView) findViewById(R.id.common_videoView);
        video_view.setTitle(title);
        video_view.setOnMediaPlayListener(new OnMediaPlayListener(){
            @Override
            public void onResult(MediaPlayer p) {
                mp = p;
            }
        });
        video_view.setConfigurationListener(new CommonVideoView.changeConfiguration() {
            @Override
            public void change() {
                // Only the two fixed orientations are toggled; any other requested orientation is
                // left unchanged.
                switch (getRequestedOrientation()) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
            }
        });
        // An empty or null link skips start, so no player is reported and mp stays null.
        if (!StringFormatUtil.isStringEmpty(video)) {
            if(!StringFormatUtil.isStringEmpty(title)){
                video_view.setTitle(title);
                video_view.setTopLayoutVi(View.VISIBLE);
            }
            video_view.start(video);
        } else {
            showMessage("没有可播放的链接！");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        video_view.setHomePlaying(true);
        video_view.videoViewPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放视频播放器
        if (null != mp)
            mp.release();
        if (null != video_view)
            video_view.setTimerCancel();
    }
}
