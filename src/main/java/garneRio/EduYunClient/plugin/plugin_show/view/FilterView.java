/*
 * Draws a centered TextView outlined by a rounded rectangle that covers the whole view, restroked
 * on every draw in whatever text color applies to the view's current state.
 */
package garneRio.EduYunClient.plugin.plugin_show.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 带圆角边框的文本，边框颜色跟随当前文字颜色
 */

public class FilterView extends TextView {
    /**
     * Stroke-only paint, set up once in init and recolored on each draw.
     */
    private Paint mPaint;

    public FilterView(Context context) {
        super(context);
        init();
    }

    public FilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        setGravity(Gravity.CENTER);
    }

    private final RectF mRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is looked up for the current drawable state, so pressed or selected text
        // colors recolor the outline too; 0 is the fallback when no state matches.
        mPaint.setColor(getTextColors().getColorForState(getDrawableState(),0));
        mRect.left = 0;
        mRect.top = 0;
        mRect.right = getWidth();
        mRect.bottom = getHeight();
        // Corner radii are 10 px in both directions.
        canvas.drawRoundRect(mRect,10,10,mPaint);
    }
}
