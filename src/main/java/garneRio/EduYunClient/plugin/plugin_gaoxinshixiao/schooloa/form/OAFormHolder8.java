/*
 * Shows a recorded voice clip for a form as a bubble with the clip length in seconds and an
 * animated speaker. The speaker runs while the adapter reports the clip at form.value as playing.
 * The length is read by briefly preparing a throwaway MediaPlayer on that file. Clicking the row
 * asks the adapter to record, and clicking the bubble asks it to play the file at mForm.value.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * 录音类型的表单
 */

public class OAFormHolder8 extends OAFormHolder {

    public ImageView ctl_type_8_voice_label;
    public View ctl_type_8_voice_show;
    public ImageView ctl_type_8_voice_image;
    private AnimationDrawable ctl_type_8_voice_anim;
    public TextView ctl_type_8_voice_time;
    private MediaPlayer ctl_type_8_MediaPlayer;

    public OAFormHolder8(View itemView, int oaStyle, OAFormAdapter adapter) {
        super(itemView, oaStyle, adapter);

        ctl_type_8_voice_label = itemView.findViewById(R.id.ctl_type_8_voice_label);
        ctl_type_8_voice_show = itemView.findViewById(R.id.ctl_type_8_voice_show);
        ctl_type_8_voice_image = itemView.findViewById(R.id.ctl_type_8_voice_image);
        // The image's drawable must be an AnimationDrawable for this cast to work; it is set to
        // loop rather than play once.
        ctl_type_8_voice_anim = (AnimationDrawable) ctl_type_8_voice_image.getDrawable();
        ctl_type_8_voice_anim.setOneShot(false);
        ctl_type_8_voice_time = itemView.findViewById(R.id.ctl_type_8_voice_time);

        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                //点击录音
                mOAFormAdapter.onOAFormClickRecording(mForm, getLayoutPosition());
            }
        });

        ctl_type_8_voice_show.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mForm == null) {
                    return;
                }
                //播放录音
                mOAFormAdapter.onOAFormPlayAudio(mForm.value, getLayoutPosition());
            }
        });
    }

    /**
     * 更新表单-外部调用
     */
    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        updateFormData();
    }

    @Override
    public void updateFormData() {
        // A missing file, or a clip shorter than one second, gives 0 and hides the bubble.
        int time = getMediaPlayerSec(mForm.value);
        if (time <= 0) {
            ctl_type_8_voice_show.setVisibility(View.GONE);
            ctl_type_8_voice_time.setText("");
        } else {
            ctl_type_8_voice_show.setVisibility(View.VISIBLE);
            // A 12-second clip shows as 12''.
            ctl_type_8_voice_time.setText(String.format(Locale.getDefault(), "%d''", time));

            // The animation is started or stopped only when its running state differs, so repeated
            // binds do not restart it.
            if (mOAFormAdapter.onOAFormIsAudioPlay(mForm.value)) {
                if (!ctl_type_8_voice_anim.isRunning()) {
                    ctl_type_8_voice_anim.start();
                }
            } else {
                if (ctl_type_8_voice_anim.isRunning()) {
                    ctl_type_8_voice_anim.stop();
                }
                // Rewinding to frame 0 leaves a stopped bubble on its first frame instead of
                // wherever the animation halted.
                ctl_type_8_voice_anim.selectDrawable(0);
            }
        }
    }

    /**
     * 得到录音文件的时长(秒)
     */
    private static int getMediaPlayerSec(String filepath) {
        // Empty paths and missing files return 0 without creating a MediaPlayer.
        if (TextUtils.isEmpty(filepath) || !new File(filepath).exists()) {
            return 0;
        }
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filepath);
            mediaPlayer.prepare();
            // Milliseconds are truncated to whole seconds, so 2500 ms gives 2.
            return mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The finally block releases the player on every exit, including after a successful
            // return; only IOException is turned into 0.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }
}
