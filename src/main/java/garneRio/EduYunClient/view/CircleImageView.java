/*
 * ImageView whose onDraw skips the normal image drawing and instead paints the drawable's bitmap
 * through a scaled BitmapShader into a circle, then strokes a border ring on top. getBitmap
 * supplies the bitmap, converting a non-bitmap drawable once and reusing the result while that
 * drawable stays set; the setters redraw only when a value changes.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Draws the drawable as a circle filling the smaller side of the view, centre-cropped, with an
 * optional ring of borderWidth pixels around it. Drawables that are not bitmaps are rendered into
 * a bitmap first.
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private int borderWidth = 0;
    private int borderColor = Color.WHITE;
    /**
     * Bitmap rendered from the last non-bitmap drawable, kept until the drawable changes.
     */
    private Drawable cachedDrawable;
    private Bitmap cachedBitmap;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A stroke-only paint makes the border a hollow ring rather than a filled disc.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        if (this.borderWidth != borderWidth) {
            this.borderWidth = borderWidth;
            invalidate();
        }
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = Math.min(width, height) / 2;
        // A view not yet laid out, or with zero width or height, draws nothing.
        if (radius <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // 计算缩放比例,让图的大小相对宽或者高能填满自己的大小
            float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
            matrix.setScale(scale, scale);
            // Centre-crop: the larger scale makes the bitmap cover both sides, then the
            // translation centres it; a 100x60 view and a 200x200 bitmap give scale 0.5, a 100x100
            // image shifted by (0, -20).
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            // The picture stops borderWidth inside the outer radius so the ring covers none of it:
            // radius 30 with border 4 gives a picture radius of 26.
            canvas.drawCircle(width / 2, height / 2, radius - borderWidth, paint);
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so radius - borderWidth/2 keeps the ring inside the
            // view: with radius 30 and border 4 it is centred at 28 and spans 26 to 30, meeting
            // the picture's edge.
            canvas.drawCircle(width / 2, height / 2, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache is matched by drawable identity; a new drawable object is rendered again even
        // if it looks the same.
        if (drawable == cachedDrawable && cachedBitmap != null) {
            return cachedBitmap;
        }
        // Drawables without an intrinsic size, such as colour drawables, are rendered at the
        // view's current size; if that is still zero, nothing is drawn.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
