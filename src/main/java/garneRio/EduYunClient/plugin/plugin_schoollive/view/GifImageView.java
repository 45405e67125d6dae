package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 礼物动图控件：一个能播放 GIF 的 ImageView（android-gif-drawable 的 GifImageView）。
 * <p>
 * Gift animations are handed in as ready GifDrawables (which animate themselves) or as still
 * bitmaps; a GIF given as the view's src resource also plays.
 */
public class GifImageView extends pl.droidsonroids.gif.GifImageView {

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one used when the view is inflated from a layout file.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
