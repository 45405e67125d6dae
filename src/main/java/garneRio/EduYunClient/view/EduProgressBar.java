/*
 * Draws a circular download indicator: two concentric orange rings, a thick arc that grows
 * clockwise from the top as progress rises, and a downward arrow in the centre. Every size is a
 * fixed pixel offset from the view's centre, so the drawing does not scale with the view.
 * setProgress stores the value and asks for a redraw.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class EduProgressBar extends View {
    private Paint paint_out, paint_inside, paint_progress, paint_arrow;
    /**
     * Used directly as the arc's sweep in degrees, so 90 fills from twelve to three o'clock and a
     * full ring needs 360.
     */
    private int progress;

    public EduProgressBar(Context context) {
        super(context);
        init();
    }

    public EduProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EduProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint_out = new Paint();
        paint_inside = new Paint();
        paint_progress = new Paint();
        paint_arrow = new Paint();


        // setFlags replaces all earlier flags rather than adding to them.
        paint_out.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        paint_out.setStyle(Paint.Style.STROKE);
        paint_out.setColor(Color.parseColor("#FF8000"));
        paint_out.setStrokeWidth(1);

        paint_inside.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        paint_inside.setStyle(Paint.Style.STROKE);
        paint_inside.setColor(Color.parseColor("#FF8000"));
        paint_inside.setStrokeWidth(1);

        paint_progress.setStrokeWidth(10);//线宽
        paint_progress.setAntiAlias(true);//抗锯齿
        paint_progress.setStyle(Paint.Style.STROKE);//空心
        paint_progress.setColor(Color.parseColor("#FF8000"));//颜色

        paint_arrow.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        paint_arrow.setStyle(Paint.Style.STROKE);
        paint_arrow.setColor(Color.parseColor("#FF8000"));
        paint_arrow.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, 50, paint_out);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, 40, paint_inside);
        // A radius-45 box centres the 10-wide arc stroke between the rings of radius 40 and 50, so
        // the arc fills the gap between them.
        float left = getWidth() / 2 - 45;
        float top = getHeight() / 2 - 45;
        float rigtht = getWidth() / 2 + 45;
        float bottom = getHeight() / 2 + 45;
        RectF rectF = new RectF(left, top, rigtht, bottom);
        // -90 starts the arc at the top; a positive sweep runs clockwise.
        canvas.drawArc(rectF, -90, progress, false, paint_progress);

        int width = getWidth();
        int height = getHeight();
        // The arrow shaft runs from 30 above the centre to 20 below it. Two strokes from 15 either
        // side meet at that tip, and a 36-wide base line is drawn at the tip's height.
        if (width != 0 && height != 0) {
            // 下载箭头
            canvas.drawLine(getWidth() / 2, getHeight() / 2 - 30, getWidth() / 2, getHeight() / 2 + 20, paint_arrow);

            canvas.drawLine(getWidth() / 2 - 15, getHeight() / 2 - 5, getWidth() / 2, getHeight() / 2 + 20, paint_arrow);

            canvas.drawLine(getWidth() / 2 + 15, getHeight() / 2 - 5, getWidth() / 2, getHeight() / 2 + 20, paint_arrow);

            canvas.drawLine(getWidth() / 2 - 18, getHeight() / 2 + 20, getWidth() / 2 + 18, getHeight() / 2 + 20, paint_arrow);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
