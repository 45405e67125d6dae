/*
 * Shows one recorded-audio field as a title, a length in whole seconds, and a button that plays or
 * stops the clip while a frame animation runs. Playback uses one static MediaPlayer on
 * SchoolOADatailyActivity that all rows share. A tap stops whatever is playing when that player is
 * non-null; otherwise it creates, prepares and starts a new player for this row. mediaStop
 * releases the player, clears the shared field and rewinds this row's animation, and the
 * completion callback calls it when the clip ends.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

public class AudioViewHolder extends RecyclerView.ViewHolder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    Context context;
    TextView title;
    ImageView audio;
    ImageView anim;
    TextView time;
    /**
     * Frame animation taken from the anim ImageView. start() marks playback, and stop() followed
     * by selectDrawable(0) returns it to the first frame.
     */
    private AnimationDrawable animationDrawable;

    public AudioViewHolder(Context context, View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.text_name_two);
        audio = itemView.findViewById(R.id.audio_img);
        anim = itemView.findViewById(R.id.animator_audio_img);
        time = itemView.findViewById(R.id.audio_time);
        // The image resource is set before getDrawable, so the cast applies to that drawable. A
        // drawable of any other kind would throw ClassCastException here.
        anim.setImageResource(R.drawable.gaoxinshixiao_chat_sound_r);
        animationDrawable = (AnimationDrawable) anim.getDrawable();
    }

    public void setAudioDate(final OAForm oaForm) {

        title.setText(oaForm.name + ":");
        // getAudioLength prepares and releases its own player, so binding leaves no prepared
        // player behind and leaves a playing row's shared player alone; only this row's
        // animation is rewound.
        time.setText(getAudioLength(oaForm.value));
        animationDrawable.stop();
        animationDrawable.selectDrawable(0);
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while any row is playing only stops that playback, even if it belongs to
                // another row. A second tap is needed to start this row's clip.
                if (SchoolOADatailyActivity.mediaPlayer != null) {
                    mediaStop();
                } else {
                    try {
                        SchoolOADatailyActivity.mediaPlayer = new MediaPlayer();
                        // Registering this holder for completion means the end of the clip
                        // releases the player and clears the shared field, so the next tap starts
                        // fresh.
                        SchoolOADatailyActivity.mediaPlayer.setOnCompletionListener(AudioViewHolder.this);
                        SchoolOADatailyActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        SchoolOADatailyActivity.mediaPlayer.setDataSource(oaForm.value);
                        // prepare() blocks until the source is ready. If it throws IOException,
                        // the new player stays in the shared field, so the next tap takes the stop
                        // path.
                        SchoolOADatailyActivity.mediaPlayer.prepare();
                        SchoolOADatailyActivity.mediaPlayer.start();
                        animationDrawable.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaStop();
    }

    private void mediaStop() {
        if (SchoolOADatailyActivity.mediaPlayer != null) {
            SchoolOADatailyActivity.mediaPlayer.stop();
            SchoolOADatailyActivity.mediaPlayer.release();
        }
        // The field is cleared even when it was already null, so after this call the next tap on
        // any row starts new playback.
        SchoolOADatailyActivity.mediaPlayer = null;
        animationDrawable.stop();
        animationDrawable.selectDrawable(0);
    }

    private String getAudioLength(String value) {
        int second = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setDataSource(value);
            player.prepare();
            // getDuration is in milliseconds and integer division truncates: 4700 ms gives 4,
            // shown as 4". If the source fails, second stays 0.
            second = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Released in finally, so the probe player is freed whether prepare succeeded or
            // threw.
            player.release();
        }
        return String.valueOf(second) + "\"";
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        mediaStop();
        // Returning false reports the error as unhandled, and MediaPlayer then goes on to call the
        // completion listener.
        return false;
    }
}
