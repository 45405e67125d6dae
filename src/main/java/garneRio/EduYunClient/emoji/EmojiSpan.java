/*
 * Image span whose bitmap drawable is squared to the given font height, so the face sits within
 * one line of text.
 */
package garneRio.EduYunClient.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Context context, Bitmap bitmap, int fontHeight) {
        super(context.getApplicationContext(), bitmap);
        Drawable d = getDrawable();
        d.setBounds(0, 0, fontHeight, fontHeight);
    }
}
