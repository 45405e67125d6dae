/*
 * Runs short one-shot property animations on a view: fading its alpha, or scaling both axes by the
 * same values so it grows or shrinks evenly.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class MediaItemAnimeUtils {
    /**
     * Animates opacity from start to end over 200 ms, starting at once.
     */
    public static void alphaAnime(View view, float start, float end){
        ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("Alpha", start, end)
        );
        alpha.setDuration(200).start();
    }
    /**
     * Scales X and Y together over a fixed 500 ms.
     */
    public static void scaleAnime(View view, float start, float end){
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", start, end),
                PropertyValuesHolder.ofFloat("scaleY", start, end)
        );
        scale.setDuration(500).start();
    }
    /**
     * Same as the three-argument version but with a duration in milliseconds chosen by the caller.
     */
    public static void scaleAnime(View view, float start, float end, int duration){
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", start,end),
                PropertyValuesHolder.ofFloat("scaleY", start,end)
        );
        scale.setDuration(duration).start();
    }
}
