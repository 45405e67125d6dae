// Stand-in for the Umeng share SDK (com.umeng.socialize): an image attached to a share (here the
// thumbnail of a web link). It only keeps the bitmap it is given.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Context context;
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }
}
