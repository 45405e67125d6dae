/*
 * Callback that receives a video's MediaPlayer once the video is ready.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

import android.media.MediaPlayer;

/**
 * 视频准备好后回传其 MediaPlayer
 */
public interface OnMediaPlayListener {
    void onResult(MediaPlayer mediaPlayer);
}
