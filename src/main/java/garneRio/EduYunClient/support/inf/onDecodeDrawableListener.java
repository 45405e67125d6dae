/*
 * Callback that hands over an ImageView, its int position and a Drawable in one call.
 */
package garneRio.EduYunClient.support.inf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface onDecodeDrawableListener {
    public void result(ImageView imageView,int position, Drawable drawable);
}
