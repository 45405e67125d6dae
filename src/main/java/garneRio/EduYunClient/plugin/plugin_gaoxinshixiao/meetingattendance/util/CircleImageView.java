/*
 * Draws the view's drawable clipped to a circle. onMeasure records the measured size and a radius
 * of half the shorter side. onDraw then builds a BitmapShader from the drawable's bitmap, scaled
 * to cover the view, and paints a centred circle with it. The drawable must be a BitmapDrawable.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {

    private Paint paint = new Paint();
    private float radius;
    private float width, height;
    private Matrix matrix;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Example: a 200x120 view gives a radius of 60, so the circle touches the short sides and
        // is centred along the long one.
        radius = Math.min(width, height) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw from the current drawable, so a newly set image
        // shows without extra bookkeeping.
        paint.setShader(initBitmapShader());
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }

    private BitmapShader initBitmapShader() {
        Drawable drawable = getDrawable();
        // The cast throws ClassCastException for any drawable that is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 计算缩放比例,让图的大小相对宽或者高能填满自己的大小
        float scale2 = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        matrix.setScale(scale2, scale2);
        // 把bitmap按照缩放比例进行缩放
        bitmapShader.setLocalMatrix(matrix);
        return bitmapShader;
    }
}
