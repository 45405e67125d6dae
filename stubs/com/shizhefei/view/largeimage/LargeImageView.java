// Stand-in for LargeImageView (com.shizhefei.view.largeimage.LargeImageView), a view for very
// large images (answer sheets). An ImageView that shows the image of setImage scaled down to at
// most 4096 pixels on its longer side, fitted to the view.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

public class LargeImageView extends ImageView {
    private static final int MAX_SIDE = 4096;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public void setImage(FileBitmapDecoderFactory factory) {
        setImageBitmap(factory.decode(MAX_SIDE));
    }
}
