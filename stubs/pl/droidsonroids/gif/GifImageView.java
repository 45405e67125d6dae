// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): the library's native GIF decoder
// (libpl_droidsonroids_gif.so) cannot be loaded on this JVM, so its classes the app uses are replaced here.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A plain ImageView: it shows whatever it is given, a {@link GifDrawable} like any other drawable,
 * and a GIF set as a resource as the platform decodes it (its first frame).
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
